package com.quararex.woa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.Accounts;
import stubs.WoaSignIn;

public class SdkServicesTest extends WoaTestCase {
    static final String REMINDER = "请及时调用loginFeedBack进行反馈";

    @Before
    public void registerAccount() {
        Accounts.register("alice", "secret");
    }

    static boolean uploaded(String text) {
        return WoaSignIn.uploads().stream().anyMatch(upload -> upload.contains(text));
    }

    @Test
    public void initTakesTheServersCountryList() {
        WoaSignIn.setConfig("countryCode", "日本:81#新加坡:65");
        OpenAPI.init(host, host.getBaseContext(), APP_ID, "YOUR_APP_KEY", null);
        nextResult();
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("86", "中国");
        expected.put("81", "日本");
        expected.put("65", "新加坡");
        assertEquals(expected, OpenAPI.getCountryCodes());
    }

    @Test
    public void usageIsUploadedWithTheDeviceHeader() {
        await(() -> uploaded("\"label\":\"10|"));
        String upload = WoaSignIn.uploads().stream().filter(u -> u.contains("\"label\":\"10|")).findFirst().get();
        assertTrue(upload.startsWith("{\"header\":{\"imei\":\"860000000000001\""));
        assertTrue(upload.contains("\"tag\":\"woa2_sdk_data\""));
    }

    @Test
    public void withoutFeedbackTheCallerIsReminded() {
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, false, host, null);
        assertEquals(0, nextResult());
        await(() -> ShadowToast.showedToast(REMINDER));
        await(() -> uploaded("\"label\":\"21|"));
    }

    @Test
    public void feedbackIsReportedAndStopsTheReminder() throws Exception {
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, false, host, null);
        assertEquals(0, nextResult());
        OpenAPI.loginFeedBack(host, "ok", false);
        await(() -> uploaded("|199|"));
        Thread.sleep(1200);
        await(() -> true);
        assertFalse(ShadowToast.showedToast(REMINDER));
    }
}
