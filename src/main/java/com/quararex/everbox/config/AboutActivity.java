/*
 * Shows the About screen as a titleless window pinned to the bottom of the display. It turns the
 * app website string into a coloured, tappable link and closes itself when the close button is
 * pressed.
 */
package com.quararex.everbox.config;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quararex.everbox.R;

public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.about);
        WindowManager.LayoutParams lp= getWindow().getAttributes();
        lp.gravity= Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        
        // Make the app website clickable in "About" dialog
        String appWebsite = getString(R.string.app_website);
        TextView tvWebSite = (TextView) findViewById(R.id.about_app_website);
        // EDITABLE makes getText return an Editable, which the cast to Spannable on the next line
        // needs.
        tvWebSite.setText(appWebsite, TextView.BufferType.EDITABLE);
        Spannable sp = (Spannable) tvWebSite.getText();
        int strLen = appWebsite.length();
        sp.setSpan(new URLSpan("http://" + appWebsite), 0, strLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.about_text_color)),0, strLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvWebSite.setText(sp);
        // Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
        tvWebSite.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton ibClose = (ImageButton) findViewById(R.id.btn_about_close);
        ibClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
        
    }
}
