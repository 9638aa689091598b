/*
 * Downloads an app's APK and keeps the shared download list, the database, the notification bar
 * and the download screen in step with its progress. setAppKey must run first, since it resolves
 * appInfo, which getShowText, OnStartTask and OnFinishedTask dereference. OnStartTask finds or
 * creates the DownloadInfo and may hold the task for WiFi. OnBeginTask starts a thread that
 * refreshes the notification each second, and OnNotifyProcess records progress. OnFinishedTask,
 * OnCancel and OnFailed set the final status, stop that thread and queue a report task, while
 * process tags the result map with the task type and app key and normalizes its error code.
 */
package com.quararex.recommend.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.task.DownloadFileTask;
import com.quararex.lib.util.MD5Helper;
import com.quararex.recommend.AppManager;
import com.quararex.recommend.NotifyManager;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.model.phoneinfo.NetInfo;
import com.quararex.recommend.ui.DownloadActivity;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.ParamsUtil;
import com.quararex.recommend.util.PrefUtil;
import com.quararex.recommend.util.StateUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadAppFileTask extends DownloadFileTask {
	/**
	 * APK下载任务
	 * 
	 * @param context
	 * @param callback
	 */
	public DownloadAppFileTask(Context context, ICallBack callback) {
		super(context, callback);

		// 设置任务类型
		this.nTaskType = 104;		
	}
	
	// 下载任务完成的照相的App的Key
	public static final String APK_DOWNLOAD_KEY_APPKEY = "appkey";
	
	// 下载任务完成的照相的APP名称
	public static final String APK_DOWNLOAD_KEY_TITLE = "title";

	// 下载任务完成的照相的AppLogo的BitMap对象，用于显示在通知栏
	public static final String APK_DOWNLOAD_KEY_BITMAP = "bitmap";

	// 下载的AppKey
	protected String strAppId = "";	
	
	// 下载的App的Title
	protected String strTitle = "";
	
	// 下载的App的logo
	protected Bitmap logoBitmap = null;
	
	// 当前完成下载的数据长度
	protected long nCurrentFinishedSize = 0;

	/**
	 * Set from the shared app list in setAppKey; stays null for a key that list doesn't know.
	 */
	protected AppInfo appInfo = null;
	
	// 当前完成百分比
	protected int nCurrentNotifyProcessPercent = 0;
	
	/**
	 * Latest percent written by OnNotifyProcess and read by UpdateThread on its own thread, hence
	 * atomic.
	 */
	private AtomicInteger ratio = new AtomicInteger(0);
	/**
	 * Stop flag for UpdateThread, set by cancelTask, OnCancel, OnFinishedTask and OnFailed; once
	 * true the refresh loop ends after its current sleep.
	 */
	private boolean bExistNotifyThread = false;
	
	/**
	 * 设置App名称与KEY值
	 * 
	 * @param strAppID
	 * @param strTitle
	 */
	public void setAppKey(String strAppID, String strTitle) {
		
		// 设置AppKey
		this.strAppId = strAppID;
		this.strTitle = strTitle;
		
		appInfo = DataCenter.getInstance().listAppInfo.getAppInfo(strAppId);
	}

	/**
	 * 设置App的Bitmap对象(可无)
	 * 
	 * @param bm
	 */
	public void setAppBitmap(Bitmap bm) {
		this.logoBitmap = bm;
	}

	protected String getShowText() {
		String strAppName = appInfo.name;

		// Falls back to the download file name when the app has no name.
		if (MiscUtil.isEmpty(strAppName)) {
			strAppName = strDownloadFileName;
		}

		return strAppName;
	}
	
	public void cancelTask() {
		super.cancelTask();
		bExistNotifyThread = true;
	}
	
	@Override
	protected Map<String, Object> doTask(Object[] params) {
		// The saved name is the MD5 of the URL plus ".apk", so the same URL always maps to the
		// same file name.
		strDownloadFileName = MD5Helper.getStringMD5(strUrl) + ".apk";
		Map<String, Object> mapData = httpRequest.doGetFile(context, strUrl,
				strSavePath, strDownloadFileName, bContinue);
		return mapData;
	}

	/**
	 * 获取到大小
	 */
	public void OnGetSize(long nTotalSize) {
		super.OnGetSize(nTotalSize);
		DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
		if (downloadList != null) {
			DownloadInfo downloadInfo = downloadList
					.getDownloadInfo(strAppId);
			if (downloadInfo != null) {
				// Only the in-memory entry learns the size; the database is not written here.
				downloadInfo.nFileSize = nTotalSize;
			}
		}
	}

	/**
	 * 文件已下载
	 */
	public void OnAlreadyDownload(long nTotalSize, String strDownloadPath) {
		DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
		if (downloadList != null) {
			DownloadInfo downloadInfo = downloadList
					.getDownloadInfo(strAppId);
			if (downloadInfo != null) {
				downloadInfo.nFileSize = nTotalSize;
				// Setting both sizes to the total marks the entry as fully downloaded.
				downloadInfo.nFileDownloadedSize = nTotalSize;
			}
		}
	}

	/**
	 * 开始下载(仅触发一次)(过滤器)
	 */
	public boolean OnStartTask(final String strUrl, final String strSavePath) {
		Log.d("Rmd1.0.5", "begin to download :" + strUrl);
		
		// 更新状态对话框
		NotifyManager.getInstance().cancelNotify(nCookie);
		// Any earlier notification under this cookie is cleared before the begin notification is
		// shown.
		NotifyManager.getInstance().notifyDownloadBegin(nCookie, getShowText());
		
		DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
		if (downloadList != null) {
			DownloadInfo downloadInfo = downloadList
					.getDownloadInfoByUrl(strUrl);
			// An entry already registered for this URL is reused: if it wants WiFi and the device
			// isn't on WiFi it is marked waiting and false is returned, otherwise it is marked
			// running and true is returned.
			if (downloadInfo != null) {
				// 设置对话框开始
				NotifyManager.getInstance().notifyDownloadProcess(downloadInfo);

				// 设置开始下载
				if (downloadInfo.bWiFiDownload && !NetInfo.isWifi()) {
					downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;// 等待WiFi下载
					StateUtil.stateClickDownload(strAppId, downloadInfo.nFileDownloadedSize);
					DownloadActivity dAc = DownloadActivity.getInstance();
					if (dAc != null) {
						dAc.onAdapterChange();
					}
					return false;
				}
				downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;// 开始下载
				StateUtil.stateClickDownload(strAppId, downloadInfo.nFileDownloadedSize);
				DownloadActivity dAc = DownloadActivity.getInstance();
				if (dAc != null) {
					dAc.onAdapterChange();
				}
				return true;
			}
		}
		
		// 没有找到下载文件信息，新建下载文件
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.nCookie = nCookie;
		downloadInfo.strAppKey = strAppId;
		downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_RUNNING;// 开始下载
		downloadInfo.strFileName = strDownloadFileName;
		downloadInfo.nFileSize = this.nTotalSize;
		downloadInfo.nFileDownloadedSize = 0;
		downloadInfo.nDownloadTime = System.currentTimeMillis();
		downloadInfo.strFileUrl = strUrl;
		downloadInfo.strPkgName = appInfo.pkgName;
		downloadInfo.nPkgVersionCode = appInfo.pkgVersionCode;//添加versionCode
		// A null save path is stored as an empty string.
		if(strSavePath == null){
			downloadInfo.strLocalPath = "";
		}else{
			downloadInfo.strLocalPath = strSavePath;
		}
		downloadInfo.strFileTitle = this.strTitle;
		downloadInfo.bitmap = logoBitmap;
		downloadInfo.bWiFiDownload = PrefUtil.isWifiDownload();
		boolean bStart = true;
		// The WiFi preference is read once, at creation; an entry held for WiFi is still saved and
		// notified, and only the return value differs.
		if (downloadInfo.bWiFiDownload && !NetInfo.isWifi()) {
			downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;// 等待WiFi下载
			bStart = false;
		}
		
		DataCenter.getInstance().listDownload.addDownloadInfo(downloadInfo);
		
		// 添加到数据库
		DataCenter.getInstance().getDB().addDownloadInfo(downloadInfo);
		DownloadActivity dAc = DownloadActivity.getInstance();
		if (dAc != null) {
			dAc.onAdapterChange();
		}

		// 设置对话框开始
		NotifyManager.getInstance().notifyDownloadProcess(downloadInfo);

		StateUtil.stateClickDownload(strAppId, downloadInfo.nFileDownloadedSize);
		return bStart;
	}

	/**
	 * 开始下载，可能不是从头开始下载
	 */
	public void OnBeginTask(String strUrl, long nFinishedSize,
			String strSavePath) {
		Log.d("Rmd1.0.5", "begin to download :" + strUrl);
		
		// 设置对话框开始
		DownloadInfo downloadInfo = DataCenter.getInstance().listDownload
				.getDownloadInfo(strAppId);
		// Looks the entry up by app key, not by URL as OnStartTask does, and expects OnStartTask
		// to have registered one under strAppId.
		downloadInfo.nFileSize = nTotalSize;
		// 添加到数据库
		DataCenter.getInstance().getDB().addDownloadInfo(
				downloadInfo);
		NotifyManager.getInstance().notifyDownloadPercent(downloadInfo);
		
		this.mUpdateThread = new UpdateThread();
		this.mUpdateThread.start();
	}

	// 每秒刷新一次通知栏的下载进度
	final class UpdateThread extends Thread {
		public void run() {
			int nPercent = ratio.get();
			// Ends when the stop flag is set, the percent passes 100, or the thread is interrupted
			// during its sleep; the entry is fetched afresh on each pass.
			while (nPercent <= 100 && !bExistNotifyThread) {
				DownloadInfo dInfo = DataCenter.getInstance().getDownloadInfo(strAppId);
				if(dInfo != null) {
					NotifyManager.getInstance().notifyDownloadPercent(dInfo);
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				nPercent = ratio.get();
			}
		}
	}
	
	private UpdateThread mUpdateThread;

	/**
	 * 更新当前下载大小（每次下载更新）
	 */
	public void OnNotifyProcess(long nFinishedSize) {
		
		// 计算完成百分比
		int nPercent = (int)(nFinishedSize * 100 / nTotalSize);
		// Example: 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25.
		ratio.set(nPercent);
		
		// The list entry and download screen refresh only after a gain of at least 4 points, e.g.
		// from 20 to 24, not on every chunk.
		if ((nPercent - nCurrentPercent) >= 4) {
			// 设置对话框
		 	DownloadInfo downloadInfo = DataCenter.getInstance().listDownload.getDownloadInfo(strAppId);
            if(downloadInfo != null) {
            	downloadInfo.nFileDownloadedSize = nFinishedSize;
            	DownloadActivity dAc = DownloadActivity.getInstance();
    			if (dAc != null) {
    				dAc.onAdapterChange();
    			}
            } 
			nCurrentPercent = nPercent;
		}
		
		// The database is written once more than 102400 bytes have arrived since the last write,
		// so the stored size lags the real one by at most about that much.
		if (nFinishedSize - nCurrentFinishedSize > 100 * 1024) {
			DataCenter.getInstance().getDB()
					.updateDownloadInfo(strAppId, nFinishedSize);
			nCurrentFinishedSize = nFinishedSize;
		}
	}

	/**
	 * 下载完成
	 */
	public void OnFinishedTask(String strDownloadPath) {
		super.OnFinishedTask(strDownloadPath);
		// Stops UpdateThread so it posts no more percent notifications after the finish one.
		bExistNotifyThread = true;
		DownloadInfo downloadInfo = DataCenter.getInstance().listDownload
				.getDownloadInfo(strAppId);
		if (downloadInfo != null) {
			downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FINISHED;// 下载完成
			downloadInfo.strLocalPath = strDownloadPath;
			// 设置当前下载完成
			NotifyManager.getInstance().notifyDownloadFinish(downloadInfo);
			DownloadActivity dAc = DownloadActivity.getInstance();
			if (dAc != null) {
				dAc.onAdapterChange();
			}

			// 添加到数据库
			DataCenter.getInstance().getDB()
					.updateDownloadInfo(downloadInfo);
		}
		
		StateUtil.stateDownloadSuccess(strAppId);

		// Install status is refreshed now that the APK exists locally.
		appInfo.setInstallStatus(context);

		// 上报下载信息
		ReportDownloadInfoTask task = new ReportDownloadInfoTask(context, null);
		// The report is queued with the success flag true; the failure paths pass false plus a
		// reason code.
		Bundle params = ParamsUtil.getReportDownloadParam(context, appInfo, true);
		TaskManager.addTask(task, params, false);
	}

	/**
	 * 任务取消
	 */
	public void OnCancel() {
		Log.d("Rmd1.0.5", "OnCancel");
		bExistNotifyThread = true;
		DownloadInfo downloadInfo = DataCenter.getInstance().listDownload
				.getDownloadInfo(strAppId);
		if (downloadInfo != null) {
			downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;// 暂停下载
			// 把状态发送到通知
			NotifyManager.getInstance().notifyDownloadStatus(downloadInfo);
			DownloadActivity dAc = DownloadActivity.getInstance();
			if (dAc != null) {
				dAc.onAdapterChange();
			}

			// A user cancel is logged and reported with the self-cancel code, just as failures
			// carry their error code.
			StateUtil.stateDownloadFailed(strAppId, HttpUtil.ERROR_SELF_CANCEL);
			
			// 上报下载信息
			ReportDownloadInfoTask task = new ReportDownloadInfoTask(context, null);
			Bundle params = ParamsUtil.getReportDownloadParam(context, appInfo, false);
			params.putString("reason", String.valueOf(HttpUtil.ERROR_SELF_CANCEL));
			TaskManager.addTask(task, params, false);
		}
	}

	public void OnFailed(int nErrorCode) {
		super.OnFailed(nErrorCode);
		
		bExistNotifyThread = true;
		
		DownloadInfo downloadInfo = DataCenter.getInstance().listDownload
				.getDownloadInfo(strAppId);
		if (downloadInfo != null) {
			// Only a running entry becomes failed; an entry in any other state, such as waiting
			// for WiFi, keeps its status, though the notification and screen still refresh.
			if (downloadInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
				downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;// 下载失败
			}

			// 发送到状态栏
			NotifyManager.getInstance().notifyDownloadStatus(downloadInfo);
			DownloadActivity dAc = DownloadActivity.getInstance();
			if (dAc != null) {
				dAc.onAdapterChange();
			}
		}
		
		StateUtil.stateDownloadFailed(strAppId,nErrorCode);
		
		// 上报下载信息
		ReportDownloadInfoTask task = new ReportDownloadInfoTask(context, null);
		Bundle params = ParamsUtil.getReportDownloadParam(context, appInfo, false);
		params.putString("reason", String.valueOf(nErrorCode));
		TaskManager.addTask(task, params, false);
		AppManager.getInstance().wakeupSilenceDownload();
	}

	// ////////////////////////////////
	// 返回的消息处理
	// ////////////////////////////////
	@Override
	protected Map<String, Object> process(Map<String, Object> mapData) {
		// A null result passes through untagged.
		if (mapData == null) {
			return null;
		}

		// 设置任务类型
		mapData.put("tasktype", nTaskType);
		mapData.put(DownloadAppFileTask.APK_DOWNLOAD_KEY_APPKEY, strAppId);
		
		// 处理状态
		Integer nError = (Integer) mapData.get("errcode");
		// A missing errcode becomes an unknown error, and success or already-exist without a
		// "path" becomes an invalid-save-path error; any other code is kept as given.
		if (nError == null) {
			setErr(HttpUtil.ERROR_UNKNOWN, mapData);
		} else if (nError == HttpUtil.ERROR_SUCCESS
				|| nError == HttpUtil.ERROR_ALREADY_EXIST) {
			String strSavePath = (String) mapData.get("path");
			if (strSavePath == null) {
				setErr(HttpUtil.ERROR_INVALID_SAVE_PATH, mapData);
			} else {
				setErr(nError, mapData);
				mapData.put("path", strSavePath);
			}
		} else {
			setErr(nError, mapData);
		}
		return mapData;
	}

}
