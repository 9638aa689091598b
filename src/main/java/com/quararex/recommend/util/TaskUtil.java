/*
 * Builds download tasks for apps and hands them to TaskManager, either resuming an existing task
 * or queueing a new one. Requests start from an AppInfo, whose URL comes from ParamsUtil, or from
 * a stored DownloadInfo record in DataCenter's shared listDownload. Most entry points first check
 * whether the matching record is already RUNNING; if so, they only show a toast. A record with a
 * nonzero nCookie is resumed through TaskManager.continueTask; otherwise its stale entry is
 * deleted and a fresh task is added. Status fields on records are changed in place, and the silent
 * variants use SlienceDownloadAppFileTask and mark records as waiting for WiFi.
 */
package com.quararex.recommend.util;

import android.content.Context;
import android.util.Log;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.task.BaseAsyncTask;
import com.quararex.lib.ui.MessageBox;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.task.DownloadAppFileTask;
import com.quararex.recommend.task.SlienceDownloadAppFileTask;

import java.io.File;

/**
 * 下载任务辅助工具
 */
public class TaskUtil {
	
	/**
	 * 申请下载
	 * @param mAppInfo APP信息
	 * @param cb ICallBack对象
	 */
	public static void addDownloadTask(AppInfo mAppInfo, ICallBack cb) {
		// A null AppInfo does nothing; the context and the download list both come from the
		// DataCenter singleton.
		if (mAppInfo != null) {
			Context context = DataCenter.getInstance().getApplicationContext();
			String strDownloadUrl = ParamsUtil.getDownloadUrl(mAppInfo);
			DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
			DownloadInfo dInfo = null;
			if (listDownload != null) {
				// Records are looked up by URL, so a request that resolves to the same download
				// URL finds the same record; a RUNNING record stops here with a toast and no new
				// task.
				dInfo = listDownload.getDownloadInfoByUrl(strDownloadUrl);
				if (dInfo != null) {
					 if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
						 MessageBox.showToast(context, mAppInfo.name + "已经在下载队列中");
						 return;
					 }
				}
			}
			Log.d("Rmd1.0.5", "Download URL:");
			Log.d("Rmd1.0.5", strDownloadUrl);
			DownloadAppFileTask mTask = new DownloadAppFileTask(context, cb);
			mTask.setUrl(strDownloadUrl);
			mTask.setSavePath(Settings.getAppDownloadPath(context));
			mTask.setAppKey(mAppInfo.appId, mAppInfo.name);
			mTask.setAppBitmap(mAppInfo.iconBitmap);
			int nRet;
			if (dInfo != null) {
				//本地数据库中有记录
				if (dInfo.nCookie != 0) {
					// A nonzero cookie identifies an earlier TaskManager task, and continueTask
					// resumes it with the newly configured task object.
					nRet = TaskManager.continueTask(dInfo.nCookie, mTask, null, false);
				} else {
					// A record without a cookie cannot be resumed, so its entry is removed by app
					// key before the fresh task is added, leaving at most one record for that key.
					listDownload.deleteDownloadInfo(dInfo.strAppKey);
					nRet = TaskManager.addTask(mTask, null, false);
				}
			} else {
				nRet = TaskManager.addTask(mTask, null, false);
			}
			if (nRet == 0) {
				/* 发送下载请求成功 */
				MessageBox.showToast(context, mAppInfo.name + "已经在下载队列中");
			} else if (dInfo != null) {
				// Only an existing record gets its status set here; a brand-new download has no
				// record in hand to update.
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
			}
		}
	}
	
	/**
	 * Follows the same steps as addDownloadTask(AppInfo, ICallBack), except that the task type is
	 * set before the task is configured.
	 */
	public static void addUpdateDownloadTask(AppInfo mAppInfo, ICallBack cb) {
		if (mAppInfo != null) {
			Context context = DataCenter.getInstance().getApplicationContext();
			String strDownloadUrl = ParamsUtil.getDownloadUrl(mAppInfo);
			DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
			DownloadInfo dInfo = null;
			if (listDownload != null) {
				dInfo = listDownload.getDownloadInfoByUrl(strDownloadUrl);
				if (dInfo != null) {
					 if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
						 MessageBox.showToast(context, mAppInfo.name + "已经在下载队列中");
						 return;
					 }
				}
			}
			Log.d("Rmd1.0.5", "Download URL:");
			Log.d("Rmd1.0.5", strDownloadUrl);
			DownloadAppFileTask mTask = new DownloadAppFileTask(context, cb);
			mTask.setTaskType(115);
			mTask.setUrl(strDownloadUrl);
			mTask.setSavePath(Settings.getAppDownloadPath(context));
			mTask.setAppKey(mAppInfo.appId, mAppInfo.name);
			mTask.setAppBitmap(mAppInfo.iconBitmap);
			int nRet;
			if (dInfo != null) {
				//本地数据库中有记录
				if (dInfo.nCookie != 0) {
					nRet = TaskManager.continueTask(dInfo.nCookie, mTask, null, false);
				} else {
					listDownload.deleteDownloadInfo(dInfo.strAppKey);
					nRet = TaskManager.addTask(mTask, null, false);
				}
			} else {
				nRet = TaskManager.addTask(mTask, null, false);
			}
			if (nRet == 0) {
				/* 发送下载请求成功 */
				MessageBox.showToast(context, mAppInfo.name + "已经在下载队列中");
			} else if (dInfo != null) {
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
			}
		}
	}
	
	/**
	 * 申请下载
	 * @param dInfo 下载对象数据
	 * @param cb 回调对象
	 */
	public static void addDownloadTask(DownloadInfo dInfo, ICallBack cb) {
		// Shows the title in the toast, falling back to strFileName when the title is empty.
		if (dInfo != null) {
			String strShowText = dInfo.strFileTitle;
			if (MiscUtil.isEmpty(strShowText)) {
				strShowText = dInfo.strFileName;
			}
			if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				MessageBox.showToast(DataCenter.getInstance().getApplicationContext(), strShowText + "已经在下载队列中");
			} else {
				DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
				// Restarts from scratch: the old entry is deleted by app key and the task is
				// marked non-continuing, unlike continueDownloadTask, which keeps the record.
				listDownload.deleteDownloadInfo(dInfo.strAppKey);
				DownloadAppFileTask mTask = new DownloadAppFileTask(DataCenter.getInstance().getApplicationContext(), cb);
				mTask.setUrl(dInfo.strFileUrl);
				// strLocalPath may hold a directory or a full file path. "/sdcard/dl/a.apk"
				// contains ".apk", so its parent "/sdcard/dl" is used; a path with no ".apk"
				// anywhere is used unchanged. The match is not tied to the end, so any ".apk" in
				// the path selects the parent.
				if (dInfo.strLocalPath.lastIndexOf(".apk") == -1) {
					mTask.setSavePath(dInfo.strLocalPath);
				} else {
					File file = new File(dInfo.strLocalPath);
					mTask.setSavePath(file.getParent());
				}
				mTask.setContinue(false);
				mTask.setAppKey(dInfo.strAppKey, dInfo.strFileTitle);
				mTask.setAppBitmap(dInfo.bitmap);
				TaskManager.addTask(mTask, null, false);
				// The status becomes RUNNING regardless of what addTask returned.
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
			}
		}
	}
	
	/**
	 * Same behaviour as addDownloadTask(DownloadInfo, ICallBack).
	 */
	public static void reDownloadTask(DownloadInfo dInfo, ICallBack cb) {
		addDownloadTask(dInfo, cb);
	}
	
	/**
	 * 继续下载
	 * @param dInfo 下载对象信息
	 * @param cb 回调对象
	 */
	public static void continueDownloadTask(DownloadInfo dInfo, ICallBack cb) {
		// Keeps the stored record and resumes through the cookie when one exists; without a
		// cookie, a new task is added.
		if (dInfo != null) {
			String strShowText = dInfo.strFileTitle;
			if (MiscUtil.isEmpty(strShowText)) {
				strShowText = dInfo.strFileName;
			}
			if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				MessageBox.showToast(DataCenter.getInstance().getApplicationContext(), strShowText + "已经在下载队列中");
			} else {
				String strDownloadUrl = dInfo.strFileUrl;
				Log.d("Rmd1.0.5", "Download URL:");
				Log.d("Rmd1.0.5", strDownloadUrl);
				DownloadAppFileTask mTask = new DownloadAppFileTask(DataCenter.getInstance().getApplicationContext(), cb);
				mTask.setUrl(strDownloadUrl);
				if (dInfo.strLocalPath.lastIndexOf(".apk") == -1) {
					mTask.setSavePath(dInfo.strLocalPath);
				} else {
					File file = new File(dInfo.strLocalPath);
					mTask.setSavePath(file.getParent());
				}
				mTask.setAppKey(dInfo.strAppKey, dInfo.strFileTitle);
				mTask.setAppBitmap(dInfo.bitmap);
				if (dInfo.nCookie != 0) {
					TaskManager.continueTask(dInfo.nCookie, mTask, null, false);
				} else {
					TaskManager.addTask(mTask, null, false);
				}
				// Status is set to RUNNING whichever branch ran, and whatever TaskManager
				// returned.
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;
			}
		}
	}
	
	/**
	 * 取消任务
	 * @param dInfo DownloadInfo 对象
	 */
	public static void cancelTask(DownloadInfo dInfo) {
		if (dInfo != null) {
			// The live task is found by cookie. Status becomes CANCEL only when such a task
			// exists, but the record is written to the database either way, so a record with no
			// live task is saved with its old status.
			BaseAsyncTask pTask = TaskManager.getInstance().getTask(dInfo.nCookie);
			if (pTask != null) {
				pTask.cancelTask();
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;
			}
			//将下载信息写入数据库
			DataCenter.getInstance().getDB().addDownloadInfo(dInfo);
		}
	}
	
	public static void swithTaskToWiFi() {
		DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
		if (listDownload != null) {
			// Every record in the list is cancelled and then flagged for WiFi. WAITINGWIFI
			// overwrites the CANCEL status that cancelTask may have just set.
			for (int i = 0; i < listDownload.getSize(); ++i) {
				DownloadInfo dInfo = listDownload.getAt(i);
				if (dInfo != null) {
					//暂停当前任务
					cancelTask(dInfo);
					dInfo.bWiFiDownload = true;
					dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
				}
			}
		}
	}
	
	/**
	 * 静默下载
	 * @param mAppInfo 应用对象
	 * @param cb 回调对象
	 */
	public static void addSilenceDownloadTask(AppInfo mAppInfo, ICallBack cb) {
		// No RUNNING check here: the task is built and submitted even when the record is already
		// running.
		if (mAppInfo != null) {
			Context context = DataCenter.getInstance().getApplicationContext();
			String strDownloadUrl = ParamsUtil.getDownloadUrl(mAppInfo);
			Log.d("Rmd1.0.5", "Download URL:");
			Log.d("Rmd1.0.5", strDownloadUrl);
			SlienceDownloadAppFileTask mTask = new SlienceDownloadAppFileTask(context, cb);
			mTask.setUrl(strDownloadUrl);
			mTask.setSavePath(Settings.getAppDownloadPath(context));
			mTask.setAppKey(mAppInfo.appId, mAppInfo.name);
			mTask.setAppBitmap(mAppInfo.iconBitmap);
			DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
			DownloadInfo dInfo = null;
			if (listDownload != null) {
				dInfo = listDownload.getDownloadInfoByUrl(strDownloadUrl);
			}
			int nRet;
			if (dInfo != null) {
				//本地数据库中有记录
				if (dInfo.nCookie != 0) {
					// Only resumable records are flagged for WiFi and set to WAITINGWIFI before
					// continuing; freshly added downloads get no status change.
					dInfo.bWiFiDownload = true;
					dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
					
					nRet = TaskManager.continueTask(dInfo.nCookie, mTask, null, false);
				} else {
					listDownload.deleteDownloadInfo(dInfo.strAppKey);
					nRet = TaskManager.addTask(mTask, null, false);
				}
			} else {
				nRet = TaskManager.addTask(mTask, null, false);
			}
			// A nonzero result updates nothing, unlike addDownloadTask.
			if (nRet == 0) {
				MessageBox.showToast(context, mAppInfo.name + "已经在下载队列中");
			} 
		}
	}
	
	/**
	 * 继续静默下载
	 * @param dInfo 下载对象
	 */
	public static void continueSilenceDownloadTask(DownloadInfo dInfo) {
		if (dInfo != null) {
			DownloadInfoList listDownload = DataCenter.getInstance().listDownload;
			// Without a list there is nowhere to delete stale records from, so the method returns
			// before building a task; the task is created with a null callback.
			if (listDownload == null) {
				return;
			}
			String strDownloadUrl = dInfo.strFileUrl;
			SlienceDownloadAppFileTask mTask = new SlienceDownloadAppFileTask(DataCenter.getInstance().getApplicationContext(), null);
			mTask.setUrl(strDownloadUrl);
			if (dInfo.strLocalPath.lastIndexOf(".apk") == -1) {
				mTask.setSavePath(dInfo.strLocalPath);
			} else {
				File file = new File(dInfo.strLocalPath);
				mTask.setSavePath(file.getParent());
			}
			mTask.setAppKey(dInfo.strAppKey, dInfo.strFileTitle);
			mTask.setAppBitmap(dInfo.bitmap);
			if (dInfo.nCookie != 0) {
				dInfo.bWiFiDownload = true;
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
				// When continueTask returns 0, WAITINGWIFI is replaced by FAILED; any other result
				// keeps WAITINGWIFI.
				if (TaskManager.continueTask(dInfo.nCookie, mTask, null, false) == 0) {
					dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED; // a failed task still ending is refused: retried next round
				}
			} else {
				// A record without a cookie is dropped and a fresh task is queued; its status is
				// not touched in this branch.
				listDownload.deleteDownloadInfo(dInfo.strAppKey);
				TaskManager.addTask(mTask, null, false);
			}
			// Logged for both branches, whatever TaskManager returned.
			Log.d("Rmd1.0.5", "Begin to silence download: " + dInfo.strFileTitle);
			Log.d("Rmd1.0.5", "URL: " + dInfo.strFileUrl);
		}
	}
}
