/*
 * Schedules four daily jobs on a shared Handler: refreshing the app list cache, uploading action
 * logs, uploading app info and checking for notifications. Each Runnable holds the context, sends
 * a Message whose what code picks the AppManager call in uiHandler, then posts itself again a day
 * later. The cycle repeats until stopService removes the pending callbacks, and the first run
 * comes one day after startService, not at once.
 */
package com.quararex.recommend.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quararex.recommend.AppManager;

public class ServiceManager {

	private static final boolean IS_DEBUG = false;

	private static GetAppListTask getAppListTask = null;
	private static UploadStatInfoTask uploadStatInfoTask = null;
	private static UploadAppInfoTask uploadAppInfoTask = null;
	private static NotifyAdTask notifyAdTask = null;

	// one day in milliseconds
	private static final long DELAY_GETAPPLISTTASK = 1 * 24 * 60 * 60 * 1000L;
	private static final long DELAY_UPLOADSTATINFOTASK = 1 * 24 * 60 * 60 * 1000L;
	private static final long DELAY_UPLOADAPPINFOTASK = 1 * 24 * 60 * 60 * 1000L;
	private static final long DELAY_NOTIFYADTASK = 1 * 24 * 60 * 60 * 1000L;

	
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first loads this
	 * class. Codes: 0 uploads the action log, 1 uploads app info, 2 checks notifications, 3
	 * updates the app list cache; other codes, and messages without a context, do nothing.
	 */
	static Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context mContext = (Context) msg.obj;
			if (mContext == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				AppManager.uploadActionLog(mContext, null);
				break;
			case 1:
				AppManager.uploadAppInfo(mContext, null);
				break;
			case 2:
				AppManager.checkNotify(mContext, null);
				break;
			case 3:
				AppManager.updateAppListCache(mContext, null);
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call builds new task objects and overwrites the fields; tasks from an earlier start
	 * stay posted, since stopService removes only the objects the fields point to now.
	 */
	public static void startService(Context context) {
	
			Log.d("Rmd1.0.5", "recommend-----startService-----");

			getAppListTask = new GetAppListTask(context);
			uploadStatInfoTask = new UploadStatInfoTask(context);
			uploadAppInfoTask = new UploadAppInfoTask(context);
			notifyAdTask = new NotifyAdTask(context);

			uiHandler.postDelayed(getAppListTask, DELAY_GETAPPLISTTASK);
			uiHandler.postDelayed(uploadStatInfoTask, DELAY_UPLOADSTATINFOTASK);
			uiHandler.postDelayed(uploadAppInfoTask, DELAY_UPLOADAPPINFOTASK);
			uiHandler.postDelayed(notifyAdTask, DELAY_NOTIFYADTASK);
	
	}

	/**
	 * removeCallbacks matches by object identity, so only pending runs of the current tasks are
	 * dropped; messages the tasks already sent still reach handleMessage.
	 */
	public static void stopService(Context context) {
			Log.d("Rmd1.0.5", "recommend-----stopService-----");

			uiHandler.removeCallbacks(getAppListTask);
			uiHandler.removeCallbacks(uploadStatInfoTask);
			uiHandler.removeCallbacks(uploadAppInfoTask);
			uiHandler.removeCallbacks(notifyAdTask);
	
	}

	private static class UploadStatInfoTask implements Runnable {

		private Context mContext;

		UploadStatInfoTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			Log.d("Rmd1.0.5", "Begin to upload state log");
			Message message = new Message();
			// Code 0 makes uiHandler call AppManager.uploadActionLog with the stored context.
			message.what = 0;
			message.obj = mContext;
			uiHandler.sendMessage(message);
			// Posting itself again after each run keeps the task on a one-day cycle; stopService
			// removing this callback is the only thing that ends the loop.
			uiHandler.postDelayed(this, DELAY_UPLOADSTATINFOTASK);
		}
	}

	private static class UploadAppInfoTask implements Runnable {

		private Context mContext;

		UploadAppInfoTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			Log.d("Rmd1.0.5", "Begin to upload app log");
			Message message = new Message();
			// Code 1 makes uiHandler call AppManager.uploadAppInfo.
			message.what = 1;
			message.obj = mContext;
			uiHandler.sendMessage(message);
			uiHandler.postDelayed(this, DELAY_UPLOADAPPINFOTASK);
		}
	}

	private static class NotifyAdTask implements Runnable {

		private Context mContext;

		NotifyAdTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			Log.d("Rmd1.0.5", "Begin to get notify");
			Message message = new Message();
			// Code 2 makes uiHandler call AppManager.checkNotify.
			message.what = 2;
			message.obj = mContext;
			uiHandler.sendMessage(message);
			uiHandler.postDelayed(this, DELAY_NOTIFYADTASK);
		}
	}

	private static class GetAppListTask implements Runnable {

		private Context mContext;

		GetAppListTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			Log.d("Rmd1.0.5", "Begin to get app list");
			Message message = new Message();
			// Code 3 makes uiHandler call AppManager.updateAppListCache; like the other tasks it
			// then posts itself again a day later.
			message.what = 3;
			message.obj = mContext;
			uiHandler.sendMessage(message);
			uiHandler.postDelayed(this, DELAY_GETAPPLISTTASK);
		}
	}
}
