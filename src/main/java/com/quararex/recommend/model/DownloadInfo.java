/*
 * A mutable record of one file download: source URL, local path, package identity, byte counts and
 * a status code. A new record starts with nStatus set to DOWNLOAD_STATUS_FAILED.
 */
package com.quararex.recommend.model;

import android.graphics.Bitmap;

public class DownloadInfo {

	public String strAppKey ="";

	public String strFileUrl; // 文件地址
	
	public String strLocalPath; // 本地文件路径
	
	public String strFileName =""; // 文件名 

	public String strFileTitle=""; // 文件标题
	
	public String strPkgName =""; // 包名

	public int nPkgVersionCode =0; // 包版本号
	
	public Bitmap bitmap = null;
	
	public long nFileSize; // 文件大小

	public long nFileDownloadedSize; // 已经下载大小
	
	public int nStatus =DOWNLOAD_STATUS_FAILED; // 0:正在下载  1:下载完成 2:下载错误 3:WiFi下载时排队 4:取消下载
	
	public long nDownloadTime;
	
	public boolean bWiFiDownload;
	
	public int nCookie;
	
	public static final int DOWNLOAD_STATUS_RUNNING = 0;
	public static final int DOWNLOAD_STATUS_FINISHED = 1;
	public static final int DOWNLOAD_STATUS_FAILED = 2;
	public static final int DOWNLOAD_STATUS_WAITINGWIFI = 3;
	public static final int DOWNLOAD_STATUS_CANCEL = 4;
	
	public int getPercent()
	{
		// A zero size would divide by zero, so it reports 0%. Otherwise the math is in long, e.g.
		// 512 of 2048 bytes gives 51200/2048 = 25.
		if(nFileSize==0) {
			return 0;
		}
		return (int)(nFileDownloadedSize* 100/nFileSize);
	}	
}
