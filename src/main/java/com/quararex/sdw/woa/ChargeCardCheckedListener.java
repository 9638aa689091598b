package com.quararex.sdw.woa;

import android.widget.CompoundButton;
import android.widget.TextView;

class ChargeCardCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SzfChargePage chargePage;
    final int index;
    final TextView textView;

    ChargeCardCheckedListener(SzfChargePage chargePage, TextView textView, int index) {
        this.chargePage = chargePage;
        this.textView = textView;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        LogUtil.debug("ChargeCardInputUI", "isChecked : " + flag);
        if (flag) {
            textView.setText(chargePage.descriptions[index]);
        }
    }
}
