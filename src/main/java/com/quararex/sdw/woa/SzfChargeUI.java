/*
 * Charge-card screen: prefills the account field with the decrypted login name and offers three
 * carriers as radio buttons. Next step validates the field, maps the checked button to a carrier
 * code, looks up that carrier's card config and either shows a prompt or opens screen 12 with
 * carrier, number and config list; the payment button opens screen 11.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.List;

import org.json.JSONObject;

public class SzfChargeUI extends BaseView {

	private String cardNumber;
	private String carrier;// 充值卡运营商

	List cardList;

	private RadioGroup carrierGroup;

	private EditText cardNumberInput;

	private String[] carrierNames;

	public SzfChargeUI(Activity activity, CallBack callBack, Object args) {
		super(activity, callBack, args, LocalizedStrings.getString("title_szf_charge", activity));
	}

	@Override
	protected void parseArguments() {
		// The order here fixes the carrier codes: the first name becomes code 1, the third code 3.
		carrierNames = new String[] { LocalizedStrings.getString("uiinfo_charge_carrier_1", activity),
				LocalizedStrings.getString("uiinfo_charge_carrier_2", activity),
				LocalizedStrings.getString("uiinfo_charge_carrier_3", activity) };
	}

	@Override
	protected void buildContent() {
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_account", activity),true);
		cardNumberInput = new EditText(activity);
		String account = CacheUtil.getPermanentData(activity, "LoginName");
		// A null login name decrypts to an empty string, which validation later rejects.
		account = CryptoUtil.decrypt(account);
		cardNumberInput.setText(account);
		addEditText(cardNumberInput, false);
		addSeparator();

		addArrowRow(LocalizedStrings.getString("uiinfo_szf_card_type", activity),true);

		carrierGroup = new RadioGroup(activity);
		for (int i = 0; i < carrierNames.length; i++) {
			RadioButton rb = new RadioButton(activity);
			DrawableUtil.applyTextStyle(rb, TextStyle.getNormalTipsStyle(activity));
			// Button ids run from 0, and the first button is checked so a carrier is selected from
			// the start.
			rb.setId(i + 0);
			rb.setText(carrierNames[i]);
			if (i == 0) {
				rb.setChecked(true);
			}
			carrierGroup.addView(rb);
		}
		contentLayout.addView(carrierGroup);

		addButton(LocalizedStrings.getString("button_next_step", activity), 15, Gravity.CENTER_HORIZONTAL,
				2, this);

		addButton(LocalizedStrings.getString("button_payment", activity), 7, Gravity.RIGHT,
				-1, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		LogUtil.debug("ChargeSzfUI", "viewId : " + viewId);
		switch (viewId) {
		case 15:// 下一步
			String numString = cardNumberInput.getText().toString();
			if (validateInput(numString)) {
				cardNumber = numString;
				// Checked id plus one gives the carrier code: the second button, id 1, gives "2".
				carrier = String.valueOf(carrierGroup.getCheckedRadioButtonId() + 1);
				String card_info = null;
				try {
					cardList = DeviceInfo3.getConfigList(activity, new String[] { "mobileCard","carrier", carrier });
					// No config entry counts as carrier 3; otherwise the first entry's carrier
					// field decides.
					if(cardList.size() != 0){
						card_info = (String) cardList.get(0);
						
						card_info = new JSONObject(card_info).getString("carrier");
					}else{
						card_info ="3";
					}
					
				} catch (Exception e) {
					// On a lookup error card_info is null, so the flow still goes on to screen 12.
					LogUtil.error("ChargeSzfUI", e.getMessage());
					card_info = null;
				}
				// Carrier 3 only shows the prompt_ct_message toast and stays on this screen.
				if("3".equals(card_info)){
					Toast.makeText(activity, LocalizedStrings.getString("prompt_ct_message", activity), Toast.LENGTH_SHORT).show();
				}else{
					ChargeManager.show(12, activity, callBack, new Object[] { carrier, cardNumber, cardList });
				}	
			}
			break;
		case 7:
			ChargeManager.show(11, activity, callBack);
			break;
		}
	}

	private boolean validateInput(String numString) {
		if (numString == null || numString.trim().length() == 0) {
			Toast.makeText(activity, LocalizedStrings.getString("prompt_null_username", activity), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
