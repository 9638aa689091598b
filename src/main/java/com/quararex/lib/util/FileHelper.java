package com.quararex.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for downloads and caches. A directory is joined to a file name with new File(dir,
 * name), so it may come with or without a trailing "/".
 */
public class FileHelper {
	/**
	 * Creates the directory, opens the file (appending when bContinue) and appends its full path to
	 * outPath; null when the file cannot be opened.
	 */
	public static FileOutputStream getOutputStream(Context ctx, String strDir, String strFileName,
			boolean bContinue, StringBuffer outPath) {
		File dir = new File(strDir);
		dir.mkdirs();
		File file = new File(dir, strFileName);
		try {
			FileOutputStream fos = new FileOutputStream(file, bContinue);
			outPath.append(file.getAbsolutePath());
			return fos;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Size of the file already on disk, 0 when there is none.
	 */
	public static int getExistFileSize(Context ctx, String strDir, String strFileName) {
		return (int) new File(strDir, strFileName).length();
	}

	public static boolean isExistFile(String strPath) {
		return strPath != null && new File(strPath).isFile();
	}

	public static long getFileSize(String strPath) {
		return new File(strPath).length();
	}

	/**
	 * Creates the cache directory when it is missing, then says whether the file is in it.
	 */
	public static boolean judgeFileExist(Context ctx, String strDir, String strFileName) {
		File dir = new File(strDir);
		dir.mkdirs();
		return new File(dir, strFileName).isFile();
	}

	/**
	 * A size for people, e.g. 512B, 12.5K, 1.5M.
	 */
	public static String getSizeDesc(long nSize) {
		if (nSize < 1024) {
			return nSize + "B";
		}
		String[] units = { "K", "M", "G" };
		double size = nSize / 1024.0;
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format(java.util.Locale.US, "%.1f", size) + units[i];
	}
}
