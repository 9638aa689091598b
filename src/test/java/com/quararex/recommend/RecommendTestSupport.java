package com.quararex.recommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.quararex.lib.http.TaskManager;
import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.receiver.PackageInfoReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.RecommendStandIn;

/** Test plumbing: a fresh process state (the module's singletons), a clock, a network, the stand-in. */
final class RecommendTestSupport {
    /** Wednesday 2024-03-06, mid-morning: the device clock of every test. */
    static final long NOW = 1709719200000L;

    private RecommendTestSupport() {
    }

    /** As the app starts in a new process: the stand-in running, the clock set, on Wi-Fi. */
    static void newProcess() throws Exception {
        RecommendStandIn.start();
        if (System.currentTimeMillis() < NOW) {
            SystemClock.setCurrentTimeMillis(NOW);
        }
        RecommendAPI.bInit = false;
        set(DataCenter.class, "dataCenter", null);
        set(TaskManager.class, "manager", make(TaskManager.class));
        set(NotifyManager.class, "notifyManager", null);
        set(PackageInfoReceiver.class, "receiver", null);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The main screen's start: RecommendAPI.init from an activity, then setFromPos. */
    static Activity mainScreen() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        assertTrue(RecommendAPI.init(main, "YOUR_APP_ID", "0"));
        RecommendAPI.setFromPos(main, 0);
        // NotifyManager reads the application context when it is first used after init
        set(NotifyManager.class, "notifyManager", make(NotifyManager.class));
        return main;
    }

    static void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (the request queue's 200 ms timer included) until done, for 15 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    static <T> T make(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
