package com.quararex.woa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.quararex.woa.android.CallBack;

import java.util.Date;

public class LoginState {
	/**
	 * 0 marks success; the mobile login loop keeps polling while this is nonzero.
	 */
	public static int loginCode = -1;

	public static String loginMessage = (String) WoaConstants.statusMessages.get(-10801001);

	public static Activity activity = null;

	public static Context appContext = null;

	public static CallBack callBack = null;

	public static boolean mobileLogin = false;

	public static boolean showProgress = true;

	public static boolean pending = false;

	public static boolean retryEnabled = true;

	public static String appVersion = "1";

	public static String userName = "";

	public static String password = "";

	public static String loginUrl = null;

	public static String loginToken = "";

	public static boolean loginReady = true;

	public static String[] pendingParams = null;

	public static String cachedAccount = null;

	public static String cachedPassword = null;

	public static String accountName = "";

	public static String sessionCookie = null;

	public static String sessionUrl = null;

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first loads
	 * the class.
	 */
	public static Handler uiHandler = new Handler();

	static ProgressDialog loginDialog;

	public static Date lastLoginDate = null;

	public static Date loginStartTime = new Date();

	public static Boolean online = false;

	public static Boolean busy = false;

	public static String sessionId = "";

	public static int loginType = 0;

	private static boolean initialized = false;

	public static String deviceId = "";

	/**
	 * Ignores failures, including the case where no dialog was ever created.
	 */
	public static void dismissProgress() {
		try {
			loginDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Posts through uiHandler so background threads can update the status text.
	 */
	public static void postStatus(String msg) {
		uiHandler.post(new ShowProgressTask(msg));
	}

	public static boolean isLoggedInFlag() {
		return StringUtils.notBlank(ConfigStore.getValue("loginstat"));
	}

	/**
	 * True only when both locMobile and loginMobile are non-blank.
	 */
	public static boolean hasMobileCredentials() {
		return StringUtils.notBlank(ConfigStore.getValue("locMobile"))
				&& StringUtils.notBlank(ConfigStore.getValue("loginMobile"));
	}

	/**
	 * Clears the per-session fields and restarts the login clock. loginCode and loginMessage are
	 * reset separately by resetStatus.
	 */
	public static void resetState() {
		loginToken = "";
		pending = false;
		accountName = "";
		loginStartTime = new Date();
		online = false;
		busy = false;
		loginReady = true;
	}

	public static void resetStatus() {
		loginCode = -10801001;
		loginMessage = (String) WoaConstants.statusMessages.get(-10801001);
	}

	/**
	 * When not initialized, also sets loginCode so the caller's failure has a code to report.
	 */
	public static boolean checkInitialized() {
		if (initialized) {
			return true;
		}
		loginCode = -10801099;
		return false;
	}

	public static void markInitialized() {
		initialized = true;
	}

	public static boolean isSessionIdEmpty() {
		return sessionId == null || sessionId.length() == 0;
	}

	public static boolean isCodeExpired() {
		return loginCode == -10801603;
	}

	/**
	 * The account error codes that MobileLoginTask keeps in place of its generic GUID failure
	 * code.
	 */
	public static boolean isAccountErrorCode() {
		return loginCode == -10801303
				|| loginCode == -10801304
				|| loginCode == -10801305
				|| loginCode == -10801306;
	}

}
