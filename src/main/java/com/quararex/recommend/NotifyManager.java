/*
 * Keeps one status-bar notification per download, keyed by the download's cookie, and updates its
 * custom progress layout as the download moves on. notifyDownloadBegin creates or reuses the
 * Notification, attaches a new RemoteViews layout and stores it in mapNotification. The progress,
 * percent, status and finish methods look it up by cookie and do nothing when it is absent or has
 * no content view, so begin has to run first for each cookie. Every method reads the application
 * context from DataCenter and skips its work when that is null, and the NotificationManager is
 * cached in a field and fetched lazily.
 */
package com.quararex.recommend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.ui.DownloadActivity;
import com.quararex.recommend.util.MiscUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NotifyManager {
	/**
	 * Single shared instance, created when the class loads; getInstance always hands out this one
	 * object.
	 */
	private static NotifyManager notifyManager = new NotifyManager();

	protected NotificationManager updateNotificationManager = null;

	/**
	 * Notifications by cookie; entries are added only in notifyDownloadBegin and removed only in
	 * cancelNotify, so an entry outlives the user dismissing the notification.
	 */
	protected Map<Integer, Notification> mapNotification = new HashMap<Integer, Notification>();

	/**
	 * The application context is read only once, here. If DataCenter has no context yet,
	 * updateNotificationManager is fetched later, when a notification is first posted.
	 */
	private NotifyManager() {
		Context context = DataCenter.getInstance().mApplicationContext;
		if (context != null) {
			updateNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public static NotifyManager getInstance() {
		return notifyManager;
	}

	private Notification getNotification(int nCookie) {
		return mapNotification.get(nCookie);
	}

	/**
	 * Returns the cached manager, filling it from the given context on first use when the
	 * constructor found no context.
	 */
	private NotificationManager getNotificationManager(Context context) {
		if (updateNotificationManager == null) {
			updateNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return updateNotificationManager;
	}

	/**
	 * When no manager has been obtained yet this does nothing, not even removing the map entry;
	 * otherwise the cookie serves as the notification id, matching the id every notify call posts
	 * under.
	 */
	public void cancelNotify(int nCookie) {
		if (updateNotificationManager != null) {
			updateNotificationManager.cancel(nCookie);
			mapNotification.remove(nCookie);
		}
	}

	/**
	 * Writes title, percent and bar position into the layout built by notifyDownloadBegin; the
	 * title falls back to the file name when the file title is empty.
	 */
	private void setDownloadProcessView(Notification updateNotification,
			DownloadInfo downloadInfo) {
		Context context = DataCenter.getInstance().mApplicationContext;
		if (context != null) {
			String strShowText = downloadInfo.strFileTitle;
			if (MiscUtil.isEmpty(strShowText)) {
				strShowText = downloadInfo.strFileName;
			}
			int nPercent = 0;
			// A size of zero or less leaves the percent at 0 and avoids dividing by zero. Example:
			// 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%" and as 25 on a bar whose
			// maximum is 100.
			if (downloadInfo.nFileSize > 0) {
				nPercent = (int) (downloadInfo.nFileDownloadedSize * 100 / downloadInfo.nFileSize);
			}
			updateNotification.contentView.setTextViewText(
					MiscUtil.getIdResIDByName(context, "rc_progress_text"),
					String.valueOf(nPercent) + "%");
			updateNotification.contentView.setTextViewText(
					MiscUtil.getIdResIDByName(context, "rc_title"),
					strShowText);
			updateNotification.contentView.setProgressBar(
					MiscUtil.getIdResIDByName(context, "rc_progress_bar"), 100,
					nPercent, false);
			updateNotification.contentView.setTextViewText(
					MiscUtil.getIdResIDByName(context, "rc_progress_text"),
					String.valueOf(nPercent) + "%");
		}
	}

	/**
	 * Sets the hint text from the status: failed ("下载失败", download failed), cancelled (shown as
	 * paused by hand), waiting for Wi-Fi, or blank while running; any other status leaves the
	 * previous hint in place.
	 */
	private void setDownloadStatusView(Notification updateNotification,
			DownloadInfo downloadInfo) {
		Context context = DataCenter.getInstance().mApplicationContext;
		if (context != null) {
			if (downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED) {
				updateNotification.contentView.setTextViewText(MiscUtil
						.getIdResIDByName(context, "rc_progress_hint_text"),
						"下载失败");
			} else if (downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL) {
				updateNotification.contentView.setTextViewText(MiscUtil
						.getIdResIDByName(context, "rc_progress_hint_text"),
						"已被手工暂停");
			} else if (downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
				updateNotification.contentView.setTextViewText(MiscUtil
						.getIdResIDByName(context, "rc_progress_hint_text"),
						"等待WIFI下载");
			} else if (downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				updateNotification.contentView.setTextViewText(MiscUtil
						.getIdResIDByName(context, "rc_progress_hint_text"),
						"");
			}
		}
	}

	/**
	 * Only this method builds the contentView that the other notify methods check for. It reuses
	 * an existing Notification for the cookie but always replaces its layout, so the bar and text
	 * restart at 0%.
	 */
	public void notifyDownloadBegin(int nCookie, String strShowText) {
		Context context = DataCenter.getInstance().mApplicationContext;
		if (context != null) {
			Notification updateNotification = getNotification(nCookie);
			if (updateNotification == null) {
				updateNotification = new Notification();
				mapNotification.put(nCookie, updateNotification);
			}
			updateNotification.icon = android.R.drawable.stat_sys_download;
			// Flags are assigned outright rather than combined, so only auto-cancel is set and the
			// notification closes when tapped.
			updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
			updateNotification.tickerText = "正在下载" + strShowText;
			// Layout and view ids are resolved by name at run time through MiscUtil rather than
			// through R constants, so these names have to match resources in the app package.
			RemoteViews mRemoteViews = new RemoteViews(context
					.getPackageName(), MiscUtil.getLayoutResIDByName(context,
					"sdw_recommend_notification"));
			updateNotification.contentView = mRemoteViews;
			int nPercent = 0;
			updateNotification.contentView.setTextViewText(MiscUtil
					.getIdResIDByName(context, "rc_title"), strShowText);
			updateNotification.contentView.setProgressBar(MiscUtil
					.getIdResIDByName(context, "rc_progress_bar"), 100,
					nPercent, false);
			updateNotification.contentView.setTextViewText(MiscUtil
					.getIdResIDByName(context, "rc_progress_text"),
					String.valueOf(nPercent) + "%");
			Intent intent = new Intent(context, DownloadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Using the cookie as request code gives each download its own PendingIntent;
			// FLAG_UPDATE_CURRENT updates an existing one for that code instead of creating
			// another.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					nCookie, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateNotification.contentIntent = contentIntent;
			getNotificationManager(context).notify(nCookie, updateNotification);
		}
	}

	/**
	 * Refreshes percent and status and also reattaches the tap intent that opens DownloadActivity.
	 */
	public void notifyDownloadProcess(DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			Context context = DataCenter.getInstance().mApplicationContext;
			if (context == null) {
				return;
			}

			int nCookie = downloadInfo.nCookie;
			Notification updateNotification = getNotification(nCookie);
			// No entry or no layout means notifyDownloadBegin never ran for this cookie or
			// cancelNotify removed it, so the update is dropped instead of posting an empty
			// notification.
			if (updateNotification == null
					|| updateNotification.contentView == null) {
				return;
			}

			setDownloadProcessView(updateNotification, downloadInfo);
			setDownloadStatusView(updateNotification, downloadInfo);
			Intent intent = new Intent(context, DownloadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					downloadInfo.nCookie, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateNotification.contentIntent = contentIntent;
			getNotificationManager(context).notify(downloadInfo.nCookie,
					updateNotification);
		}
	}

	/**
	 * Same view update as notifyDownloadProcess, but keeps whatever contentIntent the notification
	 * already has.
	 */
	public void notifyDownloadPercent(DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			Context context = DataCenter.getInstance().mApplicationContext;
			if (context == null) {
				return;
			}

			int nCookie = downloadInfo.nCookie;
			Notification updateNotification = getNotification(nCookie);
			if (updateNotification == null
					|| updateNotification.contentView == null) {
				return;
			}
			
			setDownloadProcessView(updateNotification, downloadInfo);
			setDownloadStatusView(updateNotification, downloadInfo);
			getNotificationManager(context).notify(downloadInfo.nCookie,
					updateNotification);
		}
	}

	/**
	 * Updates only the hint text; percent and progress bar stay as last drawn.
	 */
	public void notifyDownloadStatus(DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			Context context = DataCenter.getInstance().mApplicationContext;
			if (context == null) {
				return;
			}

			int nCookie = downloadInfo.nCookie;
			Notification updateNotification = getNotification(nCookie);
			if (updateNotification == null
					|| updateNotification.contentView == null) {
				return;
			}
			
			setDownloadStatusView(updateNotification, downloadInfo);
			getNotificationManager(context).notify(downloadInfo.nCookie,
					updateNotification);
		}
	}

	/**
	 * Turns the download notification into a finished one: done icon, default sound, and a tap
	 * that opens the downloaded file as an APK package.
	 */
	public void notifyDownloadFinish(DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			Context context = DataCenter.getInstance().mApplicationContext;
			if (context == null) {
				return;
			}

			int nCookie = downloadInfo.nCookie;
			Notification updateNotification = getNotification(nCookie);
			if (updateNotification == null
					|| updateNotification.contentView == null) {
				return;
			}

			String strShowText = downloadInfo.strFileTitle;
			if (MiscUtil.isEmpty(strShowText)) {
				strShowText = downloadInfo.strFileName;
			}
			updateNotification.icon = android.R.drawable.stat_sys_download_done;
			updateNotification.defaults = Notification.DEFAULT_SOUND;
			File downloadFile = new File(downloadInfo.strLocalPath);
			Uri uri = Uri.fromFile(downloadFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			PendingIntent updatePendingIntent = PendingIntent.getActivity(
					context, 0, installIntent, 0);
			// setLatestEventInfo replaces the content view with the standard layout showing the
			// title and "下载完成，点击安装" (download finished, tap to install); with no title or file
			// name this is skipped and the progress layout stays.
			if (!MiscUtil.isEmpty(strShowText)) {
				updateNotification.setLatestEventInfo(context, strShowText,
						"下载完成，点击安装", updatePendingIntent);
			}
			getNotificationManager(context).notify(downloadInfo.nCookie,
					updateNotification);
		}
	}
}
