/*
 * Pairs a task with its Bundle arguments and with the cookie that TaskManager assigns when it
 * queues the request.
 */
package com.quararex.lib.http;

import android.os.Bundle;

import com.quararex.lib.task.BaseAsyncTask;

public class TaskData {
	public BaseAsyncTask task;                       // 请求任务对象
	public Bundle params;                            // 任务参数
	public int nCookie;                              // HttpRequest请求时的句柄

	public boolean bAllowRepeated;                   // 是否允许重复请求
	
	public TaskData(BaseAsyncTask httpTask, Bundle prms) {
		task = httpTask;
		params = prms;
		// Duplicates are allowed unless addTask or continueTask pass false.
		bAllowRepeated = true;
	}
}
