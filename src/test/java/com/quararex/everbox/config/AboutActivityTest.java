package com.quararex.everbox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreen.prepare();
    }

    @Test
    public void opensFromTheSettingsShowsTheWebsiteAsALinkAndCloses() throws Exception {
        SettingsActivity settings = SettingsActivityTest.settings(MainScreen.open().get()).get();
        SettingsActivityTest.click(settings, R.string.key_about_everbox);
        AboutActivity about = MainScreen.opened(settings, AboutActivity.class).get();

        TextView website = about.findViewById(R.id.about_app_website);
        URLSpan[] links = ((Spanned) website.getText()).getSpans(0, website.length(), URLSpan.class);
        assertEquals("http://" + about.getString(R.string.app_website), links[0].getURL());

        about.findViewById(R.id.btn_about_close).performClick();
        assertTrue(about.isFinishing());
    }
}
