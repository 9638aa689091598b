/*
 * Reads the code typed into a captcha dialog and either starts an eKey login through OpenAPI with
 * the shared LoginState callback and activity, or shows an alert when a needed field is blank. The
 * alert's button gets a MessageClickListener that holds this listener and the key read so far.
 */
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TableLayout;

import com.quararex.woa.android.OpenAPI;

class CaptchaClickListener implements DialogInterface.OnClickListener {
	CaptchaClickListener(CaptchaView c, TableLayout layout) {
		this.captchaView = c;
		this.layout = layout;
	}

	CaptchaView captchaView;
	TableLayout layout;

	public void onClick(DialogInterface dialog, int whichButton) {
		boolean canLogin = true;
		StringBuffer eKey = new StringBuffer();
		// With no challenge, one field per character of dynamicKey is read from view ids 10, 11
		// and so on, and the values are joined in order; a 4-character key reads ids 10 to 13. The
		// first blank field stops the loop with canLogin false, and an empty dynamicKey also
		// leaves it false.
		if (!StringUtils.notBlank(captchaView.challenge)) {
			canLogin = false;
			for (int i = 0; i < captchaView.dynamicKey.length(); i++) {
				int index = i + 10;
				EditText input = (EditText) layout.findViewById(index);
				String inputStr = input.getText().toString().trim();
				if (StringUtils.isBlank(inputStr)) {
					canLogin = false;
					break;
				}
				eKey.append(inputStr);
				canLogin = true;
			}
		} else {
			EditText input = (EditText) layout.findViewById(10);
			String inputStr = input.getText().toString().trim();
			if (StringUtils.isBlank(inputStr)) {
				canLogin = false;
			}
			eKey.append(inputStr);
		}

		if (!canLogin) {
			AlertDialog.Builder msgBox = new AlertDialog.Builder(LoginState.activity);
			msgBox.setMessage("请输入所有提示位置的数字");
			msgBox.setPositiveButton("确定", new MessageClickListener(this, eKey));
			msgBox.show();
		} else {
			OpenAPI.eKeyLogin(LoginState.callBack, eKey.toString(), LoginState.activity);
		}
	}
}
