/*
 * Runnable that asks the file system for storage usage. On a 200 reply it parses the "used" and
 * "total" byte counts from the JSON body and formats them as size strings. It then signals the
 * handler with message 0, and the caller reads the results through the getters. SetHandler must be
 * called before run, because run always finishes by sending through handler.
 */
package com.quararex.everbox.fs;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.NetworkUtils;

import org.json.JSONObject;

public class InfoThread implements Runnable {
	private Context context = null;
	private boolean success = false;
	/**
	 * Keeps "0K" unless a 200 reply is parsed.
	 */
	private String usedSize = "0K";
	private String totalSize = "0K";
	/**
	 * Stays -1 until run ends; then it is -201 when offline, 909 on any exception, and otherwise
	 * whatever fs.info returned.
	 */
	private int responseCode = -1;
	
	private FileSystem fs;
	private Handler handler;

	public InfoThread(Context context, FileSystem fs) {
		this.fs = fs;
		this.context = context;
	}

	public String getUsedSize() {
		return usedSize;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean success() {
		return success;
	}
	
	public void SetHandler(Handler h)
	{
		handler = h;
	}

	@Override
	public void run() {
		try {
			if (!NetworkUtils.isConnected(context)) {
				responseCode = -201;
			} else {
				StringBuilder sb = new StringBuilder();
				responseCode = fs.info(sb);
				if (responseCode == 200) {
					success = true;
					JSONObject ret = new JSONObject(sb.toString());
					usedSize = EFile.getFileSize(ret.getLong("used"));
					totalSize = EFile.getFileSize(ret.getLong("total"));
				}
			}

		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
			responseCode = 909;
		}
		
		handler.sendEmptyMessage(0);
	}
}
