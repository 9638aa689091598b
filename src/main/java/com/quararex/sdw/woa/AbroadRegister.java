/*
 * Sends an abroad-phone registration as an HTTP form request and passes the server reply to the
 * callback kept by HttpRequestHelper. registerAbroad keeps the raw phone and password in the temp
 * cache, encrypts both with CipherUtil, adds the product id and user agent, and posts to the
 * abroadphone endpoint. handleResponse is then called with that URL and forwards the reply only
 * when its first element is non-blank.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AbroadRegister extends HttpRequestHelper {
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            may be null
	 */
	public AbroadRegister(Context context, HandleCallBack callback) {
		super(context, callback);
	}

	/**
	 * Register with an abroad phone number
	 * 
	 * @param phone
	 *            mobile phone number
	 * @param password
	 *            password
	 */
	public void registerAbroad(String phone, String password) {

		// The plaintext values go into the temp cache under these keys before the request is sent;
		// the request itself carries only the encrypted forms.
		CacheUtil.putTempData("abroadPhone", phone);
		CacheUtil.putTempData("abroadPassword", password);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		params.add(new BasicNameValuePair("Phone", CipherUtil.encrypt(phone)));
		params.add(new BasicNameValuePair("Password", CipherUtil
				.encrypt(password)));
		params.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));

		sendRequest("http://api.example/oa/api/reg/abroadphone", params);
	}

	/**
	 * respond send request and handle response.
	 * 
	 * @param url
	 *            request url
	 * @param response
	 *            response body
	 */
	@Override
	public void handleResponse(String url, String[] response) {

		String[] body;
		if ("http://api.example/oa/api/reg/pt".equals(url)) {
			// get pt account
			body = response;
			// A reply whose first element is blank is dropped, and so is an empty array, for which
			// getOrDefault gives "". In either case the callback is never invoked.
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(body, 0))) {
				dispatchCallback(body);
			}
		} else if ("http://api.example/oa/api/reg/abroadphone".equals(url)) {
			// register response message.
			body = response;
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(body, 0))) {
				dispatchCallback(body);
			}
		}
	}
}
