package com.quararex.everbox.entrance;

import static com.quararex.everbox.EverBoxStubs.records;
import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.quararex.everbox.EverBoxStubs;
import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.sdw.woa.CacheUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Accounts;
import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        EverBoxStubs.start();
        Accounts.register("alice", "secret");
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Whether a screen of that class was opened since the last call (the started intents are consumed). */
    private static boolean opened(StartActivity activity, Class<?> screen) {
        boolean opened = false;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened |= next.getComponent().getClassName().equals(screen.getName());
        }
        return opened;
    }

    private static void login(StartActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void firstRunLogsTheInstallationOnceAndShowsTheGuide() throws Exception {
        StartActivity first = start();
        assertEquals(first.getString(R.string.welcome_to_use_everbox),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        waitFor("the installation record", () -> records().contains("1001"));
        JSONObject record = StorageServer.logRecords().get(records().indexOf("1001"));
        assertEquals("1002", record.getString("p"));
        assertEquals(first.getString(R.string.channel_id), record.getString("c"));
        assertEquals(first.getString(R.string.version), record.getString("v"));
        waitFor("the SDK configuration", () -> CacheUtil.getPermanentData(first, "configJsonData") != null);

        ShadowAlertDialog.reset();
        StartActivity second = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        login(second, "alice", "secret");
        waitFor("the new-user record", () -> records().contains("1005"));
        assertEquals(1, records().stream().filter("1001"::equals).count());
    }

    @Test
    public void passwordLoginSavesTheTokenAndOpensTheMainScreen() throws Exception {
        StartActivity activity = start();
        login(activity, "alice", "secret");
        waitFor("the main screen", () -> opened(activity, MainActivity.class));
        assertEquals("alice", PreferenceConfig.getUserName(activity));
        assertFalse(PreferenceConfig.getOAuthToken(activity).isEmpty());
        waitFor("new user and new token records", () -> records().contains("1005") && records().contains("1006"));
    }

    private static void offline(StartActivity activity) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void emptyFieldsBadPasswordsAndNoNetworkAreRefused() throws Exception {
        StartActivity activity = start();
        login(activity, "alice", "");
        assertEquals(activity.getString(R.string.toast_login_no_usr_or_pwd), ShadowToast.getTextOfLatestToast());

        login(activity, "alice", "wrong");
        waitFor("the refusal", () -> activity.getString(R.string.toast_login_fail_unauth)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(opened(activity, MainActivity.class));
        assertEquals("", PreferenceConfig.getUserName(activity));

        offline(activity);
        login(activity, "alice", "secret");
        waitFor("the network toast", () -> activity.getString(R.string.error_msg_network_unreached)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(opened(activity, MainActivity.class));
    }

    @Test
    public void savedAccountLogsInAutomaticallyWhileItsTokenHolds() throws Exception {
        StartActivity activity = start();
        login(activity, "alice", "secret");
        waitFor("the main screen", () -> opened(activity, MainActivity.class));

        StartActivity again = start();
        assertEquals(View.GONE, again.findViewById(R.id.rlStart).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivFlashView).getVisibility());
        waitFor("the main screen", () -> opened(again, MainActivity.class));

        StorageServer.reset(); // the server forgets the token
        StartActivity expired = start();
        waitFor("the expiry toast", () -> expired.getString(R.string.login_fail_token_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(opened(expired, MainActivity.class));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.rlStart).getVisibility());

        // Offline, the saved account opens the main screen unchecked.
        offline(expired);
        StartActivity offline = start();
        waitFor("the network toast", () -> offline.getString(R.string.error_msg_network_unreached)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(opened(offline, MainActivity.class));
    }
}
