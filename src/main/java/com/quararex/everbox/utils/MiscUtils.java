package com.quararex.everbox.utils;

import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.log.ELog;

import java.math.BigDecimal;

public class MiscUtils {

	public static void printExceptionDetails(Exception e) {
		ELog.e(Log.getStackTraceString(e));
	}

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** v rounded to scale decimals, e.g. round(1.005, 2, ROUND_HALF_UP) is 1.01. */
	public static double round(double v, int scale, int roundingMode) {
		return new BigDecimal(Double.toString(v)).setScale(scale, roundingMode).doubleValue();
	}

	/**
	 * Transfers are refused only on mobile data when the user has turned it off in the settings.
	 */
	public static boolean allowDownOrUpload() {
		MainActivity context = MainActivity.getInstance();
		return !NetworkUtils.isGPRSConnect(context)
				|| PreferenceConfig.useGPRSConnection(context);
	}

	public static void addContextMenuItem(ContextMenu menu, int groupId, int itemId, int order,
			int titleId, MenuItem.OnMenuItemClickListener listener) {
		menu.add(groupId, itemId, order, titleId).setOnMenuItemClickListener(listener);
	}
}
