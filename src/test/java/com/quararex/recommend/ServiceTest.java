package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import stubs.RecommendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void dailyServiceUploadsTheUsageCountersAndTheWeeklyAppInfo() throws Exception {
        newProcess();
        openList(mainScreen());
        // first run: the counters are six hours from due, the app info a week
        assertTrue(RecommendStandIn.uploads("/uploadlog").isEmpty());
        assertTrue(RecommendStandIn.uploads("/uploadappinfo").isEmpty());
        assertFalse(AppManager.uploadAppInfo(context(), null));

        new RecommendAPI().startService(context());
        long now = System.currentTimeMillis();
        context().getSharedPreferences("recommend_pref", 0).edit()
                .putString("time_uploadactionlog", String.valueOf(now - 7 * 3600 * 1000L)).commit();
        MiscUtil.writeFile(String.valueOf(now - 8 * DAY), "tj.rc");
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + DAY);
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> RecommendStandIn.uploads("/uploadlog").size() == 1
                && RecommendStandIn.uploads("/uploadappinfo").size() == 1);

        Map<String, String> log = RecommendStandIn.uploads("/uploadlog").get(0);
        assertEquals("YOUR_APP_ID", log.get("appid"));
        assertTrue(log.get("name"), log.get("name").matches("(?s).*\\|into_listActivity=1\n.*"));
        assertTrue(log.get("name").contains("from_pos=0\n"));
        SharedPreferences stats = context().getSharedPreferences("recommend_stat_prefs", 0);
        until(() -> stats.getAll().keySet().equals(Set.of("from_pos")));
        assertTrue(PrefUtil.getActionLogCacheTime(context()) >= now);

        String appInfo = RecommendStandIn.uploads("/uploadappinfo").get(0).get("name");
        assertTrue(appInfo, appInfo.contains("network=WiFi|WiFi|"));
        // read once a check: the service may be rewriting the file between two reads
        until(() -> {
            String sent = MiscUtil.readFile("tj.rc");
            return sent.matches("\\d+") && MiscUtil.isSameWeek(System.currentTimeMillis(), Long.parseLong(sent));
        });
        assertFalse(AppManager.uploadAppInfo(context(), null));
    }
}
