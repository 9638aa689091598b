/*
 * Checks the stored login token off the UI thread. The result code is -201 without a network, the
 * value from Account.ping otherwise, -200 on IOException and 909 on any other exception. run then
 * sends empty message 0, so SetHandler must be called before the thread starts.
 */
package com.quararex.everbox.entrance;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.account.Account;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.IOException;

public class TokenCheckerThread implements Runnable {

	private Context context=null;
	private int retCode=-200;
	private Handler handler;
	
	public TokenCheckerThread(Context c){
		context=c;
	}
	
	public int getResultCode()
	{
		return retCode;
	}
	
	public void SetHandler(Handler h) {
		handler = h;
	}

	@Override
	public void run() {
		try {
			if (!NetworkUtils.isConnected(context)) {
				retCode = -201;
			} else {
				retCode = Account.ping(); 
			}
		} catch (IOException ioe) {
			ELog.e("ioexception: " + ioe.getMessage());
			retCode = -200;
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
			retCode = 909;
		}

		// An empty message leaves arg1 at 0, the case StartActivity's handler reacts to.
		handler.sendEmptyMessage(0);
	}
}
