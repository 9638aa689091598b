/*
 * Maps a payment reply to a PayCallBack: code 0 reports the new balance and authentication ID
 * together with the cached phone and account, code -2 an HTTP exception, other codes a failure.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;

import java.util.HashMap;
import java.util.Map;

public class PayHandle implements HandleCallBack {
	private Context context;
	private PayCallBack payCallBack;

	public PayHandle(Context context, PayCallBack payCallBack) {
		this.context = context;
		this.payCallBack = payCallBack;
	}

	public void onPaySuccess(String[] data) {
		String balance = StringUtil.getOrDefault(data, 2);
		String authenticID = StringUtil.getOrDefault(data, 3);

		// Phone and account come from the permanent cache in CryptoUtil form, not from the reply;
		// a missing entry stays null.
		String encrypePhone = CacheUtil.getPermanentData(context, "Phone");
		String phone = encrypePhone != null ? CryptoUtil.decrypt(encrypePhone) : encrypePhone;

		String encryptPPA = CacheUtil.getPermanentData(context, "PTAccount");
		String PPA = encryptPPA != null ? CryptoUtil.decrypt(encryptPPA) : encryptPPA;

		Map result = new HashMap();
		result.put("MobileNum", phone);
		result.put("PTAccount", PPA);
		result.put("ProductID", ProductConfig.productId);
		result.put("Balance", balance);
		result.put("AuthenticID", authenticID);
		result.put("Message", "pay success");
		payCallBack.onSuccess(JsonUtils.toJson(result));
	}

	@Override
	public void handleCallback(String[] data) {
		String code = StringUtil.getOrDefault(data, 0);
		if (code != null && code.length() > 0) {
			if ("0".equals(code)) {
				onPaySuccess(data);
			} else if ("-2".equals(code)) {
				// The message is the last element, not index 1: {"5","x","bad"} reports "bad".
				payCallBack.onHTTPException(JsonUtils.toJson(
						"Message", StringUtil.getOrDefault(data,data.length - 1)));
			} else {
				payCallBack.onFailure(JsonUtils.toJson(
						"Message", StringUtil.getOrDefault(data,data.length - 1)));
			}
		} else {
			// A missing or empty code gets a fixed failure message.
			payCallBack.onFailure(JsonUtils.toJson("Message", "pay failure"));
		}
	}

}
