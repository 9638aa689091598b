/*
 * Sets the global debugMode flag from a string resource; only the exact text "yes" turns it on,
 * and it stays true until init runs.
 */
package com.quararex.everbox.config;

import android.content.Context;

import com.quararex.everbox.R;
import com.quararex.everbox.log.ELog;

public class Macro {
	public static boolean debugMode = true;
	
	public static void init(Context context) {
		debugMode = context.getString(R.string.switch_debug_mode).equals("yes");
		ELog.i("debugMode: " + debugMode);
	}
}
