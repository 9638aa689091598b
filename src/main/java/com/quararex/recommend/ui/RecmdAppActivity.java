/*
 * Base activity that turns an ICallBack result map into onSuccessCallBack or onFailedCallBack,
 * both empty here for subclasses to override.
 */
package com.quararex.recommend.ui;

import android.app.Activity;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;

import java.util.Map;

public class RecmdAppActivity extends Activity implements ICallBack {

	public void onFailedCallBack(Map<String, Object> mapData) {
				
	}

	public void onSuccessCallBack(Map<String, Object> mapData) {
		
	}
	
	/**
	 * Maps without tasktype are dropped; an errcode equal to ERROR_SUCCESS counts as success, and
	 * a missing or other code counts as failure.
	 */
	public void doCallBack( Map<String, Object> mapData) {
		Integer msgType = (Integer)mapData.get("tasktype");
		if ( msgType != null ) {
			Integer nError = (Integer)mapData.get("errcode");
			if ( nError != null && nError.intValue() == HttpUtil.ERROR_SUCCESS ) {
				onSuccessCallBack( mapData );
			}
			else {
				onFailedCallBack( mapData );
			}
		}
	}
}
