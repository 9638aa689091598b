/*
 * Posts a downlink (MT) SMS request with the product id, the encrypted phone and content, and the
 * device user agent. Every response is passed through dispatchCallback to the HandleCallBack given
 * at construction.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MtSmsRequest extends HttpRequestHelper {
	public MtSmsRequest(Context context, HandleCallBack callBack) {
		super(context, callBack);
	}
	public void sendSms(String phone, String smsContent){
		List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
	    reqEntity.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
	    reqEntity.add(new BasicNameValuePair("Phone", CipherUtil.encrypt(phone)));
	    reqEntity.add(new BasicNameValuePair("SMSContent", CipherUtil.encrypt(smsContent)));
	    reqEntity.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));
	    // The user agent comes from DeviceInfo2, which WoaSdk.getInstance2 initializes when it is
	    // still null.
	    sendRequest("http://wireless.example/oa/api/reg/mtsend", reqEntity);
	}
	@Override
	public void handleResponse(String url, String[] result) {
		// The URL is ignored, because this helper sends only one kind of request.
		dispatchCallback(result);
	}
}
