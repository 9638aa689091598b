/*
 * Shows the SMS charge confirmation text and a confirm button with id 9. Tapping that button
 * reports result code "0", together with the localized success message, through onResult.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;

public class SmsChargePage extends BaseView {

	public SmsChargePage(Activity activity, CallBack callBack, Object extra) {
		super(activity, callBack, extra, LocalizedStrings.getString(
				"title_sms_charge", activity));
	}

	@Override
	protected void parseArguments() {

	}

	@Override
	protected void buildContent() {
		contentLayout.setPadding(20, 50, 20, 50);
		addArrowRow(LocalizedStrings.getString("uiinfo_snda_submit_success_1",
				activity), true);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_sms_charge_success_2", activity), false);

		addSpacer(30);

		// The id 9 given here is the value onClick checks below; the two must match.
		addButton(LocalizedStrings.getString("button_confirm", activity), 9,
				Gravity.CENTER_HORIZONTAL, 2, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		// super.onClick has already run for this view, so id 9 passes through the base handling
		// before the success result is sent.
		case 9:
			String[] results = new String[] {
					"0",
					LocalizedStrings.getString("message_charge_success",
							activity) };
			onResult(results);
			break;
		}
	}
}
