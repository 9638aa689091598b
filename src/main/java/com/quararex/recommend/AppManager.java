/*
 * Keeps the recommended-app catalogue and its downloads in step with the device, and schedules the
 * periodic server calls. A single shared instance drives two Handler callbacks: one retries failed
 * background downloads on a repeating schedule, and one resumes downloads that were waiting for
 * WiFi. Both read the shared lists in DataCenter, so init must run first. The static helpers work
 * out an app's install state by comparing the installed package, the server's version code and the
 * downloaded file. They queue list, notify and upload tasks on TaskManager only once the stored
 * timestamp is older than its interval in Const, and they write fetched lists back to the database
 * and to DataCenter.
 */
package com.quararex.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.util.ApkHelper;
import com.quararex.lib.util.FileHelper;
import com.quararex.recommend.Const.Delays;
import com.quararex.recommend.Const.Intervals;
import com.quararex.recommend.Const.Params;
import com.quararex.recommend.db.AppDBHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.model.phoneinfo.NetInfo;
import com.quararex.recommend.stat.StatAgent;
import com.quararex.recommend.task.GetAppListTask;
import com.quararex.recommend.task.GetAppNameListTask;
import com.quararex.recommend.task.GetNotifyInfoTask;
import com.quararex.recommend.task.ReportDownloadInfoTask;
import com.quararex.recommend.task.UploadActionLogTask;
import com.quararex.recommend.task.UploadAppInfoTask;
import com.quararex.recommend.ui.DownloadActivity;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.ParamsUtil;
import com.quararex.recommend.util.PrefUtil;
import com.quararex.recommend.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责更新下载，管理相关功能
 */
public class AppManager {
	
	/**
	 * Created eagerly when the class is initialised, so the instance fields below, including the
	 * Handler, are built on whichever thread first touches AppManager.
	 */
	private static AppManager recommendManager = new AppManager();
	
	public static AppManager getInstance() {
		return recommendManager;
	}
	
	private AppManager() {
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so both runnables
	 * run on that thread and it must have a Looper.
	 */
	private Handler downloadHandler = new Handler();
	
	public void init(Activity ac) {
		// DataCenter must be set up before the first run, because both runnables read
		// DataCenter.listDownload; the first pass comes 5 minutes later.
		DataCenter.getInstance().init(ac);
		downloadHandler.postDelayed(runHttpTak, Delays.SILENCE_BEGIN_DOWNLOAD);
	}
	
	public void wakeupSilenceDownload() {
		// Nothing removes a post that is already pending, so each call adds another run of
		// runHttpTak, and that run keeps its own reposting going.
		downloadHandler.postDelayed(runHttpTak, Delays.SILENCE_BEGIN_DOWNLOAD);
	}
	
	public void wakeupWiFiDownload() {
		downloadHandler.postDelayed(runDownloadWiFiTak, Delays.WAKEUP_WIFI);
	}
	
	/**
	 * Repeating retry loop for background downloads: any early return leaves it unposted until
	 * init or wakeupSilenceDownload posts it again.
	 */
	private Runnable runHttpTak = new Runnable() {

		@Override
		public void run() {	
			
			if (!NetInfo.isHasNetwork()) {
				Log.d(Const.Tag, "Silence Download canceled: No Network");
				return;
			}
			
			// Stops on mobile data only when the WiFi-only preference is set; otherwise mobile
			// data is allowed.
			if (NetInfo.isWifi() == false && PrefUtil.isWifiDownload()) {
				Log.d(Const.Tag, "Silence Download canceled: No WiFi");
				return;
			}
			
			DownloadInfoList dInfoList = DataCenter.getInstance().listDownload;
			if (dInfoList == null || dInfoList.getSize() == 0) {
				return;
			}
			
			if (dInfoList.getFailedSize() == 0) {
				// Nothing has failed, so the next check comes at 5 minutes × 12 = 60 minutes
				// (3,600,000 ms).
				downloadHandler.postDelayed(runHttpTak, Delays.SILENCE_PERIORD_DOWNLOAD * 12);
				return;
			} else {
				// the download tasks read their app from the list, which a new process has not loaded yet
				DataCenter.getInstance().loadAppInfoListFromDB();
				for (int i = 0 ; i < dInfoList.getSize() ; i++) {
					DownloadInfo dInfo = dInfoList.getAt(i);
					// 2: 下载失败
					if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED) {
						TaskUtil.continueSilenceDownloadTask(dInfo);
					}	
				}
				// After resuming failures, the next check comes after one minute, so retries
				// happen much more often than idle checks.
				downloadHandler.postDelayed(runHttpTak, Const.Times.MINUTE);
			}			
		}		
	};
	
	/**
	 * Runs once per post and never reposts itself; it starts every item waiting for WiFi only when
	 * the device is on WiFi now.
	 */
	private Runnable runDownloadWiFiTak = new Runnable() {

		@Override
		public void run() {

			if (!NetInfo.isHasNetwork()) {
				Log.d(Const.Tag, "WIFI Download canceled: No Network");				
				return;
			}
			
			if (NetInfo.isWifi() == false) {
				Log.d(Const.Tag, "WIFI Download canceled: No WiFi");
				return;
			}
			
			DownloadInfoList dInfoList = DataCenter.getInstance().listDownload;
			if (dInfoList == null || dInfoList.getSize() == 0) {
				return;
			}
			
			// Skips the loop when no entry is waiting for WiFi.
			if (dInfoList.getWiFiDownloadSize() == 0) {
				return;
			}
			
			for (int i = 0 ; i < dInfoList.getSize() ; i++) {
				DownloadInfo dInfo = dInfoList.getAt(i);
				// 3: 等待WIFI下载
				if (dInfo != null && dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
					// Resumes with a null callback, so no caller is told about progress from this
					// path.
					TaskUtil.continueDownloadTask(dInfo, null);
					Log.d(Const.Tag, "Begin to WIFI download: " + dInfo.strFileTitle);
					Log.d(Const.Tag, "URL: " + dInfo.strFileUrl);
				}	
			}
		}		
	};
	
	/**
	 * 一键更新
	 * @param cb 下载任务的回调
	 */
	public void updateAllApp(ICallBack cb) {
		AppInfoList appInfoList = DataCenter.getInstance().listAppInfo;
		if (appInfoList == null || appInfoList.getSize() == 0) {
			return;
		}
		// Early exit when no entry can be updated, which saves walking the list.
		int nUpdateableNum = appInfoList.getUpdateableAppNum();
		if (nUpdateableNum == 0) {
			return;
		}
		for (int i = 0 ; i < appInfoList.getSize() ; i++) {
			AppInfo appInfo = appInfoList.getAt(i);
			// 2: 可更新
			if (appInfo != null && appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE) {
				// Every entry still in the updatable state gets its own update download, all
				// sharing the same callback cb.
				TaskUtil.addUpdateDownloadTask(appInfo, cb);
			}
		}
	}
	
	/**
	 * Compares each app's live install state with its stored installStatus, reports three changes
	 * to the server, then stores the live state.
	 */
	public void refreshAppInfoStatus() {
		Context appContext = DataCenter.getInstance().getApplicationContext();
		if (appContext == null) {
			return;
		}
		AppInfoList appList = DataCenter.getInstance().getAppInfoList();
		if (appList == null) {
			return;
		}
		List<AppInfo> listDatas = appList.getListArrayData();
		for (AppInfo appInfo : listDatas) {
			if (appInfo == null) {
				continue;
			}
			int nCurrentInstallStatus = getAppInstallStatus(appContext, appInfo.pkgName, appInfo.pkgVersionCode);
			boolean bInstalled = false;
			// The report task and its parameters are built for every entry, but they are queued
			// only when one of the transitions below matches.
			ReportDownloadInfoTask task = new ReportDownloadInfoTask(appContext, null);
			Bundle params = ParamsUtil.getReportDownloadParam(appContext, appInfo, true);
			// 状态: 0 更新包已下载, 1 已下载未安装, 2 可更新, 3 未安装, 4 已安装
			if (nCurrentInstallStatus == AppInfo.INSTALL_STATUS_UNINSTALL
					&& appInfo.installStatus == AppInfo.INSTALL_STATUS_INSTALLED) {
				// Stored as installed but the package is now gone: reported as "uninstall"; the
				// download record is kept.
				StatAgent.onEvent("uninstall_success", appInfo.appId);
				params.putString(Params.PARAM_STATUS, "uninstall");
				TaskManager.addTask(task, params, false);
				
			} else if (nCurrentInstallStatus == AppInfo.INSTALL_STATUS_INSTALLED
					&& appInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED) {
				// A completed download is now installed: reported as "install", and the download
				// record is removed below.
				StatAgent.onEvent("install_success", appInfo.appId);
				params.putString(Params.PARAM_STATUS, "install");
				TaskManager.addTask(task, params, false);
				bInstalled = true;
				
			} else if (nCurrentInstallStatus == AppInfo.INSTALL_STATUS_INSTALLED
					&& appInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED) {
				// A downloaded update is now installed: reported as "update_install", and handled
				// like a fresh install.
				StatAgent.onEvent("install_success", appInfo.appId);
				params.putString(Params.PARAM_STATUS, "update_install");
				TaskManager.addTask(task, params, false);
				bInstalled = true;
			}
			if (bInstalled) {
				DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
				DownloadInfo dInfo = downloadList.getDownloadInfo(appInfo.appId);
				if (dInfo != null) {
					NotifyManager.getInstance().cancelNotify(dInfo.nCookie);
					// When the download screen is open, removal goes through it; otherwise the
					// record is deleted from both the in-memory list and the database here.
					if (DownloadActivity.getInstance() != null) {
						DownloadActivity.getInstance().deleteDownload(appInfo.appId);
					} else {
						downloadList.deleteDownloadInfo(appInfo.appId);
						DataCenter.getInstance().getDB().deleteDownloadInfo(appInfo.appId);
					}
				}
			}
			// Runs last, so the comparisons above still see the status from before this refresh.
			appInfo.setInstallStatus(appContext);
		}
	}
	
	/**
	 * @param pkgName 包名
	 * @return 对应版本的安装包是否已完整下载
	 */
	private static boolean isAppDownload(String pkgName, int pkgVersionCode) {
		// True only when the download record for this package name matches the wanted version code
		// and the file on disk is complete.
		DownloadInfoList dList = DataCenter.getInstance().listDownload;
		DownloadInfo dInfo = dList.getDownloadInfoByPkgName(pkgName);
		if (dInfo == null) {
			return false;
		}
		if (dInfo.nPkgVersionCode != pkgVersionCode)
			return false;
		
		long nTotalSize = dInfo.nFileSize;
		String strPath = dInfo.strLocalPath;
		if (!FileHelper.isExistFile(strPath)) {
			return false;
		}		
		long nRealSize = FileHelper.getFileSize(strPath);
		// A zero recorded size never counts as complete; for example, a 1,048,576-byte record with
		// 524,288 bytes on disk returns false.
		if (nRealSize != nTotalSize || nTotalSize == 0) {
			Log.d(Const.Tag, "not equal");
			return false;
		}
		return true;
	}
	
	/**
	 * 判断应用程序的安装状态
	 * @param pkgName 包名
	 * @return 0 更新包已下载, 1 已下载未安装, 2 可更新, 3 未安装, 4 已安装
	 */
	public static int getAppInstallStatus(Context context , String pkgName, int pkgVersionCode) {
		// A missing PackageManager is treated as "not installed".
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return AppInfo.INSTALL_STATUS_UNINSTALL;
		}				
		PackageInfo pkgInfo = null;
		try {
			// Flags 0 asks only for basic package data; a missing package throws
			// NameNotFoundException, leaving pkgInfo null.
			pkgInfo = pm.getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
			// 未安装
		}
		if (pkgInfo == null) {
			if (isAppDownload(pkgName, pkgVersionCode))
				return AppInfo.INSTALL_STATUS_DOWNLOADED;
			else 
				return AppInfo.INSTALL_STATUS_UNINSTALL;
		} else {
			// For example, installed versionCode 10 and server version 12 gives UPDATEDOWNLOADED
			// if version 12's file is complete, otherwise UNUPDATE; a server version of 10 or
			// lower always counts as installed.
			if (pkgVersionCode > pkgInfo.versionCode) {
				if (isAppDownload(pkgName, pkgVersionCode))
					return AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED;
				else
					return AppInfo.INSTALL_STATUS_UNUPDATE;
			} else {
				return AppInfo.INSTALL_STATUS_INSTALLED;
			}
		}		
	}
	
	public static String getAppId(Context context) {
		// The value comes from the "RECOMMEND_APPID" meta-data entry of the host application.
		return ApkHelper.getMetaData(context, "RECOMMEND_APPID");
	}
	
	
	/**
	 * 检查是否需要更新应用名列表
	 * @param cb
	 * @return 是否有更新需求
	 */
	public static boolean updateAppNameCache(Context ctx, ICallBack cb) {
		long nAppNameCachedTime = PrefUtil.getAppNameListCacheTime(ctx);
		long nDistance = System.currentTimeMillis() - nAppNameCachedTime;
		// Strictly more than 7 days must pass, so exactly 604,800,000 ms does not trigger a fetch.
		if (nDistance > Intervals.GET_APP_NAME) {
			Log.d(Const.Tag, "AppNameList is outofdate , Distance is " + nDistance);
			GetAppNameListTask task = new GetAppNameListTask(ctx, cb);
			Bundle params = ParamsUtil.getCommonParams(ctx);
			TaskManager.addTask(task, params, true);
			return true;
		} else {
			Log.d(Const.Tag, "AppNameList is not outofdate, Distance is " + nDistance);
			return false;
		}
	}
	
	/**
	 * 检查是否需要更新应用简要列表
	 * @param cb
	 * @return 是否有更新需求
	 */
	public static boolean updateAppListCache(Context ctx, ICallBack cb) {
		long nTime = PrefUtil.getAppListCacheTime(ctx);
		long nDistance = System.currentTimeMillis() - nTime;
		// Uses >= where updateAppNameCache uses >, so exactly one day (86,400,000 ms) already
		// triggers a fetch.
		if (nDistance >= Intervals.GET_APP_LIST) {
			Log.d(Const.Tag, "AppList is outofdate , Distance is " + nDistance);
			GetAppListTask getAppListTask = new GetAppListTask(ctx, cb);			
			Bundle params = ParamsUtil.getAppListParams(ctx);
			TaskManager.addTask(getAppListTask, params, true);	
			return true;
		} else {
			Log.d(Const.Tag, "AppList is not outofdate, Distance is " + nDistance);
			return false;
		}
	}
	
	
	/**
	 * 立刻更新应用简要列表
	 * @param cb
	 * @return 是否有更新需求
	 */
	public static boolean updateAppListNow(Context ctx, ICallBack cb) {
		// Skips the age check and always queues the fetch, so it always returns true.
		Log.d(Const.Tag, "Update App List Now");
		GetAppListTask getAppListTask = new GetAppListTask(ctx, cb);			
		Bundle params = ParamsUtil.getAppListParams(ctx);
		TaskManager.addTask(getAppListTask, params, true);	
		return true;
	}
	
	/**
	 * 检查是否需要上传日志
	 * @param cb
	 * @return 是否有更新需求
	 */
	
	public static boolean uploadActionLog(Context ctx, ICallBack cb) {		
		long nTime = PrefUtil.getActionLogCacheTime(ctx);
		Log.d(Const.Tag, "Last upload action log time is  " + nTime);
		long nDistance = System.currentTimeMillis() - nTime;
		if (nDistance >= Intervals.UPLOAD_ACTION_LOG) {
			Log.d(Const.Tag, "ActionLog is outofdate , Distance is " + nDistance);
			UploadActionLogTask getActionLogTask = new UploadActionLogTask(ctx, cb);
			// The log payload is gathered now, on the calling thread, and handed over before the
			// task is queued with no parameters.
			byte[] data = getActionLogTask.getStatLogData();
			getActionLogTask.setUploadData(data);			
			TaskManager.addTask(getActionLogTask, null, true);
			return true;
		} else {
			Log.d(Const.Tag, "ActionLog is not outofdate, Distance is " + nDistance);
			return false;
		}
	}
	
	public static boolean uploadAppInfo(Context ctx, ICallBack cb) {
		long lastTime = 0;
		// The file holds the last upload time in milliseconds as decimal text; when the file is
		// missing or empty, lastTime stays 0.
		String contents = MiscUtil.readFile(Const.Files.FILE_NAME_UPLOAD_APPINFO_TIME);
		if (contents != null && contents.length() > 0) {
			lastTime = Long.valueOf(contents);
			Log.d(Const.Tag, "last upload app info time: " + lastTime);
		} else {
			Log.d(Const.Tag, "last upload app info time: " + 0);
		}
		// The upload is queued unless isSameWeek puts the current time in the same week as
		// lastTime; this method never writes the time file.
		if (!MiscUtil.isSameWeek(System.currentTimeMillis(), lastTime)) {
			Log.d(Const.Tag, "AppInfo is outofdate , begin to upload");
			UploadAppInfoTask task = new UploadAppInfoTask(ctx, cb);
			byte[] data = task.getAppInfoData();
			task.setUploadData(data);
			TaskManager.addTask(task, null, true);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 检查是否需要刷新通知
	 * @param cb
	 * @return 是否有更新需求
	 */
	
	public static boolean checkNotify(Context ctx, ICallBack cb) {
		// Before the age check, the notify timestamp is synced between the preferences and the
		// file.
		long prefTimestamp = PrefUtil.getNotifyCacheTimestamp(ctx);
		long sdTimestamp = 0;
		
		String fileTimestamp = MiscUtil.readFile(Const.Files.FILE_NAME_NOFITY_AD_TIMESTAMP);
		if (!MiscUtil.isEmpty(fileTimestamp)) {
			sdTimestamp = Long.parseLong(fileTimestamp);
		}
		
		// The larger of the two wins and is written back to both stores; for example, pref 500 and
		// file 800 leave both at 800, and 800 is sent as the timestamp parameter.
		long lLastTimestamp = Math.max(prefTimestamp, sdTimestamp);
		
		PrefUtil.setNotifyCacheTimestamp(ctx, String.valueOf(lLastTimestamp));
		MiscUtil.writeFile(String.valueOf(lLastTimestamp), Const.Files.FILE_NAME_NOFITY_AD_TIMESTAMP);		
		
		long lLastGetNotifyTime = PrefUtil.getNotifyCacheTime(ctx);
		long nDistance = System.currentTimeMillis() - lLastGetNotifyTime;
		// A fetch is queued only when more than one day has passed since the last one.
		if (nDistance > Intervals.GET_NOTIFY) {
			Log.d(Const.Tag, "begin to check notify, distance is " + nDistance);
			GetNotifyInfoTask task = new GetNotifyInfoTask(ctx, cb);
			Bundle params = ParamsUtil.getCommonParams(ctx);
			params.putString(Params.PARAM_V, Const.INTERFACE_V);
			params.putString(Params.PARAM_TIMESTAMP, String.valueOf(lLastTimestamp));
			TaskManager.addTask(task, params, true);
		}
		Log.d(Const.Tag, "notify is not outofdate, distance is " + nDistance);
		// Returns true whether or not a fetch was queued.
		return true;
	}
	
	/**
	 * Replaces the stored brief list and flags each app as new when its id was not in the database
	 * before.
	 */
	public static void saveBriefAppList(Context context, AppInfoList appInfoList) {
		if (appInfoList == null || appInfoList.getSize() == 0) {
			return;
		}
		Log.d(Const.Tag, "begin to saveAppList");
		AppDBHelper db = DataCenter.getInstance().getDB();
		ArrayList<String> oldAppList = DataCenter.getInstance().getDB().getAppInfoIdList();
		// On an empty database nothing is marked new, so the first load never flags every app.
		if (oldAppList.size() == 0) {
			for (int i = 0; i < appInfoList.getSize(); i++) {
				AppInfo appInfo = appInfoList.getAt(i);
				if (appInfo == null) {
					continue;
				}
				appInfo.isNew = false;
				appInfo.setInstallStatus(context);
				db.addBriefAppInfo(appInfo);
			}
		} else {
			// Every old row is deleted first; ids are still compared against oldAppList, which
			// keeps the old set in memory.
			for (int i = 0; i < oldAppList.size(); i++) {
				DataCenter.getInstance().getDB().deleteAppInfoById(oldAppList.get(i));			
			}
			for (int i = 0; i < appInfoList.getSize(); i++) {
				AppInfo appInfo = appInfoList.getAt(i);
				if (appInfo == null) {
					continue;
				}
				// Because matched ids are removed from oldAppList just below, a second entry with
				// the same appId in the new list is marked new.
				if (oldAppList.contains(appInfo.appId)) {
					appInfo.isNew = false;
				} else {
					appInfo.isNew = true;
				}
				appInfo.setInstallStatus(context);
				db.addBriefAppInfo(appInfo);
				oldAppList.remove(appInfo.appId);
			}
		}
		
		// The in-memory list is replaced only after the database has been rewritten.
		DataCenter.getInstance().setAppInfoList(appInfoList);
	}
	
	/**
	 * Writes the full record to the database, then updates the matching entry in DataCenter's
	 * list.
	 */
	public static void saveAppInfo(Context context, AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		Log.d(Const.Tag, "begin to save AppInfo");
		AppDBHelper db = DataCenter.getInstance().getDB();		
		db.addAppInfo(appInfo);
		DataCenter.getInstance().listAppInfo.updateAppInfo(appInfo);
	}
}
