/*
 * Reads identifiers from TelephonyManager. The second and third getters turn a null result into an
 * empty string, while getIMEI passes the device id through unchanged, null included.
 */
package com.quararex.everbox.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class LocalData {

	public static String getIMEI(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getDeviceId();
	}
	
	public static String getIMSI(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tMgr.getSimSerialNumber();
		
		return imsi != null ? imsi : "";
	}
	
	public static String getPhoneNumber(Context context){
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String num = tMgr.getLine1Number();
		
		return num != null ? num : "";
		
	}
}
