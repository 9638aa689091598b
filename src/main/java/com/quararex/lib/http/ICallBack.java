/*
 * Receives a task's result map from BaseAsyncTask.onPostExecute on the main thread.
 */
package com.quararex.lib.http;

import java.util.Map;

public interface ICallBack {
	public void doCallBack(Map<String, Object> mapData);   // 执行任务并回调
	
}
