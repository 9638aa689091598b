/*
 * Static entry points for the update server. Each call builds a fresh HttpChannel and returns its
 * integer status, and response text is appended to the caller's StringBuilder.
 */
package com.quararex.everbox.sdk.dl;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.common.Action;
import com.quararex.everbox.sdk.common.EverBoxCallback;
import com.quararex.everbox.sdk.common.EverBoxTask;
import com.quararex.everbox.sdk.common.ServiceURL;
import com.quararex.everbox.sdk.network.HttpChannel;

import java.io.RandomAccessFile;

public class Download {
	/**
	 * Sends an unsigned GET; jsonOutput receives the version file body only when the status is
	 * 200.
	 */
	public static int getVersion(StringBuilder jsonOutput)  throws Exception {
		HttpChannel proxy = new HttpChannel();
		String url = ServiceURL.DL_SERVER + Action.DL_GET_VERSION;
		ELog.d("url : " + url);
		
		return proxy.get(url, jsonOutput);
	}
	
	/**
	 * Resumes from downloadStart and returns 800 if the task is cancelled, -200 on an I/O failure
	 * and 909 on any other failure.
	 */
	public static int get(String urlStr, RandomAccessFile raf, long downloadStart, long fileSize, 
			StringBuilder jsonOutput, EverBoxTask task, EverBoxCallback upListener) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.getFileStream(urlStr, raf, downloadStart, fileSize, jsonOutput, task, upListener);
	}
}
