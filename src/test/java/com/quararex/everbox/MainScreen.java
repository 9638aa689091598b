package com.quararex.everbox;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.task.AsyncTask;
import com.quararex.everbox.task.PriorityAsyncTask;
import com.quararex.everbox.task.PriorityTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Accounts;
import stubs.StorageServer;

/**
 * For the tests of the screens that the main screen opens: fresh stand-ins, alice's account, an
 * SD card with room on it, and the main screen as the login screen opens it after her login.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static void prepare() throws Exception {
        EverBoxStubs.start();
        Accounts.register("alice", "secret");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    public static ActivityController<MainActivity> open() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.etUserName)).setText("alice");
        ((EditText) start.findViewById(R.id.etPassword)).setText("secret");
        start.findViewById(R.id.btnLogin).performClick();
        waitFor("the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = opened(start, MainActivity.class);
        // onCreate and onResume each list the folder; both listings end before a test goes on.
        idle();
        return main;
    }

    /** Waits until the listing tasks queued so far are done and their results delivered. */
    public static void idle() throws Exception {
        // The pool's one worker takes the highest priority first; the app's tasks start at 1.
        PriorityTask<Void> last = new PriorityTask<Void>(0, () -> null);
        PriorityAsyncTask.getThreadPool().execute(last);
        last.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that activity opened last, set up. */
    public static <T extends Activity> ActivityController<T> opened(Activity activity, Class<T> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Writes a file of alice's on the server: size bytes, /home/name. */
    public static byte[] onServer(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = StorageServer.fileOf("alice", "/home/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** Waits until the main screen has listed those files of /home. */
    public static MainActivity listed(ActivityController<MainActivity> main, String... names) throws Exception {
        MainActivity screen = main.get();
        for (String name : names) {
            waitFor(name + " listed", () -> screen.getDB().getFSCacheDBAdapter().getEntry("/home/" + name) != null);
        }
        return screen;
    }

    /** Holds the worker that runs the transfers one at a time, until the gate is released. */
    public static CountDownLatch holdTransfers() {
        CountDownLatch gate = new CountDownLatch(1);
        onTransferWorker(() -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /** Opens the gate and waits until the worker has done what was queued before. */
    public static void release(CountDownLatch gate) throws InterruptedException {
        gate.countDown();
        CountDownLatch done = new CountDownLatch(1);
        onTransferWorker(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static void onTransferWorker(Runnable work) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                work.run();
                return null;
            }
        }.execute();
    }
}
