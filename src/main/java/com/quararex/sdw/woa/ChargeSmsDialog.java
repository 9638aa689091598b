/*
 * Dialog that shows the details of an SMS charge and submits it. The base class drives the steps:
 * parseArguments unpacks the extra object into fields, and buildContent lays out label and value
 * rows from those fields. A click on the submit button (id 6) calls OpenAPI.chargeForSMS with the
 * account, item and phone, and the result is reported through an SmsChargeCallBack bound to this
 * dialog.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

/**
 * Used to show SMS charge information and submit the charge
 */
public class ChargeSmsDialog extends BaseView {

	/** recharge account */
	private String account;
	/** mobile phone number */
	private String phone;
	/** recharge item */
	private String chargeItem;
	/** recharge sum */
	private String chargeSum;
	/** recharge item name */
	private String chargeItemName;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            owning activity
	 * @param callback
	 *            charge callback
	 * @param extra
	 *            extra information
	 */
	public ChargeSmsDialog(final Activity activity, CallBack callback,
			Object extra) {
		super(activity, callback, extra, LocalizedStrings.getString(
				"title_sms_charge", activity));

	}

	/** parse incoming args to sdk. */
	@Override
	protected void parseArguments() {
		// extra must be a String array of at least five elements, in the order phone, account,
		// item id, item name, sum. A shorter array throws ArrayIndexOutOfBoundsException, and
		// another type throws ClassCastException.
		String[] data = (String[]) extra;
		phone = data[0];
		account = data[1];
		chargeItem = data[2];
		chargeItemName = data[3];
		chargeSum = data[4];
	}

	/** add layout element and rules information. */
	@Override
	protected void buildContent() {

		int textSize = 30;
		// account
		addArrowRow(LocalizedStrings.getString("uiinfo_snda_passport",
				activity), true);
		addTextRow(account, textSize);

		// mobile phone number
		addArrowRow(
				LocalizedStrings.getString("uiinfo_telephone", activity), true);
		addTextRow(phone, textSize);

		// recharge item
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_item",
				activity), true);
		addTextRow(chargeItemName, textSize);

		// recharge sum
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_sum",
				activity), true);
		addTextRow(chargeSum, textSize);

		// area not support
		addArrowRow("联通暂不支持地区:", true);
		addTextRow("上海 山东 新疆 西藏 重庆", textSize);
		// recharge button
		addButton(LocalizedStrings.getString("button_submit", activity),
				6, Gravity.CENTER_HORIZONTAL, 2, this);
	}

	/**
	 * Management click of ChargeSmsDialog's elements.
	 * 
	 * @param view
	 *            clicked view
	 */
	@Override
	public void onClick(View view) {
		// The base class handles the click first, and then this dialog reacts to its own button.
		super.onClick(view);
		switch (view.getId()) {
			case 6 :
				OpenAPI.chargeForSMS(account, chargeItem, phone, activity,
						new SmsChargeCallBack(this));
				break;
		}
	}
}
