/*
 * Static entry point for the host app. init checks that the needed activities and permissions are
 * declared and that app and channel ids are given, stores them in DataCenter and sets bInit, which
 * openRecommendActivity requires before it launches the app list. Other calls store identifiers in
 * DataCenter, record a crash event, save the entry position in shared preferences, count apps
 * worth a badge, or cancel download notifications on close. The instance methods start and stop
 * ServiceManager's recurring tasks.
 */
package com.quararex.recommend.api;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quararex.lib.SNBaseLib;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.ApkHelper;
import com.quararex.recommend.AppManager;
import com.quararex.recommend.db.AppDBHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.stat.StatAgent;
import com.quararex.recommend.ui.AppListActivity;

public class RecommendAPI {

	public static boolean bInit = false;
	
	public RecommendAPI(){
		
	}
	
	/**
	 * Counts apps from the local database that AppManager reports as updatable, downloaded or
	 * downloaded for update, plus any other app flagged isNew; each app counts once. Example: one
	 * updatable app, one with another status but isNew, one with neither gives 2. Returns 0 when
	 * the database yields no list.
	 */
	public static int getUpdateCount(Context appCtx){

		int nCount = 0;
		
		AppDBHelper db = new AppDBHelper(appCtx) ; 
		AppInfoList listAppInfo = db.getAppInfoList();
		if(null != listAppInfo){
			for(int i=0; i<listAppInfo.getSize(); i++){
				AppInfo appInfo = listAppInfo.getAt(i);
				if(appInfo != null){
					int nInstallStatus = AppManager.getAppInstallStatus(appCtx, appInfo.pkgName, appInfo.pkgVersionCode); 
					if(( nInstallStatus == AppInfo.INSTALL_STATUS_UNUPDATE) || (nInstallStatus ==AppInfo.INSTALL_STATUS_DOWNLOADED) || (nInstallStatus ==AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED)){	
						nCount++;
					}else if(appInfo.isNew){
						nCount++;
					}
				}
			}
			db.close();
			return nCount;
		}
		
		return 0;
	}
	
	public static void onCrash(){
		StatAgent.onEvent("crash");
	}
	
	/**
	 * Returns true at once after a successful init, without checking again. Checks run in order
	 * and stop at the first failure, which is logged and shown as a toast; bInit stays false, so a
	 * later call runs every check again.
	 */
	public static boolean init(Activity activity, String strAppId, String strChannelId) {
		if(bInit == true){
			return true;
		}
		
		if(activity == null){
			return false;
		}else if (false == ApkHelper.existActivity(activity, "com.quararex.recommend.ui.AppListActivity")) {
			Log.d("Rmd1.0.5", "com.quararex.recommend.ui.AppListActivity not exist, please add first");
			MessageBox.showToast(activity, "com.quararex.recommend.ui.AppListActivity not exist, please add first");
			return false;
		}else if (false == ApkHelper.existActivity(activity, "com.quararex.recommend.ui.AppDetailActivity")) {
			Log.d("Rmd1.0.5", "com.quararex.recommend.ui.AppDetailActivity not exist, please add first");
			MessageBox.showToast(activity, "com.quararex.recommend.ui.AppDetailActivity not exist, please add first");
			return false;
		}else if (false == ApkHelper.existActivity(activity, "com.quararex.recommend.ui.DownloadActivity")) {
			Log.d("Rmd1.0.5", "com.quararex.recommend.ui.DownloadActivity not exist, please add first");
			MessageBox.showToast(activity, "com.quararex.recommend.ui.DownloadActivity not exist, please add first");
			return false;
		}else if (false == ApkHelper.existPermission(activity, Manifest.permission.INTERNET)) {
			Log.d("Rmd1.0.5", "android.permission.INTERNET permission not allow, please add first");
			MessageBox.showToast(activity, "android.permission.INTERNET permission not allow, please add first");
			return false;
		}else if (false == ApkHelper.existPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Log.d("Rmd1.0.5", "android.permission.WRITE_EXTERNAL_STORAGE permission not allow, please add first");
			MessageBox.showToast(activity, "android.permission.WRITE_EXTERNAL_STORAGE permission not allow, please add first");
			return false;
		}else if (false == ApkHelper.existPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
			Log.d("Rmd1.0.5", "android.permission.READ_PHONE_STATE permission not allow, please add first");
			MessageBox.showToast(activity, "android.permission.READ_PHONE_STATE permission not allow, please add first");
			return false;
		}else if (false == ApkHelper.existPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
			Log.d("Rmd1.0.5", "android.permission.ACCESS_WIFI_STATE permission not allow, please add first");
			MessageBox.showToast(activity, "android.permission.ACCESS_WIFI_STATE permission not allow, please add first");
			return false;
		}else if (false == ApkHelper.existPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
			Log.d("Rmd1.0.5", "android.permission.ACCESS_NETWORK_STATE permission not allow, please add first");
			MessageBox.showToast(activity, "android.permission.ACCESS_NETWORK_STATE permission not allow, please add first");
			return false;
		}else if (strAppId == null || strAppId.trim().equalsIgnoreCase("")) {
			Log.d("Rmd1.0.5", "AppId must be seted");
			MessageBox.showToast(activity, "AppId must be seted");
			return false;
		}

		// The app id is stored before the channel id is checked, so a call that fails on the
		// channel still leaves the app id in DataCenter.
		DataCenter.getInstance().strAppId = strAppId;
		if (strChannelId == null || strChannelId.trim().equalsIgnoreCase("")) {
			Log.d("Rmd1.0.5", "ChannelId must be seted");
			MessageBox.showToast(activity, "ChannelId must be seted");
			return false;
		}

		DataCenter.getInstance().strChannelId = strChannelId;
		// Base library and AppManager are set up only after all checks pass, and bInit is set
		// last, so openRecommendActivity refuses to launch until both have run.
		SNBaseLib.getInstance().init();
		AppManager.getInstance().init(activity);
		bInit = true;
		return true;
	}

	/**
	 * Null becomes an empty string, so this field is never set to null here.
	 */
	public static void setSdid(String strSdid) {
		if (strSdid == null) {
			strSdid = "";
		}
		DataCenter.getInstance().strSdId = strSdid;
	}

	/**
	 * Same null-to-empty rule as setSdid.
	 */
	public static void setPhoneNum(String strPhoneNum) {
		if (strPhoneNum == null) {
			strPhoneNum = "";
		}
		DataCenter.getInstance().strPhoneNum = strPhoneNum;
	}

	public static void setFromPos(Context context, int nPos) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously and its result is ignored.
		SharedPreferences recommend_stat_prefs = context.getSharedPreferences(
				"recommend_stat_prefs", 0);
		if (recommend_stat_prefs != null) {
			SharedPreferences.Editor editor = recommend_stat_prefs.edit();
			editor.putInt("from_pos", nPos);
			editor.commit();
		}
	}

	/**
	 * Reads listDownload and the application context after uninit has run. Each download's cookie
	 * is the id NotifyManager posts it under, so cancelling by cookie clears its notification;
	 * NotifyManager's own map is left as it is.
	 */
	public static void close() {
		DataCenter.getInstance().uninit();
		DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
		if (downloadList != null) {
			NotificationManager updateNotificationManager = (NotificationManager) DataCenter
					.getInstance().getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (updateNotificationManager != null) {
				for (int i = 0; i < downloadList.getSize(); i++) {
					DownloadInfo dInfo = downloadList.getAt(i);
					if (dInfo != null) {
						updateNotificationManager.cancel(dInfo.nCookie);
					}
				}
			}
		}
	}

	/**
	 * Only bInit is checked; without a successful init this shows "init failed" and launches
	 * nothing.
	 */
	public static boolean openRecommendActivity(Activity activity) {

		if (bInit == false) {
			MessageBox.showToast(activity, "init failed");
			return false;
		}
		
		Intent intent = new Intent(activity, AppListActivity.class);
		activity.startActivity(intent);

		return true;
	}
	
	/**
	 * Instance wrappers over ServiceManager's static start and stop.
	 */
	public void startService(Context applicationContext){
		ServiceManager.startService(applicationContext);
	}
	
	public void stopService(Context applicationContext){
		ServiceManager.stopService(applicationContext);
	}
	

}
