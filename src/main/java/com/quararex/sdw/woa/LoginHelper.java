/*
 * Starts login queries through QueryTask, taking the account either from the caller or from a
 * value in permanent cache that is decrypted first. The two name-based logins send results to
 * QueryAccountHandler, and the PT login sends them to PTLoginResultCallBack; each wraps the
 * caller's CallBack.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

public class LoginHelper {
	private CallBack callBack;
	private Context context;

	public LoginHelper(Context context, CallBack callBack) {
		this.callBack = callBack;
		this.context = context;
	}

	public void loginByLoginName() {
		String currentAccount = CacheUtil
				.getPermanentData(context, "LoginName");
		// The cached value goes through decrypt before it is used as the account.
		currentAccount = CryptoUtil.decrypt(currentAccount);
		QueryTask queryTask = new QueryTask(context, new QueryAccountHandler(
				context, callBack));
		queryTask.queryAccount(currentAccount);

	}

	public void loginByAccount(String loginName) {
		QueryTask queryTask = new QueryTask(context, new QueryAccountHandler(
				context, callBack));
		queryTask.queryAccount(loginName);
	}

	/**
	 * Unlike the other two logins, this one queries the balance rather than the account.
	 */
	public void loginByPTAccount() {
		String currentAccount = CacheUtil
				.getPermanentData(context, "PTAccount");
		currentAccount = CryptoUtil.decrypt(currentAccount);
		QueryTask queryTask = new QueryTask(context,
				new PTLoginResultCallBack(context, callBack));
		queryTask.queryBalance(currentAccount);
	}
}
