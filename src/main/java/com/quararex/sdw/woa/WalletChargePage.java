/*
 * Wallet charge confirmation screen. It shows the logged-in user's name, the target account from
 * extra, the amount as points and a discounted price, plus a password field. On confirm (id 15) an
 * empty password shows a toast; otherwise the logged-in phone, the amount and the password go to
 * OpenAPI.checkWallet, with a ForwardCallBack wrapping this page for the result.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

public class WalletChargePage extends BaseView {

	private String account;
	private String amount;
	private EditText inputEdit;
	private String inputText;
	private Activity activity3;

	public WalletChargePage(Activity activity, CallBack callBack, Object extra) {
		super(activity, callBack, extra, LocalizedStrings.getString(
				"title_wallet_charge", activity));
		this.activity3 = activity;
		// extra must be a String[] with the amount at index 1 and the account at index 2. It is
		// read here, after super, because buildContent uses these fields.
		String[] strings = (String[]) this.extra;
		account = strings[2];
		amount = strings[1];
	}

	@Override
	protected void parseArguments() {
	}

	@Override
	protected void buildContent() {
		// Clears the content first, so building again doesn't duplicate rows.
		contentLayout.removeAllViews();
		
		// account
		String account = CryptoUtil.decrypt(CacheUtil.getPermanentData(activity,
				"LoginName"));
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_1",
				activity)
				+ account, true);
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_2",
				activity)
				+ this.account, true);
		addSeparator();
		
		// The amount must be a whole number for parseInt: "100" shows 10000 points, and "1.5"
		// throws.
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_3",
				activity)
				+ Integer.parseInt(amount) * 100
				+ LocalizedStrings.getString("uiinfo_point", activity), true);
		// The discount is applied in double arithmetic and printed unrounded: amount "100" shows
		// 91.0.
		addArrowRow(LocalizedStrings.getString("uiinfo_wallet_charge_5",
				activity)
                + (Double.parseDouble(amount) * 0.91)
				+ LocalizedStrings.getString("uiinfo_yuan", activity), true);
		//password
		inputEdit = new EditText(activity);
		// The edit box is created before this call, so onClick can read it through the field.
		addLabeledEditText(LocalizedStrings.getString("uiinfo_wallet_charge_4",
				activity), inputEdit, true);
		addButton(LocalizedStrings.getString("button_confirm", activity), 15,
				Gravity.CENTER_HORIZONTAL, 2, this);
		addSpacer(15);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == 15) {
			//get password
			inputText = inputEdit.getText().toString();
			// getText().toString() never yields null here, so only an empty string triggers the
			// toast; a password of spaces passes.
			if (inputText == null || inputText.equalsIgnoreCase("")) {
				Toast toast = Toast.makeText( activity3,
						LocalizedStrings.getString("prompt_input_password", activity), Toast.LENGTH_LONG);
				toast.show();
			} else {
				String phone = CryptoUtil.decrypt(CacheUtil.getPermanentData(
						activity, "LoginName"));
				// The phone comes from the cached "LoginName", decrypted again at click time, not
				// from the value shown when the page was built.
				OpenAPI.checkWallet(phone, amount, inputText, activity,
						new ForwardCallBack(this));
			}
		}
	}

}
