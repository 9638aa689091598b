/*
 * Shows the shared download list and lets the user pause, resume, restart, install or delete each
 * entry, by tapping it or through a long-press menu; the entry's status decides which action
 * applies. Actions go through TaskUtil, DataCenter and NotifyManager, then post message 0 to
 * uiHandler, which redraws the adapter. refreshTask also posts that message every two seconds
 * while the activity lives. A saved WiFi-only preference is shown by an icon and flipped by
 * OnChangeWiFiSettingClick. While that preference is on and the phone is not on WiFi, resuming or
 * restarting first asks the user. Download results arrive in onSuccessCallBack and
 * onFailedCallBack, which RecmdAppActivity.doCallBack picks by error code.
 */
package com.quararex.recommend.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.ui.MessageBox;
import com.quararex.recommend.NotifyManager;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.listview.DownloadItemListAdapter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.model.DownloadInfoList;
import com.quararex.recommend.model.phoneinfo.NetInfo;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.PrefUtil;
import com.quararex.recommend.util.TaskUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DownloadActivity extends RecmdAppActivity implements ICallBack, AdapterView.OnItemClickListener{

	
	/**
	 * Static handle to the live activity for getInstance; it is set in onCreate and cleared in
	 * onDestroy, so it is null while no instance exists.
	 */
	private static DownloadActivity mInstance = null;
	
	public static DownloadActivity getInstance(){
		return mInstance;
	}
	
	private ListView downloadListView = null;
	private DownloadItemListAdapter downloadAdapter = null;
	
	/**
	 * Context-menu item ids; onContextItemSelected picks its branch by these values, so each must
	 * stay distinct.
	 */
	static final int  MENU_ID_PAUSE      = Menu.FIRST;
	static final int  MENU_ID_CANCEL     = Menu.FIRST +1; 
	static final int  MENU_ID_CONTINUE   = Menu.FIRST +2;
	static final int  MENU_ID_DELETE_DOWNLOAD   = Menu.FIRST +3;
	static final int  MENU_ID_REDOWNLOAD   = Menu.FIRST +4;
	static final int  MENU_ID_INSTALL   = Menu.FIRST +5;
	static final int  MENU_ID_INSTALLNOW = Menu.FIRST +6;
	static final int  MENU_ID_WIFIDOWNLOAD = Menu.FIRST +7;
	
	/**
	 * Switches between the list layout and the empty-record layout; either view may be missing
	 * from the layout, so each is null-checked.
	 */
	private void showListViewLayout(boolean bShow){
		LinearLayout listViewLayout = (LinearLayout)findViewById(MiscUtil.getIdResIDByName(this,"layout_listview"));
		LinearLayout noRecordLayout = (LinearLayout)findViewById(MiscUtil.getIdResIDByName(this,"layout_norecord"));
		if (bShow == true){
			if (listViewLayout != null){
				listViewLayout.setVisibility(LinearLayout.VISIBLE);
			}
			if (noRecordLayout != null){
				noRecordLayout.setVisibility(LinearLayout.GONE);
			}
		}
		else{
		
			if (listViewLayout != null){
				listViewLayout.setVisibility(LinearLayout.GONE);
			}
			if (noRecordLayout != null){
				noRecordLayout.setVisibility(LinearLayout.VISIBLE);
			}
		}
		
	}
	
    /**
     * Created as a field while the activity is built, so it is bound to the main thread; message 0
     * therefore redraws the adapter on the UI thread whichever thread posts it. Other what values
     * are ignored.
     */
    Handler uiHandler = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg){	
			switch(msg.what){
				
				case 0:
				{
					if (downloadAdapter != null){
						downloadAdapter.notifyDataSetChanged();						
					}
					
					break;
				}
			
				default:
					break;
					
			}
			super.handleMessage(msg);
    	}
    	
    };
    
	/**
	 * Reposts itself after each run, giving a redraw every 2000 ms until onDestroy removes it; it
	 * is started only when the list view exists.
	 */
	private Runnable refreshTask = new Runnable(){
		public void run(){
			uiHandler.sendEmptyMessage(0);
			uiHandler.postDelayed(this, 2000);
		}
	};
			
	
    /**
     * Lets outside code ask for a redraw; nothing is posted before the adapter exists.
     */
    public void onAdapterChange(){
    	if (downloadAdapter != null){
    		uiHandler.sendEmptyMessage(0);
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(MiscUtil.getLayoutResIDByName(this, "sdw_recommend_download_list"));		
		
		mInstance = this;
			
		/**
		 * 按已保存的设置显示WiFi下载状态
		 */
		boolean bWiFiDownload = PrefUtil.isWifiDownload();
		// Applies the stored preference to the icon; closeWiFiDownload also writes the same value
		// back.
		closeWiFiDownload(bWiFiDownload);

		downloadListView = (ListView)this.findViewById(MiscUtil.getIdResIDByName(this,"download_list")) ;
		if (downloadListView == null){
			showListViewLayout(false);
		} 
		else {
			// The adapter is built over the list that DataCenter holds, and status changes made
			// elsewhere reach the screen on the next message 0.
			ArrayList<DownloadInfo> downloadItemList = DataCenter.getInstance().listDownload.getListArrayData();
			downloadAdapter = new DownloadItemListAdapter(this);
			
			downloadAdapter.setDownloadList(downloadItemList);
			downloadListView.setAdapter(downloadAdapter);
			downloadListView.setOnItemClickListener(this);	
			// Long-press on a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(downloadListView);
			
			// 判断是否显示空记录！
			if ((downloadItemList == null) ||
					(downloadItemList.size() == 0)){
				showListViewLayout(false);
			}
			else{
				showListViewLayout(true);
			}
			
			Button btnBack = (Button)findViewById(MiscUtil.getIdResIDByName(this,"back"));
			
			if ( btnBack != null ) {	
				
				btnBack.setOnClickListener(new View.OnClickListener() {  
		            @Override
		            public void onClick(View v) {  
		            	finish();
						
		            }  
		        });
			}
			
			// First redraw comes after two seconds; refreshTask then keeps rescheduling itself.
			uiHandler.postDelayed(refreshTask, 2000);
				
		}

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the repeating refresh and drops queued redraws, so the handler does not touch the
		// adapter after the activity is gone.
		uiHandler.removeCallbacks(refreshTask);
		uiHandler.removeMessages(0);
		
		// A newer instance may already have replaced the handle, so it is cleared only while it
		// still points here.
		if (mInstance == this){
			mInstance = null;
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) { 
	    // Entries depend on status: running gives pause and delete; failed or cancelled gives
	    // continue, WiFi download (only when not on WiFi), redownload and delete; finished gives
	    // install and delete; waiting for WiFi gives download-now and delete. Any other status
	    // gets no entries.
	    AdapterView.AdapterContextMenuInfo info;
	     try {
	         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	     } catch (ClassCastException e) {
	         Log.e("Rmd1.0.5", "bad menuInfo", e);
	         return;
	     }
	     
	     DownloadInfo dInfo = (DownloadInfo)downloadListView.getAdapter().getItem(info.position);
	     if (dInfo != null){
				
	    	 if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
	            // The pause entry carries MENU_ID_CANCEL, which onContextItemSelected sends to
	            // cancelDownloading.
	            menu.add(0, MENU_ID_CANCEL, 0, "暂停下载"); 
	            menu.add(0, MENU_ID_DELETE_DOWNLOAD, 0, "删除该软件"); 
	        }
			else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL){
	            menu.add(0,MENU_ID_CONTINUE , 0,"继续下载");  				
	            if ( !NetInfo.isWifi() ) {
	            	menu.add(0,MENU_ID_WIFIDOWNLOAD , 0,"WIFI下载");  	
	            }
	            menu.add(0,MENU_ID_REDOWNLOAD , 0,"重新下载");  	
	            menu.add(0, MENU_ID_DELETE_DOWNLOAD, 0, "删除该软件"); 
			}
	        else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED){
	            menu.add(0, MENU_ID_INSTALL, 0, "安装软件");  
	            menu.add(0, MENU_ID_DELETE_DOWNLOAD, 0, "删除该软件"); 
	        }
	        else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
	            menu.add(0,MENU_ID_INSTALLNOW , 0,"立即下载");  				
	            menu.add(0, MENU_ID_DELETE_DOWNLOAD, 0, "删除该软件"); 
			}
	     }
	}
	   
	 public  boolean onContextItemSelected(MenuItem item) {
		 AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		 // The row id from the menu info is cast to int and used as the adapter index.
		 long  nIndex = menuInfo.id;
		 
		 DownloadInfo dInfo = downloadAdapter.getItem((int)nIndex);
		 if (dInfo == null){
			 return false;
		 }
		 
		 switch(item.getItemId()){
		 	
	            case MENU_ID_CANCEL:{
	            	cancelDownloading(dInfo);
	            	return true;	            			
                } 
	           case MENU_ID_CONTINUE:{	            	    	          
	            	continueDownloadTask(dInfo);			                
	            	return true;  
	           } 
	           case MENU_ID_REDOWNLOAD:{	            	    	           
	            	reDownloadTask(dInfo);			                
	            	return true;  
	           } 
	           case MENU_ID_INSTALL:{
	        	  installDownload(dInfo.strLocalPath);
	        	  return true;
	           }
	           case MENU_ID_DELETE_DOWNLOAD:{
	        	     deleteDownload(dInfo);
		        	 return true;
	        	      
	           }
	           case MENU_ID_INSTALLNOW:{
	        	    // Download-now: off WiFi this item's WiFi-only flag is cleared before
	        	    // resuming, but continueDownloadTask can still prompt when the global
	        	    // preference is on.
	        	    if (!NetInfo.isWifi()) {
	        	    	dInfo.bWiFiDownload = false;
	        	    }
	        	    continueDownloadTask(dInfo);			                
	            	return true;  
	           }
	           case MENU_ID_WIFIDOWNLOAD:{
	        	    switchTaskToWiFi(dInfo);			                
	            	return true; 

	           }


	    }	    	 
		// Ids not matched above are also reported as handled.
		return true;
	}
	 
	 /**
	  * Resumes through TaskUtil with this activity as the result callback, then requests a redraw.
	  */
	 private void continueDownloading(DownloadInfo dInfo){
		 TaskUtil.continueDownloadTask(dInfo,this);
		 uiHandler.sendEmptyMessage(0);
			
	    Log.d("Rmd1.0.5" ,"Continue Download URL:");
	    Log.d("Rmd1.0.5" ,dInfo.strFileUrl);
	     
	 }
	

	/**
	 * Prompts only when off WiFi with the WiFi-only preference set; otherwise it resumes at once.
	 * Confirm clears the item's WiFi flag and the neutral button sets it, and both resume. For an
	 * item already waiting for WiFi the neutral listener is passed as null. Example: preference
	 * on, mobile data, failed item: the dialog gets the neutral "WIFI下载" text and both listeners.
	 */
	private void continueDownloadTask(final DownloadInfo dInfo){
		
		if ((!NetInfo.isWifi()) && 
    			PrefUtil.isWifiDownload() ) {			    		
	    	//提示下载..
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener(){						
				public void onClick(DialogInterface dialog, int which) {				
					dInfo.bWiFiDownload = false;	
					continueDownloading(dInfo);
				}
			}; 
			DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener(){						
				public void onClick(DialogInterface dialog, int which) {				
					dInfo.bWiFiDownload = true;	
					continueDownloading(dInfo);
				}
			}; 
		
			if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI){
				MessageBox msgBox = new MessageBox(this);			
				neutralListener = null;
				msgBox.showDialog("提示","当前网络不是WIFI，确定要下载吗?",confirmListener,null,neutralListener);		
			}
			else{
				MessageBox msgBox = new MessageBox(this);
				msgBox.setNeutralText("WIFI下载");
				msgBox.showDialog("提示","当前网络不是WIFI，确定要下载吗?",confirmListener,null,neutralListener);		
			}
			
		}
		else
		{
		
			continueDownloading(dInfo);
			
		}
	}
	
	/**
	 * Restarts through TaskUtil, then removes the item's notification, keyed by nCookie, before
	 * the redraw.
	 */
	private void reDownloading(DownloadInfo dInfo){
		TaskUtil.reDownloadTask(dInfo,this);
		NotificationManager updateNotificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotificationManager.cancel(dInfo.nCookie);
		
		uiHandler.sendEmptyMessage(0);
			
	    Log.d("Rmd1.0.5" ,"ReDownload URL:");
	    Log.d("Rmd1.0.5" ,dInfo.strFileUrl);
	     
	 }
	

	/**
	 * Same prompt rules as continueDownloadTask; the difference is that confirm also marks the
	 * item failed before restarting, while the neutral path keeps its status.
	 */
	private void reDownloadTask(final DownloadInfo dInfo){
		
		if ((!NetInfo.isWifi()) && 
    			PrefUtil.isWifiDownload() ) {			    		
	    	//提示下载..
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener(){						
				public void onClick(DialogInterface dialog, int which) {				
					dInfo.bWiFiDownload = false;	
					dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
					reDownloading(dInfo);
				}
			}; 
			DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener(){						
				public void onClick(DialogInterface dialog, int which) {				
					dInfo.bWiFiDownload = true;	
					reDownloading(dInfo);
				}
			}; 
		
			if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI){
				MessageBox msgBox = new MessageBox(this);			
				neutralListener = null;
				msgBox.showDialog("提示","当前网络不是WIFI，确定要下载吗?",confirmListener,null,neutralListener);		
			}
			else{
				MessageBox msgBox = new MessageBox(this);
				msgBox.setNeutralText("WIFI下载");
				msgBox.showDialog("提示","当前网络不是WIFI，确定要下载吗?",confirmListener,null,neutralListener);		
			}
			
		}
		else
		{
		
			reDownloading(dInfo);
			
		}
	}
			
		
	/**
	 * Marks the item WiFi-only and waiting, then has NotifyManager report the status change; no
	 * TaskUtil call is made here.
	 */
	private void switchTaskToWiFi(DownloadInfo dInfo){
			if (dInfo == null){
				return;
			}
			dInfo.bWiFiDownload = true;
			dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI;
			//引发下载状态改变::
			NotifyManager.getInstance().notifyDownloadStatus(dInfo);
		
	}
	
	/**
	 * Only stops the task through TaskUtil; the entry stays in the list and in the database.
	 */
	private void cancelDownloading(DownloadInfo dInfo){
		/**
		 * 暂停下载
		 */		
		TaskUtil.cancelTask(dInfo);
		
		uiHandler.sendEmptyMessage(0);
	}
	
	/**
	 * A null path does nothing.
	 */
	private void installDownload(final String strApkPath ){

		if (strApkPath != null ){	
			MiscUtil.installApk(this,this,strApkPath );
		}
	}

	/**
	 * Tries a direct delete and falls back to deleteOnExit when delete throws.
	 */
	private void FroceDelete(File file) throws Exception {
		try{
           file.delete();       
		}
		catch(Exception e){
			file.deleteOnExit();
		} finally{
	       file.exists();
		}
	 }
     
	
	/**
	 * Looks the entry up by app key; unknown keys do nothing.
	 */
	public void deleteDownload(final String strAppKey){
		DownloadInfo dInfo = DataCenter.getInstance().getDownloadInfo(strAppKey);
		if (dInfo != null){
			deleteDownload(dInfo);
		}
	}
	
	/**
	 * Order matters: the task is stopped before its file is removed. Then come the in-memory
	 * entry, the database row, the app's install status, a redraw and the notification. The empty
	 * layout shows once the adapter holds nothing. File errors are swallowed so the records are
	 * removed anyway.
	 */
	public void deleteDownload(DownloadInfo dInfo){
		cancelDownloading(dInfo); // 停止下载
		
		File localFile = new File(dInfo.strLocalPath);
        
		 try {
		    FroceDelete(localFile);
		 }
		 catch (Exception e) {
		 }
		
		DownloadInfoList downloadList = DataCenter.getInstance().listDownload;
		if (downloadList != null){
			downloadList.deleteDownloadInfo(dInfo.strAppKey);
		}
		DataCenter.getInstance().getDB().deleteDownloadInfo(dInfo.strAppKey);
		
		AppInfo appInfo = DataCenter.getInstance().getAppInfo(dInfo.strAppKey);
		if (appInfo != null){			
			appInfo.setInstallStatus(this.getApplicationContext());
		}
		uiHandler.sendEmptyMessage(0);
		
		/**
		 * 取消掉通知栏显示
		 */
		NotifyManager.getInstance().cancelNotify(dInfo.nCookie);
		int nCount = downloadAdapter.getCount();
		if (nCount == 0){
			showListViewLayout(false);
		}
	}
	
	/**
	 * ERROR_ALREADY_EXIST is ignored and ERROR_WAITFOR_WIFI only shows a toast; any other code
	 * marks the entry named by appkey as failed and redraws.
	 */
	private void onFailedDownloadApkFile(Map<String, Object> mapData){
		Integer nError = (Integer)mapData.get("errcode");
		
		if (nError.intValue() == HttpUtil.ERROR_ALREADY_EXIST){
			return;
		}
		
		if (nError.intValue() == HttpUtil.ERROR_WAITFOR_WIFI){
			MessageBox.showToast(this, "WiFi联网后该应用将自动下载");
		} 
		else {
			String strAppKey = (String)mapData.get("appkey");
			if (strAppKey != null){
				// 刷新!!
				DownloadInfo dInfo = DataCenter.getInstance().listDownload.getDownloadInfo(strAppKey);
				if (dInfo != null){
					dInfo.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
				}
				uiHandler.sendEmptyMessage(0);
				
			}	
		}		
			
	}
	
	/**
	 * Only task type 104 is routed; results of other task types are ignored.
	 */
	public void onFailedCallBack(Map<String, Object> mapData) {
		Integer msgType = (Integer)mapData.get("tasktype");
		if (msgType.intValue() == 104){
			onFailedDownloadApkFile(mapData);
		}

	}
	
	/**
	 * A null or blank path is logged and nothing is installed.
	 */
	private void onSuccessDownloadApkFile( Map<String, Object> mapData){
		String strPath = (String)mapData.get("path");
		if (strPath != null && 
			!strPath.trim().equalsIgnoreCase("")){
			
			MiscUtil.installApk(this,this,strPath,false );
		}
		else{
			Log.d("Rmd1.0.5" ,"invalid download path");
		}
	}
	


	
	/**
	 * As with failures, only task type 104 is routed.
	 */
	public void onSuccessCallBack(Map<String, Object> mapData) {
		Integer msgType = (Integer)mapData.get("tasktype");
		if (msgType.intValue() == 104){
			onSuccessDownloadApkFile(mapData);
		}
		
	}
	
	/**
	 * One action per status: running pauses, failed or cancelled resumes, finished installs, and
	 * waiting-for-WiFi resumes after clearing the item's WiFi flag when off WiFi. An empty adapter
	 * or a position past the end is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	
		if (downloadAdapter == null || 
			downloadAdapter.getCount() == 0 ) {
			return;
		}
		int nIndex = position;
		if (nIndex > (downloadAdapter.getCount() -1)){
			return;
		}
		DownloadInfo downloadItem = downloadAdapter.getItem(nIndex);
		if (downloadItem != null) {
			if (downloadItem.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING){
				cancelDownloading(downloadItem);
			}
			else if (downloadItem.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED || 
						downloadItem.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL){
				
				continueDownloadTask(downloadItem);				
			}
			else if (downloadItem.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED){
				
				MiscUtil.installApk(this,this,downloadItem.strLocalPath );
			}			
			else if (downloadItem.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI){
				
				if (!NetInfo.isWifi()) {
					downloadItem.bWiFiDownload = false;
				}
				continueDownloadTask(downloadItem);		
				
			} 	
		}
	}

	/**
	 * Stores the preference and swaps the icon, both only when the icon view is found.
	 */
	private void closeWiFiDownload(boolean bWiFiDownload){
		ImageView wifiStatusImage = (ImageView)findViewById(MiscUtil.getIdResIDByName(getApplicationContext(),"image_wifi_status"));
		
		if (wifiStatusImage != null){
			
			PrefUtil.setWifiDownload(bWiFiDownload);
			
			if (!bWiFiDownload){
				wifiStatusImage.setImageResource(MiscUtil.getDrawableResIDByName(getApplicationContext(),"sdw_wifi_off"));								
			}
			else{
				wifiStatusImage.setImageResource(MiscUtil.getDrawableResIDByName(getApplicationContext(),"sdw_wifi_on"));								
			}
		}
	}
	
	View.OnClickListener closeBtnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();				
		}
	};
	
	// 切换WIFI下载设置
	public void OnChangeWiFiSettingClick(View view){
		
		// Flips the preference, and the toast describes the new state. If the preference is now
		// on, the phone is off WiFi and tasks are running, the user is asked whether to move them
		// to WiFi. Example: old value false, mobile data, two running tasks: the toast
		// "仅使用WiFi的时候下载" shows, then the dialog.
		boolean bWiFiDownload = PrefUtil.isWifiDownload();
		
		closeWiFiDownload(!bWiFiDownload);
		if (bWiFiDownload ){
			MessageBox.showToast(this.getApplicationContext(), "所有网络环境下均下载");
		}
		else{
				
			MessageBox.showToast(this.getApplicationContext(), "仅使用WiFi的时候下载");
		}
		
		// Reads the preference again instead of using !bWiFiDownload, because closeWiFiDownload
		// only stores it when the icon exists.
		if (PrefUtil.isWifiDownload()){
			if (!NetInfo.isWifi()){
				int nRunningNum = DataCenter.getInstance().listDownload.getRunningSize();
				// With no running tasks there is nothing to move, so no dialog is shown.
				if (nRunningNum == 0){
					return;
				}
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener(){						
					public void onClick(DialogInterface dialog, int which) {
						TaskUtil.swithTaskToWiFi();
					}
				}; 
				MessageBox msgBox = new MessageBox(this);			
				msgBox.showDialog("提示","正在下载的任务是否需要设置为WIFI下载？",confirmListener,null);
			}			
		}
		
	}
	
}
