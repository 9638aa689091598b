/*
 * Turns a login response array into RegisterCallBack events. Element 0 is either a short status
 * code or the response body itself. On a successful body, the decrypted account data is stored in
 * temporary and permanent caches before onSuccess receives it as JSON.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class LoginResultHandler implements HandleCallBack {
	private Context context;
	private RegisterCallBack callBack;
	public LoginResultHandler(Context context, RegisterCallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	@Override
	public void handleCallback(String[] result) {
		String responseCode = StringUtil.getOrDefault(result, 0);
		// Codes "1" and "-1" are failures whose message is element 1. Code "-2" is reported
		// through onHTTPException instead of onFailure.
		if(("1".equals(responseCode))) {
			String message = StringUtil.getOrDefault(result, 1);
			Map<String,String> map = new HashMap<String,String>();
			map.put("Message", message);
			callBack.onFailure(JsonUtils.toJson(map));
			return;
		}
		if(("-1".equals(responseCode)) ){
			String message = StringUtil.getOrDefault(result, 1);
			Map<String,String> map = new HashMap<String,String>();
			map.put("Message", message);
			callBack.onFailure(JsonUtils.toJson(map));
			return;
		}
		if(("-2".equals(responseCode) )) {
			String message = StringUtil.getOrDefault(result, 1);
			Map<String,String> map = new HashMap<String,String>();
			map.put("Message", message);
			callBack.onHTTPException(JsonUtils.toJson(map));
			return;
		}
		// Any other first element is read as the response body, and DeviceInfo3 pulls named fields
		// out of it. A Result of "0" means success.
		if ("0".equals(DeviceInfo3.getValue(responseCode, "Result"))) {
			String woaAccount = DeviceInfo3.getValue(responseCode, "sdid");
			// The sdid, pt and pwd fields arrive encrypted with CipherUtil and are decrypted
			// before use. The session fields are used as received.
			woaAccount = CipherUtil.decrypt(woaAccount);
			String ptAccount = DeviceInfo3.getValue(responseCode, "pt");
			ptAccount = CipherUtil.decrypt(ptAccount);
			String loginPassword = DeviceInfo3.getValue(responseCode, "pwd");
			loginPassword = CipherUtil.decrypt(loginPassword);
			String sessionID = DeviceInfo3.getValue(responseCode, "SessionID");
			String sessionKey = DeviceInfo3.getValue(responseCode, "SessionKey");
			String authenticID = DeviceInfo3.getValue(responseCode, "AuthenticID");

			CacheUtil.putTempData("Account", ptAccount);
			CacheUtil.putTempData("NUMAccount", woaAccount);
			CacheUtil.putTempData("Password", loginPassword);
			CacheUtil.putTempData("sessionID", sessionID);
			CacheUtil.putTempData("AuthenticID", authenticID);
			// The session data lives only in the temporary cache, so it holds just for the current
			// process.
			CacheUtil.putTempData("LoginStatus", true);

			// SessionKey is stored as received. The account values are re-encrypted with
			// CryptoUtil, and LoginName and PTAccount both receive the pt account.
			CacheUtil.savePermanentData(context, "SessionKey", sessionKey);
			CacheUtil.savePermanentData(context, "LoginName", CryptoUtil.encrypt(ptAccount));
			CacheUtil.savePermanentData(context, "PTAccount", CryptoUtil.encrypt(ptAccount));
			CacheUtil.savePermanentData(context, "NUMAccount", CryptoUtil.encrypt(woaAccount));
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("NumAccount", woaAccount);
			map.put("PTAccount", ptAccount);
			map.put("Password", loginPassword);
			map.put("SessionID", sessionID);
			map.put("AuthenticID", authenticID);
			map.put("Message", "success!");
			callBack.onSuccess(JsonUtils.toJson(map));
		} else {
			// A body whose Result is not "0" is reported with its Error field as the message.
			String error = DeviceInfo3.getValue(responseCode, "Error");
			Map<String,String> map = new HashMap<String,String>();
			map.put("Message", error);
			callBack.onFailure(JsonUtils.toJson(map));
		}
	}
}
