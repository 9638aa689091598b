package com.quararex.woa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.quararex.woa.android.OpenAPI;

class MobileLoginClickListener implements DialogInterface.OnClickListener {
	MobileLoginClickListener(PhoneNumberDialogTask dialogTask, TableLayout container) {
		this.dialogTask = dialogTask;
		this.container = container;
	}

	public void onClick(DialogInterface dialog, int which) {
		EditText edtMobile = (EditText) container.findViewById(101);
		String phone = edtMobile.getText().toString().trim();
		String countryCode;

		// The picker is read only when loginReady. If it is not, or reading fails, "86" is used.
		if (LoginState.loginReady) {
			try {
				Spinner spCountry = (Spinner) container.findViewById(102);
				countryCode = (String) spCountry.getSelectedItem();
				// Returns "" for an unlisted name, which gives a number like "-12345".
				countryCode = CountryCodes.getCountryCode(countryCode);
			} catch (Exception ex) {
				LogUtil.logErrorWithThrowable("MobileLoginUI", "获取国家代码出错: ", ex);
				countryCode = "86";
			}
		} else {
			countryCode = "86";
		}
		if (StringUtils.isBlank(phone)) {
			AlertDialog errDlg = new AlertDialog.Builder(LoginState.activity)
					.setMessage("请输入手机号码")
					.setPositiveButton("确定", new ConfirmClickListener(this))
					.create();
			errDlg.show();
		} else {
			LogUtil.logInfo("MobileLoginUI", "提交手机号码: " + countryCode + "-"
					+ phone);
			// The number is sent as "code-phone", for example "86-12345".
			OpenAPI.customMobileLogin(LoginState.callBack, LoginState.appVersion,
					countryCode + "-" + phone, true, LoginState.activity,
					LoginState.sessionCookie);
		}
	}
	final PhoneNumberDialogTask dialogTask;
	final TableLayout container;
}
