/*
 * Builds device and email registration requests and passes the server replies to the callback kept
 * by HttpRequestHelper. Each request method posts form parameters to its own endpoint, and
 * handleResponse is later called with that URL. For the autoreg, email and pt URLs, the reply is
 * forwarded only when its first element is non-blank; replies for any other URL are ignored.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterApi extends HttpRequestHelper {
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            may be null
	 */
	public RegisterApi(Context context, HandleCallBack callback) {
		super(context, callback);
	}

	/**
	 * Auto-register the device.
	 */
	public void getMuuid() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		params.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));
		// The signature is the CipherUtil encryption of the product id followed directly by the
		// device id, with no separator, so both values must be loaded before this runs.
		params.add(new BasicNameValuePair("Signature", CipherUtil
				.encrypt(ProductConfig.productId + DeviceInfo2.deviceId)));

		sendRequest("http://api.example/oa/api/reg/autoreg", params);
	}

	/**
	 * Register by email.
	 * 
	 * @param email
	 *            email account
	 * @param password
	 *            password
	 */
	public void registerByEmail(String email, String password) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		// The account and password are sent only in encrypted form, while the product id and user
		// agent go as plain values.
		params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(email)));
		params.add(new BasicNameValuePair("Pwd", CipherUtil.encrypt(password)));
		params.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));

		sendRequest("http://api.example/oa/api/reg/email", params);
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
		// Every branch does the same thing: a blank or missing first element means no callback at
		// all, and getOrDefault gives "" for an empty array.
		if ("http://api.example/oa/api/reg/pt".equals(url)) {
			// get pt account
			body = response;
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(body, 0))) {
				dispatchCallback(body);
			}
		} else if ("http://api.example/oa/api/reg/autoreg".equals(url)) {
			body = response;
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(body, 0))) {
				dispatchCallback(body);
			}
		} else if ("http://api.example/oa/api/reg/email".equals(url)) {
			// register response message.
			body = response;
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(body, 0))) {
				dispatchCallback(body);
			}
		}
	}
}
