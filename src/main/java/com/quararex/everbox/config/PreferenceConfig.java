/*
 * Reads and writes the app's settings in the default SharedPreferences. Each setting's key comes
 * from a string resource, so callers need a Context for both reads and writes. Each getter
 * supplies its own default when the key is absent, and each setter opens a new editor and commits
 * at once.
 */
package com.quararex.everbox.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;

public class PreferenceConfig {
	/**
	 * Every accessor goes through the default preferences file of the given context, so all keys
	 * here share one store.
	 */
	private static SharedPreferences getPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		// A fresh Editor is made per call, so each setter's writes are committed independently of
		// the others.
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}
	
	public static int getSlideshowInterval(Context context) {
		// The interval is stored as a string, e.g. "5" parses to 5; with no value stored the
		// default "3" gives 3, and a non-numeric value makes parseInt throw NumberFormatException.
		return Integer.parseInt(getPreference(context).getString(
				context.getString(R.string.key_slideshow_interval), "3"));
	}
	
	public static void setUserName(Context context, String val) {
		Editor editor = getEditor(context);
		editor.putString(context.getString(R.string.key_user_name), val);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	public static void setOAuthToken(Context context, String token,
			String token_secret) {
		Editor editor = getEditor(context);
		editor.putString(context.getString(R.string.key_oauth_token), token);
		editor.putString(context.getString(R.string.key_oauth_token_secret),
				token_secret);
		editor.commit();
	}
	
	public static String getUserName(Context context) {
	    // With no stored name this returns an empty string rather than null; storing null through
	    // setUserName removes the key, so the getter falls back to "" again.
	    return getPreference(context).getString(context.getString(R.string.key_user_name), "");
	}

	public static String getOAuthToken(Context context) {
	    return getPreference(context).getString(context.getString(R.string.key_oauth_token), "");
	}

	public static String getOAuthTokenSecret(Context context) {
	    return getPreference(context).getString(context.getString(R.string.key_oauth_token_secret), "");
	}

	public static boolean isGridView(Context context) {
	    return getPreference(context).getBoolean(context.getString(R.string.key_is_grid_view), false);
	}
	
	public static boolean useGPRSConnection(Context context) {
		String key = context.getString(R.string.key_use_gprs_connection);
	    // Unlike the other flags, mobile-data use defaults to true when never set.
	    return getPreference(context).getBoolean(key, true);
	}

	public static void setListViewStyle(Context context, boolean isGridViewStyle) {
        Editor editor = getEditor(context);
        editor.putBoolean(context.getString(R.string.key_is_grid_view), isGridViewStyle);
        editor.commit();
    }
	
	public static void setInstallationStatus(Context context, boolean status) {
		Editor editor = getEditor(context);
        editor.putBoolean(context.getString(R.string.key_installation_status), status);
        editor.commit();
	}

	public static boolean isInstalled(Context context) {
	    return getPreference(context).getBoolean(context.getString(R.string.key_installation_status), false);
	}

	public static long getLastDailyActivityLogTime(Context context) {
	    return getPreference(context).getLong(context.getString(R.string.key_last_daily_activity_log_time), 0);
	}

	public static void setLastDailyActivityLogTime(Context context, long timeInMillis) {
        Editor editor = getEditor(context);
        editor.putLong(context.getString(R.string.key_last_daily_activity_log_time), timeInMillis);
        editor.commit();
	}
	public static void setRegisterPhoneNumber(Context context, String phoneNumber) {
		Editor editor = getEditor(context);
        editor.putString(context.getString(R.string.key_register_phone_number), phoneNumber);
        editor.commit();
	}
	
	public static void setRegisterIMSI(Context context, String imsi) {
		Editor editor = getEditor(context);
        editor.putString(context.getString(R.string.key_register_imsi), imsi);
        editor.commit();
	}
	
	public static String getRegisterPhoneNumber(Context context) {
	    return getPreference(context).getString(context.getString(R.string.key_register_phone_number), "");
	}
	
	public static String getRegisterIMSI(Context context) {
	    return getPreference(context).getString(context.getString(R.string.key_register_imsi), "");
	}
	
	/**
	 * This setter takes a MainActivity, while the matching getter accepts any Context.
	 */
	public static void setCurrentPath(MainActivity context, String currentPath) {
		Editor editor = getEditor(context);
        editor.putString(context.getString(R.string.key_current_path), currentPath);
        editor.commit();
	}
	
	public static String getCurrentPath(Context context) {
	    // Without a stored path, browsing starts at "/home"; logout writes the same value back.
	    return getPreference(context).getString(context.getString(R.string.key_current_path), "/home");
	}
}
