/*
 * POST task with the same file cache as the GET task: a fresh cached entry is returned as a
 * success map. Otherwise the request is sent as a regular POST or, when bSingleParamPost is set,
 * through doPostRequestWithSingleParams. A non-empty response is then stored as the current time,
 * a colon and the content, keyed by getRequestUrl. process calls checkResponse and, when the
 * errcode is the success code, replaces its result with parseResponse of the content.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.util.Log;

import com.quararex.lib.http.FileCache;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class HttpPostTask extends HttpAnsycTask{
	
	/**
	 * Chooses which HttpUtil POST method doHttpRequest uses; nothing in this class sets it, so
	 * subclasses do.
	 */
	protected boolean bSingleParamPost = false;
	
	public HttpPostTask(Context cxt,ICallBack cb){
		super(cxt,cb);
	}
	
	@Override
	protected Map<String, Object> doHttpRequest(){	
		Map<String, Object> mapData = null;
		if( bCached && !bForceRefresh ) {
			String strReqUrl = httpRequest.getRequestUrl(strUrl);
			String strResponse = FileCache.getFromCache(context,strReqUrl);
			if( strResponse != null && !strResponse.equals("")) {
				// cached entry format: "<timestamp>:<response>"
				int nIndex = strResponse.indexOf(':');
				if( nIndex != -1 ){
					String strCacheTime = strResponse.substring(0, nIndex);
					Long lCacheTime = Long.parseLong(strCacheTime);
					strResponse = strResponse.substring(nIndex+1);
					long nCurrentTime = System.currentTimeMillis();
					if( nCurrentTime - lCacheTime <= (nCacheTime*1000) ){
						mapData = new HashMap<String, Object>();
						mapData.put("errcode",HttpUtil.ERROR_SUCCESS);
						mapData.put("content", strResponse);
						Log.d("TYLib", "load response from cache success:");
						Log.d("TYLib", strResponse);
						return mapData;
					}
				}
			}
		}
		Map<String, Object> retData = new HashMap<String, Object>();
		if( !bSingleParamPost ){
			retData = httpRequest.doPostRequest(strUrl);
		}else{
			retData = httpRequest.doPostRequestWithSingleParams(strUrl);
		}
		
		// Unlike the GET task, a forced refresh here also skips writing the new response into the
		// cache.
		if( bCached && retData != null && !bForceRefresh ) {
			String strResponse = (String)retData.get("content");
			if( strResponse != null && !strResponse.equals("")) { 
				//cached into file
				String strCurrentTime = String.valueOf(System.currentTimeMillis());
				String strKey = httpRequest.getRequestUrl(strUrl);
				boolean bRet = FileCache.saveToCache(context,strKey,strCurrentTime+":"+strResponse);
				if( bRet ) {
					Log.d("SNLib", "save response into cache success:");
					Log.d("SNLib", strResponse);
				}
			}
		}
		return retData;
	}
	
	protected Map<String, Object> parseResponse(String strResponse){
		return null;
	}
		
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData) {
		
		Map<String, Object> retData = null;
		
		retData = checkResponse(mapData);
		
		// The errcode is read from the raw map, not from the result of checkResponse.
		Integer nCode = (Integer) mapData.get("errcode");
		if( nCode == HttpUtil.ERROR_SUCCESS ){
			String strResponse = (String) mapData.get("content");
			retData = parseResponse(strResponse);
		}				
		return retData;		
	}
}
