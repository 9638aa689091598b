/*
 * Static calls to the account server: the three token requests build a parameter map and return
 * the int from Auth.quickToken, passing the result builder on to it. login uses the SSL base URL,
 * while the mobile variants and ping use ACCOUNT_SERVER.
 */
package com.quararex.everbox.sdk.account;

import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.sdk.common.ServiceURL;
import com.quararex.everbox.sdk.network.HttpChannel;

import java.util.HashMap;
import java.util.Map;

public class Account {

	public static int login(String userName, String password, StringBuilder result)
			throws Exception {
		String url = ServiceURL.ACCOUNT_SERVER_SSL
				+ "/oauth/quick_token";
		Map<String, String> params = new HashMap<String, String>();

		params.put("login", userName);
		params.put("password", password);
		params.put("provider", "sdo");
		
		return Auth.quickToken(url, params, result);
	}
	
	public static int mobileLogin(String sdid, String phoneNum, StringBuilder result)
			throws Exception {
		String url = ServiceURL.ACCOUNT_SERVER
				+ "/oauth/mobile_token";
		Map<String, String> params = new HashMap<String, String>();

		params.put("login", phoneNum);
		params.put("sessid", sdid);
		
		return Auth.quickToken(url, params, result);
	}
	
	/**
	 * Same endpoint as the three-argument form, but sends only the session id, with no login
	 * field.
	 */
	public static int mobileLogin(String sdid, StringBuilder result)
			throws Exception {
		String url = ServiceURL.ACCOUNT_SERVER
				+ "/oauth/mobile_token";
		Map<String, String> params = new HashMap<String, String>();

		params.put("sessid", sdid);
		
		return Auth.quickToken(url, params, result);
	}
	
	public static int ping() throws Exception {
		StringBuilder result = new StringBuilder();
		HttpChannel head = new HttpChannel();
		String url = ServiceURL.ACCOUNT_SERVER + "/api/1/ping";
		// The response goes into a local builder that is then dropped, so callers get only the int
		// returned by post.
		return head.post(url, null, "UTF-8", result);
	}
}
