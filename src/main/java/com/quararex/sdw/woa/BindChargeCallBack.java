/*
 * Adapts a CallBack for a SndaChargeDialog. Failures go straight to the dialog's own callback, and
 * success opens charge screen 22 with that same callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class BindChargeCallBack extends CallBack {
    final SndaChargeDialog owner;

    BindChargeCallBack(final SndaChargeDialog sndachargedialog) {
            owner = sndachargedialog;
    }

    @Override
    public void onFailure(String s) {
            owner.callBack.onFailure(s);
    }

    @Override
    public void onSuccess(String s) {
            ChargeManager.show(22, owner.activity, owner.callBack);
    }

}
