/*
 * Bridges a payment result back to a WalletChargePage. Failures go to the page's own callback, and
 * success opens ChargeManager screen 34 with the page's context and callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class ForwardCallBack extends CallBack {
	final WalletChargePage page;

	ForwardCallBack(WalletChargePage page) {
		this.page = page;
	}

	@Override
	public void onFailure(String result) {
		page.callBack.onFailure(result);
	}

	@Override
	public void onSuccess(String result) {
		ChargeManager.show(34, page.context, page.callBack);
	}
}
