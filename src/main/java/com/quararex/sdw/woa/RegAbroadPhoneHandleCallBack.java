package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.util.HashMap;
import java.util.Map;

public class RegAbroadPhoneHandleCallBack implements HandleCallBack{

	private Context context;
	private RegisterCallBack callBack;
	private String phoneNumber;

	private int retryCount = 1;
	
	
	public RegAbroadPhoneHandleCallBack(String phoneNumber, Context context, RegisterCallBack callBack) {
		super();
		this.context = context;
		this.callBack = callBack;
		this.phoneNumber = phoneNumber;
	}

	public void handleCallback(String[] params) {

		String res = StringUtil.getOrDefault(params, 0);

		if ("0".equals(res)) {
			String muuid = StringUtil.getOrDefault(params, 1);
			String PTAccount = StringUtil.getOrDefault(params, 2);
			Map<String, String> map = new HashMap<String, String>();
			map.put("PTAccount", PTAccount);
			map.put("NumAccount", muuid);
			map.put("ProductID", ProductConfig.productId);
			map.put("MobileNum", phoneNumber);
			map.put("Message", "success!");
			callBack.onSuccess(JsonUtils.toJson(map));
		} else if ("-2".equals(res) ||"-4".equals(res)) {
			if(retryCount != 3){
				String phone = (String) CacheUtil.getTempData("abroadPhone");
				String password = (String) CacheUtil.getTempData("abroadPassword");
				new AbroadRegister(context, this).registerAbroad(phone, password);
				retryCount++;
				
				LogUtil.error("RegAbroadPhoneHCB", "count=" + retryCount);
			}else{
				callBack.onHTTPException("{'Message':'" + StringUtil.getOrDefault(params, 1)+"'}");
			}
		} else if("2".equals(res)){
			String muuid = StringUtil.getOrDefault(params, 1);
			String PTAccount = StringUtil.getOrDefault(params, 2);
			Map<String, String> map = new HashMap<String, String>();
			map.put("PTAccount", PTAccount);
			map.put("NumAccount", muuid);
			map.put("ProductID", ProductConfig.productId);
			map.put("MobileNum", phoneNumber);
			map.put("Message", "account exist!");
			callBack.onAccountExist(JsonUtils.toJson(map));
		}else {
			if(retryCount != 3){
				String phone = (String) CacheUtil.getTempData("abroadPhone");
				String password = (String) CacheUtil.getTempData("abroadPassword");
				new AbroadRegister(context, this).registerAbroad(phone, password);
				retryCount++;
				LogUtil.error("RegAbroadPhoneHCB", "count=" + retryCount);
			}else{
				callBack.onFailure("{'Message':'" + StringUtil.getOrDefault(params, 1)+"'}");
			}
		}
	}

}
