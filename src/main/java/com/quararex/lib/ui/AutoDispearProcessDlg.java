/*
 * Single shared progress dialog that closes itself. show first dismisses any earlier dialog and
 * cancels its pending timer. It then opens an indeterminate ProgressDialog and posts runTask to
 * close it after 10000 ms. dismiss can close it sooner and removes the pending runTask.
 */
package com.quararex.lib.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class AutoDispearProcessDlg {

	private static AutoDispearProcessDlg dlg = new AutoDispearProcessDlg();
	private ProgressDialog progressDialog = null;
	/**
	 * Created with the static instance, this Handler uses the Looper of the thread that first
	 * loads the class.
	 */
	private Handler timerHandler = new Handler();
	
	// dismisses the dialog once the timeout elapses
	private Runnable runTask = new Runnable(){
		@Override
		public void run() {
			ProgressDialog dlg = AutoDispearProcessDlg.getInstance().getProcessDlg();
			if( dlg != null) {
				dlg.dismiss();
			}
		}	
	};
	
	private AutoDispearProcessDlg(){
		
	}
	
	public static AutoDispearProcessDlg getInstance(){
		return dlg;
	}
	
	public ProgressDialog getProcessDlg(){
		return progressDialog;
	}
	
	public void show(Context cxt,CharSequence strTitle,CharSequence strMessage){
		dismiss();
		progressDialog = ProgressDialog.show(cxt,strTitle,strMessage,true);
		timerHandler.postDelayed(runTask, 10000);
	}
	
	public void dismiss(){
		timerHandler.removeCallbacks(runTask);
		if( progressDialog != null ){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
