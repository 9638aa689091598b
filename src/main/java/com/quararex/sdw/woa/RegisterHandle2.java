/*
 * Handles a registration reply for the account and password captured at construction, reporting
 * success, an existing account, an HTTP exception or a failure to a RegisterCallBack.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class RegisterHandle2 implements HandleCallBack{
	private String account;
	private String password;
	private boolean saveAccount;
	private Context context;
	private RegisterCallBack registerCallBack;

	public RegisterHandle2(String account, String password, boolean saveAccount, Context context, RegisterCallBack registerCallBack) {
		this.account = account;
		this.password = password;
		this.saveAccount = saveAccount;
		this.context = context;
		this.registerCallBack = registerCallBack;
	}

	@Override
	public void handleCallback(String[] pData) {
		String code = StringUtil.getOrDefault(pData, 0);
		if ("0".equals(code)) {
			// The plain account and password go to the temporary cache; LoginHandle removes the
			// password from it once login succeeds.
			CacheUtil.putTempData("Account", account);
			CacheUtil.putTempData("Password", password);
			// The account is stored in CryptoUtil form under both PTAccount and LoginName,
			// matching what LoginHandle and PayHandle decrypt.
			String encryptPPAStr = CryptoUtil.encrypt(account);

			CacheUtil.savePermanentData(context, "PTAccount", encryptPPAStr);
			CacheUtil.savePermanentData(context, "LoginName", encryptPPAStr);

			Map result = new HashMap();
			result.put("PTAccount", account);
			result.put("Password", password);
			result.put("LoginName",account);
			result.put("Message", "register success");
			registerCallBack.onSuccess(JsonUtils.toJson(result));
		} else if ("2".equals(code)) {
			Map result = new HashMap();
			result.put("PTAccount", account);
			result.put("LoginName",account);
			result.put("Message", "account exist");
			registerCallBack.onAccountExist(JsonUtils.toJson(result));
		} else if ("-2".equals(code)) {
			registerCallBack.onHTTPException(JsonUtils.toJson("Message",
					StringUtil.getOrDefault(pData, 1)));
		} else {
			registerCallBack.onFailure(JsonUtils.toJson("Message",
					StringUtil.getOrDefault(pData, 1)));
		}
	}

}
