package com.quararex.everbox.entrance;

import static com.quararex.everbox.EverBoxStubs.records;
import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quararex.everbox.EverBoxStubs;
import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.PreferenceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.Accounts;
import stubs.WoaSignIn;

@RunWith(RobolectricTestRunner.class)
public class RegisteActivityTest {

    @Before
    public void setUp() throws Exception {
        EverBoxStubs.start();
    }

    /** The registration screen as the login screen opens it. */
    private static RegisteActivity register() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnReg).performClick();
        assertTrue(start.isFinishing());
        return Robolectric.buildActivity(RegisteActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static void fill(RegisteActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    private static boolean opensTheMainScreen(RegisteActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void registersANameAndLogsInWithIt() throws Exception {
        RegisteActivity activity = register();
        fill(activity, "carol", "pw1");
        activity.findViewById(R.id.btnRegisteConfirm).performClick();
        waitFor("the main screen", () -> opensTheMainScreen(activity));
        assertTrue(Accounts.check("carol", "pw1"));
        assertEquals("carol", PreferenceConfig.getUserName(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        Accounts.register("carol", "old");
        RegisteActivity activity = register();
        fill(activity, "carol", "pw1");
        activity.findViewById(R.id.btnRegisteConfirm).performClick();
        waitFor("the refusal", () -> activity.getString(R.string.dlg_str_reg_account_exist)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Accounts.check("carol", "old"));
        assertEquals("", PreferenceConfig.getUserName(activity));
    }

    @Test
    public void registersWithThePhoneAndLogsIn() throws Exception {
        String imsi = "460001234567890";
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId(imsi);
        sim.setSimOperator("46000");
        sim.setSimCountryIso("cn");
        sim.setNetworkOperator("46000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        WoaSignIn.setConfig("loginFeedbackPopTimes", 1L);
        // The tap comes before the SDK's config reply: its task waits behind this one.
        CountDownLatch tapped = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                tapped.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        RegisteActivity activity = register();
        activity.findViewById(R.id.btnRegisteMobile).performClick();
        tapped.countDown();
        waitFor("the main screen", () -> opensTheMainScreen(activity));
        assertEquals(WoaSignIn.phoneOfImsi(imsi), PreferenceConfig.getUserName(activity));
        waitFor("the phone registration record", () -> records().contains("1010"));
        // The SDK's feedback reminder would have shown by the time its queued task ends.
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        waitFor("the SDK's tasks", () -> ended.getCount() == 0);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.error_msg_register_failed)));
        assertFalse(ShadowToast.showedToast("请及时调用loginFeedBack进行反馈"));
    }

    @Test
    public void withoutASimThePhoneIsNotUsed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        RegisteActivity activity = register();
        activity.findViewById(R.id.btnRegisteMobile).performClick();
        assertEquals(activity.getString(R.string.error_no_sim_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLinkAndBackKeyReturnToLogin() throws Exception {
        RegisteActivity activity = register();
        activity.findViewById(R.id.backToLogin).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        RegisteActivity again = register();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
