package com.quararex.woa;

import android.content.DialogInterface;

class MessageClickListener implements DialogInterface.OnClickListener {
	final CaptchaClickListener dialogOwner;
	final StringBuffer message;

	MessageClickListener(CaptchaClickListener dialogOwner, StringBuffer message) {
		this.dialogOwner = dialogOwner;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The buffer is read when the click happens, so the text is whatever it holds at that
		// moment.
		UiHelper.postMessage(this.message.toString(), null, null);
	}
}
