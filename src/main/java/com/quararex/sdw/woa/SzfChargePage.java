/*
 * Card-charge input screen. extra supplies the order number, the session id and a list of JSON
 * price items, which parseArguments turns into three parallel arrays: bid, price label and
 * description. buildContent shows one radio button per price, with the button id equal to its
 * array index, followed by serial-number and password fields. On the next-step button (id 15),
 * onClick checks that a price is chosen and both fields are filled, then opens ChargeManager
 * screen 16 with the order data, the chosen item and the card details.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SzfChargePage extends BaseView {

	private String[] bids;
	private String[] prices;
	/**
	 * Parallel to bids and prices by index; it is package-visible, while the other two arrays are
	 * private.
	 */
	String[] descriptions;

	private String orderNumber;
	private String sessionId;

	/**
	 * Each element is read as a JSON string with "cost" and "bid" keys.
	 */
	private List priceList;

	private RadioGroup cardTypeGroup;
	private EditText serialInput;
	private EditText passwordInput;

	public SzfChargePage(Activity activity, CallBack callBack, Object extra) {
		super(activity, callBack, extra, LocalizedStrings.getString(
				"title_szf_charge", activity));
	}

	private boolean validateInput(String serialNum, String password) {
		if (serialNum == null || serialNum.trim().length() == 0) {
			Toast.makeText(activity, LocalizedStrings.getString(
					"prompt_null_serialno", activity), Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (password == null || password.trim().length() == 0) {
			Toast.makeText(activity, LocalizedStrings.getString(
					"prompt_null_serialpassword", activity),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	protected void parseArguments() {
		// extra must be an Object[] laid out as order number, session id and price list; a
		// different shape throws a ClassCastException or an index error here.
		Object extraItems[] = (Object[]) extra;
		LogUtil.info("ChargeCardInputUI", extraItems.toString());
		orderNumber = (String) extraItems[0];
		LogUtil.info("ChargeCardInputUI", orderNumber);
		sessionId = (String) extraItems[1];
		LogUtil.info("ChargeCardInputUI", sessionId);
		priceList = (List) extraItems[2];

		bids = new String[priceList.size()];
		prices = new String[priceList.size()];
		descriptions = new String[priceList.size()];
		for (int i = 0; i < priceList.size(); i++) {
			// Only JSONException is caught below, so a non-numeric cost makes parseInt throw out
			// of parseArguments. An item with a missing key leaves null entries at its index.
			String priceItem = (String) priceList.get(i);

			try {
				JSONObject jsonObject = new JSONObject(priceItem);

				String CostItem = jsonObject.getString("cost");
				String bidItem = jsonObject.getString("bid");
				bids[i] = bidItem;
				// Integer division drops the remainder: a cost of "2050" gives "20".
				prices[i] = String.valueOf(Integer.parseInt(CostItem) / 100);

				// Appending "00" to the whole-unit price gives the point count, so price "20" is
				// described as 2000 points.
				descriptions[i] = LocalizedStrings.getString("uiinfo_charge_item", activity) 
						+"："+ prices[i] + "00" + LocalizedStrings.getString("uiinfo_point", activity);
				prices[i] += LocalizedStrings.getString("uiinfo_yuan", activity);

			} catch (JSONException e) {
				LogUtil.error("ChargeCardInputUI", e.getMessage());
			}
		}
	}

	protected void buildContent() {
		try {
			addArrowRow(LocalizedStrings.getString(
					"uiinfo_szf_card_input_1", activity), true);

			// tipsView is created before the radio buttons so that each button's listener can be
			// given it; it is added to the layout later, below the group.
			TextView tipsView = new TextView(activity);
			TextStyle smallTips = TextStyle.getSmallTipsStyle(activity);
			DrawableUtil.applyTextStyle(tipsView, smallTips);

			cardTypeGroup = new RadioGroup(activity);

			// With an empty price list no buttons are created, getChildAt(0) returns null and
			// setChecked throws. The catch below then logs the error, and the rest of the page is
			// not built.
			for (int i = 0; i < prices.length; i++) {
				RadioButton rb = new RadioButton(activity);
				DrawableUtil.applyTextStyle(rb, TextStyle
						.getNormalTipsStyle(activity));
				// Using the index as the button id lets onClick turn getCheckedRadioButtonId
				// straight into an array index.
				rb.setId(i);
				rb.setText(prices[i]);
				rb
						.setOnCheckedChangeListener(new ChargeCardCheckedListener(
								this, tipsView, i));
				cardTypeGroup.addView(rb);
			}
			((RadioButton) cardTypeGroup.getChildAt(0)).setChecked(true);
			contentLayout.addView(cardTypeGroup);

			LinearLayout horizontalLayout = new LinearLayout(activity);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
			ImageView arrow = new ImageView(activity);
			arrow.setBackgroundDrawable(DrawableUtil.loadDrawable(
					"right_blue_arrow.png", activity));
			horizontalLayout.addView(arrow);
			horizontalLayout.addView(tipsView);
			contentLayout.addView(horizontalLayout);

			addSeparator();

			addTextRow(LocalizedStrings.getString(
					"uiinfo_szf_card_input_3", activity), 0);
			serialInput = new EditText(activity);
			serialInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(serialInput);

			addTextRow(LocalizedStrings.getString(
					"uiinfo_szf_card_input_4", activity), 0);
			passwordInput = new EditText(activity);
			passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(passwordInput);

			addButton(LocalizedStrings.getString("button_next_step",
					activity), 15, Gravity.CENTER_HORIZONTAL, 2, this);
		} catch (Exception e) {
			// Any failure while building is only logged, which can leave a partly built page;
			// onClick then fails on a null field.
			LogUtil.error("ChargeCardInputUI", e.getMessage());
		}
	}

	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		switch (id) {
		case 15:
			String serialNum = serialInput.getText().toString();
			String password = passwordInput.getText().toString();
			LogUtil.debug("ChargeCardInputUI",
					"serialNum:" + serialNum);

			// -1 means no button is checked; the first button is checked at build time, so this is
			// a guard.
			int selectedButtonId = cardTypeGroup.getCheckedRadioButtonId();
			if (selectedButtonId == -1) {
				Toast.makeText(activity, LocalizedStrings.getString(
						"prompt_null_card", activity), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Serial and password are rejected when empty or whitespace only, but they are passed
			// on untrimmed.
			if (!validateInput(serialNum, password))
				return;

			String selectedBid = bids[selectedButtonId];
			String selectedPrice = prices[selectedButtonId];
			String selectedDescription = descriptions[selectedButtonId];

			// Screen 16 receives the seven values in this fixed order; the receiving screen reads
			// them by position.
			ChargeManager.show(16, activity, callBack, new String[] {
					orderNumber, sessionId, selectedBid, selectedPrice,
					selectedDescription, serialNum, password });
			break;
		}
	}
}
