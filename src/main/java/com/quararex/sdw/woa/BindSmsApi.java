/*
 * Starts a bind-SMS flow by asking BindQuery for configuration for the given account. An
 * InitConfigCallBack built from the stored context and the caller's callback receives the result.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

public class BindSmsApi {
	private CallBack callBack;
	private Context context;
	public BindSmsApi(Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	public void sendBindSms(String numberAccount){
		BindQuery bindQuery = new BindQuery(this.context,new InitConfigCallBack(context, callBack));
	    bindQuery.requestConfig(numberAccount);
	}
}
