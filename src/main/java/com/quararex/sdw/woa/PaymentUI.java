/*
 * Builds the payment confirmation screen showing the payment number, product name and value, with
 * a pay button that calls OpenAPI.pay. The pay result comes back through onResult. On success it
 * closes every charge screen and reports a brace-wrapped summary to the caller's callback; other
 * results go to the base class.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

public class PaymentUI extends BaseView {

	private String paymentNumber;
	private String productName;
	private String paymentValue;
	private String paymentPoint;
	
	private String loginName;
	
	public PaymentUI(final Activity activity, 
			final CallBack callBack, 
			final Object extra) {
		super(activity, callBack, 
				extra, LocalizedStrings.getString("title_pay", activity));
	}
	
	@Override
	protected void parseArguments() {
		// extra must be a String[] of at least five elements in the order login name, product
		// name, payment number, payment value, payment point.
		String[] paymentDetails = (String[])extra;
		loginName = paymentDetails[0];
		productName = paymentDetails[1];
		paymentNumber = paymentDetails[2];
		paymentValue = paymentDetails[3];
		paymentPoint = paymentDetails[4];
	}
	@Override
	protected void onResult(String[] response) {
		// On code "0", element 2 is the balance and element 3 the AuthenticID.
		String code = response[0];
		if ("0".equals(code)) {
			String balance = response[2];
			String authenticID = response[3];

			// Phone and PT account are read from the permanent cache and decrypted only when
			// present. A missing value is appended as the text null.
			String phone = CacheUtil.getPermanentData(activity, "Phone");
			if (phone != null) {
				phone = CryptoUtil.decrypt((phone));
			}
			String ptAccount = CacheUtil.getPermanentData(activity, "PTAccount");
			if (ptAccount != null) {
				ptAccount = CryptoUtil.decrypt(ptAccount);
			}
			// Keys and values are written without quotes, for example
			// {Phone:...,PT:...,ProductID:...,Balance:...,AuthenticID:...}.
			StringBuffer result = new StringBuffer().append("{").append(
					"Phone:").append(phone).append(",").append("PT:").append(
					ptAccount).append(",").append("ProductID:").append(
					ProductConfig.productId).append(",").append("Balance:").
					append(balance).append(",").append("AuthenticID:").append(
							authenticID).append("}");
			// All charge screens are closed before the caller is notified.
			ChargeManager.closeAll();
			callBack.onSuccess(result.toString());
		} else {
			super.onResult(response);
		}
	}
		
	@Override
	protected void buildContent() {
		contentLayout.setPadding(40,140,20,10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout paymentNumberLayout = new LinearLayout(activity);
		paymentNumberLayout.setLayoutParams(layoutParams);
		// Each row pairs a title in the unselected style with its value in the selected style.
		setMargins(paymentNumberLayout,15, 0, 0, 5);
		paymentNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView paymentNumberTitle = new TextView(activity);
		DrawableUtil.applyTextStyle(paymentNumberTitle, TextStyle.getUnselectedTipsStyle(activity));
		paymentNumberTitle.setText(LocalizedStrings.getString("uiinfo_payment_number", activity));
		paymentNumberLayout.addView(paymentNumberTitle);
		TextView paymentNumberTag = new TextView(activity);
		DrawableUtil.applyTextStyle(paymentNumberTag, TextStyle.getSelectedTipsStyle(activity));
		paymentNumberTag.setText(paymentNumber);
		paymentNumberLayout.addView(paymentNumberTag);
		contentLayout.addView(paymentNumberLayout);
		
		LinearLayout productNameLayout = new LinearLayout(activity);
		productNameLayout.setLayoutParams(layoutParams);
		productNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		setMargins(productNameLayout,15, 0, 0, 5);
		TextView productNameTitle = new TextView(activity);
		DrawableUtil.applyTextStyle(productNameTitle, TextStyle.getUnselectedTipsStyle(activity));
		productNameTitle.setText(LocalizedStrings.getString("uiinfo_payment_product", activity));
		productNameLayout.addView(productNameTitle);
		TextView productNameTag = new TextView(activity);
		DrawableUtil.applyTextStyle(productNameTag, TextStyle.getSelectedTipsStyle(activity));
		productNameTag.setText(productName);
		productNameLayout.addView(productNameTag);
		contentLayout.addView(productNameLayout);
		
		LinearLayout paymentValueLayout = new LinearLayout(activity);
		paymentValueLayout.setLayoutParams(layoutParams);
		setMargins(paymentValueLayout,15, 0, 0, 5);
		paymentValueLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView paymentValueTitle = new TextView(activity);
		DrawableUtil.applyTextStyle(paymentValueTitle, TextStyle.getUnselectedTipsStyle(activity));
		paymentValueTitle.setText(LocalizedStrings.getString("uiinfo_payment_value", activity));
		paymentValueLayout.addView(paymentValueTitle);
		TextView paymentValueTag = new TextView(activity);
		DrawableUtil.applyTextStyle(paymentValueTag, TextStyle.getSelectedTipsStyle(activity));
		paymentValueTag.setText(paymentValue);
		paymentValueLayout.addView(paymentValueTag);
		TextView point = new TextView(activity);
		DrawableUtil.applyTextStyle(point, TextStyle.getUnselectedTipsStyle(activity));
		point.setText(LocalizedStrings.getString("uiinfo_point", activity));
		// The value row adds the point unit after the amount.
		paymentValueLayout.addView(point);
		contentLayout.addView(paymentValueLayout);
		addSpacer(15);
		// Id 0x11 is the value onClick checks to start the payment.
		addButton(LocalizedStrings.getString("button_pay", activity), 0x11, Gravity.CENTER_HORIZONTAL, 2, this);
		addSpacer(15);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the id decides the payment action.
		super.onClick(v);
		switch (v.getId()) {
		case 0x11:
			final String accountName = (String) CacheUtil.getTempData("Account");
			// PayCallBackForwarder receives this screen, which ties the pay result back to this
			// screen.
			OpenAPI.pay(paymentNumber, paymentValue, paymentPoint, 
					activity, new PayCallBackForwarder(this));
			break;
		case 0x12:
			// Id 0x12 opens charge screen 6 with the same callback.
			ChargeManager.show(6, activity, callBack);
			break;
		}
	}
}
