/*
 * Turns an init-config reply into a CallBack event. The first element selects the outcome: "-2" is
 * an HTTP error and "1" is a failure, and both carry the second element as the message. Any other
 * first element is parsed as JSON: its version string goes to onSuccess, or a failure is reported
 * when the object has no version.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigCallBack implements HandleCallBack {
	private CallBack callBack;
	private Context context;

	public InitConfigCallBack(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void handleCallback(String[] response) {

		try {
			// For the "-2" and "1" codes the array must have a second element, because it is read
			// here without a bounds check.
			if ("-2".equals(response[0])) {
				callBack.onHTTPException(JsonUtils.toJson("Message", response[1]));
			} else if ("1".equals(response[0])) {
				callBack.onFailure(JsonUtils.toJson("Message", response[1]));
			} else {
				JSONObject result = new JSONObject(response[0]);
				if (result != null) {
					if (result.has("version")) {
						String version = result.optString("version");						
						callBack.onSuccess(version);

					} else {
						callBack.onFailure(JsonUtils.toJson("Message", "no version in configData"));
					}
				} else {
					callBack.onFailure(JsonUtils.toJson("Message", "initConfig is fail"));
				}
			}
		} catch (JSONException e) {
			LogUtil.printStackTrace(e);
			callBack.onFailure(JsonUtils.toJson("Message", e.getMessage()));
		}
	}
}
