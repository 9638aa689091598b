package com.quararex.sdw.woa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quararex.sdw.woa.callback.CallBack;

public class SndaChargeView extends BaseView {
  private EditText tei1,tei3,tei2;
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
    tei1 = new EditText(a);
    tei1.setText(CryptoUtil.decrypt(accName));
    addEditText(tei1, false);
    addSeparator();
    
    addArrowRow(LocalizedStrings.getString("uiinfo_snda_charge_2",a), true);
    tei2 = new EditText(a);
    addLabeledEditText(LocalizedStrings.getString("uiinfo_cardno",a), tei2, false);
    tei3 = new EditText(a);
    addLabeledEditText(LocalizedStrings.getString("uiinfo_cardpassword",a), tei3, true);
    
    addButton(LocalizedStrings.getString("button_next_step",a), 15,
        Gravity.CENTER_HORIZONTAL, 2, this);
    addSpacer(15);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int btnId = v.getId();
    switch(btnId) {
      case 15:
        String str2 = tei2.getText().toString();
        String str3 = tei3.getText().toString();
        String ACCOUNT = tei1.getText().toString();
        LogUtil.debug("ChargeSndaUI", "charge-- cardId:" + str2);
        if (chk(str2,str3)) {
          ChargeManager.show(18, a, cb, new String [] {str2,str3,ACCOUNT});
        }
        break;
    }
  }
  private boolean chk(String str1,String str2) {
    boolean valid = true;
    if (str1 == null || str1.trim().length() == 0) {
      valid = false;
      Toast.makeText(a, LocalizedStrings.getString("prompt_null_cardno",a), Toast.LENGTH_SHORT).show();
    } else if (str2 == null || str2.trim().length() == 0) {
      valid = false;
      Toast.makeText(a, LocalizedStrings.getString("prompt_null_password",a), Toast.LENGTH_SHORT).show();
    }
    return valid;
  }
}
