/*
 * Turns a registration response array into RegisterCallBack events. Code "0" reports element 1 as
 * NumAccount, and "-2" goes to onHTTPException. Every other code reaches onFailure, and both error
 * paths use element 1 as the message.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class RegisterResultHandler implements HandleCallBack {
	private Context context;
	private RegisterCallBack callBack;
	public RegisterResultHandler(Context context, RegisterCallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	@Override
	public void handleCallback(String[] result) {
		String responseCode = StringUtil.getOrDefault(result, 0);
		if("0".equals(responseCode)){
			String numAccount = StringUtil.getOrDefault(result, 1);
			Map<String,String> map = new HashMap<String, String>();
			map.put("NumAccount", numAccount);
			map.put("Message", "register success");
			callBack.onSuccess(JsonUtils.toJson(map));
			return;
		}
		if(("-2".equals(responseCode) )) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("Message", StringUtil.getOrDefault(result, 1));
			callBack.onHTTPException(JsonUtils.toJson(map));
			return;
		}
		
			// The fallback for every code except "0" and "-2".
			Map<String,String> map = new HashMap<String, String>();
			map.put("Message", StringUtil.getOrDefault(result, 1));
			callBack.onFailure(JsonUtils.toJson(map));
		}
}
