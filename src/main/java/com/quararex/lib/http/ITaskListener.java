/*
 * Transfer events for downloads: DownloadAsyncTask passes itself to HttpUtil.setListener, and its
 * subclasses override these methods to track size, progress, completion and failure.
 */
package com.quararex.lib.http;

public interface ITaskListener {	
	
	public boolean OnStartTask(String strUrl, String strSavdPath);
	
	public void OnBeginTask(String strUrl, long nOffset, String strSavePath);
	
	public void OnNotifyProcess(long nReadedSize);
		
	public void OnCancel();
	
	//文件传输成功时抛出文件下载地址
	public void OnFinishedTask(String strDownloadPath);
	
	//任务失败时抛出错误代码
	public void OnFailed(int nErrCode);
	
	//开始传输文件时获取文件大小
	public void OnGetSize(long nTotalSize);
	
	//本地已经下载过该文件时抛出
	public void OnAlreadyDownload(long nTotalSize, String strSavePath);
}
