package com.quararex.sdw.woa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quararex.sdw.woa.interfaces.OpenAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Accounts;
import stubs.Billing;
import stubs.SdwSignIn;

@RunWith(RobolectricTestRunner.class)
public class SdwRegisterTest extends SdwTestBase {

    @Test
    public void ptAccountRegistersForStorageAndATakenNameIsReported() throws Exception {
        HeardRegister heard = new HeardRegister();
        OpenAPI.registerForPTAccount("dave", "pw1", context, heard);
        String success = next(heard.events);
        assertTrue(success, success.startsWith("onSuccess:"));
        assertEquals("dave", data(success).getString("PTAccount"));
        assertTrue(Accounts.check(data(success).getString("PTAccount"), data(success).getString("Password")));

        OpenAPI.registerForPTAccount("dave", "other", context, heard);
        assertTrue(next(heard.events).startsWith("onAccountExist:"));
        assertTrue(Accounts.check("dave", "pw1"));
    }

    @Test
    public void registerBySms() throws Exception {
        HeardRegister heard = new HeardRegister();
        OpenAPI.registerForSMS(context, heard);
        String[] sms = deliverSms();
        assertTrue(sms[1], sms[1].startsWith("ZC "));
        JSONObject account = data(next(heard.events));
        assertEquals(PHONE, account.getString("MobileNum"));
        assertTrue(Accounts.check(account.getString("PTAccount"), account.getString("Password")));
        assertEquals(PHONE, OpenAPI.getMoblieNum(context));
    }

    @Test
    public void autoRegisterOncePerDevice() throws Exception {
        HeardRegister heard = new HeardRegister();
        OpenAPI.registerForAuto(context, heard);
        String success = next(heard.events);
        assertTrue(success, success.startsWith("onSuccess:"));
        assertTrue(Accounts.check(data(success).getString("PTAccount"), data(success).getString("Password")));
        assertTrue(OpenAPI.isLogin());
        Billing.setPaid(data(success).getString("PTAccount"), 25);
        Heard balance = new Heard();
        OpenAPI.queryBalance(context, balance);
        assertEquals("25", data(next(balance.events)).getString("Balance"));

        OpenAPI.registerForAuto(context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));
    }

    @Test
    public void registerPhoneNumberThenTheCachedPhone() throws Exception {
        HeardRegister heard = new HeardRegister();
        OpenAPI.register(false, context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));

        OpenAPI.registerForPhoneNum(PHONE, context, heard);
        JSONObject account = data(next(heard.events));
        assertTrue(Accounts.check(PHONE, account.getString("Password")));
        OpenAPI.register(false, context, heard);
        assertTrue(next(heard.events).startsWith("onAccountExist:"));
    }

    @Test
    public void registerByEmailAndAbroadPhone() throws Exception {
        HeardRegister heard = new HeardRegister();
        OpenAPI.registerForEmail("erin@mail.example", "pw", context, heard);
        assertTrue(data(next(heard.events)).getString("NumAccount").matches("\\d+"));
        assertTrue(Accounts.check("erin@mail.example", "pw"));
        OpenAPI.registerForEmail("erin", "pw", context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));

        OpenAPI.registerForAbroadPhone("447700900123", "pw", context, heard);
        assertEquals("447700900123", data(next(heard.events)).getString("PTAccount"));
        assertTrue(logsIn("447700900123", "pw"));
        OpenAPI.registerForAbroadPhone("447700900123", "pw", context, heard);
        assertTrue(next(heard.events).startsWith("onAccountExist:"));
    }

    @Test
    public void sendSmsAndTheDownlinkRegistrationSms() throws Exception {
        startOA();
        Heard heard = new Heard();
        OpenAPI.sendSMS("", "REG hello", false, context, heard);
        assertArrayEquals(new String[] {"1069000103", "REG hello"}, deliverSms());
        assertTrue(next(heard.events).startsWith("onSuccess:"));

        OpenAPI.downlinkSmsForReg("86", "13900000000", context, heard);
        assertTrue(data(next(heard.events)).has("ID"));
        String received = SdwSignIn.downlink("8613900000000");
        assertTrue(OpenAPI.filterRegisterSms("1069000100", received, context));
        assertFalse(OpenAPI.filterRegisterSms("1069000100", "another text", context));
    }

    @Test
    public void modifyPasswordBySms() throws Exception {
        startOA();
        Accounts.register("frank", "old");
        Heard heard = new Heard();
        OpenAPI.modifyPassword("frank", "new1", context, heard);
        assertArrayEquals(new String[] {"1069000102", "XGfrank new1"}, deliverSms());
        assertTrue(next(heard.events).startsWith("onSuccess:"));
        assertTrue(logsIn("frank", "new1"));
        assertFalse(logsIn("frank", "old"));

        OpenAPI.modifyPassword("nobody", "new1", context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));
    }
}
