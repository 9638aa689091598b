/*
 * Singleton entry point that extends OpenApiImpl. getInstance2 lazily creates the instance and,
 * when given a context, loads the license, DES keys and user agent that are still null. The
 * payment entry points open ChargeManager screens only when isLoggedIn is true, and otherwise
 * report onUnLogin with {"Message":"no login"}.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.HashMap;
import java.util.Map;

public class WoaSdk extends OpenApiImpl {
	
	private static WoaSdk instance;
	private WoaSdk (){}
	
	/**
	 * The lock on the class keeps two threads from creating two instances. A null context returns
	 * the instance without initializing anything, so a later call with a context is still needed.
	 */
	public static synchronized WoaSdk getInstance2(Context context){
		if(null == instance)
			instance = new WoaSdk();
		if(null == context)
			return instance;
		if(null == ProductConfig.productId|| null==ProductConfig.staticKey ){
			ProductConfig.initLicense(context);
		}
		if(null==ProductConfig.desEncryptId|| null==ProductConfig.desEncryptIdKey ){
			ProductConfig.initDesKeys(context);
		}
		if(null==DeviceInfo2.userAgent ){
			DeviceInfo2.init(context);
		}
		return instance;
	}
	public void openPayment(Activity activity, CallBack callBack){
		if(isLoggedIn()){
			ChargeManager.show(6, activity, callBack);
		}else{
			Map<String,String> map = new HashMap<String, String>();
			map.put("Message", "no login");
			String msg = JsonUtils.toJson(map);
			callBack.onUnLogin(msg);
		}
	}
	
	public void cancelCurrentUI(CallBack callback){
		// Shows the previous screen again when one was on the stack; otherwise it tells the caller
		// the flow was cancelled.
		BaseView baseView = ChargeManager.popView();
		if (baseView != null)
			baseView.setVisible(true);
		else
			callback.onCancel();
	}
	
	public void startPay(String productName, String productPrice, String currencyUnit, String productNumber, Activity activity, CallBack callback){
		if(isLoggedIn()){
			// Screen 13 receives the fixed "16543" followed by the name, price, currency unit and
			// product number.
			ChargeManager.show(13, activity, callback, new String[]{"16543", productName, productPrice, currencyUnit, productNumber});
		}else{
			Map<String,String> map = new HashMap<String, String>();
			map.put("Message", "no login");
			String msg = JsonUtils.toJson(map);
			callback.onUnLogin(msg);
		}	
	}
	
	/**
	 * Marks the localized strings for reset and sets the English-language flag from the argument.
	 */
	public void setDebugMode(boolean debugctl){
		LocalizedStrings.needsReset=true;
		if (debugctl) 
			AppConfig.englishLanguage = true;
		else 
			AppConfig.englishLanguage = false;
	}
}
