package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.RegisterCallBack;

public class RegisterAction {
	private Context context;
	private RegisterCallBack callBack;

	public RegisterAction(Context context, RegisterCallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	public void registerDevice(){
		String uuid = (String) CacheUtil.getTempData("UUID");
		RegisterHandle registerHandle = new RegisterHandle(context, new RegisterResultHandler3(context, callBack));
		if (StringUtil.isNotBlank(uuid)) {
			registerHandle.queryRegister(uuid);
		} else {
			registerHandle.startSmsRegister();
		}
	}
	
	/**
	 * 手机注册
	 */
	public void registerWithPhone(String cardNo){
		registerForWhiteListPhone(cardNo, false);
	}
	
	public void registerWithAccount(String account, String password){
		RegisterApi api = new RegisterApi(context, new RegisterResultHandler(context, callBack));
		api.registerByEmail(account, password);
	}
	

	/**
	 * 注册
	 * @param phone 手机号
	 * @param password 密码
	 * @param encoded 是否已编码
	 */
	public void registerWithFlag(String phone, String password, boolean encoded){
	    PtRegister register = new PtRegister(context, new RegisterHandle2(phone, password, encoded, context, callBack));
	    register.sendPtRegister(phone, password, encoded);
	}

	/**
	 * 针对白名单用户的注册：
	 *  
	 *  @param phone 手机号; @param sendSms 是否需要发送短信;
	 * */
	public void registerForWhiteListPhone(String phone, boolean sendSms){
		String password = OAUtil.randomDigits();
		LogUtil.verbose("RegisterAction", "RegisterAction:registerForWhiteListPhone");
		new RegisterHandle(context, new RegisterResultHandler2(phone, password, sendSms, context, callBack)).submitPhone(phone, password);
	}
	
	/**
	 * 请求OA服务器上的用户信息；
	 * */
	public void queryRegisterInfo(){
		RegisterApi api = new RegisterApi(context, new LoginResultHandler(context, callBack));
		api.getMuuid();
	}
}
