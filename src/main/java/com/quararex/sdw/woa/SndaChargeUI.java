/*
 * Shows a one-line charge success notice with a confirm button; after BaseView handles the click,
 * confirm reports success to the caller through onResult.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;

public class SndaChargeUI extends BaseView {

	public SndaChargeUI(Activity activity, CallBack callBack, Object args) {
		super(activity, callBack, args, LocalizedStrings.getString("title_snda_charge", activity));
	}
	@Override
	protected void parseArguments() {
		// do nothing
	}

	@Override
	protected void buildContent() {
		contentLayout.setPadding(20, 50, 20, 50);
		addArrowRow(LocalizedStrings.getString("uiinfo_snda_charge_success_1", activity),true);

		addSpacer(30);
		addButton(LocalizedStrings.getString("button_confirm", activity), 9, Gravity.CENTER_HORIZONTAL, 2, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case 9:
			// Result code 0 with the localized success message; BaseView.onClick has already run
			// for the same click.
			onResult(new String[] {"0", LocalizedStrings.getString("message_charge_success", activity) });
			break;
		}
	}
}
