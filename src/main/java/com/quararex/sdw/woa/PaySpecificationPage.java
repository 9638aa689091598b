/*
 * Shows the payment instructions screen as eight localized text rows; it takes no arguments.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;

public class PaySpecificationPage extends BaseView {

	public PaySpecificationPage(Activity activity, CallBack callBack,
			Object extra) {
		super(activity, callBack, extra, LocalizedStrings.getString(
				"title_pay_specification", activity));
	}

	@Override
	protected void parseArguments() {

	}

	@Override
	protected void buildContent() {
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_1", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_2", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_3", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_4", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_5", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_6", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_7", activity), false);
		addArrowRow(LocalizedStrings.getString(
				"uiinfo_payment_instructions_8", activity), false);

	}

	@Override
	public void onClick(View v) {
		// super.onClick always runs first with the view's own id.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// For id 8 the view's id is rewritten to 3 and the base handler runs a second time, so it
		// applies its id-3 handling. The view keeps id 3 afterwards.
		case 8:
			// handle it as button 3 of the base page
			v.setId(3);
			super.onClick(v);
			break;
		}
	}
}
