package com.quararex.woa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkTypeUtil {
	public static String getNetworkType2(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int type = manager.getNetworkType();
				return (type == TelephonyManager.NETWORK_TYPE_UMTS) ? "UMTS"
						: (type == TelephonyManager.NETWORK_TYPE_GPRS) ? "GPRS"
								: (type == TelephonyManager.NETWORK_TYPE_EDGE) ? "EDGE"
										: "UIM";
			}
		} catch (Exception e) {
			LogUtil.logInfoWithThrowable("MobileNetworkUtil", "获取网络类型出错: ", e);
		}
		return "";
	}
}
