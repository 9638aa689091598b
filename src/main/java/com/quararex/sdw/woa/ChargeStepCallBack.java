/*
 * After a charge step succeeds, opens screen 33 of ChargeManager with the WalletChargeUI's
 * decrypted login name, charge amount and balance; failures go to that screen's callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class ChargeStepCallBack extends CallBack {
	final WalletChargeUI task;

	ChargeStepCallBack(WalletChargeUI value) {
		task = value;
	}

	@Override
	public void onFailure(String errorCode) {
		task.callBack.onFailure(errorCode);
	}

	@Override
	public void onSuccess(String data) {
		String loginName = CryptoUtil.decrypt(task.loginName);

		ChargeManager.show(33, task.activity, task.callBack, new String[]{loginName, task.chargeAmount, task.balance });
	}
}
