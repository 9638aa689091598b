/*
 * Adds account-exists and waiting outcomes for registration to CallBack, logging by default under
 * the "RegisterCallBack" tag.
 */
package com.quararex.sdw.woa.callback;

import com.quararex.sdw.woa.LogUtil;

public abstract class RegisterCallBack extends CallBack {
    private final String TAG = "RegisterCallBack";
    
    public void onAccountExist(String retData) {
        LogUtil.error(TAG, "onAccountExist:" +retData);
    }
    
    public void onWaiting(String retData) {
        LogUtil.error(TAG, "onWaiting:" +retData);
    }
}
