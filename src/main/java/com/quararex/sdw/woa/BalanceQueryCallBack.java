/*
 * Turns a balance-query reply into the balance text of a WalletChargeUI and redraws that screen;
 * failures go to the screen's own callback.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

class BalanceQueryCallBack extends CallBack {
	final WalletChargeUI task;

	BalanceQueryCallBack(WalletChargeUI value) {
		task = value;
	}

	@Override
	public void onFailure(String errorCode) {
		task.callBack.onFailure(errorCode);
	}

	@Override
	public void onSuccess(String result) {
		System.out.println(result);
		try {
			// Bad JSON or a missing Balance field only prints a stack trace, and the screen is not
			// redrawn.
			JSONObject jo = new JSONObject(result);
			String value = jo.getString("Balance");
			task.balance = value + LocalizedStrings.getString("uiinfo_yuan", task.activity);
			task.buildContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
