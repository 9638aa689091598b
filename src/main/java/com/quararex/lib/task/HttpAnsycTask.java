/*
 * Base for HTTP tasks built on BaseAsyncTask: a caller sets the URL and cache flags, then doTask
 * copies the Bundle passed as its first parameter into the shared HttpUtil request and hands over
 * to doHttpRequest, which subclasses override to send the request. The task registers itself as
 * the HttpUtil listener, so OnNotifyProcess forwards progress through publishProgress, while the
 * other callbacks do nothing here.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.ITaskListener;

import java.util.Map;

public class HttpAnsycTask extends BaseAsyncTask implements ITaskListener{
    
    protected String strUrl="";
    
    protected HttpUtil httpRequest = null;
    protected boolean bCached = false;
    // cache lifetime in seconds
    protected int nCacheTime = 86400;
	/**
	 * When true, the GET and POST subclasses skip reading the cache and go straight to the
	 * network.
	 */
	protected boolean bForceRefresh = false;
    
	public HttpAnsycTask(Context cxt,ICallBack cb){
		super(cxt,cb);
		httpRequest = new HttpUtil(cxt);
		httpRequest.setListener(this);
		nId = strUrl.hashCode();
	}
	
    public void cancelTask(){
    	super.cancelTask();
       OnCancel();
       httpRequest.setExit();
    }
	
	public long getId(){
		// The id is recomputed from the current URL on every call, so it follows a setUrl made
		// after construction.
		nId = Math.abs(strUrl.hashCode());
		return nId;
	}
	
	public String getUrl() {
		return strUrl;
	}

	public void setUrl(String strUrl) {
		this.strUrl = strUrl;
	}
	
	public void setCached(boolean bCached){
		this.bCached = bCached;
	}

	public void setCachedTime(int nCachedTime) {
		nCacheTime = nCachedTime;
	}
	
	public void setRefresh(boolean bForceRefresh){
		this.bForceRefresh = bForceRefresh;
	}
	
	protected Map<String, Object> doHttpRequest(){
		return null;
	}
	
	@Override
	protected Map<String, Object> doTask(Object[] params) {
		
		// A null first parameter becomes an empty Bundle, so no parameters are added;
		// Bundle.getString yields null for values that are not strings.
		mParams=(Bundle)params[0];
		if( mParams == null ){
			mParams = new Bundle();
		}
		for( String key : mParams.keySet() ){
			httpRequest.addParams(key, mParams.getString(key));
		}
		return doHttpRequest();
	}
	
	@Override
	public void OnGetSize(long nTotalSize) {
	}
	@Override
	public boolean OnStartTask(String strUrl, String strSavePath) {
		return true;
	}
	
	@Override
	public void OnBeginTask(String strUrl, long nFinishedSize,
			String strSavePath) {
		
	}
	
	@Override
	public void OnNotifyProcess(long nFinishedSize) {
		
		publishProgress(nFinishedSize);
	}
	@Override
	public void OnFinishedTask(String strDownloadPath) {
	}
	@Override
	public void OnAlreadyDownload(long nTotalSize, String strDownloadPath) {
	}
	@Override
	public void OnCancel() {
	}
	@Override
	public void OnFailed(int nErrorCode) {
	}
}
