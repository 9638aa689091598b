package com.quararex.sdw.woa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quararex.sdw.woa.interfaces.OpenAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Accounts;
import stubs.SdwSignIn;

@RunWith(RobolectricTestRunner.class)
public class SdwLoginTest extends SdwTestBase {

    @Test
    public void asShippedStartOAStopsAtTheLicence() {
        ProductConfig.productId = null;
        ProductConfig.staticKey = "CHANGEME";
        try {
            OpenAPI.startOA("2.1", context, new Heard());
            fail("passed the licence");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("LicenceKeyException"));
        }
    }

    @Test
    public void startOASavesTheConfiguration() throws Exception {
        Heard heard = new Heard();
        OpenAPI.startOA("2.1", context, heard);
        assertEquals("onSuccess:1.2.9", next(heard.events));
        waitFor(() -> CacheUtil.getPermanentData(context, "carriersId") != null);
        assertEquals("1", CacheUtil.getPermanentData(context, "carriersId"));
        JSONObject config = new JSONObject(CacheUtil.getPermanentData(context, "configJsonData"));
        assertTrue(config.has("smsCode"));
    }

    @Test
    public void passwordLoginAndItsRefusal() throws Exception {
        Accounts.register("alice", "secret1");
        HeardLogin heard = new HeardLogin();
        OpenAPI.login("alice", "wrong", false, context, heard);
        assertEquals("onFailure", next(heard.events).split(":")[0]);
        assertFalse(OpenAPI.isLogin());

        OpenAPI.login("alice", "secret1", false, context, heard);
        String success = next(heard.events);
        assertTrue(success, success.startsWith("onSuccess:"));
        JSONObject user = data(success);
        assertEquals("alice", user.getString("PTAccount"));
        assertEquals(PRODUCT, user.getString("ProductID"));
        assertEquals("alice", Accounts.accountOfSession(user.getString("SessionID")));
        assertTrue(OpenAPI.isLogin());
        assertEquals("alice", OpenAPI.getPTAccount(context));
    }

    @Test
    public void secondStepsOfThePasswordLogin() throws Exception {
        Accounts.register("bob", "pw");
        HeardLogin heard = new HeardLogin();

        SdwSignIn.requireSecurity("bob", "3", "a1b2c3d4e5");
        OpenAPI.login("bob", "pw", false, context, heard);
        String card = next(heard.events);
        assertTrue(card, card.startsWith("onSecurityCard:"));
        StringBuilder cells = new StringBuilder();
        for (String cell : data(card).getString("EcardPos").split("\\|")) {
            cells.append("a1b2c3d4e5", 2 * Integer.parseInt(cell), 2 * Integer.parseInt(cell) + 2);
        }
        OpenAPI.loginForSafeCard(cells.toString(), context, heard);
        assertEquals("bob", data(next(heard.events)).getString("PTAccount"));

        SdwSignIn.requireSecurity("bob", "2", "739146");
        OpenAPI.login("bob", "pw", false, context, heard);
        String a8 = next(heard.events);
        assertTrue(a8, a8.startsWith("onSecurityA8:"));
        OpenAPI.loginForA8Security("bob", "739146", data(a8).getString("Challenge"), context, heard);
        assertTrue(next(heard.events).startsWith("onSuccess:"));

        SdwSignIn.requireSecurity("bob", "1", "5500");
        OpenAPI.login("bob", "pw", false, context, heard);
        String common = next(heard.events);
        assertTrue(common, common.startsWith("onSecurityCommon:"));
        OpenAPI.loginForSecurity("bob", "9999", data(common).getString("SerialNum"), context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));
    }

    @Test
    public void autoLoginWithTheSavedSessionKey() throws Exception {
        HeardLogin heard = new HeardLogin();
        OpenAPI.autoLogin(context, heard);
        assertTrue(next(heard.events).startsWith("onValidSessionKey:"));

        Accounts.register("carol", "pw");
        OpenAPI.login("carol", "pw", true, context, heard);
        assertTrue(next(heard.events).startsWith("onSuccess:"));
        assertTrue(OpenAPI.isAutoLogin(context));
        CacheUtil.clearTempCache();
        assertFalse(OpenAPI.isLogin());

        OpenAPI.autoLogin(context, heard);
        String success = next(heard.events);
        assertTrue(success, success.startsWith("onSuccess:"));
        assertEquals("carol", data(success).getString("PTAccount"));
        assertTrue(OpenAPI.isLogin());
    }
}
