/*
 * Keeps one eagerly created instance whose Handler drives the TaskManager queue: init posts a
 * runnable that starts pending requests and then reposts itself every 200 ms.
 */
package com.quararex.lib;

import android.os.Handler;

import com.quararex.lib.http.TaskManager;

public class SNBaseLib {

	private static SNBaseLib adManager = new SNBaseLib();
	
	private Handler httpTimerHandler = new Handler();
	
	private SNBaseLib() {

	}
	
	public static SNBaseLib getInstance() {
		return adManager;
	}
	
    private Runnable runHttpTak = new Runnable() {	
        @Override
        public void run() {
        	TaskManager.getInstance().ExecuteTaskReq();
        	httpTimerHandler.postDelayed(this, 200); // 每间隔0.2s发送http请求
        }
    };

	/**
	 * Each call starts another self-reposting chain on the same Handler.
	 */
	public void init() {   
    	httpTimerHandler.post(runHttpTak);
    }
	
}
