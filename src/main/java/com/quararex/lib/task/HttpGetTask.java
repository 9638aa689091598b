/*
 * GET task that can answer from a file cache. When caching is on and no refresh is forced, a
 * stored entry still within nCacheTime is returned as a success map. Otherwise the request goes to
 * the network, and a non-empty response is stored with the current time. process then runs
 * checkResponse and, on success, hands the content to parseResponse, which subclasses override.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.util.Log;

import com.quararex.lib.http.FileCache;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.HashMap;
import java.util.Map;

public class HttpGetTask extends HttpAnsycTask{

	public HttpGetTask(Context cxt,ICallBack cb){
		super(cxt,cb);
	}
	
	@Override
	protected Map<String, Object> doHttpRequest(){
		Map<String, Object> mapData = null;
		if( bCached && !bForceRefresh ) {
			// The cache key comes from httpRequest.getRequestUrl, the same call used as the key
			// when saving below.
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
					// Example: an entry saved at 5000 ms, read at 3605000 ms with nCacheTime 3600,
					// gives 3600000 <= 3600000, a hit. One millisecond later, it falls through to
					// the network.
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
		mapData = httpRequest.doGetRequest(strUrl);
		if( bCached && mapData != null ) {
			String strResponse = (String)mapData.get("content");
			if( strResponse != null && !strResponse.equals("")) {
				long lCurrent = System.currentTimeMillis();
				String strCurrentTime = String.valueOf(lCurrent);
				String strKey = httpRequest.getRequestUrl(strUrl);
				boolean bRet = FileCache.saveToCache(context,strKey,strCurrentTime+":"+strResponse);
				if( bRet ) {
					Log.d("TYLib", "save response into cache success:");
					Log.d("TYLib", strResponse);
				}
			}
		}
		return mapData;
	}
	
	protected Map<String, Object> parseResponse(String strResponse){
		return null;
	}
	
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData) {
		
		Map<String, Object> retData = null;
		
		retData = checkResponse(mapData);
		if( retData == null ){
			return null;
		}
		
		Integer nCode = (Integer) retData.get("errcode");
		if( nCode == HttpUtil.ERROR_SUCCESS ){
			String strResponse = (String) retData.get("content");
			retData = parseResponse(strResponse);
		}
		return retData;	
	}
}
