package com.quararex.woa;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
    final String message;

    ShowProgressTask(String message) {
        this.message = message;
    }

    public void run() {
        try {
            LoginState.dismissProgress();
            LoginState.loginDialog = ProgressDialog.show(LoginState.activity, null, message);
            LoginState.loginDialog.setCancelable(true);
        } catch (Exception e) {
        }
    }
}
