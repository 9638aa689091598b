package com.quararex.recommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quararex.lib.http.TaskManager;
import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.receiver.PackageInfoReceiver;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.util.MiscUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.RecommendStandIn;

/** Test plumbing: a fresh process state (the module's singletons), a network, the stand-in. */
public final class RecommendTestSupport {
    private RecommendTestSupport() {
    }

    /** As the app starts in a new process: the stand-in running, on Wi-Fi. */
    static void newProcess() throws Exception {
        // what ran before ends its background work first (AsyncTasks run one after another)
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(30, TimeUnit.SECONDS));
        RecommendStandIn.start();
        RecommendStandIn.reset();
        RecommendAPI.bInit = false;
        DataCenter.getInstance().uninit();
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

    /** The list screen as the main screen opens it, once its rows are in. */
    static AppListActivity openList(Activity main) throws InterruptedException {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, new Intent(main, AppListActivity.class))
                .setup().get();
        until(() -> view(list, "app_list").getVisibility() == View.VISIBLE);
        return list;
    }

    static View view(Activity a, String id) {
        return a.findViewById(MiscUtil.getIdResIDByName(a, id));
    }

    static <T extends View> T view(View parent, String id) {
        return parent.findViewById(MiscUtil.getIdResIDByName(parent.getContext(), id));
    }

    /** The row the list shows at position (the pull-to-refresh header is position 0). */
    static View row(Activity a, int position) {
        ListView list = (ListView) view(a, "app_list");
        return list.getAdapter().getView(position, null, list);
    }

    static Intent nextStarted(Activity a) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The status of the app's download, -1 when there is none. */
    static int status(String appId) {
        DownloadInfo info = DataCenter.getInstance().getDownloadInfo(appId);
        return info == null ? -1 : info.nStatus;
    }

    /** As the system installs (version > 0) or removes (version 0) a package and tells the apps. */
    public static void packageEvent(String pkg, int version) {
        if (version > 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = version;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(context().getPackageManager()).installPackage(info);
        } else {
            shadowOf(context().getPackageManager()).removePackage(pkg);
        }
        context().sendBroadcast(new Intent(version > 0 ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** network(-1): no network at all. */
    static void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (the request queue's 200 ms timer included) until done, for 15 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    public static <T> T make(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
