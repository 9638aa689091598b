/*
 * Charge confirmation page that ChargeManager builds for request code 20. It shows two text rows
 * with arrows, a spacer and one confirm button whose view id is 9. Clicking that button reports
 * status "0" with the localized success message through onResult, and every other click falls
 * through to BaseView.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quararex.sdw.woa.callback.CallBack;

public class ChargeSuccessPage extends BaseView {
  public ChargeSuccessPage(Activity activity, CallBack listener, Object data) {
    super(activity, listener, data, LocalizedStrings.getString("title_szf_charge",activity));
  }

  @Override
  protected void parseArguments() {
    // nothing to parse for this page
  }

  @Override
  protected void buildContent() {

    contentLayout.setPadding(20, 50, 20, 50);

    addArrowRow(LocalizedStrings.getString("uiinfo_snda_submit_success_1", activity), true);

    addArrowRow(LocalizedStrings.getString("uiinfo_sms_charge_success_2", activity), false);

    addSpacer(30);

    addButton(LocalizedStrings.getString("button_confirm", activity), 9, Gravity.CENTER_HORIZONTAL, 2, this);
  }

  @Override
  public void onClick(View view) {
    int action = view.getId();
    switch (action) {
    // 9 is the id given to the confirm button in buildContent.
    case 9:
      onResult(new String[] { "0", LocalizedStrings.getString("message_charge_success",activity) });
      break;
    default:
      super.onClick(view);
      break;
    }
  }
}
