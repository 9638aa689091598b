package com.quararex.woa;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
	final CaptchaView parent;

	CancelClickListener2(CaptchaView parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ConfigStore.clearAll();
		dialog.cancel();
		LoginState.loginCode = -10801017;
		LoginState.callBack.doCallBack();
	}

}
