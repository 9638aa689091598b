package com.quararex.everbox.config;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;
import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.everbox.progress.ProgressTask.TaskStatus;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreen.prepare();
    }

    static ActivityController<SettingsActivity> settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_file_settings);
        return MainScreen.opened(main, SettingsActivity.class);
    }

    /** Taps the preference of that key in the settings list. */
    static void click(SettingsActivity settings, int key) {
        Preference preference = settings.findPreference(settings.getString(key));
        ListView list = settings.getListView();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheAccountAndItsSpaceTheGuideTheAgreementAndLogsOut() throws Exception {
        MainScreen.onServer("a.bin", 2048);
        MainActivity main = MainScreen.open().get();
        SettingsActivity settings = settings(main).get();
        assertEquals(settings.getString(R.string.ref_title_user_name) + ": alice",
                settings.findPreference(settings.getString(R.string.key_user_name)).getTitle());
        Preference used = settings.findPreference(settings.getString(R.string.key_used_space));
        waitFor("the used space", () -> "2.0K / 64.0M".equals(String.valueOf(used.getSummary())));

        click(settings, R.string.key_user_manual);
        assertEquals(settings.getString(R.string.welcome_to_use_everbox),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(settings, R.string.key_user_private_contract);
        assertEquals("http://www.storage-service.example/term", next(settings).getDataString());

        click(settings, R.string.key_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", PreferenceConfig.getUserName(main));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    /** Robolectric's network is mobile data. */
    @Test
    public void turningMobileDataOffStopsTransfersAndTurningItOnResumesThem() throws Exception {
        MainScreen.onServer("a.bin", 5000);
        MainActivity main = MainScreen.listed(MainScreen.open(), "a.bin");
        CountDownLatch gate = MainScreen.holdTransfers();
        FileView.getFileSystem().download("/home/a.bin");

        ActivityController<SettingsActivity> off = settings(main);
        click(off.get(), R.string.key_use_gprs_connection);
        assertFalse(PreferenceConfig.useGPRSConnection(main));
        off.pause().stop().destroy();
        MainScreen.release(gate);
        ProgressEntry download = main.getProgressManager().getDownloadProgress("/home/a.bin");
        waitFor("the stopped download", () -> download.getStatus() == TaskStatus.TASK_FAIL);
        assertEquals(800, download.getErrorCode());

        ActivityController<SettingsActivity> on = settings(main);
        click(on.get(), R.string.key_use_gprs_connection);
        on.pause().stop().destroy();
        waitFor("the resumed download", () -> download.getStatus() == TaskStatus.TASK_FINISH);
        assertTrue(new File(Config.getCachePath() + "/home/a.bin").exists());
    }
}
