package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class HttpRequestHelper implements ResponseHandler{
	protected Context context;
	protected HandleCallBack callBack;
	
	protected HttpRequestHelper(Context context, HandleCallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	
	private String getMuuid() {
		String muuid = "";
		try {
			muuid = SDCardUtil.readFromSdCard("muuid.dat");
			if(StringUtil.isEmptyOrNull(muuid)){
				muuid = OAUtil.generateUuid();
				SDCardUtil.saveToSdCard(muuid,"muuid.dat");
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			muuid = "";
		}
		return muuid;
	}
	protected void sendRequest(String url, List pairs) {
		sendRequestWithDialog(url, pairs, StringResources.getString("waitinginfo_connecting", context));
	}
	
	protected void sendRequestWithDialog(String url, List pairs, String message){
		if(StringUtil.isNotBlank(DeviceInfo2.muuid)){
			pairs.add(new BasicNameValuePair("muuid", DeviceInfo2.muuid));
		}else{
			String muuid = getMuuid();
			pairs.add(new BasicNameValuePair("muuid", muuid));
		}
		if(AppConfig.englishLanguage){
		    pairs.add(new BasicNameValuePair("lang", "en-US"));
		}else{
            pairs.add(new BasicNameValuePair("lang", "zh-CN"));
        }
		new HttpAsyncTask(context, this).execute(url, pairs, message);
	}
	protected void dispatchCallback(String[] params) {
        callBack.handleCallback(params);
    }
	@Override
	public void handleResponse(String url, String[] params) {
		dispatchCallback(params);
	}

	
}
