/*
 * Builds storage paths: internal cache and file roots come from the Context, while the image,
 * download and response paths sit under "/snlib" on external storage and end with a slash, so
 * callers can append file names directly.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LibSettings {
	/**
	 * 内部存储的app缓存根目录
	 * */
	public static String getCacheDir(Context ctx) {
		return ctx.getCacheDir().getAbsolutePath();
	}

	/**
	 * 内部存储的app文件根目录
	 * */
	public static String getFileDir(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * 外部存储的lib根目录
	 * */
	public static String getLibPath(Context ctx) {
		File externalStorageDirectory = Environment
				.getExternalStorageDirectory();
		return externalStorageDirectory.getAbsolutePath() + "/snlib";
	}

	/**
	 * 外部存储的图片缓存目录
	 * */
	public static String getImagePath(Context ctx) {
		return getLibPath(ctx) + "/image/";
	}

	/**
	 * 外部存储的下载目录
	 * */
	public static String getDownloadPath(Context ctx) {
		return getLibPath(ctx) + "/download/";
	}

	/**
	 * 外部存储的返回缓存目录
	 * */
	public static String getResponsePath(Context ctx) {
		return getLibPath(ctx) + "/response/";
	}
}
