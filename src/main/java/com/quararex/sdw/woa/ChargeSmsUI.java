/*
 * Builds the SMS charge screen, which collects a phone number, an account and one price option,
 * then hands them to charge screen 17. parseArguments must run before buildContent, because it
 * fills the parallel arrays bidIds, points and chargeInfos that the radio buttons and onClick
 * index into. Each radio button's id equals its index in those arrays.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.List;

import org.json.JSONObject;

public class ChargeSmsUI extends BaseView{       
	private RadioGroup chargeGroup;
	/**
	 * The display text for each price option, at the same index as bidIds and points.
	 */
	String chargeInfos[];
	private String[] bidIds;
	private String account;
	private String[] points;
	private EditText phoneInput;
	private EditText accountInput;
	public ChargeSmsUI(final Activity activity, 
			final CallBack callBack, 
			final Object extra) {
		super(activity, callBack, 
				extra, LocalizedStrings.getString("title_sms_charge", activity));
	}
	/**
	 * param[0] is the account and param[1] is the phone. The phone must be non-null, 11 characters
	 * long after trimming, and match the localized regex_phone pattern. The first failed check
	 * shows a short toast and returns false.
	 */
	private boolean validateInput(final String[] param) {
		if(param[0].trim() == null || "".equals(param[0])){
			Toast.makeText(activity, LocalizedStrings.getString("prompt_input_passport", activity), 
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(param[1] == null || param[1].trim().length() != 11 || !param[1].matches(LocalizedStrings.getString("regex_phone", activity))){
			Toast.makeText(activity, LocalizedStrings.getString("prompt_input_phone", activity), 
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	@Override
	protected void parseArguments() {
		Object arr[] = (Object[])extra;
		account = (String) arr[0];
		List<String> priceList = (List<String>) arr[1];

		bidIds = new String[priceList.size()];

		int charges[] = new int[bidIds.length];
		int points2[] = new int[bidIds.length];
		chargeInfos = new String[bidIds.length];
		points = new String[bidIds.length];

		StringBuffer sb = new StringBuffer();

		for(int i=0; i<priceList.size(); i++){
			String priceStr = priceList.get(i);
			try {
				JSONObject jsonObject = new JSONObject(priceStr);
				String cost = jsonObject.getString("cost");
				String real = jsonObject.getString("real");
				String bid = jsonObject.getString("bid");
				bidIds[i] = bid;
				// Integer.valueOf throws on non-numeric text; the catch below logs it, and that
				// slot of every array stays null.
				charges[i] = Integer.valueOf(cost)/100;
				points2[i] = Integer.valueOf(real)/100;
				// Appending the literal "00" to the truncated value makes the label a whole
				// multiple of 100, so real 850 is shown as 800.
				points[i] = points2[i]+"00"+LocalizedStrings.getString("uiinfo_point", activity);
				sb.append(LocalizedStrings.getString("uiinfo_charge", activity)+":");
				sb.append(charges[i]);
				sb.append(LocalizedStrings.getString("uiinfo_yuan", activity)+"(");
				sb.append(points2[i]+LocalizedStrings.getString("uiinfo_yuan", activity));
				sb.append(LocalizedStrings.getString("uiinfo_charge_info_1", activity)+
						"+");
				// The subtraction happens first because both operands are int, and only the result
				// is concatenated with the unit text.
				sb.append(charges[i]-points2[i]+LocalizedStrings.getString("uiinfo_yuan", activity));
				sb.append(LocalizedStrings.getString("uiinfo_charge_info_2", activity)+
				")");
				chargeInfos[i] = sb.toString();
				// Clears the shared buffer so the next entry's text starts empty.
				sb.delete(0, sb.length());
			} catch (Exception exception) {
				LogUtil.error("ChargeSmsUI", exception.getMessage());
			}
		}
	}
	@Override
	protected void buildContent() {
		try{
			// Any exception while building is only logged, and the views not yet added stay
			// missing.
			contentLayout.setPadding(20,0,20,50);

			addArrowRow(LocalizedStrings.getString("uiinfo_sms_charge_0", activity), true);
			phoneInput = new EditText(activity);
			phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
			ViewGroup.LayoutParams editTextParams=new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			phoneInput.setLayoutParams(editTextParams);
			String phoneFromCache = CacheUtil.getPermanentData(activity, "Phone");
			// Prefills the phone from the cached, encrypted "Phone" value.
			phoneInput.setText(CryptoUtil.decrypt(phoneFromCache));
			contentLayout.addView(phoneInput); 

			addArrowRow(LocalizedStrings.getString("uiinfo_charge_account", activity), true);
			accountInput = new EditText(activity);
			editTextParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			accountInput.setLayoutParams(editTextParams);
			// An account passed in through extra takes precedence over the cached LoginName.
			if(account==null || "".equals(account)){
				account=CryptoUtil.decrypt(CacheUtil.getPermanentData(activity, "LoginName"));
			}
			accountInput.setText(account);
			contentLayout.addView(accountInput);

			addArrowRow(LocalizedStrings.getString("uiinfo_sms_charge_2", activity), true);
			TextView topInfo = new TextView(activity);
			DrawableUtil.applyTextStyle(topInfo, TextStyle.getNormalTipsStyle(activity));
			chargeGroup = new RadioGroup(activity);
			for(int i=0; i<points.length; i++){
				RadioButton rb = new RadioButton(activity);
				DrawableUtil.applyTextStyle(rb, TextStyle.getNormalTipsStyle(activity));
				// The id is the option's index, which lets onClick use getCheckedRadioButtonId
				// directly as an array index.
				rb.setId(i);
				rb.setText(points[i]);
				rb.setOnCheckedChangeListener(new OptionCheckListener(this, topInfo, i));
				chargeGroup.addView(rb);
			}
			{
				// Checking the first option means onClick always finds a selection. With an empty
				// price list, getChildAt(0) returns null and the resulting exception goes to the
				// catch, so the button and info row are never added.
				RadioButton radioButton = (RadioButton) chargeGroup.getChildAt(0);
				radioButton.setChecked(true);
			}
			contentLayout.addView(chargeGroup);
			// Id 15 is the value onClick checks for this button.
			addButton(LocalizedStrings.getString("button_next_step", activity), 15, 
					Gravity.CENTER_HORIZONTAL, 2, this);
			LinearLayout boxLayout = new LinearLayout(activity);
			boxLayout.setOrientation(LinearLayout.HORIZONTAL);

			ImageView jiantou = new ImageView(activity);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					44,
					66);
			jiantou.setLayoutParams(layoutParams);
			jiantou.setBackgroundDrawable(DrawableUtil.loadDrawable("right_blue_arrow_big.png", activity));
			
			boxLayout.addView(jiantou);

			boxLayout.addView(topInfo);
			boxLayout.setPadding(0,20,0,0);
			contentLayout.addView(boxLayout);
		}catch(Exception e){
			LogUtil.info("ChargeSmsUI", e.toString());
		}
	}
	@Override 
	public void onClick(final View view) {
		// Only the next-step button, id 15, is handled here; every other view is passed to the
		// base class.
		if(view.getId() == 15) {
			account = accountInput.getText().toString().trim();
			String phone = phoneInput.getText().toString().trim();
			if(validateInput(new String[] {account, phone})){
				int selectIndex = chargeGroup.getCheckedRadioButtonId();
				// The order phone, account, bid, point label, info text is the argument layout
				// passed to screen 17.
				String[] sendParam = new String[] {phone, account, 
						bidIds[selectIndex], points[selectIndex],
						chargeInfos[selectIndex]};		
				ChargeManager.show(17, activity, callBack, sendParam);
			}
		}else{
			super.onClick(view);
		}
	}
}
