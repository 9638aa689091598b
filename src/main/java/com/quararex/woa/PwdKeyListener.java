package com.quararex.woa;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.quararex.woa.android.OpenAPI;

class PwdKeyListener implements View.OnKeyListener {
	PwdKeyListener(LoginView l, EditText p, TableLayout layout) {
		this.loginView = l;
		this.pwdInput = p;
		this.layout = layout;
	}

	LoginView loginView;
	EditText pwdInput;
	TableLayout layout;

	/**
	 * Every Enter key event is consumed, even when no login starts.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = (keyCode == KeyEvent.KEYCODE_ENTER);
		if (ret) {
			String pwd = pwdInput.getText().toString().trim();
			// Login starts only with a non-blank password and passwordEnterHandled unset. Setting it
			// blocks a second login from repeated Enter events. The field is cleared first, and the
			// account comes from view id 1.
			if (!StringUtils.isBlank(pwd) && !UiHelper.passwordEnterHandled) {
				pwdInput.setText("");
				UiHelper.passwordEnterHandled = true;
				EditText accountInput = (EditText) layout.findViewById(1);
				String account = accountInput.getText().toString().trim();
				OpenAPI.pwdLogin(LoginState.callBack, LoginState.appVersion, account, pwd, LoginState.retryEnabled, LoginState.showProgress, LoginState.activity, LoginState.sessionCookie);
			}
		}
		return ret;
	}
}
