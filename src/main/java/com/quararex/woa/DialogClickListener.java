package com.quararex.woa;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
	final ValidateCodeClickListener owner;

	DialogClickListener(ValidateCodeClickListener validateCodeClickListener)
	{
		owner = validateCodeClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		CountryCodes.showValidateCodeDialog();
	}
}
