/*
 * Shows the recommended-app list, filling it from the in-memory DataCenter list first, then from
 * the database, and only when both are empty and updateAppListCache returned false, from a queued
 * network task. The activity is the ICallBack for its background tasks: onSuccessCallBack and
 * onFailedCallBack route on the "tasktype" entry to list or download handlers, which refresh the
 * list, install a downloaded APK or report errors. The static mInstance is set in onCreate and
 * cleared in onDestroy, so getInstance returns null outside that window. Receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.quararex.recommend.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.quararex.recommend.AppManager;
import com.quararex.recommend.NotifyManager;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.listview.AppListAdapter;
import com.quararex.recommend.listview.DragRefreshListView;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.receiver.PackageInfoReceiver;
import com.quararex.recommend.receiver.WiFiReceiver;
import com.quararex.recommend.stat.StatAgent;
import com.quararex.recommend.task.GetAppListTask;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.ParamsUtil;
import com.quararex.recommend.util.StateUtil;

import java.util.Map;

public class AppListActivity extends RecmdAppActivity implements ICallBack,
		AdapterView.OnItemClickListener {
	private DragRefreshListView mAppListView = null;
	private AppInfoList mAppInfoList = null;
	private AppListAdapter mAppListAdapter = null;
	private View mLoadingView;
	/**
	 * Start time for the "list_loadtime" event; loadCacheListView and refreshListView both report
	 * the current time minus this value.
	 */
	private long nBeginTime = 0;
	/**
	 * Set once a list is shown from memory or the database, so refreshListView skips its load-time
	 * and success events. Nothing resets it to false.
	 */
	private boolean bHasCached = false;
	private WiFiReceiver wifiListener = null;

	private static AppListActivity mInstance = null;

	public static AppListActivity getInstance() {
		return mInstance;
	}

	/**
	 * Views are looked up by resource name through MiscUtil, and each one that is not found is
	 * skipped rather than wired; the adapter is created either way.
	 */
	private void initView() {
		Button btnBack = (Button) findViewById(MiscUtil
				.getIdResIDByName(this, "btn_back"));
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		Button btnDownloadList = (Button) findViewById(MiscUtil
				.getIdResIDByName(this, "btn_download_list"));
		if (btnDownloadList != null) {
			btnDownloadList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AppListActivity.this,
							DownloadActivity.class);
					startActivity(intent);
				}
			});
		}

		Button btnUpdateAll = (Button) findViewById(MiscUtil
				.getIdResIDByName(this, "btn_update_all"));
		if (btnUpdateAll != null) {
			btnUpdateAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The updatable count is read from DataCenter at click time: zero shows a
					// notice, any other count asks for confirmation, and the confirm button runs
					// updateAllApp.
					int nUpdateNum = DataCenter.getInstance().getAppInfoList()
							.getUpdateableAppNum();
					if (nUpdateNum == 0) {
						MessageBox box = new MessageBox(AppListActivity.this);
						box.showDialog("提示", "没有可更新的应用");
					} else {
						DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppManager.getInstance().updateAllApp(
										AppListActivity.this);
							}
						};

						MessageBox box = new MessageBox(AppListActivity.this);
						box.showDialog("提示", "确定要更新所有的应用？", dc);
					}
				}
			});
		}

		// The loading view stays visible and the list hidden until a non-empty list arrives;
		// loadCacheListView and refreshListView swap them back.
		mLoadingView = findViewById(MiscUtil.getIdResIDByName(this, "loading"));
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}

		mAppListAdapter = new AppListAdapter(this, this);

		mAppListView = (DragRefreshListView) findViewById(MiscUtil
				.getIdResIDByName(this, "app_list"));
		if (mAppListView != null) {
			mAppListView.setAdapter(mAppListAdapter);
			mAppListView.setVisibility(View.GONE);

			mAppListView.setOnItemClickListener(this);

			// Pull-to-refresh passes this activity as the callback, so the outcome arrives in
			// onSuccessCallBack or onFailedCallBack.
			mAppListView
					.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Do update task
							AppManager.updateAppListNow(
									AppListActivity.this.getApplicationContext(), AppListActivity.this);
						}
					});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(MiscUtil.getLayoutResIDByName(this,
				"sdw_recommend_list"));

		// Taken before initView, so the reported load time includes view setup as well as
		// fetching.
		nBeginTime = System.currentTimeMillis();

		// Set before initView and the AppManager calls, so getInstance already returns this
		// activity when their callbacks arrive.
		mInstance = this;
		
		initView();

		Context context = DataCenter.getInstance().getApplicationContext();
		// The boolean result is kept because it alone decides, further down, whether a network
		// request is queued when nothing is cached.
		boolean b = AppManager.updateAppListCache(context, this);
		AppManager.updateAppNameCache(context, this);
		AppManager.uploadActionLog(context, this);
		AppManager.uploadAppInfo(context, this);
		AppManager.checkNotify(context, this);

		PackageInfoReceiver.registerReceiver(this, null);

		wifiListener = new WiFiReceiver();
		wifiListener.registerReceiver(getApplicationContext());
		
		StatAgent.onEvent("into_listActivity");
		
		// A list already in memory is shown at once; refreshListView re-reads it through
		// getAppInfoList rather than using this local.
		AppInfoList appInfoList = DataCenter.getInstance().listAppInfo;
		if (appInfoList != null && appInfoList.getSize() > 0){
			bHasCached = true;
			
			refreshListView();
		}
		else{
			// Database fallback; loadCacheListView sets bHasCached and records the load time for
			// this path.
			DataCenter.getInstance().loadAppInfoListFromDB();
			mAppInfoList = DataCenter.getInstance().getAppInfoList();
			if (mAppInfoList != null && mAppInfoList.getSize() > 0) {
				loadCacheListView();
			}
			else{
				// The network fetch is queued only when neither cache had entries and
				// updateAppListCache returned false.
				if (!b)
				{
					// Load from network
					GetAppListTask task = new GetAppListTask(context, this);
					Bundle params = ParamsUtil.getAppListParams(context);
					TaskManager.addTask(task, params, true);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("Rmd1.0.5", "Resume");
		// Each resume rebinds the adapter to the list DataCenter holds now and redraws, so changes
		// made to it while the activity was in the background are drawn.
		AppInfoList list = DataCenter.getInstance().getAppInfoList();
		mAppListAdapter.setAppList(list);
		mAppListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared first so getInstance stops returning an activity that is being destroyed.
		mInstance = null;
		
		PackageInfoReceiver.unregisterReceiver(this, null);
		
		wifiListener.unregisterReceiver(this.getApplicationContext());
		
		System.gc();
	}

	private void loadCacheListView() {
		// Unlike refreshListView, this path does not set the adapter on the list view again; it
		// only hands it the new list.
		if (mAppInfoList != null && mAppInfoList.getSize() > 0) {
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			
			if (mAppListView != null) {
				mAppListView.setVisibility(View.VISIBLE);
				mAppListAdapter.setAppList(mAppInfoList);
			}
			
			bHasCached = true;
			StatAgent.onEvent("list_loadtime", String.valueOf(System.currentTimeMillis() - nBeginTime));
		}
	}
	
	public void refreshListView() {
		// The list is always re-read from DataCenter; with an empty or null list the views are
		// left as they are and only the stats check below runs.
		mAppInfoList = DataCenter.getInstance().getAppInfoList();
		if (mAppInfoList != null && mAppInfoList.getSize() > 0) {
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			mAppListAdapter.setAppList(mAppInfoList);

			if (mAppListView != null) {
				mAppListView.setAdapter(mAppListAdapter);
				mAppListView.setVisibility(View.VISIBLE);
			}
		}
		
		// Fires on every call while bHasCached is false, including later pull-to-refresh results
		// after a network-only first load.
		if (!bHasCached){
			StatAgent.onEvent("list_loadtime", String.valueOf(System.currentTimeMillis() - nBeginTime));
			StatAgent.onEvent("open_listSuccess");
		}
	}

	private void onFailedGetAppList(Map<String, Object> map) {
		// The error code is turned into text by HttpUtil.getErrorDesc, shown in the loading text
		// view and, when non-empty, as a toast.
		Integer nError = (Integer) map.get("errcode");
		TextView tx = (TextView) findViewById(MiscUtil.getIdResIDByName(this,
				"loadingTextView"));
		if (tx != null) {
			tx.setText(HttpUtil.getErrorDesc(nError));
		}

		// Ends the pull-to-refresh state on failure as well as on success.
		mAppListView.onRefreshComplete();

		// Show toast
		String strMsg = HttpUtil.getErrorDesc(nError);
		if (!MiscUtil.isEmpty(strMsg)) {
			MessageBox.showToast(this, strMsg);
		}
		
		StatAgent.onEvent("open_listFailed");
	}

	private void onFailedDownloadApkFile(Map<String, Object> map) {
		Integer nError = (Integer) map.get("errcode");
		// This branch treats the download as done: it notifies, marks the download FINISHED, moves
		// UNINSTALL to DOWNLOADED and UNUPDATE to UPDATEDOWNLOADED (other statuses are kept), then
		// installs from the map's "path".
		if (nError == HttpUtil.ERROR_ALREADY_EXIST) {
			String key = (String) map.get("appkey");
			DownloadInfo info = DataCenter.getInstance()
					.getDownloadInfo(key);

			if (info != null)
			{
				NotifyManager.getInstance().notifyDownloadFinish(info);
				info.nStatus = DownloadInfo.DOWNLOAD_STATUS_FINISHED;
				
				AppInfo install = DataCenter.getInstance().getAppInfo(key);
				if (install != null){
					if (install.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL)
					{
						install.installStatus = AppInfo.INSTALL_STATUS_DOWNLOADED;
					}
					else if (install.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE)
					{
						install.installStatus = AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED;
					}
				}
			}
			
			String strPath = (String) map.get("path");
			MiscUtil.installApk(this, this, strPath, false);
			
			StateUtil.stateInstallDirect(key);
		} else if (nError == HttpUtil.ERROR_WAITFOR_WIFI) {
			MessageBox.showToast(this, "WiFi联网后该应用将自动下载");
		} else {
			// When the app and its name are found, the named toast returns early, so the FAILED
			// status below is set only when the key is null or no named app matches.
			String key = (String) map.get("appkey");
			if (key != null) {
				AppInfo info = DataCenter.getInstance().getAppInfoList()
						.getAppInfo(key);
				if (info != null && info.name != null) {
					MessageBox.showToast(this, info.name + "下载失败，请稍后重试");
					return;
				}
			}

			MessageBox.showToast(this, "下载失败，请稍后重试");
			String strAppKey = (String) map.get("appkey");
			DownloadInfo downloadInfo = DataCenter.getInstance()
					.listDownload
					.getDownloadInfo(strAppKey);
			if (downloadInfo != null) {
				downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
			}
		}
	}

	@Override
	public void onFailedCallBack(Map<String, Object> mapData) {
		// A missing "tasktype" throws NullPointerException when unboxed for the comparison; task
		// types other than these two are ignored.
		Integer nTaskType = (Integer) mapData.get("tasktype");
		if (nTaskType == 102) {
			onFailedGetAppList(mapData);
		} else if (nTaskType == 104) {
			onFailedDownloadApkFile(mapData);
		}
	}

	private void onSuccessGetAppList(Map<String, Object> mapData) {
		refreshListView();
		mAppListView.onRefreshComplete();
	}

	private void onSuccessDownloadApkFile(Map<String, Object> mapData) {
		String strPath = (String) mapData.get("path");
		// The path must be non-null and non-blank, so a value of only spaces is logged instead of
		// installed.
		if (strPath != null && !strPath.trim().equalsIgnoreCase("")) {
			MiscUtil.installApk(this, this, strPath, false);
		} else {
			Log.d("Rmd1.0.5", "invalid download path");
		}
	}

	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) {
		Integer nTaskType = (Integer) mapData.get("tasktype");
		if (nTaskType == 102) {
			onSuccessGetAppList(mapData);
		} else if (nTaskType == 104) {
			onSuccessDownloadApkFile(mapData);
		} else if (nTaskType == 115) {
			mAppListAdapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions are shifted by one: position 0 gives -1 and is ignored, and with 10 entries
		// positions 1 to 10 open entries 0 to 9.
		int nIndex = arg2 - 1;
		if (nIndex >= 0 && nIndex <= (mAppInfoList.getSize() - 1)) {
			AppInfo info = mAppInfoList.getAt(nIndex);
			if (info != null) {
				// The detail screen receives the app's id and name as the "appid" and "appname"
				// extras.
				Intent intent = new Intent(this, AppDetailActivity.class);
				intent.putExtra("appid", info.appId);
				intent.putExtra("appname", info.name);
				startActivity(intent);
			}
		}
	}
}
