package com.quararex.woa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quararex.woa.PreMobileLoginTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Accounts;
import stubs.WoaSignIn;

public class MobileLoginTest extends WoaTestCase {

    /** RegisteActivity's path: no auto-login data, so a phone login; its session id opens storage. */
    @Test
    public void registersWithThePhoneAsTheAppDoes() {
        OpenAPI.autoLogin(host, APP_ID, true, host, null);
        assertEquals(-10801005, OpenAPI.getStatus());

        OpenAPI.mobileLogin(host, APP_ID, true, host, null);
        assertEquals(0, nextResult());
        assertEquals(PHONE, Accounts.accountOfSession(OpenAPI.getSessionId()));
        assertEquals(WoaSignIn.SERVICE_NUMBER, lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().matches("WOAL[0-9a-f]{16}-0-" + APP_ID + "-1"));
    }

    @Test
    public void phoneLoginNeedsAChineseSimAndNetwork() {
        for (int[] change : new int[][] {{1, -10801013}, {2, -10801014}, {3, -10801016}}) {
            chineseSim(host);
            TelephonyManager telephony = host.getSystemService(TelephonyManager.class);
            if (change[0] == 1) {
                shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
            } else if (change[0] == 2) {
                shadowOf(telephony).setNetworkOperator("310260");
            } else {
                shadowOf(telephony).setSimOperator("310260");
                shadowOf(telephony).setSimCountryIso("us");
            }
            OpenAPI.mobileLogin(host, APP_ID, false, host, null);
            assertEquals(change[1], nextResult());
        }
    }

    @Test
    public void withoutANetworkTheGuidIsNotAskedFor() {
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OpenAPI.mobileLogin(host, APP_ID, true, host, null);
        assertEquals(-10801303, nextResult());
        assertEquals("手机没有联网", OpenAPI.getStatusText());
    }

    @Test
    public void preMobileLoginSendsTheSmsAheadOfTheLogin() {
        WoaSignIn.setConfig("timeoutBindMobile", 600000L);
        OpenAPI.init(host, host.getBaseContext(), APP_ID, "YOUR_APP_KEY", null);
        nextResult();
        OpenAPI.preMobileLogin(APP_ID, host, null);
        await(PreMobileLoginTools::isPreLoginValid);
        assertTrue(lastSms().getText().startsWith("WOAL"));
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        OpenAPI.mobileLogin(host, APP_ID, false, host, null);
        assertEquals(0, nextResult());
        assertNull(lastSms());
        assertEquals(PHONE, Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void autoLoginUsesTheSavedPhoneTokenUntilItIsCleared() {
        OpenAPI.mobileLogin(host, APP_ID, false, host, null);
        assertEquals(0, nextResult());
        OpenAPI.loginFeedBack(host, "ok", false);

        OpenAPI.autoLogin(host, APP_ID, false, host, null);
        assertEquals(0, nextResult());
        assertEquals(PHONE, Accounts.accountOfSession(OpenAPI.getSessionId()));
        OpenAPI.loginFeedBack(host, "ok", false);

        OpenAPI.clearAutoLoginData();
        OpenAPI.autoLogin(host, APP_ID, false, host, null);
        assertEquals(-10801005, OpenAPI.getStatus());
    }

    @Test
    public void fastLoginRetriesWithThePhone() {
        OpenAPI.fastLogin(host, APP_ID, false, 1, false, false, host, null);
        assertEquals(0, nextResult());
        assertEquals(PHONE, Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void fastLoginReportsTheFailureOnceTheRetriesAreUsed() {
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        OpenAPI.fastLogin(host, APP_ID, false, 2, false, false, host, null);
        assertEquals(-10801013, nextResult());
    }

    @Test
    public void getDeviceIdAsksTheGatewayOnceThenKeepsTheNumber() {
        OpenAPI.getDeviceId(host, APP_ID, false, host, null);
        assertEquals(0, nextResult());
        assertEquals(PHONE, OpenAPI.getDeviceId());
        assertTrue(lastSms().getText().matches("WOAM[0-9a-f]{16}-2-" + APP_ID + "-1"));

        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        OpenAPI.getDeviceId(host, APP_ID, false, host, null);
        assertEquals(0, OpenAPI.getStatus());
        assertNull(lastSms());
    }

    @Test
    public void resetPwdTextsTheServiceNumberFromTheKnownPhone() {
        OpenAPI.resetPwd(host, APP_ID, "alice", true, host, null);
        assertEquals(-10801104, OpenAPI.getStatus());

        OpenAPI.resetPwdByUserId(host, APP_ID, "13900000000", "alice", true, host, null);
        assertEquals(0, nextResult());
        assertEquals("SJM13900000000#alice", lastSms().getText());
        assertEquals(WoaSignIn.SERVICE_NUMBER, lastSms().getDestinationAddress());
        assertEquals("重置密码短信发送成功", ShadowToast.getTextOfLatestToast());

        OpenAPI.getDeviceId(host, APP_ID, false, host, null);
        nextResult();
        OpenAPI.resetPwd(host, APP_ID, "alice", false, host, null);
        assertEquals(0, nextResult());
        assertEquals("SJM" + PHONE + "#alice", lastSms().getText());
    }

    @Test
    public void relateUserMobileTextsTheAccount() {
        OpenAPI.relateUserMobile(host, APP_ID, "alice", true, host, null);
        assertEquals(0, nextResult());
        assertEquals("WOUM" + APP_ID + "-alice", lastSms().getText());
        assertEquals(WoaSignIn.SERVICE_NUMBER, lastSms().getDestinationAddress());
        assertEquals("数字账号关联手机号码的短信发送成功", ShadowToast.getTextOfLatestToast());
    }
}
