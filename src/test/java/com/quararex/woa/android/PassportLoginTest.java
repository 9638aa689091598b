package com.quararex.woa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quararex.woa.LoginState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Accounts;
import stubs.WoaSignIn;

public class PassportLoginTest extends WoaTestCase {

    @Before
    public void registerAccount() {
        Accounts.register("alice", "secret");
    }

    @Test
    public void loginDialogAsksAgainForBlankFieldsThenSignsIn() {
        OpenAPI.pwdLogin(host, APP_ID, host, null);
        AlertDialog login = awaitDialog(null);
        press(login, DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = awaitDialog(login);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        login = awaitDialog(alert);

        field(login, 1).setText("alice");
        field(login, 3).setText("secret");
        press(login, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, nextResult());
        assertEquals("alice", Accounts.accountOfSession(OpenAPI.getSessionId()));
        assertEquals("alice", OpenAPI.getUserId());
    }

    @Test
    public void cancellingTheLoginDialogReportsCancelled() {
        OpenAPI.pwdLogin(host, APP_ID, host, null);
        press(awaitDialog(null), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-10801017, nextResult());
    }

    @Test
    public void wrongPasswordGivesTheServersCodeAndMessage() {
        OpenAPI.pwdLogin(host, APP_ID, "alice", "wrong", true, false, host, null);
        assertEquals(-10242500, nextResult());
        assertEquals("用户名或密码错误", OpenAPI.getStatusText());
    }

    @Test
    public void autoLoginSignsInAgainWithTheSavedSessionKey() {
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, false, host, null);
        assertEquals(0, nextResult());
        String first = OpenAPI.getSessionId();
        OpenAPI.loginFeedBack(host, "ok", false);

        OpenAPI.autoLogin(host, APP_ID, false, host, null);
        assertEquals(0, nextResult());
        assertFalse(first.equals(OpenAPI.getSessionId()));
        assertEquals("alice", Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void aGuidTheServerNoLongerKnowsIsReplacedAndTheLoginSent() {
        LoginState.sessionId = "FORGOTTEN";
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, false, host, null);
        assertEquals(0, nextResult());
    }

    @Test
    public void eKeyMatrixDialogAsksAgainWhenADigitIsMissing() {
        WoaSignIn.protect("alice", 1);
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, true, host, null);
        assertEquals(-10801010, nextResult());
        String matrix = OpenAPI.getEKeyPos();
        AlertDialog ekey = awaitDialog(null);
        press(ekey, DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = awaitDialog(ekey);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        ekey = awaitDialog(alert);

        for (int i = 0; i < matrix.length(); i++) {
            field(ekey, 10 + i).setText(WoaSignIn.token("alice", matrix.substring(i, i + 1), 1));
        }
        press(ekey, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, nextResult());
        assertEquals("alice", Accounts.accountOfSession(OpenAPI.getSessionId()));
    }

    @Test
    public void a8ChallengeIsAnsweredWithTheDynamicPasswordAtEachLogin() {
        WoaSignIn.protect("alice", 2);
        AlertDialog ekey = null;
        // The second login's answer carries the session key the first one saved.
        for (int login = 0; login < 2; login++) {
            OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, true, host, null);
            assertEquals(-10801020, nextResult());
            ekey = awaitDialog(ekey);
            field(ekey, 10).setText(WoaSignIn.token("alice", OpenAPI.getEKeyChallenge(), 6));
            press(ekey, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, nextResult());
            OpenAPI.loginFeedBack(host, "ok", false);
        }
    }

    @Test
    public void securityCardDialogKeepsTypedValuesWhenAskingAgain() {
        WoaSignIn.protect("alice", 3);
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, true, host, null);
        assertEquals(-10801030, nextResult());
        String[] positions = OpenAPI.getECardPos();
        AlertDialog card = awaitDialog(null);
        field(card, 10).setText(WoaSignIn.token("alice", positions[0], 2));
        press(card, DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = awaitDialog(card);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        card = awaitDialog(alert);

        assertEquals(WoaSignIn.token("alice", positions[0], 2), field(card, 10).getText().toString());
        field(card, 11).setText(WoaSignIn.token("alice", positions[1], 2));
        field(card, 12).setText(WoaSignIn.token("alice", positions[2], 2));
        press(card, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, nextResult());
    }

    @Test
    public void progressDialogShowsWhileSigningInThenTheResultToast() {
        OpenAPI.pwdLogin(host, APP_ID, "alice", "secret", true, true, host, null);
        // One message at a time, so the dialog is seen before the reply's message can dismiss it.
        long end = System.currentTimeMillis() + 20000;
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, nextResult());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
