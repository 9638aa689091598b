/*
 * Holds AppInfo entries in one list, keyed by appId. Adding an id that is already present updates
 * the existing entry in place, and a new id is inserted at the front. Lookups walk the list in
 * order, skip null slots, and compare case-insensitively.
 */
package com.quararex.recommend.model;

import java.util.ArrayList;
import java.util.List;

public class AppInfoList {

	private List<AppInfo> listAppInfo = null;
	
	public AppInfoList() {
		listAppInfo = new ArrayList<AppInfo>();
	}
	
	public int getSize() {
		return listAppInfo.size();
	}
	
	public void clear() {
		listAppInfo.clear();
	}
	
	public AppInfo getAt(int i) {
		return listAppInfo.get(i);
	}
	
	/**
	 * Copies fields onto the entry found by appId, so any reference to that entry sees the new
	 * values; with no match, nothing changes.
	 */
	public void updateAppInfo(AppInfo appInfo) {
		if(appInfo == null) {
			return;
		}
		
		AppInfo info = getAppInfo(appInfo.appId);
		if (info != null) {
			info.appId = appInfo.appId;
			info.isBrief = appInfo.isBrief;
			info.isNew = appInfo.isNew;
			info.sortNo = appInfo.sortNo;
			info.name = appInfo.name;
			info.desc = appInfo.desc;
			info.author = appInfo.author;
			info.pkgName = appInfo.pkgName;
			info.pkgVersionCode = appInfo.pkgVersionCode;
			info.iconUrl = appInfo.iconUrl;
			info.iconBitmap = appInfo.iconBitmap;
			info.downloadUrl = appInfo.downloadUrl;
			info.createTime = appInfo.createTime;
			info.downloadNum = appInfo.downloadNum;
			info.installStatus = appInfo.installStatus;
			info.language = appInfo.language;
			info.pkgSize = appInfo.pkgSize;
			info.pkgVersionName = appInfo.pkgVersionName;
			info.screenShotUrl = appInfo.screenShotUrl;
		}
	}
	
	public AppInfo getAppInfo(String strAppId) {
		for (int i = 0; i < listAppInfo.size(); i++) {
			AppInfo info = listAppInfo.get(i);
			if (info == null) {
				continue;
			}
			// The stored id is trimmed but the argument is not; a null argument matches nothing
			// and the method returns null.
			if (info.appId.trim().equalsIgnoreCase(strAppId)) {
				return info;
			}
		}
		return null;
	}
	
	public AppInfo getAppInfoByPkgName(String strPkgName) {
		for (int i = 0; i < listAppInfo.size(); i++) {
			AppInfo info = listAppInfo.get(i);
			if (info == null) {
				continue;
			}
			if (info.pkgName.trim().equalsIgnoreCase(strPkgName)) {
				return info;
			}
		}
		return null;
	}	
	
	/**
	 * Counts entries whose status is INSTALL_STATUS_UNUPDATE.
	 */
	public int getUpdateableAppNum() {
		int nUpdateNum = 0;

		for (int i = 0; i < listAppInfo.size(); i++) {
			AppInfo info = listAppInfo.get(i);
			if(info==null) {
				continue;
			}
			if (info.installStatus==AppInfo.INSTALL_STATUS_UNUPDATE) {
				nUpdateNum++;
			}
		}

		return nUpdateNum;
	}	
	
	public void addAppInfo(AppInfo data) {
		if (data == null) {
			return;
		}

		// A new id goes to index 0; a known id leaves the list size unchanged and refreshes the
		// entry.
		AppInfo dInfo = getAppInfo(data.appId);
		if (dInfo == null) {
			listAppInfo.add(0, data);
		}
		else
		{
			updateAppInfo(data);
		}
	}

	public void deleteAppInfoById(String strAppId) {
		for (int i=0; i<listAppInfo.size(); i++) {
			AppInfo info = listAppInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.appId.trim().equalsIgnoreCase(strAppId)) {
				listAppInfo.remove(i);
			}
		}
	}

	public void deleteAppInfoByPkgName(String strAppPkgName) {
		for (int i=0; i<listAppInfo.size(); i++) {
			AppInfo info = listAppInfo.get(i);
			if (info==null) {
				continue;
			}
			if (info.pkgName.trim().equalsIgnoreCase(strAppPkgName)) {
				listAppInfo.remove(i);
			}
		}
	}	

	public ArrayList<AppInfo> getListArrayData() {
		// Returns the backing list itself, so changes made through it change this object.
		return (ArrayList<AppInfo>)listAppInfo;
	}
}
