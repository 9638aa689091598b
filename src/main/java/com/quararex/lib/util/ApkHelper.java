package com.quararex.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Static helpers that query the package manager about this app or another package, and hand an
 * archive to the system installer.
 */
public class ApkHelper {
	/**
	 * judge the string of apk path is valid or not
	 * @param strApkPath
	 * @return
	 */
	public static boolean isValidApk(String strApkPath) {
		ZipFile zFile = null;
		try {
			// A path counts as valid as soon as it opens as a zip archive; no manifest or
			// signature is examined.
			zFile = new ZipFile(strApkPath);
		} catch (IOException ioe) {
			return false;
		}

		if (zFile != null)
			return true;

		return false;
	}

	/**
	 * get the specified application version code
	 * @param ctx
	 * @param strPkgName the package name of application
	 * @return int version code
	 */
	public static int getAppVersionCode(Context ctx, String strPkgName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			// Flags 0 request only basic package info, which includes the version code. A package
			// that is not installed throws and ends in 0.
			PackageInfo pkgInfo = packageManager.getPackageInfo(strPkgName, 0);
			if (pkgInfo == null)
				return 0;
			return pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 also means "not installed", so callers cannot tell that apart from a real version code
		// of 0.
		return 0;
	}

	/**
	 * judge the named application activity  is exsist
	 * @param ctx
	 * @param strActivityName
	 * @return boolean
	 */
	public static boolean existActivity(Context ctx, String strActivityName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			// Only this app's own manifest is searched. Activity names are compared without regard
			// to case, against the class names the manifest declares.
			PackageInfo pInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
			if (pInfo == null)
				return false;
			for (int i = 0; i < pInfo.activities.length; i++) {
				String strName = pInfo.activities[i].name;
				if (strName.equalsIgnoreCase(strActivityName))
					return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * judge the meta data is exsit or not
	 * @param ctx
	 * @param strMetaDataName the key
	 * @return boolean
	 */
	public static boolean existMetaData(Context ctx, String strMetaDataName) {
		String strMetaName = getMetaData(ctx, strMetaDataName);
		// A key mapped to a blank or whitespace-only string counts as absent, the same as a
		// missing key.
		if (strMetaName != null && !strMetaName.trim().equals(""))
			return true;
		return false;
	}

	/**
	 * get the meta data of application by key
	 * @param ctx
	 * @param strMetaDataName
	 * @return string
	 */
	public static String getMetaData(Context ctx, String strMetaDataName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			if(ai == null)
				return null;
			Bundle bundle = ai.metaData;
			if(bundle == null)
				return null;
			// Bundle.getString returns null when the value under this key is not a string, such as
			// a numeric meta-data value.
			return bundle.getString(strMetaDataName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * judge the named android permission is exsist or not
	 * @param ctx
	 * @param strPermissionName
	 * @return boolean
	 */
	public static boolean existPermission(Context ctx, String strPermissionName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests no permissions at all.
			if (pInfo == null || pInfo.requestedPermissions == null)
				return false;
			for (int i = 0; i < pInfo.requestedPermissions.length; i++) {
				String strName = pInfo.requestedPermissions[i];
				if (strName.equalsIgnoreCase(strPermissionName))
					return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * install apk
	 * @param ac
	 * @param strApkPath
	 */
	public static void installApk(Activity ac, String strApkPath) {
		File downloadFile = new File(strApkPath);
		Uri uri = Uri.fromFile(downloadFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		ac.startActivity(installIntent);
	}
}
