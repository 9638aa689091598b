package com.quararex.woa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quararex.woa.android.OpenAPI;

class ValidateCodeClickListener implements DialogInterface.OnClickListener {
	ValidateCodeClickListener(ValidateCodeDialogTask dialogTask, EditText input) {
		this.dialogTask = dialogTask;
		this.input = input;
	}

	/**
	 * A blank code only shows a prompt. Nothing is sent and the callback is not called.
	 */
	public void onClick(DialogInterface dialog, int which) {
		String code = input.getText().toString().trim();
		if (StringUtils.isBlank(code)) {
			AlertDialog errDlg = new AlertDialog.Builder(LoginState.activity)
					.setMessage("请输入验证码")
					.setPositiveButton("确定", new DialogClickListener(this))
					.create();
			errDlg.show();
		} else {
			LogUtil.logInfo("MobileLoginUI", "提交验证码");
			// The result is reported through LoginState.callBack.
			OpenAPI.validateCodeLogin(LoginState.callBack, code, LoginState.activity);
		}
	}
	final ValidateCodeDialogTask dialogTask;
	final EditText input;
}
