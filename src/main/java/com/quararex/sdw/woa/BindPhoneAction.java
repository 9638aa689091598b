package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneAction{
	private Context context;
	private CallBack callBack;

	public BindPhoneAction(Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	public void queryPTAccount() {
		String resultMessage = CacheUtil.getPermanentData(context, "PTAccount");
		if (resultMessage != null) {
			resultMessage = CryptoUtil.decrypt(resultMessage);
		}
		MobileBindHandle countBindHandle = new MobileBindHandle(context, new OperateHandle(context, callBack));
		countBindHandle.queryMobileBind(resultMessage);
	}
	
	/**
	 * 将手机和本地账号进行绑定
	 * @param mobile 手机号
	 */
	public void bindPhone(String mobile){
		String account = CacheUtil.getPermanentData(context, "PTAccount");
		if (account != null) {
			account = CryptoUtil.decrypt(account);
		}
		String spNo;
		try {
			spNo = getMobileBindValue("spNo");
			String cmd = getMobileBindValue("cmd");
			if(StringUtil.isNotBlank(spNo) && StringUtil.isNotBlank(cmd)){
				MobileBindHandle bindHandle = new MobileBindHandle(context, new LoginHandleCallBack(context, callBack));
				bindHandle.sendBindSms(account, mobile, spNo, cmd);
			}else{
				callBack.onFailure(JsonUtils.toJson("Message", "bind is fail"));
			}
		} catch (Exception e) {
			callBack.onFailure(JsonUtils.toJson("Message", e.getMessage()));
		} 
		
	}	
	
	public String getMobileBindValue(String key) throws JSONException{
		try {
			String carrierId = OAUtil.getCarrierId(context);
			if (StringUtil.isEmptyOrNull(carrierId)) {
				callBack.onUnSIM(JsonUtils.toJson("Message", "Sim card does not exist or is not available"));
				return "";
			}
			String msg = DeviceInfo3.getConfig(context, new String[] {
					"smsCode", "mobileBind", carrierId });
			if (StringUtil.isEmptyOrNull(msg)) {
				return "";
			}else{
				JSONObject json = new JSONObject(msg);
				return json.getString(key);
			}
		} catch (JSONException e) {
			LogUtil.printStackTrace(e);
			throw e;
		}
	}
}
