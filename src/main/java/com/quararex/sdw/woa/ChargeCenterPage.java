/*
 * Builds the charge center screen: a header row, then one tappable row per charge method, each
 * with an icon, a bold title and a small description. parseArguments fills three parallel arrays,
 * and buildContent reads them, so it needs parseArguments to have run first. Each row is a
 * ChargeItemLayout that swaps between two shared backgrounds, and each gets a
 * ChargeItemClickListener carrying its position. The array order therefore decides which charge
 * flow a row starts.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.sdw.woa.callback.CallBack;

public class ChargeCenterPage extends BaseView {

	/**
	 * Parallel arrays: entry i of each describes the same row. They must keep the same length,
	 * because buildContent loops to itemImages.length and indexes the other two with the same i.
	 */
	private String[] itemImages;
	private String[] itemTitles;
	private String[] itemDescription;

	public ChargeCenterPage(Activity activity, CallBack callBack, Object extra) {
		super(activity, callBack, extra, LocalizedStrings.getString(
				"title_charge_center", activity));
	}

	@Override
	protected void parseArguments() {
		// Order matters, because ChargeItemClickListener maps row positions 0 to 4 to fixed
		// actions; reordering or inserting an entry here changes which flow each row opens.
		itemImages = new String[] { "charge_sms_title.png",
				"charge_szf_title.png", "charge_bank_title.png",
				"charge_snda_title.png", "charge_wallet_title.png" };
		itemTitles = new String[] {
				LocalizedStrings.getString("uiinfo_charge_center_sms", activity),
				LocalizedStrings.getString("uiinfo_charge_center_szf", activity),
				LocalizedStrings.getString("uiinfo_charge_center_bank", activity),
				LocalizedStrings.getString("uiinfo_charge_center_snda", activity),
				LocalizedStrings.getString("uiinfo_charge_center_wallet", activity) };
		itemDescription = new String[] {
				LocalizedStrings.getString("uiinfo_charge_center_sms_desc", activity),
				LocalizedStrings.getString("uiinfo_charge_center_szf_desc", activity),
				LocalizedStrings.getString("uiinfo_charge_center_bank_nostart_desc", activity),
				LocalizedStrings.getString("uiinfo_charge_center_snda_desc", activity),
				LocalizedStrings.getString("uiinfo_charge_center_wallet_desc", activity) };
	}

	@Override
	protected void buildContent() {
		addArrowRow(LocalizedStrings.getString("uiinfo_charge_center_info",
				activity), true);
		addSeparator();

		// Both backgrounds are loaded once and shared by every row; ChargeItemLayout picks one of
		// them whenever the row redraws.
		Drawable normalBackground = DrawableUtil.loadDrawable(
				"charge_center_bg.png", activity);
		Drawable selectedBackground = DrawableUtil.loadDrawable(
				"charge_center_bg_selected.png", activity);

		for (int i = 0; i < itemImages.length; i++) {

			ChargeItemLayout linearLayout = new ChargeItemLayout(this, activity,
					selectedBackground, normalBackground);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setFocusable(true);
			ImageView img = new ImageView(activity);
			// The icon size of 98 by 94 is given in raw pixels, because LayoutParams takes pixel
			// values.
			img.setLayoutParams(new LinearLayout.LayoutParams(98, 94));
			img.setBackgroundDrawable(DrawableUtil.loadDrawable(itemImages[i],
					activity));
			setMargins(img, 0, 5, 5, 0);

			LinearLayout textLayout = new LinearLayout(activity);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView title = new TextView(activity);
			DrawableUtil.applyTextStyle(title, TextStyle
					.getSelectedTipsStyle(activity));
			title.setText(itemTitles[i]);

			TextView text = new TextView(activity);
			DrawableUtil.applyTextStyle(text, TextStyle
					.getMiniTipsStyle(activity));
			text.setText(itemDescription[i]);

			textLayout.addView(title);
			textLayout.addView(text);

			linearLayout.addView(img);
			linearLayout.addView(textLayout);
			linearLayout.setOnClickListener(new ChargeItemClickListener(this, i));
			contentLayout.addView(linearLayout);

			// A separator follows every row, including the last, and addSeparator above also
			// places one right after the header.
			addSeparator();
		}
	}
}
