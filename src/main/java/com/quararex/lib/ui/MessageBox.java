/*
 * Builds AlertDialogs from a title, a message, button labels and click listeners, and shows short
 * Toasts. Either the setters fill the fields before buildTipDialog is called, or a showDialog
 * overload stores everything at once and shows the dialog. The shorter overloads pass null for the
 * listeners they omit.
 */
package com.quararex.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MessageBox {

	/**
	 * Default button labels, changeable through the set...Text methods.
	 */
	protected String mStringOk = "确定";
	protected String mStringCancel = "取消";
	protected String mStringNeutral = "其余";
	
	protected DialogInterface.OnClickListener mConfirmListener;
	protected DialogInterface.OnClickListener mCancleListener;
	protected DialogInterface.OnClickListener mNeutralListener;
	
	protected Context mContext;
	protected String mstrTitle;
	protected String mstrInfo;

	/**
	 * No-op listeners that showDialog puts in place of a missing confirm or cancel listener, so
	 * the dialog still gets those buttons and clicking one just closes it.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	};
	
	public MessageBox(Context context){
		mContext = context;
	}

	public void setTitle(String strTitle) {
		mstrTitle = strTitle;
	}
	
	public void setInfo(String strInfo) {
		mstrInfo = strInfo;
	}
	
	public void setOkText(String strOK){
		mStringOk = strOK;
	}
	
	public void setCancelText(String strCancel){
		mStringCancel = strCancel;
	}
	
	public void setNeutralText(String strNeutral){
		mStringNeutral = strNeutral;
	}
	
	public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
		mConfirmListener = confirmListener;
	}

	public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
		mCancleListener = cancelListener;
	}
	
	public void setNeutralListener(DialogInterface.OnClickListener neutralListener) {
		mNeutralListener = neutralListener;
	}

	/**
	 * Which buttons appear depends on which listeners are non-null; with none set, the dialog has
	 * only its title and message.
	 */
	protected Dialog buildTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mstrTitle);
		builder.setMessage(mstrInfo);

		if (mCancleListener != null) {
			builder.setPositiveButton(mStringOk, mConfirmListener);
		}
		if( mConfirmListener != null ){
			builder.setNegativeButton(mStringCancel, mCancleListener);
		}
		if( mNeutralListener != null ){
			builder.setNeutralButton(mStringNeutral, mNeutralListener);
		}
		return builder.create();
	}

	public void showDialog(String strTitle, String strInfo, DialogInterface.OnClickListener dialogConfirmListener, DialogInterface.OnClickListener dialogCancelListener, DialogInterface.OnClickListener dialogNeutralListener) {

		mstrTitle = strTitle;
		mstrInfo = strInfo;
		mConfirmListener = dialogConfirmListener;
		mCancleListener = dialogCancelListener;
		mNeutralListener = dialogNeutralListener;
		// Only confirm and cancel get defaults; a null neutral listener leaves the neutral button
		// out.
		if (mConfirmListener == null) {
			mConfirmListener = confirmListener;
		}
		if (mCancleListener == null) {
			mCancleListener = cancelListener;
		}
		// The built dialog is shown at once and not kept, so this class cannot dismiss it later.
		buildTipDialog().show();
	}
	
	public void showDialog(String strTitle, String strInfo, DialogInterface.OnClickListener dialogConfirmListener, DialogInterface.OnClickListener dialogCancleListener){
		showDialog(strTitle,strInfo,dialogConfirmListener,dialogCancleListener,null);
	}
	
	public void showDialog(String strTitle, String strInfo, DialogInterface.OnClickListener dialogConfirmListener){
		showDialog(strTitle,strInfo,dialogConfirmListener,null,null);
	}
	
	/**
	 * With no listeners, both defaults are used, giving a plain notice whose ok and cancel buttons
	 * only close it.
	 */
	public void showDialog(String strTitle, String strInfo){
		showDialog(strTitle,strInfo,null,null,null);
	}

	public void showToast(String strMsg){
		Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Static form for callers without a MessageBox instance.
	 */
	public static void showToast(Context context,String strMsg){
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}
}
