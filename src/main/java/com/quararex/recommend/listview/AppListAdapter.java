/*
 * Binds a shared AppInfoList to list rows for an activity, one row per entry. setAppList swaps the
 * list and redraws; refresh updates each entry's install status, sorts the list in place and
 * redraws. getView inflates or reuses a row whose views are found once in AppItemHolder, fills the
 * text and icon, and attaches a download-button action chosen from the entry's install status. The
 * callback is held weakly and passed on as is, so it may be null when the button is pressed.
 */
package com.quararex.recommend.listview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.util.UIHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.stat.StatAgent;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.Settings;
import com.quararex.recommend.util.StateUtil;
import com.quararex.recommend.util.TaskUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {

	private AppInfoList mAppList = null;
	private Activity mActivity = null;
	private WeakReference<ICallBack> mCb = null;
	public AppListAdapter(Activity ac, ICallBack cb) {
		mActivity = ac;
		mCb = new WeakReference<ICallBack>(cb);
	}
	
	public void setAppList(AppInfoList appList) {
		mAppList = appList;
		notifyDataSetChanged();
	}
	
	public AppInfoList getAppList() {
		return mAppList;
	}
	
	/**
	 * addItem and clear change the list without notifying, so the view updates only after
	 * setAppList, refresh or notifyDataSetChanged.
	 */
	public void addItem(AppInfo appInfo) {
		if (mAppList != null) {
			mAppList.addAppInfo(appInfo);
		}
	}
	
	public void clear() {
		if (mAppList != null) {
			mAppList.clear();
		}
	}
	
	public void refresh() {
		if (mAppList != null) {
			List<AppInfo> list = mAppList.getListArrayData();
			for (AppInfo appInfo : list) {
				appInfo.setInstallStatus(mActivity);
			}
			Collections.sort(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mAppList == null ? 0 : mAppList.getSize();
	}

	/**
	 * Not guarded against a null list; getCount reports 0 in that case, so the list view requests
	 * no position.
	 */
	@Override
	public Object getItem(int position) {
		return mAppList.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mActivity);
			convertView = mInflater.inflate(MiscUtil.getLayoutResIDByName(mActivity, "sdw_recommend_soft_item"), null);
			holder = new AppItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AppItemHolder) convertView.getTag();
		}
		// Odd positions get background1 and even ones background2, so rows alternate; for example,
		// position 3 gets background1.
		if(position % 2 == 1) {
			convertView.setBackgroundResource(MiscUtil.getDrawableResIDByName(mActivity, "sdw_recommend_softlist_item_background1"));
		} else {
			convertView.setBackgroundResource(MiscUtil.getDrawableResIDByName(mActivity, "sdw_recommend_softlist_item_background2"));
		}
		final AppInfo appInfo = mAppList.getAt(position);
		holder.nameTv.setText(appInfo.name);
		holder.descTv.setText(appInfo.desc);
		holder.authorTv.setText(appInfo.author);
		if (appInfo.isNew) {
			holder.newTv.setVisibility(View.VISIBLE);
		} else {
			holder.newTv.setVisibility(View.GONE);
		}
		// A non-empty icon path is appended to the fixed image host and loaded into the ImageView,
		// using the app image folder from Settings; otherwise the bundled default icon is shown.
		if (!MiscUtil.isEmpty(appInfo.iconUrl)) {
			UIHelper.setImageView(mActivity, holder.iconIv,
					"http://img.example" + appInfo.iconUrl,
					Settings.getAppImagePath(mActivity));
		} else {
			holder.iconIv.setImageResource(MiscUtil.getDrawableResIDByName(mActivity, "sdw_recommend_icon"));
		}
		MiscUtil.setDownloadBtnStatus(mActivity, holder.downloadBtn, appInfo);
		// Uninstalled or not-updated entries start a download task and log a stat event.
		// Downloaded entries install the file stored in their DownloadInfo, if one exists, and
		// record a direct-install state. Any other status clears the listener, because a reused
		// row would otherwise keep the previous entry's action.
		if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL
				|| appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE) {
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskUtil.addDownloadTask(appInfo, mCb.get()); // 添加到下载任务中
					StatAgent.onEvent("download_from_list"); //统计
				}
			});
		} else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED
				|| appInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED) {
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DownloadInfo dInfo = DataCenter.getInstance().getDownloadInfo(appInfo.appId);
					if (dInfo != null) {
						MiscUtil.installApk(mActivity, mCb.get(), dInfo.strLocalPath);
					}
					StateUtil.stateInstallDirect(appInfo.appId);
				}
			});
		} else {
			holder.downloadBtn.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	/**
	 * Looks up each child view by resource name once per inflated row, so recycled rows skip the
	 * lookups.
	 */
	private class AppItemHolder {
		
		TextView nameTv;
		TextView descTv;
		TextView authorTv;
		ImageView iconIv;
		Button downloadBtn;
		TextView newTv;
		
		AppItemHolder(View baseView) {
			nameTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_name"));
			descTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_desc"));
			authorTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_author"));
			iconIv = (ImageView) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_icon"));
			downloadBtn = (Button) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_download"));
			newTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mActivity, "app_new"));
		}
		
	}

}
