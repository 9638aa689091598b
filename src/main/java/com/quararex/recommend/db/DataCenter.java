/*
 * Keeps one process-wide store of app and download lists, device strings and a lazily created
 * database helper. getInstance creates the store on first use with empty lists. init(Activity)
 * must then run to record the application context, screen info and database helper, and to fill
 * the download list from the database. getDB, loadAppInfoListFromDB and getAppId rely on that
 * context or helper, and uninit closes the helper.
 */
package com.quararex.recommend.db;

import android.app.Activity;
import android.content.Context;

import com.quararex.recommend.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.model.phoneinfo.ScreenInfo;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.PrefUtil;

import java.util.Collections;

public class DataCenter {

	public ScreenInfo scnInfo;
	public String strAppId;
	public String strPhoneNum;
	public String strChannelId;
	public String strSdId;
	public AppInfoList listAppInfo;
	public DownloadInfoList listDownload;
	public AppDBHelper db;
	private static DataCenter dataCenter = null;
	public Context mApplicationContext = null;
	private DataCenter() {
		scnInfo = null;
		strAppId = "";
		strPhoneNum = "";
		strChannelId = "";
		strSdId = "";
		listAppInfo = null;
		listDownload = null;
		db = null;
	}

	/**
	 * The first call builds the instance and gives it empty app and download lists; later calls
	 * return the same object.
	 */
	public static DataCenter getInstance() {
		if (dataCenter == null) {
			dataCenter = new DataCenter();
			dataCenter.init();
		}
		return dataCenter;
	}

	private void init() {
		if (listAppInfo == null) {
			listAppInfo = new AppInfoList();
		}
		if (listDownload == null) {
			listDownload = new DownloadInfoList();
		}
	}
	
	public Context getApplicationContext(){
		return mApplicationContext; 
	}
	public AppDBHelper getDB(){
		if(mApplicationContext == null){
			return null;
		}else{
			if (db == null) {
				db = new AppDBHelper(mApplicationContext);
			}
			return db;
		}
		
	}
	/**
	 * A null activity leaves everything unset. The helper is created only once, and the download
	 * list is reloaded from the database only while it is null or empty, so repeated calls keep
	 * in-memory changes.
	 */
	public void init(Activity ac) {
		if (ac == null)	return;
		scnInfo = ScreenInfo.getInstance(ac);
		if (db == null) {
			db = new AppDBHelper(ac.getApplicationContext());
		}
		mApplicationContext = ac.getApplicationContext();
		if(listDownload == null || listDownload.getSize() == 0){
			listDownload = db.getAllDownloadList();
		}
		
		// Runs only while the stored cache time is 0: it stores the time and writes the current
		// milliseconds to tj.rc, so later inits skip this block.
		if(PrefUtil.getActionLogCacheTime(getApplicationContext()) == 0)
		{
			PrefUtil.setActionLogCacheTime(getApplicationContext());
			long nCurrentTime = System.currentTimeMillis();
			MiscUtil.writeFile(String.valueOf(nCurrentTime), "tj.rc");
		}
		
	}

	public void uninit() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public String getAppId() {
		if(!MiscUtil.isEmpty(strAppId))
		{
			return strAppId;
		}
		return AppManager.getAppId(getApplicationContext());
	}

	public AppInfo getAppInfo(String strAppId) {
		return getInstance().listAppInfo.getAppInfo(strAppId);
	}
	
	public AppInfoList getAppInfoList() {
		if (listAppInfo == null) {
			return null;
		} else {
			/*
			 * 对列表进行排序
			 */
			 Collections.sort(listAppInfo.getListArrayData());
			return listAppInfo;
		}
	}

	public void setAppInfoList(AppInfoList appList) {
		listAppInfo = appList;
	}

	public void updateAppInfo(AppInfo appInfo) {
		listAppInfo.updateAppInfo(appInfo);
	}
	
	public void loadAppInfoListFromDB(){
		if(listAppInfo == null || listAppInfo.getSize() == 0){
			listAppInfo = db.getAppInfoList();
		}
	}

	public DownloadInfo getDownloadInfo(String strAppKey) {
		return getInstance().listDownload.getDownloadInfo(strAppKey);
	}

}
