/*
 * Posts a fee request for the configured product through HttpRequestHelper and forwards the reply
 * to the registered callback only when it carries a status code.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FeeHandle extends HttpRequestHelper{

	public FeeHandle(Context context, HandleCallBack callBack) {
		super(context, callBack);
	}

	public void requestFee(String PPA, String number, String price, String remark) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		// Price, account and remark go out encrypted with CipherUtil while the number is sent as
		// is; a null remark leaves that field out.
		params.add(new BasicNameValuePair("Price", CipherUtil.encrypt(price)));
		params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(PPA)));
		params.add(new BasicNameValuePair("Number", number));
		if(remark!=null)
			params.add(new BasicNameValuePair("Remark", CipherUtil.encrypt(remark)));
		sendRequest("http://woa.service.example/WirelessOA/api/fee/fee", params);
	}

	@Override
	public void handleResponse(String action, String[] data) {
		String code = StringUtil.getOrDefault(data, 0);
		if(StringUtil.isNotBlank(code)){
			super.dispatchCallback(data);
		}
	}
}
