package com.quararex.woa;

public class LogUtil {
	public static int logInfo(String subTag, String content) {
		android.util.Log.i("Total", subTag + " -- " + content);
    	return android.util.Log.i(subTag, content);
	}
	public static int logInfoWithThrowable(String subTag, String content, Throwable exception) {
		android.util.Log.i("Total", subTag + " -- " + content, exception);
    	return android.util.Log.i(subTag, content, exception);
	}
	public static int logWarn(String subTag, String content) {
		android.util.Log.w("Total", subTag + " -- " + content);
    	return android.util.Log.w(subTag, content);
	}
	public static int logErrorWithThrowable(String subTag, String content, Throwable exception) {
		android.util.Log.e("Total", subTag + " -- " + content, exception);
    	return android.util.Log.e(subTag, content, exception);
	}
	public static int logError(String subTag, String content) {
		android.util.Log.e("Total", subTag + " -- " + content);
    	return android.util.Log.e(subTag, content);
	}
}
