/*
 * Relays the result of a ChargeSmsDialog charge: a failure goes to the dialog's callback
 * unchanged, and a success opens ChargeManager screen 21 with the same activity and callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class SmsChargeCallBack extends CallBack {
    final ChargeSmsDialog dialog;

    public void onFailure(String message) {
        dialog.callBack.onFailure(message);
    }

    public void onSuccess(String message) {
        ChargeManager.show(21, dialog.activity, dialog.callBack);
    }

    SmsChargeCallBack(ChargeSmsDialog chargesmsdialog) {
		super();
        dialog = chargesmsdialog;
    }
}
