/*
 * A plain record for one recommended app, holding its listing details, package name and version,
 * and an install status. setInstallStatus fills the status from AppManager using the package name
 * and version code. compareTo orders apps by install status first and sortNo second.
 */
package com.quararex.recommend.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.quararex.recommend.AppManager;

public final class AppInfo implements Comparable<AppInfo>, Cloneable {

	public static final int INSTALL_STATUS_UPDATEDOWNLOADED = 0;
	public static final int INSTALL_STATUS_DOWNLOADED = 1;
	public static final int INSTALL_STATUS_UNUPDATE = 2;
	public static final int INSTALL_STATUS_UNINSTALL = 3;
	public static final int INSTALL_STATUS_INSTALLED = 4;
	
	public String appId;
	
	public boolean isBrief = true;

	public boolean isNew = false;

	public int sortNo;

	public String name;

	public String desc; // 介绍

	public String author;

	public String pkgName; // 软件包包名

	public int pkgVersionCode;

	public String pkgVersionName;

	public String pkgSize;

	public String iconUrl;

	public Bitmap iconBitmap;

	public String downloadUrl;

	public String screenShotUrl;

	public String createTime;

	public int downloadNum = 0;

	public int installStatus = INSTALL_STATUS_UNINSTALL;

	public String language;

	public String downloadPath;

	public void setInstallStatus(Context context) {
		installStatus = AppManager.getAppInstallStatus(context, pkgName,
				pkgVersionCode);
	}
	
	public int compareTo(AppInfo another) {
		if (this.installStatus == another.installStatus) {
			// Equal statuses fall back to sortNo ascending. Otherwise lower status constants come
			// first, e.g. UNUPDATE (2) before INSTALLED (4).
			return this.sortNo - another.sortNo;
		}
		return this.installStatus - another.installStatus;
	}
	
	@Override
	public AppInfo clone() {
		// Object.clone makes a shallow copy, so the copy shares strings and iconBitmap with the
		// original.
		AppInfo info = null;
		try {
			info = (AppInfo) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return info;
	}
}
