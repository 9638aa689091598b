/*
 * Interprets a registration reply array: index 0 holds the result code, and the later indexes hold
 * CipherUtil-encrypted fields whose positions differ by outcome. Codes "0" and "4" cache the
 * decrypted mobile number, re-encrypted with CryptoUtil, under both "Phone" and "LoginName", and
 * code "0" also caches "PTAccount". Every outcome ends in exactly one RegisterCallBack method,
 * which receives a JSON string.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class RegisterResultHandler3 implements HandleCallBack {
	private RegisterCallBack callback;
	private Context context;
	
	public RegisterResultHandler3(Context context, RegisterCallBack callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * For code 4 the layout is: index 1 mobile, 3 platform code, 4 account (all encrypted), and 5
	 * a plain session id.
	 */
	private void handleAccountExist(String[] serverResponse) {
		String mobileNum = CipherUtil
				.decrypt(StringUtil.getOrDefault(serverResponse, 1));
		// The number is cached only if OAUtil accepts it as a mobile number, but the result map
		// gets it either way.
		if (OAUtil.isMobileNumber(mobileNum)) {
			
			String encryptMobileNum = CryptoUtil.encrypt(mobileNum);
			CacheUtil.savePermanentData(context, "Phone", encryptMobileNum);
			CacheUtil.savePermanentData(context, "LoginName", encryptMobileNum);
		}

		// If a field comes back null, CipherUtil.decrypt yields an empty string rather than null.
		String PTCode = CipherUtil.decrypt(StringUtil.getOrDefault(
				serverResponse, 3));
		String SDAcount = CipherUtil.decrypt(StringUtil.getOrDefault(
				serverResponse, 4));
		String sessionId = StringUtil.getOrDefault(serverResponse, 5);

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("MobileNum", mobileNum);
		resultMap.put("PTAccount", PTCode);
		resultMap.put("NumAccount", SDAcount);
		resultMap.put("SessionID", sessionId);
		resultMap.put("Message", "account exist");
		callback.onAccountExist(JsonUtils.toJson(resultMap));
	}

	/**
	 * For code 0 the layout is: index 1 mobile, 2 platform account, 3 numeric account (all
	 * encrypted). These positions differ from the code 4 layout.
	 */
	public void handleRegisterSuccess( String[] serverResponse) {  
		String mobileNum;
		String SDAcount;
		String PTAcount; 
		mobileNum = CipherUtil.decrypt(StringUtil.getOrDefault(serverResponse,
				1));
		// Unlike handleAccountExist, this also requires a non-blank number before caching.
		if (StringUtil.isNotBlank(mobileNum)
				&& OAUtil.isMobileNumber(mobileNum)) {
			
			String encryptMobileNum = CryptoUtil.encrypt(mobileNum);
			CacheUtil.savePermanentData(context, "Phone", encryptMobileNum);
			CacheUtil.savePermanentData(context, "LoginName", encryptMobileNum);
		}

		PTAcount = CipherUtil.decrypt(StringUtil.getOrDefault(serverResponse,
				2));
		// Only a non-blank platform account is cached; the payment and balance requests later read
		// it back from this key.
		if (StringUtil.isNotBlank(PTAcount)) {
			CacheUtil.savePermanentData(context, "PTAccount", CryptoUtil
					.encrypt(PTAcount));
		}
		SDAcount = CipherUtil.decrypt(StringUtil.getOrDefault(serverResponse,
				3));
		// The password is read from the temp cache key "Password"; if that key is absent, the map
		// carries a null value.
		String pass = (String) CacheUtil.getTempData("Password");
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("PTAccount", PTAcount);
		resultMap.put("MobileNum", mobileNum);
		// NumAccount is left out when blank, while PTAccount and MobileNum are always put, even
		// when empty.
		if (StringUtil.isNotBlank(SDAcount)) {
			resultMap.put("NumAccount", SDAcount);
		}
		// LoginName in the result is the platform account, whereas the cached "LoginName" above
		// holds the mobile number.
		resultMap.put("LoginName", PTAcount);
		resultMap.put("Password", pass);
		resultMap.put("Message", "register success");
		callback.onSuccess(JsonUtils.toJson(resultMap));

	}

	/**
	 * Dispatches on the result code; codes "-2", "-106908" and any other code send the text at
	 * index 1 as the JSON "Message".
	 */
	public void handleCallback( String[] serverResponse) {
		String resultCode = StringUtil.getOrDefault(serverResponse, 0);
		if ("0".equals(resultCode)) {
			handleRegisterSuccess(serverResponse);
		} else if ("4".equals(resultCode)) { // 手机号已绑定钱包
			handleAccountExist(serverResponse);
		} else if ("-2".equals(resultCode)){ 
			//HTTP异常
			callback.onHTTPException(JsonUtils.toJson("Message",
		             StringUtil.getOrDefault(serverResponse, 1))); 
		} else if ("-106908".equals(resultCode)){ 
			//没有SIM卡
			callback.onUnSIM(JsonUtils.toJson("Message",
		             StringUtil.getOrDefault(serverResponse, 1))); 
		}  else { // 其它返回码作为failure
			callback.onFailure(JsonUtils.toJson("Message",
		             StringUtil.getOrDefault(serverResponse, 1)));
		}
	}
}
