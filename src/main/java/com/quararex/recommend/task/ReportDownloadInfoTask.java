package com.quararex.recommend.task;

import android.content.Context;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.BaseTask;
import com.quararex.recommend.Const;

/**
 * Reports a download or install outcome (status, result, reason) to the server; the answer is
 * not read.
 */
public class ReportDownloadInfoTask extends BaseTask {

	public ReportDownloadInfoTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 106;
		setUrl(Const.URL.BASE_ERVER_URL + "report");
	}

	/**
	 * Every report is an event of its own, and the URL that all reports share does not tell them
	 * apart, so no report counts as a repeat of another in TaskManager.
	 */
	@Override
	public long getId() {
		return System.identityHashCode(this);
	}
}
