package com.quararex.woa;

import android.content.Context;

public class WoaManager {
	/**
	 * Static, so only the first initialize after the class loads flushes.
	 */
	private static boolean firstRun = true;

	private WoaManager() {
	}

	/**
	 * Flushes every time, unlike initialize.
	 */
	public static void prepare(Context context) {
		AnalyticsAgent.flush(context);
	}

	public static void initialize(Context ctx, String sdkName, String sdkVersion) {
		AnalyticsAgent.onResume2(ctx);
		AnalyticsAgent.onEvent(ctx, sdkName, sdkVersion);
		AnalyticsAgent.onPause2(ctx);
		if (firstRun) {
			firstRun = false;
			AnalyticsAgent.flush(ctx);
		}
	}

	public static void reportStart(String code) {
		AnalyticsAgent.getHeaderFactory().startEvent(code);
	}

	public static void reportEnd(String code) {
		AnalyticsAgent.getHeaderFactory().endEvent(code);
	}
}
