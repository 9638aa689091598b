/*
 * Shows the detail screen for one recommended app, chosen by the "appid" intent extra. The record
 * is looked up in the in-memory DataCenter first and then in its database. A full record is drawn
 * at once. A brief one shows the loading layout and queues a GetAppDetailTask that reports back
 * through the ICallBack methods, where task type 103 means detail and 104 means download. The
 * download button's listener depends on install status and is rebuilt on resume, after filling and
 * after download results. The static mInstance exposes the live activity.
 */
package com.quararex.recommend.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.UIHelper;
import com.quararex.recommend.NotifyManager;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.stat.StatAgent;
import com.quararex.recommend.task.GetAppDetailTask;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.ParamsUtil;
import com.quararex.recommend.util.Settings;
import com.quararex.recommend.util.StateUtil;
import com.quararex.recommend.util.TaskUtil;

import java.util.Map;

public class AppDetailActivity extends RecmdAppActivity 
implements ICallBack{
	private final static String TAG = "Rmd1.0.5";
	private AppInfo mAppInfo =null;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to the closing activity,
	 * so an older instance destroyed after a newer one starts leaves the newer one registered.
	 */
	private static AppDetailActivity mInstance = null;
	
	/**
	 * Returns null when no detail activity is registered.
	 */
	public static AppDetailActivity getInstance(){
		return mInstance;
	}
	
	
	/**
	 * 取得AppInfo
	 * @param strAppId
	 * @return
	 */
	private AppInfo  getAppInfo(String strAppId){
		// Tries the in-memory list first; on a miss it loads from the database, adds the result to
		// the list, and reads it back through the same cache lookup, so the result can still be
		// null.
		AppInfo appInfo = null;
		appInfo = DataCenter.getInstance().getAppInfo(strAppId);
		if(appInfo == null){
			appInfo = DataCenter.getInstance().getDB().getAppInfo(strAppId);
			DataCenter.getInstance().listAppInfo.addAppInfo(appInfo);
			appInfo = DataCenter.getInstance().getAppInfo(strAppId);
		}
		return appInfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MiscUtil.getLayoutResIDByName(this,"sdw_recommend_soft_detail"));
		// Registered before the extras and record checks, so an activity that finishes at once is
		// still briefly reachable through getInstance.
		mInstance = this;
		
		if(getIntent() == null || getIntent().getExtras() == null){
			finish();
			return;
		}

		// Kept in a field because the install click handler reports statistics with it.
		strAppId = getIntent().getStringExtra("appid");
		mAppInfo = getAppInfo(strAppId);
		if(mAppInfo == null){
			finish();
			return;
		}


		initDetailView();
		//如果是简要信息，则需要发送消息，取得完整的信息。如果是完整的信息，则直接加载界面。
		
		if(!mAppInfo.isBrief){
			fillView(mAppInfo);
		}else{
			// Start time for the "detail_loadtime" statistic computed in onSuccessGetAppDetail.
			nBeginTime = System.currentTimeMillis();
			showLoadingLayout(true);
			GetAppDetailTask task = new GetAppDetailTask(getApplicationContext(),this);
			Bundle params = ParamsUtil.getCommonParams(getApplicationContext());
			params.putString("dappid", mAppInfo.appId);
			TaskManager.addTask(task, params, false);
		}

		
		// Both branches reach here, so entry events are counted once per creation whether or not
		// the detail must be fetched.
		if(mAppInfo != null){
			StatAgent.onEvent("into_detailActivity");
			StatAgent.onEvent("into_whichDetail",mAppInfo.appId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mInstance == this){
			mInstance = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so the button reflects downloads or installs that finished while
		// the screen was hidden.
		refreshDownloadBtn();
	}

	/**
	 * 初始化详细界面的UI元素
	 */
	private void initDetailView(){
		//设置标题栏文字
		String strTitle = getIntent().getStringExtra("appname");
		// The title comes from the "appname" extra, not from AppInfo; without it the title view
		// keeps its layout text.
		if(strTitle != null){
			TextView mTitleTv = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"titleNameView"));
			if(mTitleTv != null ){
				mTitleTv.setText(strTitle);
			}
		}


		//设置返回按钮监听器
		Button backbutton = (Button)findViewById(MiscUtil.getIdResIDByName(this,"back"));
		if(backbutton != null){
			backbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * 显示/不显示加载进。
	 * @param bShow
	 */
	private void  showLoadingLayout(boolean bShow){
		// Unlike the other lookups these two views are used without null checks, so the layout
		// must contain both ids; exactly one of the pair is visible afterwards.
		LinearLayout loadingLayout = (LinearLayout)findViewById(MiscUtil.getIdResIDByName(getApplicationContext(),"loading_layout"));
		ScrollView detailLayout = (ScrollView)findViewById(MiscUtil.getIdResIDByName(getApplicationContext(),"detail_layout"));
		if(bShow){
			loadingLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
			TextView loadingText = (TextView)findViewById(MiscUtil.getIdResIDByName(getApplicationContext(),"loadingTextView"));
			if(loadingText != null)
				loadingText.setText("正在加载详情...");
		}else{
			loadingLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void fillView(AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		
		// 名称
		TextView appNameTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appNameTextView"));
		if(appNameTV != null){
			appNameTV.setText(appInfo.name);
		}
		
		// 作者
		TextView appauthorTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appauthorTextView"));
		if(appauthorTV != null){
			appauthorTV.setText(appInfo.author);
		}
		
		// 下载数量
		TextView appDownNumTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appDownNumTextView"));
		if(appDownNumTV != null){
			appDownNumTV.setText("下载数量:" + appInfo.downloadNum);
		}
		
		// 描述
		TextView appDescTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appDescTextView"));
		if(appDescTV != null){
			// Carriage returns and newlines are stripped so the description shows as one run of
			// text; desc must not be null here.
			appDescTV.setText(appInfo.desc.replaceAll("\r", "").replaceAll("\n", ""));
		}
		
		// 发布时间
		TextView appCreateTimeTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appCreateTimeTextView"));
		if(appCreateTimeTV != null){
			appCreateTimeTV.setText(appInfo.createTime);
		}
		
		// 版本
		TextView appVersionTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appVersionTextView"));
		if(appVersionTV != null){
			appVersionTV.setText(appInfo.pkgVersionName);
		}
		
		// 大小
		TextView appSizeTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appSizeTextView"));
		if(appSizeTV != null){
			appSizeTV.setText(appInfo.pkgSize);
		}
		
		// 语言
		TextView appLanguageTV = (TextView)findViewById(MiscUtil.getIdResIDByName(this,"appLanguageTextView"));
		if(appLanguageTV != null){
			appLanguageTV.setText(appInfo.language);
		}
		
		
		ImageView conIV = (ImageView)findViewById(MiscUtil.getIdResIDByName(this,"appIconImageView"));
		// The placeholder background is set only when no bitmap is held, but the icon is still
		// requested from the server below in every case.
		if((appInfo.iconBitmap == null) && conIV != null){
			conIV.setBackgroundResource(MiscUtil.getDrawableResIDByName(this,"sdw_recommend_icon_backimg"));
		}
		
		
		if(conIV != null){
			// iconUrl is a path relative to the resource host; the image cache directory comes
			// from Settings.
			UIHelper.setImageView(getApplicationContext(), conIV,"http://res.recommend.example" + appInfo.iconUrl,Settings.getAppImagePath(getApplicationContext()));
		}
		refreshDownloadBtn();

		// 截图信息
		Gallery gallery = (Gallery)findViewById(MiscUtil.getIdResIDByName(this,"gallery"));
		if(gallery != null && appInfo.screenShotUrl != null){
			// Paths are separated by semicolons: "a.png;b.png;c.png" gives three items and
			// selection 3/2 = 1, the middle one. split drops trailing empty pieces, but "a;;b"
			// keeps an empty middle entry, which getView shows blank.
			String pathArray[] = appInfo.screenShotUrl.split(";");
			gallery.setAdapter(new ImageAdapter(this,pathArray));
			gallery.setSelection(pathArray.length/2);
		}
	}

	/**
	 * Supplies one screenshot per position; a new ImageView is created on every call and
	 * convertView is never reused.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private String[] mPicturePaths;
		private float scale;
		private final int WIDTH = 140;

		ImageAdapter(Context context,String paths[]) {
			mContext = context;
			mPicturePaths = paths;
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics(); 
			// Density turns the 140 dp item width into pixels, e.g. 140 × 1.5 = 210 px on a 1.5
			// density screen.
			scale = displayMetrics.density;
		}

		@Override
		public int getCount() {
			return mPicturePaths.length;
		}

		@Override
		public Object getItem(int position) {
			return mPicturePaths[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			String picturePath = mPicturePaths[position];
			// Null or empty paths give an image with no drawable, keeping the item's width in the
			// row.
			if(picturePath != null && !"".equals(picturePath)){
				UIHelper.setImageView(mContext, imageView,"http://res.recommend.example" + picturePath, Settings.getAppImagePath(mContext));
			}else{
				imageView.setImageDrawable(null);
			}

			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams((int)((WIDTH)*scale),Gallery.LayoutParams.FILL_PARENT));
			return imageView;
		}
	}
	
	
	
	/**
	 * 更新下载按钮状态和点击监听器
	 */
	public void refreshDownloadBtn(){
		if(mAppInfo == null){
			return;
		}
		// Runs before installStatus is read below, so the branches see whatever this call sets.
		mAppInfo.setInstallStatus(this);

		Button downloadBtn = (Button)findViewById(MiscUtil.getIdResIDByName(this,"downloadButton"));
		if(downloadBtn != null){
			MiscUtil.setDownloadBtnStatus(getApplicationContext(), downloadBtn, mAppInfo);		//设置按钮背景等
			// Not installed, or an update available: a click queues the download. Already
			// downloaded: a click installs from the stored local path. Any other status removes
			// the listener, so clicks do nothing.
			if(mAppInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL || mAppInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE){
				downloadBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						TaskUtil.addDownloadTask(mAppInfo,AppDetailActivity.this);
						StatAgent.onEvent("download_from_detail");
					}
				});
			}else if(mAppInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED || mAppInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED){
				downloadBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						DownloadInfo dInfo = DataCenter.getInstance().getDownloadInfo(mAppInfo.appId);
						if(dInfo != null){
							// Nothing happens when the DownloadInfo is missing from DataCenter.
							MiscUtil.installApk(AppDetailActivity.this,AppDetailActivity.this,dInfo.strLocalPath);
							StateUtil.stateInstallDirect(strAppId);
						}
					}
				});
			}else{
				downloadBtn.setOnClickListener(null);
			}
		}
	}
	
	private String strAppId;
	private long nBeginTime = 0;
	/**
	 * 成功获取明细
	 * @param mapData
	 */
	private void onSuccessGetAppDetail(Map<String,Object> mapData){
		// mapData is not read; the screen is filled from mAppInfo, so fetched details appear only
		// through that shared object.
		fillView(mAppInfo);
		showLoadingLayout(false);
		// Elapsed milliseconds as text, e.g. start 1000 and now 1850 give "850".
		StatAgent.onEvent("detail_loadtime", String.valueOf(System.currentTimeMillis() - nBeginTime));
	}
		
	/**
	 * 下载应用完成。
	 * @param mapData
	 */
	private void onSuccessDownloadApkFile(Map<String,Object> mapData){
		String strPath = (String)mapData.get("path");
		// A null, empty or whitespace-only path is only logged; no install is attempted.
		if(strPath != null && !strPath.trim().equalsIgnoreCase("")){
			MiscUtil.installApk(this,this,strPath,false);
		}else{
			Log.d(TAG, "invalid download path");
		}
	}
	
	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) {
		// The map must carry "tasktype", or unboxing throws; types other than 103 and 104 are
		// ignored.
		Integer msgType = (Integer)mapData.get("tasktype");
		if(msgType.intValue() == 103){
			onSuccessGetAppDetail(mapData);
		}else if(msgType.intValue() == 104){
			onSuccessDownloadApkFile(mapData);
		}
	}

	/**
	 * 获取详细信息失败
	 * @param mapData
	 */
	private void onFailedGetAppDetail(Map<String,Object> mapData){
	}

	/**
	 * 下载失败。
	 * @param mapData
	 */
	private void onFailedDownloadApkFile(Map<String,Object> mapData){
		Integer nError = (Integer)mapData.get("errcode");
		// An existing file counts as a finished download: notify, mark it finished, move this
		// screen's status to its downloaded form, then install from "path".
		if(nError.intValue() == HttpUtil.ERROR_ALREADY_EXIST){
			// This local strAppId, read from "appkey", hides the field of the same name for the
			// rest of this branch.
			String strAppId = (String)mapData.get("appkey");
			DownloadInfo downloadInfo = DataCenter.getInstance().getDownloadInfo(strAppId);
			if(downloadInfo!=null){
				NotifyManager.getInstance().notifyDownloadFinish(downloadInfo);
				downloadInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FINISHED;
				if(mAppInfo != null){
					// Not installed becomes downloaded and update available becomes update
					// downloaded; other statuses stay as they are.
					if(mAppInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL){
						mAppInfo.installStatus = AppInfo.INSTALL_STATUS_DOWNLOADED;
					}else if(mAppInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE){
						mAppInfo.installStatus = AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED;
					}
					refreshDownloadBtn();
				}
			}
			MiscUtil.installApk(this,this,(String)mapData.get("path"),false);
			StateUtil.stateInstallDirect(strAppId);//安装
		}else{
			String strAppId = (String)mapData.get("appkey");
			
			if(strAppId != null){
				AppInfo appInfo = DataCenter.getInstance().getAppInfoList().getAppInfo(strAppId);
				// When the app has a name, the named toast is shown and the method returns, so the
				// DownloadInfo status below is set to failed only on the generic path.
				if(appInfo != null && appInfo.name != null){
					MessageBox.showToast(this,appInfo.name+"下载失败，请稍后重试");
					return;
				}
			}
			

			MessageBox.showToast(this,"下载失败，请稍后重试");
			String strAppKey = (String)mapData.get("appkey");
			DownloadInfo dInfo = DataCenter.getInstance().listDownload.getDownloadInfo(strAppKey);
			if(dInfo != null){
				dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
			}
		}
	}
	
	@Override
	public void onFailedCallBack(Map<String, Object> mapData) {
		// Routes failures by the same task types as onSuccessCallBack.
		Integer msgType = (Integer)mapData.get("tasktype");
		if(msgType.intValue() == 103){
			onFailedGetAppDetail(mapData);
		}else if(msgType.intValue() == 104){
			onFailedDownloadApkFile(mapData);
		}
	}
}
