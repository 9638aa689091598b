package com.quararex.woa;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final LoginClickListener loginDialog;

    AlertOkListener(LoginClickListener loginDialog) {
        this.loginDialog = loginDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        UiHelper.postCallBack(LoginState.callBack, LoginState.activity, LoginState.sessionCookie);
    }
}
