/*
 * Wraps logcat under the tag "everbox". Debug output is printed only in debug mode and is prefixed
 * with time, thread and calling class and method; errors gain the thread and caller prefix in
 * debug mode. The event methods build a JSON record made of channel header fields plus an event
 * code in "r". Some send it through a background LogTask, and others send it on the calling thread
 * through LogTask.post.
 */
package com.quararex.everbox.log;

import android.util.Log;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.Macro;
import com.quararex.everbox.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ELog {
	public static void i(String str) {
		Log.i("everbox", str);
	}

	public static void d(String str) {
		if (Macro.debugMode) {
			Thread cur = Thread.currentThread();
			// Index 3 assumes this method is called directly by the code being reported; calling
			// it through another wrapper shifts the reported caller.
			StackTraceElement stack = cur.getStackTrace()[3];
			String className = stack.getClassName();
			String methodName = stack.getMethodName();
			String curTime = DateTimeUtils.getDateTime(System
					.currentTimeMillis());

			Log.d("everbox", curTime + " " + cur.getName() + "("
					+ cur.getId() + ")--" + className + "::" + methodName
					+ " - " + str);
		}
	}

	public static void e(String str) {
		if (!Macro.debugMode) {
			Log.e("everbox", str);
		} else {
			Thread cur = Thread.currentThread();
			StackTraceElement stack = cur.getStackTrace()[3];
			String className = stack.getClassName();
			String methodName = stack.getMethodName();
			Log.e("everbox", cur.getName() + "("
					+ cur.getId() + ")--" + className + "::" + methodName
					+ " - " + str);
		}
	}

	/**
	 * 记录安装日志
	 * 
	 */
	public static void logInstallation() {
		logWithChannelHeader("1001");
	}

	/**
	 * 记录日常活跃用户日志
	 * 
	 */
	public static void logDailyActivity() {
		logWithChannelHeader("1003");
	}

	/**
	 * 记录注册成功用户日志
	 * 
	 */
	public static void logSuccessfulRegister() {
		logWithChannelHeader("1004");
	}

	/**
	 * 记录通过手机号完成注册的用户日志
	 * 
	 */
	public static void logSuccessfulRegisterForMobileNumber() {
		logWithChannelHeader("1010");
	}

	/**
	 * 记录新用户日志
	 * 
	 */
	public static void logNewUser() {
		logWithChannelHeader("1005");
	}

	/**
	 * 记录新手机用户日志
	 * 
	 */
	public static void logNewMobile() {
		logWithChannelHeader("1006");
	}

	/**
	 * 记录上传日志
	 * 
	 */
	public static void logUpload() {
		logWithChannelHeaderSync("1007");
	}

	/**
	 * 下载日志
	 * 
	 */
	public static void logDownload() {
		logWithChannelHeaderSync("1008");
	}

	/**
	 * 记录缩略图生成日志
	 * 
	 */
	public static void logThumbnail() {
		logWithChannelHeaderSync("1009");
	}

	/**
	 * Blocks the calling thread until the POST completes or fails. Failures are only logged, never
	 * thrown.
	 */
	private static void logWithChannelHeaderSync(String recordId) {
		JSONObject requestParams = new JSONObject();
		try {
			setChannelHeader(requestParams);
			requestParams.put("r", recordId);
			LogTask.post(requestParams);
		} catch (Exception e) {
			ELog.e(e.getMessage());
		}
	}

	/**
	 * Returns at once; the same record is posted later from a LogTask.
	 */
	private static void logWithChannelHeader(String recordId) {
		JSONObject requestParams = new JSONObject();
		try {
			setChannelHeader(requestParams);
			requestParams.put("r", recordId);
			LogTask logTask = new LogTask(requestParams);
			logTask.execute();
		} catch (Exception e) {
			ELog.e(e.getMessage());
		}
	}

	/**
	 * Values are read from Config at each call, and "t" is whole seconds since the epoch.
	 */
	private static void setChannelHeader(JSONObject requestParams)
			throws JSONException {
		requestParams.put("c", Config.channelId);
		requestParams.put("p", "1002");
		requestParams.put("t", System.currentTimeMillis() / 1000);
		requestParams.put("v", Config.version);
		requestParams.put("imei", Config.imei);
		requestParams.put("imsi", Config.imsi);
	}

}
