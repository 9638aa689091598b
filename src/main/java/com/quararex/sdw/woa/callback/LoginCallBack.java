/*
 * Extends CallBack with login outcomes: a changed card, common, card and A8 security checks, and a
 * valid session key. Each default logs under its own tag.
 */
package com.quararex.sdw.woa.callback;

import com.quararex.sdw.woa.LogUtil;

public abstract class LoginCallBack extends CallBack {
    /**
     * This private tag hides the parent's, so inherited methods still log as "CallBack".
     */
    private final String TAG = "LoginCallBack";
    
    public void onCardChanged(String retData) {
        LogUtil.error(TAG, "onCardChanged:" +retData);
    }
    
    public void onSecurityCommon(String retData) {
        LogUtil.error(TAG, "onSecurityCommon:" +retData);
    }
    
    public void onSecurityCard(String retData) {
        LogUtil.error(TAG, "onSecurityCard:" +retData);
    }
    
    public void onSecurityA8(String retData) {
        LogUtil.error(TAG, "onSecurityA8:" +retData);
    }
    
    public void onValidSessionKey(String retData) {
        LogUtil.error(TAG, "onValidSessionKey:" +retData);
    }
}
