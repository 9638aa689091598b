/*
 * Downloads a file through HttpUtil.doGetFile and registers itself as the transfer listener, so
 * subclasses can react to size, progress and completion events. doInBackground repeats the base
 * argument checks but sends failures through process. It copies the Bundle entries into request
 * parameters and derives the file name from the URL before the download starts. process accepts
 * ERROR_ALREADY_EXIST like success but requires a path in the result.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class DownloadAsyncTask extends HttpGetTask {
	
	protected String strDownloadFileName = "";
	protected String strSavePath = "";
	/**
	 * This value is passed straight to doGetFile, so set it before the task executes.
	 */
	protected Boolean bContinue = true;               //是否继续下载
	
	public DownloadAsyncTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = HttpConst.TASKTYPE_DOWNLOADFILE;
	}
	//保存的路径
	public void setSavePath(String strPath) {
		strSavePath = strPath;
	}
	//设置是否继续下载
	public void setContinue(boolean bContinue) {
		this.bContinue = bContinue;
	}
	//做一个下载任务
	@Override
	protected Map<String, Object> doTask(Object[] params)
	{
		String strPath = strUrl.replaceFirst("[?#].*$", "").replaceFirst("/+$", "");
		int nIndex = strPath.lastIndexOf('/');     //寻找最后一个"/"符号
		if (nIndex != -1) {						  //取最后一个"/"之后的部分作为文件名
			strDownloadFileName = strPath.substring(nIndex + 1);
		} else {								  //否则取最后一个"\"之后的部分作为文件名
			nIndex = strPath.lastIndexOf('\\');
			if (nIndex != -1) strDownloadFileName = strPath.substring(nIndex + 1);
		}

		Map<String, Object> mapData = httpRequest.doGetFile(context, strUrl, strSavePath, strDownloadFileName, bContinue);
		
		return mapData;
	}
	//执行任务，下载文件
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Map<String, Object> mapData = null;
		
		if (params.length != 2) {
			mapData = new HashMap<String, Object>();
			mapData.put("errcode", HttpUtil.ERROR_INVALID_PARAM); // 参数错误
			
			return process(mapData);
		}
		
		if (null != params[0] && !Bundle.class.isInstance(params[0])) {
			mapData = new HashMap<String, Object>();
			mapData.put("errcode", HttpUtil.ERROR_INVALID_PARAM); // 参数错误
			
			return process(mapData);
		}
		
		if (null != params[1] && Integer.class.isInstance(params[1])) {
			nCookie = (Integer)params[1];
		}
		
		// Each run creates a new HttpUtil with this task as listener, so the On callbacks here and
		// in subclasses fire during doTask.
		httpRequest = new HttpUtil(context);
		httpRequest.setListener(this);
		
		mParams = (Bundle)params[0];
		if (null == mParams) {
			mParams = new Bundle();
		}
		
		for (String key : mParams.keySet()) {
			// Every value is read with getString, so the parameters are expected to be strings.
			httpRequest.addParams(key, mParams.getString(key));
		}
		
		mapData = doTask(params);

		return process(mapData);
	}
	
    //处理下载的文件信息
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData)
	{
		if (null == mapData) return null;
		
		Integer nError = (Integer)mapData.get("errcode");
		if (null == nError) {
			setErr(HttpUtil.ERROR_UNKNOWN, mapData); // 返回数据格式错误
		} else if (nError != HttpUtil.ERROR_SUCCESS && nError != HttpUtil.ERROR_ALREADY_EXIST) {
			setErr(nError, mapData);
		} else {
			String strSavePath = (String)mapData.get("path");
			if (null == strSavePath) {
				// A success code that comes without a path is downgraded to
				// ERROR_INVALID_SAVE_PATH.
				setErr(HttpUtil.ERROR_INVALID_SAVE_PATH, mapData); // 下载失败
			} else {
				// 设置返回数据类型
				mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
				
				setErr(nError, mapData);
				mapData.put("path", strSavePath);
			}
		}

		return mapData;
	}
}
