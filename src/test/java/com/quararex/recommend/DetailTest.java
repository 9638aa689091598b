package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.recommend.ui.AppDetailActivity;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.util.MiscUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private Activity main;

    @Before
    public void start() throws Exception {
        newProcess();
        main = mainScreen();
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void rowOpensTheDetailWhichFetchesTheFullRecordAndDownloads() throws Exception {
        AppListActivity list = openList(main);
        ((ListView) view(list, "app_list")).performItemClick(null, 0, 0); // the pull-to-refresh header opens nothing
        assertNull(shadowOf(list).getNextStartedActivity());
        ((ListView) view(list, "app_list")).performItemClick(null, 1, 1);
        Intent open = nextStarted(list);
        assertEquals("1001", open.getStringExtra("appid"));

        ActivityController<AppDetailActivity> c = Robolectric.buildActivity(AppDetailActivity.class, open).setup();
        AppDetailActivity detail = c.get();
        assertEquals("记事本", text(detail, "titleNameView"));
        assertEquals(View.VISIBLE, view(detail, "loading_layout").getVisibility());
        until(() -> view(detail, "detail_layout").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(detail, "loading_layout").getVisibility());
        assertEquals("1.2", text(detail, "appVersionTextView"));
        assertEquals("中文", text(detail, "appLanguageTextView"));
        assertEquals("下载数量:1200", text(detail, "appDownNumTextView"));
        assertEquals(2, ((Gallery) view(detail, "gallery")).getAdapter().getCount());
        ImageView icon = (ImageView) view(detail, "appIconImageView");
        until(() -> icon.getDrawable() != null);

        Button button = (Button) view(detail, "downloadButton");
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(detail).getAction());
        c.pause().resume();
        assertEquals("安装", button.getText().toString());
    }

    @Test
    public void notificationAdOpensTheDetailAlsoInANewProcess() throws Exception {
        openList(main);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification("1001".hashCode()) != null);
        Notification ad = shadowOf(nm).getNotification("1001".hashCode());
        assertEquals("记事本", ad.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        until(() -> "1300000000000".equals(MiscUtil.readFile("nt.rc")));

        // the next day's check has nothing newer
        nm.cancelAll();
        context().getSharedPreferences("recommend_pref", 0).edit().putString("time_notifyad", "1").commit();
        AppManager.checkNotify(context(), null);
        until(() -> context().getSharedPreferences("recommend_pref", 0).getString("time_notifyad", "").length() > 1);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        newProcess();
        main = mainScreen();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(ad.contentIntent).getSavedIntent()).setup().get();
        assertFalse(detail.isFinishing());
        until(() -> view(detail, "detail_layout").getVisibility() == View.VISIBLE);
        assertEquals("记事本", text(detail, "appNameTextView"));
    }
}
