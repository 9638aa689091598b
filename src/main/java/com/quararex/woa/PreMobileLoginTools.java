/*
 * Tracks one process-wide pre-login flag and its time. markPreLogin sets both, and isPreLoginValid
 * returns true only while the flag is set and no more than getTimeoutBindMobile milliseconds have
 * passed; it clears the flag once that time is exceeded.
 */
package com.quararex.woa;

import java.util.Date;

public class PreMobileLoginTools {
	private static boolean preLoginValid = false;

	private static Date preLoginTime = new Date();

	public static boolean isPreLoginValid() {
		boolean ret = true;
		if (!preLoginValid) {
			LogUtil.logInfo("PreMobileLoginTools", "预登录无效");
			ret = false;
		} else if (preLoginTime == null) {
			LogUtil.logInfo("PreMobileLoginTools", "预登录无效,时间为空");
			preLoginValid = false;
			ret = false;
		} else if (System.currentTimeMillis() - preLoginTime.getTime() > SdkConfig.getTimeoutBindMobile()) {
			LogUtil.logInfo("PreMobileLoginTools", "预登录无效,超时, timeout: " + SdkConfig.getTimeoutBindMobile());
			preLoginValid = false;
			ret = false;
		} else {
			LogUtil.logInfo("PreMobileLoginTools", "预登录有效");
		}
		return ret;
	}

	public static void markPreLogin() {
		preLoginValid = true;
		preLoginTime = new Date();
	}

	public static long getPreLoginTime() {
		// Returns 0 when no time is stored.
		return (preLoginTime != null) ? preLoginTime.getTime() : 0;
	}
}
