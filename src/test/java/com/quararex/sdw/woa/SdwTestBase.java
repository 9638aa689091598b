package com.quararex.sdw.woa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.Accounts;
import stubs.Billing;
import stubs.SdwSignIn;

/**
 * Starts the sign-in and billing stand-ins and puts the SDK behind its licence: ProductConfig's
 * loaded fields are set here, as initLicense and initDesKeys would set them from a licence.
 */
public abstract class SdwTestBase {
    static final String PRODUCT = "P10086", PRODUCT_KEY = "PK8bytes", PHONE = "13800000000";
    Context context;

    @Before
    public void behindTheLicence() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdwSignIn.start();
        Billing.start();
        SdwSignIn.reset();
        Billing.reset();
        Accounts.clear();
        SdwSignIn.addProduct(PRODUCT, PRODUCT_KEY);
        ProductConfig.productId = PRODUCT;
        ProductConfig.staticKey = PRODUCT_KEY;
        ProductConfig.desEncryptId = "local";
        ProductConfig.desEncryptIdKey = "LocalKey";
        CacheUtil.clearTempCache();
        AppConfig.englishLanguage = false;
        AppConfig.debugEnabled = false;
        LocalizedStrings.needsReset = true;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setSimCountryIso("cn");
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // an SMS an earlier test sent
    }

    @After
    public void closePages() {
        ChargeManager.closeAll();
    }

    /** Runs the main looper until condition holds (the SDK's requests finish on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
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

    /** The next event a callback heard, "event:data". */
    static String next(List<String> events) {
        waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    static JSONObject data(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf(':') + 1));
    }

    /** startOA as the app's start does, then waits for the saved configuration. */
    void startOA() {
        Heard heard = new Heard();
        com.quararex.sdw.woa.interfaces.OpenAPI.startOA("2.1", context, heard);
        waitFor(() -> !heard.events.isEmpty() && CacheUtil.getPermanentData(context, "carriersId") != null);
    }

    /** Signs account in with its password through the SDK. */
    void signIn(String account, String password) throws Exception {
        Accounts.register(account, password);
        HeardLogin heard = new HeardLogin();
        com.quararex.sdw.woa.interfaces.OpenAPI.login(account, password, false, context, heard);
        assertNotNull(data(next(heard.events)).getString("SessionID"));
    }

    /** Whether account logs in with password through the SDK. */
    boolean logsIn(String account, String password) throws Exception {
        HeardLogin heard = new HeardLogin();
        com.quararex.sdw.woa.interfaces.OpenAPI.login(account, password, false, context, heard);
        return next(heard.events).startsWith("onSuccess:");
    }

    /**
     * The radio and the network: the SMS the SDK just sent goes from PHONE through the SMS gateway,
     * and the radio reports it sent. Returns {number, text}.
     */
    String[] deliverSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        SdwSignIn.sms(PHONE, sent.getDestinationAddress(), sent.getText());
        context.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        return new String[] {sent.getDestinationAddress(), sent.getText()};
    }

    static class Heard extends PayCallBack {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onSuccess(String d) { events.add("onSuccess:" + d); }
        @Override public void onFailure(String d) { events.add("onFailure:" + d); }
        @Override public void onHTTPException(String d) { events.add("onHTTPException:" + d); }
        @Override public void onUnLogin(String d) { events.add("onUnLogin:" + d); }
        @Override public void onUnSIM(String d) { events.add("onUnSIM:" + d); }
        @Override public void onCancel() { events.add("onCancel:"); }
        @Override public void onBalanceZero(String d) { events.add("onBalanceZero:" + d); }
        @Override public void onBalanceInsufficient(String d) { events.add("onBalanceInsufficient:" + d); }
    }

    static class HeardLogin extends LoginCallBack {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onSuccess(String d) { events.add("onSuccess:" + d); }
        @Override public void onFailure(String d) { events.add("onFailure:" + d); }
        @Override public void onHTTPException(String d) { events.add("onHTTPException:" + d); }
        @Override public void onSecurityCommon(String d) { events.add("onSecurityCommon:" + d); }
        @Override public void onSecurityA8(String d) { events.add("onSecurityA8:" + d); }
        @Override public void onSecurityCard(String d) { events.add("onSecurityCard:" + d); }
        @Override public void onValidSessionKey(String d) { events.add("onValidSessionKey:" + d); }
    }

    static class HeardRegister extends RegisterCallBack {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onSuccess(String d) { events.add("onSuccess:" + d); }
        @Override public void onFailure(String d) { events.add("onFailure:" + d); }
        @Override public void onHTTPException(String d) { events.add("onHTTPException:" + d); }
        @Override public void onUnSIM(String d) { events.add("onUnSIM:" + d); }
        @Override public void onAccountExist(String d) { events.add("onAccountExist:" + d); }
    }
}
