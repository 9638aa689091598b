package com.quararex.sdw.woa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.quararex.sdw.woa.interfaces.OpenAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Billing;

@RunWith(RobolectricTestRunner.class)
public class SdwAccountTest extends SdwTestBase {

    @Test
    public void balanceIsZeroUnpaidAndQueriesNeedALogin() throws Exception {
        Heard heard = new Heard();
        OpenAPI.queryBalance(context, heard);
        assertTrue(next(heard.events).startsWith("onUnLogin:"));
        signIn("gina", "pw");
        OpenAPI.queryBalance(context, heard);
        assertEquals("0", data(next(heard.events)).getString("Balance"));
        OpenAPI.queryUserInfo(context, heard);
        assertEquals("gina", data(next(heard.events)).getString("PTAccount"));
        OpenAPI.queryUserInfo("nobody", context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));
    }

    @Test
    public void bindThePhoneBySmsThenQueryTheBinding() throws Exception {
        startOA();
        signIn("hank", "pw");
        Heard heard = new Heard();
        OpenAPI.queryBind(context, heard);
        assertTrue(next(heard.events).startsWith("onFailure:"));
        OpenAPI.bindMobileNum(PHONE, context, heard);
        assertArrayEquals(new String[] {"1069000101", "BDhank " + PHONE}, deliverSms());
        assertTrue(next(heard.events).startsWith("onSuccess:"));
        OpenAPI.queryBind(context, heard);
        JSONObject bound = data(next(heard.events));
        assertEquals("hank", bound.getString("PTAccount"));
        assertEquals(PHONE, bound.getString("MobileNum"));
    }

    @Test
    public void payNeedsAPaidBalance() throws Exception {
        signIn("ivy", "pw");
        Heard heard = new Heard();
        OpenAPI.pay("P1", "30", "game", context, heard);
        assertTrue(next(heard.events).startsWith("onBalanceZero:"));
        Billing.setPaid("ivy", 20);
        OpenAPI.pay("P1", "30", "game", context, heard);
        assertEquals("20", data(next(heard.events)).getString("Balance"));
        Billing.setPaid("ivy", 100);
        OpenAPI.pay("P1", "30", "game", context, heard);
        String paid = next(heard.events);
        assertTrue(paid, paid.startsWith("onSuccess:"));
        assertEquals("70", data(paid).getString("Balance"));
    }

    @Test
    public void chargesAreRefusedUnpaid() throws Exception {
        signIn("jack", "pw");
        Heard heard = new Heard();
        OpenAPI.chargeForSMS("jack", "F1010", PHONE, context, heard);
        OpenAPI.checkWallet("jack", "P1", "10", context, heard);
        OpenAPI.chargeForWallet("jack", "10", "123456", context, heard);
        OpenAPI.chargeForSndaCard("jack", "card1", "cardpw", context, heard);
        OpenAPI.chargeForMobileCard("jack", "card2", "cardpw", "C1050", "1", context, heard);
        for (int i = 0; i < 5; i++) {
            assertTrue(data(next(heard.events)).getString("Message").startsWith("charge refused"));
        }
    }

    @Test
    public void paidSmsChargeSucceedsOnceTheSmsIsSent() throws Exception {
        signIn("kate", "pw");
        Billing.setPaid("kate", 0);
        Heard heard = new Heard();
        OpenAPI.chargeForSMS("kate", "F1010", PHONE, context, heard);
        String[] sms = deliverSms();
        assertEquals("1069000104", sms[0]);
        assertTrue(next(heard.events).startsWith("onSuccess:"));
        waitFor(() -> true);
        assertTrue(heard.events.isEmpty());
    }

    @Test
    public void priceListsOfTheCarrier() throws Exception {
        startOA();
        Heard heard = new Heard();
        OpenAPI.getProductListForSMS(context, heard);
        JSONArray fees = data(next(heard.events)).getJSONArray("mobileFee");
        assertEquals(2, fees.length());
        assertEquals("F1010", fees.getJSONObject(0).getString("bid"));
        OpenAPI.getProductListForMobileCard("2", context, heard);
        assertEquals("C2050", data(next(heard.events)).getJSONArray("mobileCard").getJSONObject(0).getString("bid"));

        CacheUtil.clearTempCache();
        CacheUtil.removePermanentData(context, "carriersId");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony).setNetworkOperator("");
        OpenAPI.getProductListForSMS(context, heard);
        assertTrue(next(heard.events).startsWith("onUnSIM:"));
    }

    @Test
    public void gettersThenLogOutAndClearCache() throws Exception {
        startOA();
        signIn("liam", "pw");
        assertEquals("liam", OpenAPI.getPTAccount(context));
        assertEquals("liam", OpenAPI.getLoginName(context));
        assertTrue(OpenAPI.getNumAccount(context).matches("\\d+"));
        assertTrue(OpenAPI.isAccountExist(context));
        assertEquals("1", OpenAPI.getCarrierID(context));

        OpenAPI.logOut(context);
        assertFalse(OpenAPI.isLogin());
        assertFalse(OpenAPI.isAccountExist(context));
        assertEquals("1", OpenAPI.getCarrierID(context));
        OpenAPI.clearCache(context);
        assertEquals(null, OpenAPI.getCarrierID(context));
    }
}
