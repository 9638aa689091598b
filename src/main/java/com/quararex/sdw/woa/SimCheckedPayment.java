/*
 * Starts a SIM-based payment only when OAUtil reports a carrier id. With a null or empty id, the
 * callback gets onUnSIM and no request is made. Otherwise ModifyPasswordHandle requests an SMS
 * code for the product, amount and carrier, and reports back through ChargeResultCallBack.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

public class SimCheckedPayment {
	
	private CallBack callback;
	private Context context;
	
	public SimCheckedPayment(Context context, CallBack callback) {
		this.callback = callback;
		this.context = context;
	}
	
	//sim卡支付
	public void submitWithSim(
			String productCode, String amount) {
		String mobilePrivider = OAUtil.getCarrierId(context);
		
		if(StringUtil.isEmptyOrNull(mobilePrivider)){
			callback.onUnSIM(JsonUtils.toJson("Message","Sim card does not exist or is not available"));
		}else {
			ModifyPasswordHandle pay = new ModifyPasswordHandle(context, new ChargeResultCallBack(context,callback));
			pay.requestSmsCode(productCode, amount, mobilePrivider);
		}

	}
}
