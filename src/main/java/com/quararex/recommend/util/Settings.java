/*
 * Builds storage paths for the recommendation module: the internal cache and files directories
 * come from the Context, and a folder tree under external storage has image and apk subfolders
 * that hang off getAppPath.
 */
package com.quararex.recommend.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Settings
{
	public static String getCacheDir(Context context )
	{
		return context.getCacheDir().getAbsolutePath();
	}
	
	public static String getFileDir(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}
	
	public static String getAppPath( Context context )
	{
        File sdCardDir = Environment.getExternalStorageDirectory();
		// The root already ends with '/' and the subfolder helpers add another, so getAppImagePath
		// yields ".../snda/rmd//image/".
		String sImagePath = sdCardDir.getAbsolutePath() + "/snda/rmd/";
		return sImagePath;
	}
	public static String getAppImagePath( Context context )
	{
		return getAppPath( context ) + "/image/";
	}
	public static String getAppDownloadPath( Context context )
	{
        return getAppPath( context ) + "/apk/";
	}
}
