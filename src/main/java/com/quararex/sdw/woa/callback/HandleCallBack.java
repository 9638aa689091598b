/*
 * Single-method interface that receives a raw reply as a string array, as LoginHandleCallBack
 * does.
 */
package com.quararex.sdw.woa.callback;

public interface HandleCallBack {

	public void handleCallback(String[] pdata);
}
