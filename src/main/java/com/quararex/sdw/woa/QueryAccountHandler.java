/*
 * Turns an account query response into CallBack events. Code "0" reports the decrypted PT and
 * number accounts as JSON. Code "-2" goes to onHTTPException, and every other code goes to
 * onFailure, each with element 1 as the message.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.HashMap;
import java.util.Map;

public class QueryAccountHandler implements HandleCallBack {
	private Context context;
	private CallBack callBack;
	public QueryAccountHandler(Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	public void parseQueryResult(String[] response){
		// Element 1 is the PT account and element 2 the number account; each is decrypted only
		// when present, and a null is put in the map as is.
		String ptAccount = StringUtil.getOrDefault(response, 1);
		if (ptAccount != null)
			ptAccount = CipherUtil.decrypt(ptAccount);
		String numAccount = StringUtil.getOrDefault(response, 2);
		if (numAccount != null)
			numAccount = CipherUtil.decrypt(numAccount);		
	   
		Map<String,String> map = new HashMap<String, String>();
		map.put("PTAccount", ptAccount);
		map.put("NumAccount", numAccount);
		map.put("Message", "query  success");
		callBack.onSuccess(JsonUtils.toJson(map));
	}
	
	@Override
	public void handleCallback(String[] response) {
		String code = StringUtil.getOrDefault(response, 0);
		if ("0".equals(code))
			parseQueryResult(response);
		else if ("-2".equals(code)){
			String errMsg = StringUtil.getOrDefault(response, 1);
			callBack.onHTTPException(JsonUtils.toJson("Message", errMsg));
		}else{
			String errMsg = StringUtil.getOrDefault(response, 1);
			callBack.onFailure(JsonUtils.toJson("Message", errMsg));
		}
	}
}
