/*
 * Shows a read-only summary of a mobile-card charge, taken from the String array passed as extra.
 * On submit, it hands the card and order data to OpenAPI.chargeForMobileCard, with a
 * ChargeCallBack wrapping this page.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

public class SzfChargeView extends BaseView {
  private String orderId;
  private String passport;
  private String payChannel;
  private String chargeSum;
  private String itemName;
  private String cardNo, cardPwd;
  public SzfChargeView(Activity a, CallBack cb, Object ext) {
    super(a, cb, ext, LocalizedStrings.getString("title_szf_charge",a));
  }

  @Override
  protected void parseArguments() {
    // extra must be a String array of at least seven elements, in the order: order id, passport,
    // channel, sum, item name, card number, card password.
    String [] args = (String [])extra;
    orderId = args[0];
    passport = args[1];
    payChannel = args[2];
    chargeSum = args[3];
    itemName = args[4];
    // Drops the first five characters of the item name; for example, "12345Gold" becomes "Gold". A
    // name shorter than five characters throws.
    itemName = itemName.substring(5,itemName.length());
    cardNo = args[5];
    cardPwd = args[6];
  }

  @Override
  protected void buildContent() {
    addArrowRow(LocalizedStrings.getString("uiinfo_snda_passport",a), true);
    addTextRow(passport, 30);
    addArrowRow(LocalizedStrings.getString("uiinfo_charge_item",a), true);
    addTextRow(itemName, 30);
    addArrowRow(LocalizedStrings.getString("uiinfo_charge_sum",a), true);
    addTextRow(chargeSum, 30);
    // onClick matches id 6 to submit the charge; size 2 selects the big button style.
    addButton(LocalizedStrings.getString("button_submit",a)
        , 6, Gravity.CENTER_HORIZONTAL, 2, this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int btnId = v.getId();
    switch(btnId) {
      case 6:
        OpenAPI.chargeForMobileCard(
            passport,
            cardNo,
            cardPwd,
            payChannel,
            orderId,
            a,
            new ChargeCallBack(this));
        break;
    }
  }
}
