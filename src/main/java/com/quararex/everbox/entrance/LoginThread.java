/*
 * Runs a username and password login off the UI thread, checking connectivity first. On success it
 * saves the user name and the OAuth token pair to preferences. The outcome stays in fields and is
 * read through the getters after run posts an empty message to the handler set beforehand.
 */
package com.quararex.everbox.entrance;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.account.Account;
import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.sdk.auth.InnerToken;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.IOException;

public class LoginThread implements Runnable {

    private Context context = null;

    private String userName;
    private String password;

    private boolean loginSuccess = false;

    /**
     * Result code: 200 means success, -201 no network, and -200 an IOException; -200 is also the
     * value before run finishes. 909 means any other exception, and other values come straight
     * from Account.login.
     */
    private int responseCode = -200;
    private StringBuilder responseMsg = new StringBuilder();

    private Handler handler;

    public LoginThread(Context context, String userName, String password) {
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg.toString();
    }

    public boolean loginSuccess() {
        return loginSuccess;
    }

    /**
     * Must be called before the thread starts, since run always posts to this handler at the end.
     */
    public void SetHandler(Handler mhandler) {
        handler = mhandler;
    }

    @Override
    public void run() {
        try {
            if (!NetworkUtils.isConnected(context)) {
                // network unreachable
                responseCode = -201;
            } else {
                responseCode = Account.login(userName, password, responseMsg);
                if (responseCode == 200) {
                    loginSuccess = true;
                    PreferenceConfig.setUserName(context, userName);
                    InnerToken token = Auth.getAccessToken();
                    PreferenceConfig.setOAuthToken(context,
                            token.getToken(), token.getSecret());
                }
            }
        } catch (IOException ioe) {
            ELog.e("exception: " + ioe.getMessage());
            responseCode = -200;
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());
            MiscUtils.printExceptionDetails(e);
            responseCode = 909;
        }
        // Posted on every path, including failures, so the listener always gets the chance to
        // dismiss its dialog and read the result.
        handler.sendEmptyMessage(0);
    }
}
