/*
 * Plain download task without notifications. It keeps the reported total size, clamped to at least
 * zero, and tracks progress in whole percent, while publishProgress forwards each byte count to
 * AsyncTask's progress path. OnStartTask always returns true.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.ICallBack;

public class DownloadFileTask extends DownloadAsyncTask {
	protected long nTotalSize = 0; // 文件总大小	
	protected int nCurrentPercent = 0; // 当前百分比

	public DownloadFileTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = HttpConst.TASKTYPE_DOWNLOADFILE;		
	}	
	
	@Override
	public void OnGetSize(long nTotalSize) {
		this.nTotalSize = nTotalSize;
		if (this.nTotalSize < 0) this.nTotalSize = 0;
	}
	
	@Override
	public boolean OnStartTask(String strUrl, String strSavePath) {	
		return true;
	}
	
	@Override
	public void OnBeginTask(String strUrl, long nOffset, String strSavePath) {
		
	}
	
	@Override
	public void OnNotifyProcess(long nReadedSize) {
		publishProgress(nReadedSize);		
		// For example, 300 of 1200 bytes gives 25; nCurrentPercent changes only when the whole
		// percent does.
		int nPercent = (int)(nReadedSize * 100 / nTotalSize);
        if (nPercent != nCurrentPercent) { 
            nCurrentPercent = nPercent;
        }  
	}
	
	@Override
	public void OnFailed(int nErrorCode) {
		// do nothing
	}
	
	@Override
	public void OnFinishedTask(String strDownloadPath) {
		if (null != strDownloadPath) {
			nCurrentPercent = 100;			
		}       
	}
}
