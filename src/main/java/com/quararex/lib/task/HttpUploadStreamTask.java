/*
 * Posts the byte array given to setUploadData to strUrl through HttpUtil.doStreamPostRequest.
 * process keeps the result of checkResponse unless the raw map's errcode is the success code. In
 * that case the content string goes to parseResponse, which subclasses override to build their own
 * result map.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.Map;

public class HttpUploadStreamTask extends HttpAnsycTask{

	protected byte[] byteData;
	
	public HttpUploadStreamTask(Context cxt,ICallBack cb){
		super(cxt,cb);
	}
	
	public void setUploadData(byte[] byteData){
		this.byteData = byteData;
	}
	
	@Override
	protected Map<String, Object> doHttpRequest(){	
		return httpRequest.doStreamPostRequest(strUrl, byteData);
	}
	
	protected Map<String, Object> parseResponse(String strResponse){
		return null;
	}
	
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData) {
		
		Map<String, Object> retData = null;
		
		retData = checkResponse(mapData);
		Integer nCode = (Integer) mapData.get("errcode");
		if( nCode == HttpUtil.ERROR_SUCCESS ){
			String strResponse = (String) mapData.get("content");
			retData = parseResponse(strResponse);
		}				
		return retData;		
	}
}
