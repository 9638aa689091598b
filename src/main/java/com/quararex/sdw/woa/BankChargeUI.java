/*
 * Shows a fixed three-line bank charge instruction screen with one confirm button, whose click is
 * handed to the BaseView handler under another id.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;

public class BankChargeUI extends BaseView {

	public BankChargeUI(Activity activity, CallBack callBack, Object args) {
		super(activity, callBack, args, LocalizedStrings.getString("title_bank_charge", activity));
	}
	@Override
	protected void parseArguments() {
		// do nothing
	}

	@Override
	protected void buildContent() {
		contentLayout.setPadding(20, 50, 20, 50);
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_bank_1", activity),false);
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_bank_2", activity),false);
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_bank_3", activity),false);

		addSpacer(20);
		addButton(LocalizedStrings.getString("button_confirm", activity), 9, Gravity.CENTER_HORIZONTAL, 2, this);
	}

	@Override
	public void onClick(View v) {
		// Confirm is built with id 9 but rewritten to 3 before BaseView.onClick sees it, so the
		// base handler runs its id-3 action; the view keeps id 3 afterwards.
		if (v.getId() == 9)
			v.setId(3);
		super.onClick(v);
	}

}
