/*
 * Collects an account, a card number and a card password. Once both card fields are non-blank, it
 * opens page 18 through ChargeManager.show with the three values as its argument array. The
 * account field starts out filled with the stored LoginName.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;

public class SndaChargeView extends BaseView {
  private EditText accountInput,cardPasswordInput,cardNumberInput;
  public SndaChargeView(Activity a, CallBack cb, Object ext) {
    super(a, cb, ext, LocalizedStrings.getString("title_snda_charge",a));
  }

  @Override
  protected void parseArguments() {
  }

  @Override
  protected void buildContent() {
    addArrowRow(LocalizedStrings.getString("uiinfo_snda_charge_1",a), true);
    String accName = CacheUtil.getPermanentData(this.a,"LoginName");
    accountInput = new EditText(a);
    // LoginName is stored encrypted with CryptoUtil, so it is decrypted before display.
    accountInput.setText(CryptoUtil.decrypt(accName));
    addEditText(accountInput, false);
    addSeparator();
    
    addArrowRow(LocalizedStrings.getString("uiinfo_snda_charge_2",a), true);
    cardNumberInput = new EditText(a);
    addLabeledEditText(LocalizedStrings.getString("uiinfo_cardno",a), cardNumberInput, false);
    cardPasswordInput = new EditText(a);
    addLabeledEditText(LocalizedStrings.getString("uiinfo_cardpassword",a), cardPasswordInput, true);
    
    // Id 15 links this button to the case in onClick; size 2 selects the big button style.
    addButton(LocalizedStrings.getString("button_next_step",a), 15,
        Gravity.CENTER_HORIZONTAL, 2, this);
    addSpacer(15);
  }

  @Override
  public void onClick(View v) {
    // super.onClick acts only on the back id 3, so it never interferes with id 15.
    super.onClick(v);
    int btnId = v.getId();
    switch(btnId) {
      case 15:
        String cardNumber = cardNumberInput.getText().toString();
        String cardPassword = cardPasswordInput.getText().toString();
        String account = accountInput.getText().toString();
        LogUtil.debug("ChargeSndaUI", "charge-- cardId:" + cardNumber);
        if (validateInput(cardNumber,cardPassword)) {
          // The receiving page gets the values in this order: card number, card password, account.
          // The account itself is not validated.
          ChargeManager.show(18, a, cb, new String [] {cardNumber,cardPassword,account});
        }
        break;
    }
  }
  /**
   * The card number is checked first, so at most one toast appears. Input of only whitespace
   * counts as empty.
   */
  private boolean validateInput(String cardNumber,String password) {
    boolean valid = true;
    if (cardNumber == null || cardNumber.trim().length() == 0) {
      valid = false;
      Toast.makeText(a, LocalizedStrings.getString("prompt_null_cardno",a), Toast.LENGTH_SHORT).show();
    } else if (password == null || password.trim().length() == 0) {
      valid = false;
      Toast.makeText(a, LocalizedStrings.getString("prompt_null_password",a), Toast.LENGTH_SHORT).show();
    }
    return valid;
  }
}
