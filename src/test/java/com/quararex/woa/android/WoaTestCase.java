package com.quararex.woa.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.quararex.woa.ConfigStore;
import com.quararex.woa.GuidService;
import com.quararex.woa.LoginFeedbackPopTask;
import com.quararex.woa.LoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.WoaSignIn;

/**
 * Starts the sign-in stand-in, gives the device a Chinese SIM and initialises the SDK from a
 * plain activity that calls it as RegisteActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WoaTestCase {
    static final String APP_ID = "YOUR_APP_ID";
    static final String IMSI = "460001234567890";
    static final String PHONE = WoaSignIn.phoneOfImsi(IMSI);

    Host host;

    /** The caller: an activity that implements CallBack and keeps each result code. */
    public static class Host extends Activity implements CallBack {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void doCallBack() {
            results.add(OpenAPI.getStatus());
        }
    }

    /** The phone's SMS inbox, filled by the test with what the gateway sent. */
    public static class Inbox extends ContentProvider {
        static final List<String> bodies = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String body : bodies) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = "body".equals(projection[i]) ? body : "service_center".equals(projection[i]) ? "+8613800100500" : "1";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startSdk() throws InterruptedException {
        // What an earlier test left on the AsyncTask queue ends first: a new process starts with none.
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        idle.await(30, TimeUnit.SECONDS);
        WoaSignIn.start();
        WoaSignIn.reset();
        for (String[] wait : new String[][] {{"intevalFirstTry", "20"}, {"intevalNextTry", "20"}, {"intevalReadSMS", "20"},
                {"timeoutTryLogin", "3000"}, {"timeoutReadSMS", "5000"}, {"timeoutBindMobile", "1"},
                {"timeoutMustLoginFeedback", "1000"}, {"loginFeedbackPopTimes", "1"}, {"timeoutPreMobileLoginProcess", "1"}}) {
            WoaSignIn.setConfig(wait[0], Long.valueOf(wait[1]));
        }
        Inbox.bodies.clear();
        Robolectric.setupContentProvider(Inbox.class, "sms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
        host = Robolectric.buildActivity(Host.class).setup().get();
        chineseSim(RuntimeEnvironment.getApplication());
        chineseSim(host);
        // The SDK's state is static and outlives a test: what a new process would start with.
        LoginState.activity = null;
        LoginState.mobileLogin = false;
        LoginState.sessionId = "";
        GuidService.clearGuid();
        ConfigStore.prepareLogin();
        List<Integer> inits = new ArrayList<>();
        OpenAPI.init(() -> inits.add(0), host.getBaseContext(), APP_ID, "YOUR_APP_KEY", null);
        await(() -> !inits.isEmpty());
    }

    @After
    public void stopReminder() {
        LoginFeedbackPopTask.skipPop = true;
    }

    static void chineseSim(Context context) {
        ShadowTelephonyManager sim = shadowOf(context.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId(IMSI);
        sim.setSimOperator("46000");
        sim.setSimCountryIso("cn");
        sim.setNetworkOperator("46000");
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        sim.setLine1Number(PHONE);
        sim.setDeviceId("860000000000001");
    }

    /** Runs the main looper until the condition holds, while the SDK's tasks work in the background. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next callback and returns its result code. */
    int nextResult() {
        int seen = host.results.size();
        await(() -> host.results.size() > seen);
        return host.results.get(seen);
    }

    /** The SDK's latest prompt (an AlertDialog other than a progress dialog), or null. */
    static AlertDialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a prompt other than previous to show. */
    static AlertDialog awaitDialog(AlertDialog previous) {
        await(() -> latestDialog() != null && latestDialog() != previous && latestDialog().isShowing());
        return latestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    static EditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The last SMS the device sent. */
    static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }
}
