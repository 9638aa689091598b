package com.quararex.woa.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Accounts;
import stubs.WoaSignIn;

public class CodeLoginTest extends WoaTestCase {
    static final String TYPED = "13912345678";

    /** The code in the gateway's SMS to the typed number, as the user reads it. */
    static String codeSentTo(String phone) {
        Matcher code = Pattern.compile("WOAL\\[(\\d+)\\]LAOW").matcher(WoaSignIn.lastSmsTo(phone));
        code.find();
        return code.group(1);
    }

    void noSim() {
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @Test
    public void validateCodeLoginSignsInWithTheTextedCodeOnly() {
        noSim();
        OpenAPI.customMobileLogin(host, APP_ID, "86-" + TYPED, false, host, null);
        assertEquals(-10801102, nextResult());

        OpenAPI.validateCodeLogin(host, "000000".equals(codeSentTo(TYPED)) ? "111111" : "000000", host);
        assertEquals(-10801102, nextResult());
        OpenAPI.validateCodeLogin(host, codeSentTo(TYPED), host);
        assertEquals(0, nextResult());
        assertEquals(TYPED, Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void withASimTheCodeIsReadFromTheInbox() {
        OpenAPI.customMobileLogin(host, APP_ID, "86-" + TYPED, false, host, null);
        await(() -> WoaSignIn.lastSmsTo(TYPED) != null);
        Inbox.bodies.add(WoaSignIn.lastSmsTo(TYPED));
        assertEquals(0, nextResult());
        assertEquals(TYPED, Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void phoneAndCodeDialogsAskAgainWhenLeftBlank() {
        noSim();
        OpenAPI.customMobileLogin(host, APP_ID, true, host, null);
        AlertDialog phone = awaitDialog(null);
        assertEquals(PHONE, field(phone, 101).getText().toString());
        field(phone, 101).setText("");
        press(phone, DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = awaitDialog(phone);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        phone = awaitDialog(alert);
        field(phone, 101).setText(TYPED);
        press(phone, DialogInterface.BUTTON_POSITIVE);

        AlertDialog code = awaitDialog(phone);
        press(code, DialogInterface.BUTTON_POSITIVE);
        alert = awaitDialog(code);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        code = awaitDialog(alert);
        field(code, 111).setText(codeSentTo(TYPED));
        press(code, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, nextResult());
        assertEquals(TYPED, Accounts.accountOfSession(OpenAPI.getSessionId()));
    }
}
