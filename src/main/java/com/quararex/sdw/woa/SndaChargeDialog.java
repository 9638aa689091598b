/*
 * Shows a confirmation view for a card charge. The extra argument is read as a String[] of card
 * number, password and account, which are listed as labelled text rows above a submit button.
 * Clicking that button passes the three values to OpenAPI.chargeForSndaCard with a
 * BindChargeCallBack. The title comes from LocalizedStrings.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

public class SndaChargeDialog extends BaseView {
	private String cardNumber;
	private String password;
	private String account;

	public SndaChargeDialog(Activity _activity, CallBack _callBack,
			Object _extra) {
		super(_activity, _callBack, _extra,
				LocalizedStrings.getString("title_snda_charge", _activity));
		Log.i("dev", "===the parameter is :" + _extra.toString());
	}

	@Override
	protected void parseArguments() {
		// The cast and indexing assume extra is a String[] of at least three elements in the order
		// card number, password, account; anything else throws here.
		String[] _args = (String[]) extra;
		cardNumber = _args[0];
		password = _args[1];
		account = _args[2];
	}

	@Override
	protected void buildContent() {
		addArrowRow(LocalizedStrings.getString("uiinfo_snda_passport", activity),
				true);
		addTextRow(account, 30);
		addArrowRow(LocalizedStrings.getString("uiinfo_cardno", activity), true);
		addTextRow(cardNumber, 30);
		addArrowRow(LocalizedStrings.getString("uiinfo_cardpassword", activity),
				true);
		addTextRow(password, 30);
		// The 6 passed here is the same value the click handler below tests for.
		addButton(LocalizedStrings.getString("button_submit", activity),
				6,
				Gravity.CENTER_HORIZONTAL, 2,
				this);
	}

	@Override
	public void onClick(View _v) {
		// super.onClick runs first for every view; after that, only a view whose id is 6 starts
		// the charge, using the values parsed from extra.
		super.onClick(_v);
		switch (_v.getId()) {
		case 6:
			OpenAPI.chargeForSndaCard(account, cardNumber, password, activity,
					new BindChargeCallBack(this));
			break;
		}
	}
}
