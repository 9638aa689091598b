package com.quararex.woa;

import android.content.DialogInterface;

class CancelLoginClickListener2 implements DialogInterface.OnClickListener {
	final ValidateCodeDialogTask dialogTask;

	CancelLoginClickListener2(ValidateCodeDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling still reports code -10801017, so the caller is not left waiting.
		dialog.cancel();
		LoginState.loginCode = -10801017;
		LoginState.callBack.doCallBack();
	}
}
