/*
 * Shows download entries as rows with an icon, a status image, a title and either progress or a
 * finish time. It extends ArrayAdapter but keeps entries in its own list, overriding add, clear,
 * getCount and getItem so that this list is the one the view reads. For each row, getView finds
 * the app's icon through DataCenter's app list using the entry's app key and picks a status image.
 * It then shows either the finish time or the size, percentage and progress bar.
 */
package com.quararex.recommend.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.TimeHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.task.AsyncImageLoader;
import com.quararex.recommend.util.MiscUtil;

import java.util.ArrayList;

public class DownloadItemListAdapter extends ArrayAdapter<DownloadInfo> {

	private ArrayList<DownloadInfo> downloadListViewItems = null;//定义要显示的内容
	private Context mContext;//上下文
	private LayoutInflater mInflater;
	/**
	 * Passes resource 0 because getView inflates its own layout. getView later casts getContext()
	 * back to Activity, which holds because the constructor only accepts an Activity.
	 */
	public DownloadItemListAdapter(Activity activity) {
		super(activity, 0);
		mContext = activity;
		mInflater = LayoutInflater.from(activity);
	}
	
	public void setDownloadList(ArrayList<DownloadInfo> downloadItemList) {
		downloadListViewItems = downloadItemList;
		notifyDataSetChanged();
	}
	
	public ArrayList<DownloadInfo> getDownloadList() {
		return downloadListViewItems;
	}
	
	/**
	 * Creates the list on the first add; like clear, it does not notify, so callers must redraw
	 * themselves.
	 */
	public void add(DownloadInfo downloadInfo) {
		if (downloadListViewItems == null) {
			downloadListViewItems = new ArrayList<DownloadInfo>();
		}
		downloadListViewItems.add(downloadInfo);
	}
	
	public void clear() {
		if (downloadListViewItems != null) {
			downloadListViewItems.clear();
		}
	}
	
	@Override
	public int getCount() {
		return downloadListViewItems == null ? 0 : downloadListViewItems.size();
	}

	/**
	 * Throws if the list is null or the position is out of range; getCount returns 0 for a null
	 * list, so the view asks for no position then.
	 */
	@Override
	public DownloadInfo getItem(int position) {
		return downloadListViewItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItemHolder holder = null;
		Activity activity = (Activity)getContext();
		DownloadInfo dInfo = getItem(position);
		// A null entry is only logged, and convertView is returned without rebinding, or a fresh
		// row when none is given.
		if(dInfo == null){
			Log.d("Rmd1.0.5", "get item is null from list view:"+position);
			if(convertView == null){
				convertView = mInflater.inflate(MiscUtil.getLayoutResIDByName(mContext, "sdw_recommend_download_item"), null);
				convertView.setTag(new DownloadItemHolder(convertView));
			}
		}else {
			if(convertView ==null){
				convertView = mInflater.inflate(MiscUtil.getLayoutResIDByName(mContext, "sdw_recommend_download_item"), null);
				holder = new DownloadItemHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (DownloadItemHolder) convertView.getTag();
			}
			// These three layouts are looked up on every bind rather than kept in the holder; they
			// switch between the progress views and the finish-time view.
			LinearLayout processLayout = (LinearLayout)convertView.findViewById(MiscUtil.getIdResIDByName(activity, "layout_process"));
			LinearLayout processBarLayout = (LinearLayout)convertView.findViewById(MiscUtil.getIdResIDByName(activity, "layout_process_bar"));
			LinearLayout downTimeLayout = (LinearLayout)convertView.findViewById(MiscUtil.getIdResIDByName(activity, "layout_time"));
			//通过列表查找
			AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo(dInfo.strAppKey);
			// Icon data comes from the shared app list by app key; when no entry matches, the icon
			// view is not touched and shows whatever the reused row held.
			if(appInfo != null){
				//设置icon图片----------------
				String strUrl = "http://img.example" + appInfo.iconUrl;
				if(appInfo.iconUrl != null && !"".equals(appInfo.iconUrl)){
					// The URL tag marks which icon this view expects. A cached bitmap on the
					// AppInfo is used first, then AsyncImageLoader with no callback; if that
					// returns null, the default icon is shown.
					holder.iconIv.setTag(strUrl);
					if(null != appInfo.iconBitmap){
						holder.iconIv.setImageBitmap(appInfo.iconBitmap);
					}else{
						Bitmap bitmap = AsyncImageLoader.loadImage(mContext, strUrl, null);
						if(bitmap != null){
							holder.iconIv.setImageBitmap(bitmap);
						}else{
							holder.iconIv.setImageResource(MiscUtil.getDrawableResIDByName(mContext, "sdw_recommend_icon"));
						}
					}
				}else {
					holder.iconIv.setImageResource(MiscUtil.getDrawableResIDByName(mContext, "sdw_recommend_icon"));
				}
			}
			
			
			
			//状态
			ImageView statusImage = holder.statusIv;
			// Running shows play; paused, failed and waiting-for-Wi-Fi show pause; finished shows
			// finish; any other status leaves the previous background.
			if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING){//正在下载
				statusImage.setBackgroundResource(MiscUtil.getDrawableResIDByName(activity, "sdw_play"));
			}else {
				if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL//手工暂停
						|| dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED//下载失败
						|| dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI//等待wifi
						){
					statusImage.setBackgroundResource(MiscUtil.getDrawableResIDByName(activity, "sdw_pause"));
				}else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED){//下载完
					statusImage.setBackgroundResource(MiscUtil.getDrawableResIDByName(activity, "sdw_finish"));
				}
			}
			//标题
			holder.nameTv.setText(dInfo.strFileTitle);
			if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED){
				processLayout.setVisibility(View.GONE);
				processBarLayout.setVisibility(View.GONE);
				downTimeLayout.setVisibility(View.VISIBLE);
				// TimeHelper.intToDate turns nDownloadTime into a date, which is shown in a
				// year-month-day-hour pattern.
				String strTime = TimeHelper.dateToString(TimeHelper.intToDate(dInfo.nDownloadTime), "yyyy年MM月dd日 HH点");
				holder.timeTv.setText(strTime);
			}else {
				processLayout.setVisibility(View.VISIBLE);
				processBarLayout.setVisibility(View.VISIBLE);
				downTimeLayout.setVisibility(View.GONE);
				
				
				//下载进度
				int nPercent = 0;
				// Integer percentage, left at 0 when the size is 0 to avoid dividing by zero; for
				// example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				if(dInfo.nFileSize != 0){
					nPercent =  (int) ((dInfo.nFileDownloadedSize * 100) / dInfo.nFileSize);
				}

				
				//进度文件大小
				String strFileProcess = FileHelper.getSizeDesc(dInfo.nFileDownloadedSize) + "/" + FileHelper.getSizeDesc(dInfo.nFileSize);
				// The size text is downloaded/total from FileHelper.getSizeDesc. The percent label
				// is then set for four statuses only, so any other status keeps the text from the
				// row's last bind. The progress bar is written only when its value differs from
				// the computed percentage.
				holder.processTv.setText(strFileProcess);
				//状态显示
				if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI){//等待wifi下载
					holder.percentTv.setText("等待WIFI下载");
				}else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING){//正在下载
					holder.percentTv.setText(String.valueOf(nPercent)+"%");
				}else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL){//手工暂停
					holder.percentTv.setText("已被手工暂停");
				}else if(dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED){//下载失败
					holder.percentTv.setText("下载失败");
				}
				//设置进度条
				if (holder.processBar.getProgress() != nPercent) 
					holder.processBar.setProgress(nPercent);
			}

		}
		return convertView;
	}

	
	/**
	 * Resolves each child view by resource name once per inflated row; the holder is stored as the
	 * row's tag and read back when the row is reused.
	 */
	private class DownloadItemHolder {
		ImageView iconIv;
		ImageView statusIv;
		TextView nameTv;
		TextView processTv;
		TextView percentTv;
		ProgressBar processBar;
		TextView timeTv;
		
		DownloadItemHolder(View baseView) {
			iconIv = (ImageView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_icon"));
			statusIv = (ImageView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_status"));
			nameTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_name"));
			processTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_download_process"));
			percentTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_download_percent"));
			processBar = (ProgressBar) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_processbar"));
			timeTv = (TextView) baseView.findViewById(MiscUtil.getIdResIDByName(mContext, "app_download_time"));
		}
	}
}
