package com.quararex.recommend.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;

/**
 * The download that TaskUtil starts on its own to retry failed downloads; it runs as a
 * DownloadAppFileTask.
 */
public class SlienceDownloadAppFileTask extends DownloadAppFileTask {

	public SlienceDownloadAppFileTask(Context context, ICallBack callback) {
		super(context, callback);
	}
}
