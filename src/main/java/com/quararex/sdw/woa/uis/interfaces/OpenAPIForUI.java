package com.quararex.sdw.woa.uis.interfaces;

import android.app.Activity;

import com.quararex.sdw.woa.WoaSdk;
import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.PayCallBack;

/**
 * UI entry points. They go through WoaSdk.getInstance2 rather than OpenApiImpl.
 */
public final class OpenAPIForUI {
	
	/**通过完整UI充值
	 *
	 * @param activity   当前activity
	 * @param callBack  充值回调函数  {@link CallBack}
	 */
	public static void chargeContainUI(final Activity activity, 
		final CallBack callBack) {
		// The activity is used both to get the instance and as the call's own argument.
		WoaSdk.getInstance2(activity).openPayment(activity, callBack);
	}

	/**通过完整UI支付
	 *
	 * @param productId  产品ID
	 * @param authenticID  验证ID
	 * @param extendInfo  扩展信息
	 * @param name   姓名
	 * @param activity   当前activity
	 * @param callBack  充值回调函数  {@link PayCallBack}
	 */
	public static void payContainUI(String productId, String authenticID,
			String extendInfo, String name, final Activity activity,
			final PayCallBack callBack) {
		WoaSdk.getInstance2(activity).startPay(productId, authenticID,
				extendInfo, name, activity, callBack);
	}

	/**UI 后退事件
	 * <pre>
	 * 
	 * </pre>
	 *
	 * @param callBack  回调函数  {@link CallBack}
	 */
	public static void back(final CallBack callBack) {
		WoaSdk.getInstance2(null).cancelCurrentUI(callBack);
	}
	
	/**设置语言
	 * <pre>
	 * 
	 * </pre>
	 *
	 * @param debug  
	 */
	public static void setLanguage(boolean debug) {
		WoaSdk.getInstance2(null).setDebugMode(debug);
	}
}
