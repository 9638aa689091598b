/*
 * Static wrappers over android.util.Log, controlled by two independent public flags. enableLog
 * gates the error, info, debug and verbose methods, which wrap every message as "[ msg ]".
 * debugMode alone gates printStackTrace, and trace never writes anything.
 */
package com.quararex.sdw.woa;

import android.util.Log;

/**
 * Log utility class
 */
public class LogUtil {

	/** log output is enabled by default */
	public static boolean enableLog = true;

	/** default false */
	public static boolean debugMode = false;

	/**
	 * 
	 * Print stack trace, only in debug mode
	 * 
	 * @param e
	 *            exception raised
	 */
	public static void printStackTrace(Exception e) {
		// Stack traces print only when debugMode is set, whatever the value of enableLog.
		if (debugMode) {
			e.printStackTrace();
		}
	}

	/**
	 * trace log, does nothing
	 * 
	 * @param action
	 *            traced action
	 */
	public static void trace(String action) {
	}

	/**
	 * error log
	 * 
	 * @param tag
	 *            Log's tag
	 * @param msg
	 *            Log's message
	 */
	public static void error(String tag, String msg) {
		if (enableLog) {
			// A message "x" is written as "[ x ]", and a null message appears as "[ null ]".
			Log.e(tag, "[ " + msg + " ]");
		}
	}

	/**
	 * Info log
	 * 
	 * @param tag
	 *            Log's tag
	 * @param msg
	 *            Log's message
	 */
	public static void info(String tag, String msg) {
		if (enableLog) {
			Log.i(tag, "[ " + msg + " ]");
		}
	}

	/**
	 * Debug log
	 * 
	 * @param tag
	 *            Log's tag
	 * @param msg
	 *            Log's message
	 */
	public static void debug(String tag, String msg) {
		if (enableLog) {
			Log.d(tag, "[ " + msg + " ]");
		}
	}

	/**
	 * Verbose log
	 * 
	 * @param tag
	 *            Log's tag
	 * @param msg
	 *            Log's message
	 */
	public static void verbose(String tag, String msg) {
		if (enableLog) {
			Log.v(tag, "[ " + msg + " ]");
		}
	}

}
