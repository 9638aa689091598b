/*
 * Sends the mobile-bind query and the bind SMS, and routes both outcomes through dispatchCallback
 * to the HandleCallBack given at construction. Query responses arrive through handleResponse. SMS
 * outcomes come back through BindSmsListener, which calls dispatchCallback on this same object.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MobileBindHandle extends HttpRequestHelper {
	public MobileBindHandle(Context context, HandleCallBack callBack) {
		super(context, callBack);
	}

	public void queryMobileBind(String account) {
		List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
		reqEntity.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		// The account is sent encrypted with CipherUtil.
		reqEntity.add(new BasicNameValuePair("Account", CipherUtil.encrypt(account)));
		sendRequest("http://wireless.example/oa/api/account/querymobilebind", reqEntity);
	}
	public void sendBindSms(String bindMobileContent, String timeSpan,	String msgnumber, String cmd) {
		// For example, cmd "B", content "x" and timeSpan "123" give the message "Bx 123".
		String message = cmd + bindMobileContent + " " + timeSpan;
		LogUtil.error("BindMobileHandle", "BindMObileHandle:bindMobileContent:" + message + ";msgnumber:" + msgnumber);
		try {
			// AppConfig.debugEnabled is passed to SmsSender as its isFake flag.
			boolean isFake = AppConfig.debugEnabled;
			SmsSender smsSender = new SmsSender(context, new BindSmsListener(this));
			smsSender.sendSms(msgnumber, message, StringResources.getString("waitinginfo_sending_sms", context), isFake);
		} catch (Exception e) {
			// A send that throws is reported like any other failure: code "1" and a fixed message.
			String[] result = {"1", "sendSMS error!"};
			dispatchCallback(result);
		}
	}
	@Override
	public void handleResponse(String url, String[] result) {
		// Only responses for the query URL with a non-blank first element reach the callback; any
		// other response is dropped without notice.
		if("http://wireless.example/oa/api/account/querymobilebind".equals(url)){
			if(StringUtil.isNotBlank(StringUtil.getOrDefault(result, 0))){
				dispatchCallback(result);
			}
		}
	}
}
