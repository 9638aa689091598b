/*
 * Minimal GET task whose parseResponse ignores the response text and always yields a success map
 * tagged with the task type, so callbacks learn only that the request completed.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class BaseTask extends HttpGetTask  {
	
	public BaseTask(Context context, ICallBack callback) {
		super(context, callback);
	}
	
	@Override
	protected Map<String, Object> parseResponse(String strResponse) {		
		Map<String, Object> mapData = new HashMap<String, Object>();
		
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		mapData.put("errcode", HttpUtil.ERROR_SUCCESS);
		
		return mapData;
	}

}
