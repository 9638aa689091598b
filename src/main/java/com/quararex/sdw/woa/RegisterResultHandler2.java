/*
 * Turns the reply of a register request into one RegisterCallBack event and stores the new login
 * on success. The handler is built with the phone, password and flag of the request, and the first
 * reply element is the code. Code 0 saves the credentials and reports success with the number
 * account from the second element. Code 1 either starts device registration or fails, depending on
 * the flag. Code 2 means the account exists, -2 signals an HTTP problem, and any other code fails.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the response of a register request.
 * 
 */

public class RegisterResultHandler2 implements HandleCallBack {

	/** Mobile phone to be registered. */
	private String phone = "";
	/**
	 * Password of the phone to be registered, only account-register provides
	 * this parameter, otherwise the value is <code>null</code>.
	 */
	private String password = "";
	/** Flag, if register device. */
	private boolean sendSmsIfNeeded = false;

	/**
	 * Context used for permanent storage and for a follow-up RegisterAction.
	 */
	private Context context = null;

	/** Callback of SDK API. */
	private RegisterCallBack callback = null;

	/**
	 * Constructor of RegisterResultHandler2.
	 * 
	 * @param phone
	 *            mobile phone number
	 * @param password
	 *            password, only in password register mode provide password
	 *            otherwise set null
	 * @param sendSmsIfNeeded
	 *            if register device
	 * @param context
	 *            application context
	 * @param callback
	 *            callback of SDK API
	 */
	public RegisterResultHandler2(String phone, String password,
			boolean sendSmsIfNeeded, Context context, RegisterCallBack callback) {
		this.phone = phone;
		this.password = password;
		this.sendSmsIfNeeded = sendSmsIfNeeded;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Respond the state of mobile registration. $0 is error code, while $1 is
	 * account number or message.
	 * 
	 * @param response
	 *            response array
	 */
	@Override
	public void handleCallback(String[] response) {

		// error code.
		String errcode = StringUtil.getOrDefault(response, 0);
		// A missing second element does not throw, because getOrDefault falls back to the last
		// element; a reply ["0"] gives NumAccount "0".
		if ("0".equals(errcode)) {

			// The password is kept as plaintext, and only in the temp cache.
			CacheUtil.putTempData("Password", password);
			// Phone is saved only when the value is a mobile number, but LoginName always receives
			// the encrypted value. An account that is not a phone number therefore becomes the
			// LoginName and leaves Phone unset.
			if (OAUtil.isMobileNumber(phone)) {
				CacheUtil.savePermanentData(context, "Phone", CryptoUtil.encrypt(phone));
			}
			CacheUtil.savePermanentData(context, "LoginName", CryptoUtil.encrypt(phone));

			Map<String, String> params = new HashMap<String, String>();

			params.put("NumAccount", StringUtil.getOrDefault(response, 1));
			params.put("MobileNum", phone);
			params.put("Password", password);
			params.put("Message", "register success");

			
			callback.onSuccess(JsonUtils.toJson(params));
			

		} else if ("1".equals(errcode)) {
			// With the flag set, code 1 starts a fresh device registration with the same callback,
			// which then gets its result from that flow rather than a failure here.
			if (sendSmsIfNeeded) {
				// not registered yet, register the device
				RegisterAction registerAction = new RegisterAction(context,
						callback);
				registerAction.registerDevice();
			} else {
				callback.onFailure(JsonUtils.toJson("Message",
						StringUtil.getOrDefault(response, 1)));

			}
		} else if ("2".equals(errcode)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("MobileNum", phone);
			params.put("Message", "account exist");
			callback.onAccountExist(JsonUtils.toJson(params));			

		} else if ("-2".equals(errcode)) {
			// HTTP Code Exception
			callback.onHTTPException(JsonUtils.toJson("Message",
					StringUtil.getOrDefault(response, 1)));
		} else {
			// Unknown codes end as onFailure, including an empty reply, where errcode is "". For
			// ["5"] the message is "5".
			callback.onFailure(JsonUtils.toJson("Message",
					StringUtil.getOrDefault(response, 1)));
		}
	}
}
