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
		// Reopens the same e-key dialog, as the other prompts reopen theirs.
		UiHelper.postMessage(dialogOwner.captchaView.challenge, dialogOwner.captchaView.dynamicKey, null);
	}
}
