package com.quararex.woa;

import android.content.DialogInterface;

class CancelLoginClickListener implements DialogInterface.OnClickListener {
	final LoginDialogOwner owner;

	CancelLoginClickListener(LoginDialogOwner owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ConfigStore.clearAll();
		dialog.cancel();
		LoginState.loginCode = -10801017;
		LoginState.callBack.doCallBack();
	}
}
