/*
 * Builds the wallet charge screen. It shows the cached login name and balance and accepts a
 * whole-number amount, which it sends to OpenAPI.checkWallet. parseArguments starts a balance
 * query with BalanceQueryCallBack. buildContent clears and rebuilds the layout, so calling it
 * again replaces the rows instead of appending.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

public class WalletChargeUI extends BaseView { 
	String loginName;
	String balance;
	private EditText amountInput;           

	public WalletChargeUI(final Activity activity, 
			final CallBack callBack, 
			final Object extra) {
		super(activity, callBack, 
				extra, 
				LocalizedStrings.getString("title_wallet_charge", activity));
		// Keeps the activity that the amount-validation toast is shown on.
		activity2 = activity;
	}
	
	@Override
	protected void parseArguments() {
		loginName = CryptoUtil.decrypt (CacheUtil.getPermanentData(activity,"LoginName"));
		// The balance query's callback receives this screen.
		OpenAPI.queryBalance(activity, new BalanceQueryCallBack(this));		
	}
	@Override 
	protected void buildContent() {
		
		contentLayout.removeAllViews();
		loginName = CryptoUtil.decrypt (CacheUtil.getPermanentData(activity,"LoginName"));
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_1", activity) + loginName, true);		
		// If balance is still null here, string concatenation shows the text null.
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_2", activity) + balance, true);
		addSeparator();		
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_3", activity), true);
		amountInput = new EditText(activity);
		// Number-only input means no sign or decimal point can be entered.
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		addEditTextWithAction(LocalizedStrings.getString("uiinfo_yuan", activity), amountInput);
		addInfoRow(LocalizedStrings.getString("uiinfo_wallet_charge_6", activity), false);
		addButton(LocalizedStrings.getString("button_next_step", activity), 0xf, Gravity.CENTER_HORIZONTAL, 2, this);
        addSpacer(15);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == 0xf){
			Log.i("hu", "the widgetid is ==15");
			chargeAmount = amountInput.getText().toString();
			// Rejects empty input and any amount starting with 0, such as "0" or "05".
			if(chargeAmount == null || chargeAmount.equalsIgnoreCase("") || chargeAmount.startsWith("0")){
				Toast.makeText(activity2, LocalizedStrings.getString("prompt_input_purchases", activity), 
						Toast.LENGTH_LONG).show();
				return;
			}
			// The login name is re-encrypted with CryptoUtil. The amount, the fixed "1234" and a
			// ChargeStepCallBack for this screen go with it.
			OpenAPI.checkWallet(CryptoUtil.encrypt(loginName), chargeAmount, "1234", activity, new ChargeStepCallBack(this));	
		}

	}
	
	String chargeAmount;
	private Activity activity2;
}
