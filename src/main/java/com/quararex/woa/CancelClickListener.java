/*
 * Cancels the dialog, sets LoginState.loginCode to a fixed negative code, then runs the shared
 * login callback.
 */
package com.quararex.woa;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(LoginView l) {
        this.loginView = l;
    }

    LoginView loginView;

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        LoginState.loginCode = -10801017;
        LoginState.callBack.doCallBack();
    }
}
