/*
 * Uploads the file at strFilePath to strUrl through HttpUtil.doFilePostRequest, with the path set
 * by setUploadFile before the task runs. process keeps the result of checkResponse unless the raw
 * errcode is the success code. In that case it returns parseResponse of the content, which
 * subclasses override.
 */
package com.quararex.lib.task;

import android.content.Context;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.Map;

public class HttpUploadFileTask extends HttpAnsycTask{

	protected String strFilePath;
	
	public HttpUploadFileTask(Context cxt,ICallBack cb){
		super(cxt,cb);
	}
	
	public void setUploadFile(String strPath){
		this.strFilePath = strPath;
	}
	
	@Override
	protected Map<String, Object> doHttpRequest(){	
		return httpRequest.doFilePostRequest(strUrl,strFilePath);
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
