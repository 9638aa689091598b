package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.util.ParamsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    @Before
    public void start() throws Exception {
        newProcess();
    }

    @Test
    public void initChecksTheManifestAndTheIdsBeforeTheListOpens() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        assertFalse(RecommendAPI.openRecommendActivity(host));
        assertEquals("init failed", ShadowToast.getTextOfLatestToast());
        assertFalse(RecommendAPI.init(host, " ", "0"));
        assertEquals("AppId must be seted", ShadowToast.getTextOfLatestToast());

        PackageInfo self = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        String[] declared = self.requestedPermissions;
        self.requestedPermissions = Arrays.stream(declared)
                .filter(p -> !p.equals(Manifest.permission.INTERNET)).toArray(String[]::new);
        assertFalse(RecommendAPI.init(host, "YOUR_APP_ID", "0"));
        assertEquals("android.permission.INTERNET permission not allow, please add first",
                ShadowToast.getTextOfLatestToast());
        self.requestedPermissions = declared;

        assertTrue(RecommendAPI.init(host, "YOUR_APP_ID", "0"));
        assertTrue(RecommendAPI.openRecommendActivity(host));
        assertEquals(AppListActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void identityUpdateCountCrashAndClose() throws Exception {
        Activity main = mainScreen();
        Bundle anonymous = ParamsUtil.getCommonParams(context());
        assertEquals("", anonymous.getString("username"));
        RecommendAPI.setSdid("1000000");
        RecommendAPI.setPhoneNum("13800000000");
        Bundle signedIn = ParamsUtil.getCommonParams(context());
        assertTrue(signedIn.getString("username").matches("[0-9a-f]{16,}"));
        assertNotEquals(anonymous.getString("session"), signedIn.getString("session"));

        AppListActivity list = openList(main);
        assertEquals(0, RecommendAPI.getUpdateCount(context()));
        packageEvent("com.example.weather", 4);
        assertEquals(1, RecommendAPI.getUpdateCount(context()));

        RecommendAPI.onCrash();
        assertTrue(context().getSharedPreferences("recommend_stat_prefs", 0).getAll().keySet().stream()
                .anyMatch(k -> k.endsWith("|crash")));

        view(row(list, 1), "app_download").performClick(); // the update comes first now
        until(() -> status("1002") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        int cookie = DataCenter.getInstance().getDownloadInfo("1002").nCookie;
        assertNotNull(shadowOf(nm).getNotification(cookie));
        RecommendAPI.close();
        assertNull(shadowOf(nm).getNotification(cookie));
    }
}
