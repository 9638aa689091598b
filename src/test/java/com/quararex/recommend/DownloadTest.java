package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.ApkHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.ui.DownloadActivity;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TimeZone;

import stubs.RecommendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Activity main;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        newProcess();
        main = mainScreen();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void rowButtonDownloadsThenInstallsAndReports() throws Exception {
        AppListActivity list = openList(main);
        Button download = view(row(list, 1), "app_download");
        assertEquals("下载", download.getText().toString());
        download.performClick();

        Intent install = nextStarted(list);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(ApkHelper.isValidApk(apk.getPath()));

        DownloadInfo done = DataCenter.getInstance().getDownloadInfo("1001");
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_FINISHED, done.nStatus);
        assertEquals(apk.length(), done.nFileSize);
        Notification note = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(done.nCookie);
        assertEquals(android.R.drawable.stat_sys_download_done, note.icon);
        assertEquals(install.getData(), shadowOf(note.contentIntent).getSavedIntent().getData());

        until(() -> RecommendStandIn.reports().size() == 1);
        Map<String, String> report = RecommendStandIn.reports().get(0);
        assertEquals("1001", report.get("appreco"));
        assertEquals("download", report.get("status"));
        assertEquals("1", report.get("result"));

        // the row now installs; a file gone since is offered again
        Button installBtn = view(row(list, 1), "app_download");
        assertEquals("安装", installBtn.getText().toString());
        installBtn.performClick();
        assertEquals(install.getData(), nextStarted(list).getData());
        assertTrue(apk.delete());
        installBtn.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件已经不存在，是否要重新下载?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, status("1001"));
        until(() -> status("1001") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
        assertTrue(apk.isFile());
    }

    @Test
    public void downloadsScreenContinuesAFailedDownloadInstallsAndDeletes() throws Exception {
        // a zone where it is now mid-afternoon, so that a 12-hour clock would show another hour
        int offset = 15 - Instant.now().atZone(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        DownloadActivity empty = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(empty, "layout_norecord").getVisibility());
        assertEquals(View.GONE, view(empty, "layout_listview").getVisibility());

        AppListActivity list = openList(main);
        network(-1);
        view(row(list, 1), "app_download").performClick();
        until(() -> ShadowToast.showedToast("记事本下载失败，请稍后重试"));
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_FAILED, status("1001"));

        // on mobile data, the Wi-Fi-only setting off: moved to Wi-Fi, then "download now"
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView rows = (ListView) view(downloads, "download_list");
        assertEquals(View.VISIBLE, view(downloads, "layout_listview").getVisibility());
        until(() -> rows.getChildCount() == 1);
        rows.showContextMenuForChild(rows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // WIFI下载
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI, status("1001"));
        rows.showContextMenuForChild(rows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 立即下载
        until(() -> status("1001") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
        rows.performItemClick(null, 0, 0);
        File apk = new File(nextStarted(downloads).getData().getPath());
        assertTrue(apk.isFile());

        Instant finished = Instant.ofEpochMilli(DataCenter.getInstance().getDownloadInfo("1001").nDownloadTime);
        String hour = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH点").format(finished.atZone(ZoneId.systemDefault()));
        until(() -> rows.getChildCount() == 1
                && hour.equals(((TextView) view(rows.getChildAt(0), "app_download_time")).getText().toString()));
        rows.showContextMenuForChild(rows.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount()); // 安装软件, 删除该软件
        shadowOf(menu).clickOnItem(1);
        assertEquals(-1, status("1001"));
        assertFalse(apk.exists());
        assertEquals(View.VISIBLE, view(downloads, "layout_norecord").getVisibility());
    }

    @Test
    public void failedDownloadsAreReportedAndRetriedSilentlyInProcessAndAfterARestart() throws Exception {
        AppListActivity list = openList(main);
        network(-1);
        // the download's task is held until the first silent retry is due, then fails before it ends
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        view(row(list, 2), "app_download").performClick();
        int cookie = TaskManager.getInstance().GetCookie();
        until(() -> TaskManager.getInstance().getTask(cookie) != null); // the queue has started it
        ShadowPausedAsyncTask.overrideExecutor(null);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        background.runAll();
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_FAILED, status("1002"));

        network(ConnectivityManager.TYPE_WIFI);
        until(() -> RecommendStandIn.reports().size() == 1);
        assertEquals("0", RecommendStandIn.reports().get(0).get("result"));
        assertEquals("204", RecommendStandIn.reports().get(0).get("reason"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        until(() -> status("1002") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);

        network(-1);
        view(row(list, 1), "app_download").performClick();
        until(() -> status("1001") == DownloadInfo.DOWNLOAD_STATUS_FAILED);
        network(ConnectivityManager.TYPE_WIFI);
        newProcess(); // the list is not opened again
        main = mainScreen();
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_FAILED, status("1001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        until(() -> status("1001") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
    }

    @Test
    public void wifiOnlyDownloadWaitsForWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ImageView wifiIcon = (ImageView) view(downloads, "image_wifi_status");
        ((View) wifiIcon.getParent()).performClick();
        assertTrue(PrefUtil.isWifiDownload());
        assertEquals(MiscUtil.getDrawableResIDByName(downloads, "sdw_wifi_on"),
                shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());
        assertEquals("仅使用WiFi的时候下载", ShadowToast.getTextOfLatestToast());

        AppListActivity list = openList(main);
        view(row(list, 1), "app_download").performClick();
        until(() -> ShadowToast.showedToast("WiFi联网后该应用将自动下载"));
        DownloadInfo waiting = DataCenter.getInstance().getDownloadInfo("1001");
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI, waiting.nStatus);
        Notification note = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(waiting.nCookie);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        network(ConnectivityManager.TYPE_WIFI);
        ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> status("1001") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
    }

    @Test
    public void installAndRemovalAreReportedAndShown() throws Exception {
        AppListActivity list = openList(main);
        view(row(list, 1), "app_download").performClick();
        until(() -> RecommendStandIn.reports().size() == 1);

        packageEvent("com.example.notes", 3);
        until(() -> RecommendStandIn.reports().size() == 2);
        assertEquals("install", RecommendStandIn.reports().get(1).get("status"));
        assertEquals(-1, status("1001"));
        assertEquals("已安装", ((Button) view(row(list, 3), "app_download")).getText().toString());

        packageEvent("com.example.notes", 0);
        until(() -> RecommendStandIn.reports().size() == 3);
        assertEquals("uninstall", RecommendStandIn.reports().get(2).get("status"));
        assertEquals("下载", ((Button) view(row(list, 1), "app_download")).getText().toString());
    }
}
