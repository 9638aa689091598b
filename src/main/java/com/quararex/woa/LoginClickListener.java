/*
 * Handles the password dialog's login button. It reads the trimmed account from view id 1 and the
 * password from id 3, then starts OpenAPI.pwdLogin with the shared LoginState settings. If either
 * is blank, an alert appears instead and no login starts; its button gets an AlertOkListener that
 * holds this listener.
 */
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TableLayout;

import com.quararex.woa.android.OpenAPI;

class LoginClickListener implements android.content.DialogInterface.OnClickListener {
	LoginClickListener(LoginView l, TableLayout layout) {
		this.loginView = l;
		this.layout = layout;
	}

	LoginView loginView;
	TableLayout layout;

	public void onClick(DialogInterface dialog, int whichButton) {
		EditText accountInput = (EditText) layout.findViewById(1);
		EditText pwdInput = (EditText) layout.findViewById(3);
		String account = accountInput.getText().toString().trim();
		String pwdVal = pwdInput.getText().toString().trim();
		if (StringUtils.isBlank(account) || StringUtils.isBlank(pwdVal)) {
			AlertDialog.Builder msgBox = new AlertDialog.Builder(LoginState.activity);
			msgBox.setMessage("请输入示例通行证和密码");
			msgBox.setPositiveButton("确定", new AlertOkListener(this));
			msgBox.show();
		} else {
			OpenAPI.pwdLogin(LoginState.callBack, LoginState.appVersion, account, pwdVal, LoginState.retryEnabled, LoginState.showProgress, LoginState.activity, LoginState.sessionCookie);
		}
	}
}
