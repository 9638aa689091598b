package com.quararex.sdw.woa;

import android.widget.CompoundButton;
import android.widget.TextView;

class ChargeCardCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SzfChargePage chargePage;
    final int index;
    final TextView textView;

    ChargeCardCheckedListener(SzfChargePage PaySdSelView, TextView textview, int i) {
        chargePage = PaySdSelView;
        textView = textview;
        index = i;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        LogUtil.debug("ChargeCardInputUI", "isChecked : " + flag);
        if (flag) {
            textView.setText(chargePage.descriptions[index]);
        }
    }
}
