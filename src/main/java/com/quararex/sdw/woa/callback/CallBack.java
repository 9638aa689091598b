/*
 * Base listener for SDK results, with one method per outcome taking a result string. Each default
 * only logs the event under the "CallBack" tag, so subclasses override just the outcomes they
 * need.
 */
package com.quararex.sdw.woa.callback;

import com.quararex.sdw.woa.LogUtil;

public abstract class CallBack {
    private final String TAG = "CallBack";
    
    public void onUnLogin(String retData) {
        LogUtil.error(TAG, "onUnLogin:" +retData);
    }
    
    public void onSuccess(String retData) {
        LogUtil.error(TAG, "onSuccess:" +retData);
    }
    
    public void onFailure(String retData) {
        LogUtil.error(TAG, "onFailure:" +retData);
    }
    
    public void onHTTPException(String retData) {
        LogUtil.error(TAG, "onHTTPException:" +retData);
    }
    
    public void onUnSIM(String retData) {
        LogUtil.error(TAG, "onUnSIM:" +retData);
    }
        
    /**
     * Only this outcome carries no data.
     */
    public void onCancel() {
        LogUtil.error(TAG, "onCancel");
    }
    
    public void onWhiteListFinished(String retData) {
        LogUtil.error(TAG, "onWhiteListFinished:" +retData);
    }
}
