/*
 * Downloads a file while showing its progress in a status-bar notification whose id is the task's
 * cookie, so concurrent downloads keep separate notifications. OnGetSize stores the total size
 * that the percentage callbacks divide by. OnStartTask posts a 0% notification, and OnBeginTask
 * and OnNotifyProcess update the percent. OnFinishedTask switches the notification to the
 * completed icon and adds sound. An optional Intent set through setPendingIntent becomes the
 * notification's click target.
 */
package com.quararex.lib.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.ICallBack;

public class DownloadFileNotifiedTask extends DownloadAsyncTask {
	// 文件总大小
	protected long nTotalSize = 0;
	
	// 当前百分比
	protected int nCurrentPercent = 0;
	
	protected NotificationManager updateNotificationManager = null;              
	protected Notification updateNotification = null;
	
	protected PendingIntent updatePendingIntent = null;
	
	protected Intent notifyIntent = null;
	
	public DownloadFileNotifiedTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = HttpConst.TASKTYPE_DOWNLOADFILE;
		
		updateNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();  		
	}
	
	// 设置Notification Intent
	public void setPendingIntent(Intent pendingIntent) {
		notifyIntent = pendingIntent;
		if (notifyIntent != null) {
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The intent gets FLAG_ACTIVITY_SINGLE_TOP, so a tap reuses an activity already on top
			// instead of stacking another; the request code is 0 and no flags are set.
			updatePendingIntent = PendingIntent.getActivity(
										context, 0, 
										notifyIntent, 0);  		
		}
	}	
	
	@Override
	public void OnGetSize(long nTotalSize)
	{
		this.nTotalSize = nTotalSize;
	}
	
	@Override
	public boolean OnStartTask(String strUrl, String strSavePath)
	{
		// 将Task CookieId设置为NotificationID
		updateNotificationManager.cancel(nCookie);
		
		// Any earlier notification with this cookie was cancelled above; nCookie already holds the
		// queued cookie, because doInBackground copies it before doTask starts the transfer.
		updateNotification.icon = android.R.drawable.stat_sys_download;
		updateNotification.tickerText = "正在下载" + strDownloadFileName;
		if (updatePendingIntent != null) {
			updateNotification.setLatestEventInfo(context, strDownloadFileName, 0 + "%", updatePendingIntent);			
		} else {
			updateNotification.setLatestEventInfo(context, strDownloadFileName, 0 + "%", null);
		}
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Now we can publish the notification.
		updateNotificationManager.notify(nCookie, updateNotification);
		
		return true;
	}
	
	@Override
	public void OnBeginTask(String strUrl, long nOffset, String strSavePath)
	{
		// This expects OnGetSize to have stored a nonzero total; for example, resuming at 250 of
		// 1000 bytes shows 25%.
		int nPercent = (int)(nOffset * 100 / nTotalSize);
		if (updatePendingIntent != null) {
			updateNotification.setLatestEventInfo(context, strDownloadFileName, nPercent + "%", updatePendingIntent);			
		} else {
			updateNotification.setLatestEventInfo(context, strDownloadFileName, nPercent + "%", null);
		}
		updateNotificationManager.notify(nCookie, updateNotification);
	}
	
	@Override
	public void OnNotifyProcess(long nReadedSize)
	{
		publishProgress(nReadedSize);
		
		// When the size is unknown or zero, the notification is skipped, but progress has still
		// been published above.
		if (nTotalSize <= 0) {
			return;
		}
		int nPercent = (int)(nReadedSize * 100 / nTotalSize);
        // The notification is posted again only when the whole percent changes; for example, 512
        // of 2048 bytes gives 25, and later reads stay silent until the value reaches 26.
        if (nPercent != nCurrentPercent) {
        	// Put this Notification into Notification Manager.
        	if (updatePendingIntent != null) {
        		updateNotification.setLatestEventInfo(context, strDownloadFileName, 
        				(int)(nReadedSize * 100 / nTotalSize) + "%", updatePendingIntent);			
        	} else {
        		updateNotification.setLatestEventInfo(context, strDownloadFileName, 
        				(int)(nReadedSize * 100 / nTotalSize) + "%", null);
        	}
            updateNotificationManager.notify(nCookie, updateNotification);
            nCurrentPercent = nPercent;
        }  
	}
	
	@Override
	public void OnFailed(int nErrorCode) {
		// do nothing
	}
	
	@Override
	public void OnFinishedTask(String strDownloadPath)
	{
		if (null != strDownloadPath) {
			// The done state is applied only when a path is given; a null path leaves the
			// notification as it was.
			nCurrentPercent = 100;
			updateNotification.icon = android.R.drawable.stat_sys_download_done;
			updateNotification.defaults = Notification.DEFAULT_SOUND;
			// With a blank file name, the previous title and percent text stay, although the done
			// icon and sound still apply.
			if (null != strDownloadFileName 
					&& !strDownloadFileName.trim().equalsIgnoreCase("")) {
				updateNotification.setLatestEventInfo(context, strDownloadFileName, "下载已完成", updatePendingIntent);				
			}
									
			// Put this Notification into Notification Manager.
			updateNotificationManager.notify(nCookie, updateNotification);
		}       
	}
	
}
