/*
 * Relays the result of a charge step started from a SzfChargeView: a failure goes to that page's
 * callback unchanged, and a success opens ChargeManager screen 20 with the same activity and
 * callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class ChargeCallBack extends CallBack {
    final SzfChargeView page;

    public void onFailure(String message) {
        page.callBack.onFailure(message);
    }

    public void onSuccess(String message) {
        ChargeManager.show(20, page.activity, page.callBack);
    }

    ChargeCallBack(SzfChargeView szfchargeview) {
		super();
        page = szfchargeview;
    }
}
