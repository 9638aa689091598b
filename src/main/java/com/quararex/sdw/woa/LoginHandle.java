/*
 * Turns a login reply, split into a string array, into calls on a LoginCallBack. A zero code
 * either starts one of three security checks or completes login, in which case the account, number
 * and phone values are read from the permanent cache, falling back to the cached Person, decrypted
 * with CryptoUtil and sent as JSON. Other codes clear the saved session keys before reporting
 * failure or an HTTP exception.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginHandle implements HandleCallBack{
	private Context context;
	private LoginCallBack loginCallBack;

	public LoginHandle( Context context, LoginCallBack loginCallBack) {

		this.context = context;
		this.loginCallBack = loginCallBack;
	}

	/**
	 * Removes the saved account, login name, session key and phone so that a failed login leaves
	 * none of them behind.
	 */
	private void clearSession() {
		CacheUtil.removePermanentData(context, "PTAccount");
		CacheUtil.removePermanentData(context, "LoginName");
		CacheUtil.removePermanentData(context, "SessionKey");
		CacheUtil.removePermanentData(context, "Phone");
	}

	protected void handleLoginSuccess(Context context, LoginCallBack loginCallBack) {
		PersonInfo person = (PersonInfo) CacheUtil.getObject("Person");
		String phone = CacheUtil.getPermanentData(context, "Phone");
		// Each value prefers the permanent cache and falls back to the Person object only when the
		// cache entry is empty; it is decrypted only when non-blank, so an empty value stays as it
		// is.
		if ((StringUtil.isEmptyOrNull(phone)) && (StringUtil.isNotEmpty(person))) {
			phone = person.getPhone();
		}
		if (StringUtil.isNotBlank(phone))
			phone = CryptoUtil.decrypt(phone);

		String ppa = CacheUtil.getPermanentData(context, "PTAccount");
		if ((StringUtil.isEmptyOrNull(ppa)) && (StringUtil.isNotEmpty(person))) {
			ppa = person.getPtAccount();
		}
		if (StringUtil.isNotBlank(ppa)) {
			ppa = CryptoUtil.decrypt(ppa);
		}

		String num = CacheUtil.getPermanentData(context, "NUMAccount");
		if ((StringUtil.isEmptyOrNull(num)) && (StringUtil.isNotEmpty(person))) {
			num = person.getNumAccount();
		}
		if (StringUtil.isNotBlank(num)) {
			num = CryptoUtil.decrypt(num);
		}


		// The login name has no Person fallback.
		String account = CacheUtil.getPermanentData(context, "LoginName");
		if (StringUtil.isNotBlank(account)) {
			account = CryptoUtil.decrypt(account);
		}


		String pid = ProductConfig.productId;
		// Session and authentication IDs come from the temporary cache, not the permanent one.
		String sessionKey = (String) CacheUtil.getTempData("sessionID");
		String authenticID = (String) CacheUtil.getTempData("AuthenticID");
		Map infoMap = new WeakHashMap();
		infoMap.put("PTAccount", ppa);
		infoMap.put("NumAccount", num);
		infoMap.put("SessionID", sessionKey);
		infoMap.put("ProductID", pid);
		infoMap.put("AuthenticID", authenticID);
		infoMap.put("LoginName",account);
		infoMap.put("Message", "login success");
		loginCallBack.onSuccess(JsonUtils.toJson(infoMap));
	}

	/**
	 * Reads each security type's fields at fixed positions: types 1 and 2 take indexes 2, 3 and 5,
	 * type 3 takes 2 and 4; e.g. {"0","2","c","s","x","id"} gives Challenge c, SerialNum s,
	 * AuthenticID id. Unknown types make no call.
	 */
	public void handleSecurityStep(String securityType, String[] data) {
		if ("1".equals(securityType)) {
			String randomString = StringUtil.getOrDefault(data, 2);
			String serialString = StringUtil.getOrDefault(data, 3);
			String requirement = StringUtil.getOrDefault(data, 5);
			Map infoMap = new WeakHashMap();
			infoMap.put("RandomNum", randomString);
			infoMap.put("SerialNum", serialString);
			infoMap.put("AuthenticID", requirement);
			infoMap.put("Message", "entry common security");
			this.loginCallBack.onSecurityCommon(JsonUtils
					.toJson(infoMap));

		} else if ("2".equals(securityType)) {
			String challenge = StringUtil.getOrDefault(data, 2);
			String serialNum = StringUtil.getOrDefault(data, 3);
			String requirement = StringUtil.getOrDefault(data, 5);
			Map infoMap = new HashMap();
			infoMap.put("Challenge", challenge);
			infoMap.put("SerialNum", serialNum);
			infoMap.put("AuthenticID", requirement);
			infoMap.put("Message", "entry A8 security");
			this.loginCallBack.onSecurityA8(JsonUtils.toJson(infoMap));
		} else if ("3".equals(securityType)) {
			String value = StringUtil.getOrDefault(data, 2);
			String requirement = StringUtil.getOrDefault(data, 4);
			Map infoMap = new HashMap();
			infoMap.put("EcardPos", value);
			infoMap.put("AuthenticID", requirement);
			infoMap.put("Message", "entry safecard security");
			this.loginCallBack.onSecurityCard(JsonUtils.toJson(infoMap));
		}
	}

	//处理返回的数据
	@Override
	public void handleCallback(String[] data) {
		String code = StringUtil.getOrDefault(data, 0);
		String msg = StringUtil.getOrDefault(data, 1);
		// Code 0 with message 1, 2 or 3 means another security step; any other message counts as
		// success, and the temporary password is dropped first.
		if ("0".equals(code)) {
			if (("1".equals(msg)) || ("2".equals(msg))
					|| ("3".equals(msg))) {
				handleSecurityStep(msg,data);
			} else {
				CacheUtil.removeTempData("Password");
				handleLoginSuccess(context,loginCallBack);
			}
		} else if ("1".equals(code)) {
			// The account is read before clearSession removes it, so the failure report still
			// names it.
			String account = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
			Map result = new WeakHashMap();
			result.put("Message", StringUtil.getOrDefault(data, 1));
			result.put("PTAccount", account);
			clearSession();
			loginCallBack.onFailure(JsonUtils.toJson(result));
		} else if ("-2".equals(code)) {
			clearSession();
			loginCallBack.onHTTPException(
					JsonUtils.toJson("Message", msg));
		} else {
			clearSession();
			loginCallBack.onFailure(JsonUtils.toJson(
					"Message", msg));
		}
	}


}
