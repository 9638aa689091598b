package com.quararex.sdw.woa;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the requests tell the servers about the device, read once by init.
 */
public class DeviceInfo2 {
	public static String userAgent;
	public static String muuid;
	public static String osName;
	public static String osVersion;
	public static String deviceId;
	/** whether the password login asks the server for a session key to sign in with later */
	public static boolean autoLogin;

	public static void init(Context context) {
		osName = "Android";
		osVersion = Build.VERSION.RELEASE;
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = telMgr.getDeviceId();
		} catch (SecurityException e) {
			// newer systems keep the device id to privileged apps
		}
		if (deviceId == null) {
			deviceId = "";
		}
		userAgent = Build.MANUFACTURER + " " + Build.MODEL + "/" + osName + " " + osVersion;
	}
}
