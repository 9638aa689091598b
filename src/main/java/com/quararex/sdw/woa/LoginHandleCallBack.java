/*
 * Turns a bind-mobile reply, given as a string array, into one call on the caller's CallBack
 * carrying a JSON message, then logs elapsed time under "bindMobile".
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.CallBackConstants;
import com.quararex.sdw.woa.callback.HandleCallBack;

public class LoginHandleCallBack implements HandleCallBack {

	private Context context;
	private CallBack callBack;

	public LoginHandleCallBack(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void handleCallback(String[] pdata) {
		// Element 0 holds the result code and element 1 the message text.
		String code = StringUtil.getOrDefault(pdata, 0);
		// Code "0" reports success with a fixed message, "-2" goes to onHTTPException, and every
		// other code goes to onFailure.
		if ("0".equals(code)) {
			callBack.onSuccess(JsonUtils.toJson(
					CallBackConstants.necessary.MESSAGE, "bind  is success"));
		} else if ("-2".equals(code)) {
			callBack.onHTTPException(JsonUtils.toJson(
					CallBackConstants.necessary.MESSAGE,
					StringUtil.getOrDefault(pdata, 1)));
		} else {
			callBack.onFailure(JsonUtils.toJson(
					CallBackConstants.necessary.MESSAGE,
					StringUtil.getOrDefault(pdata, 1)));
		}

		// Timing is logged after the callback, whichever branch ran.
		TimeUtil.logElapsed("bindMobile");
	}

}
