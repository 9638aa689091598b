/*
 * Changes a password by SMS in two steps: requestSmsCode looks up the SMS number and command for
 * an action, remembers them with the new password, and asks the server for the account's bound
 * mobile; handleResponse then sends an SMS built from that account. The fields carry state between
 * the two calls, so a second request before the reply overwrites what the first one will send.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPasswordHandle extends HttpRequestHelper {

	private String password;
	private String spNo;
	private String command;
	/**
	 * Kept for the config lookup and the SmsSender.
	 */
	private Context context2;

	public ModifyPasswordHandle(Context context, HandleCallBack requestCallBack) {
		super(context,requestCallBack);
		this.context2 = context;
	}

	/**
	 * 提交修改密码的短信发送号码请求
	 * @param ppa
	 */
	private void queryMobileBind(String ppa) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(ppa)));
		sendRequest("http://woa.service.example/WirelessOA/api/account/querymobilebind", params);
	}

	/**
	 * 获取修改密码发送短证的号码和特征码
	 * @param ppa
	 * @param password
	 * @param action
	 * 获取到数据后通过queryMobileBind()继续发送modifyPsd请求。
	 */
	public void requestSmsCode(String ppa, String password, String action) {
		try {
			this.password = password;
			String smsString = null;
			if (action!= null) {
				smsString = DeviceInfo3.getConfig(context2, new String[] { "smsCode", "mobileEditPwd", action });
			}
			// A missing action or config entry ends the flow with code 1 and no server request.
			if (StringUtil.isEmptyOrNull(smsString))
				dispatchCallback(new String[] { "1", "no send SMS data!" });
			else {
				JSONObject obj = new JSONObject(smsString);
				if (obj != null) {
					// optString yields an empty string for a missing key, so spNo or command may
					// be empty here.
					this.spNo = obj.optString("spNo");
					this.command = obj.optString("cmd");
				}
				queryMobileBind(ppa);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * 发送修改密码特征码到指定号码
	 * @param account
	 * @param password
	 * @param spNo
	 * @param command
	 */
	public void sendModifyPasswordSms(String account, String password, String spNo, String command) {
		// Body is command, account, a space, then the password: command X, account a, password p
		// gives "Xa p".
		String msgData = command + account + " " + password;
		// the password is left out of the log
		LogUtil.info("ModifyPasswordHandle", "msgData[" + command + account + "]");
		SmsSender smsSender = null;
		try {
			smsSender = new SmsSender(context2, new ChargeResultListener(this));
			smsSender.sendSms(spNo, msgData, StringResources.getString("waitinginfo_sending_modifypsw_sms",context2), AppConfig.debugEnabled);
		} catch (Exception e) {
			dispatchCallback(new String[] { "1", "sendSMS error!" });
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * 用于处理修改密码之后返回的数据
	 * 
	 */
	@Override
	public void handleResponse(String action, String[] data) {
		String code = StringUtil.getOrDefault(data, 0);

		// Only replies to the mobile-bind request are handled; code 0 with a blank account sends
		// nothing and reports nothing.
		if(StringUtil.isNotBlank(code) && "http://woa.service.example/WirelessOA/api/account/querymobilebind".equals(action)){
			if("0".equals(code)){
				String ppa = StringUtil.getOrDefault(data, 1);
				if((ppa != null) && (ppa.trim().length() > 0)){
					sendModifyPasswordSms(CipherUtil.decrypt(ppa),password,spNo,command);
				}
			}else{
				dispatchCallback(data);
			}
		}
	}
}
