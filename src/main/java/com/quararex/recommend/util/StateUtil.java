/*
 * Reports download and install events to StatAgent for an app given by id, choosing the event name
 * from the app's installStatus in DataCenter's listAppInfo. Each method returns without reporting
 * when the id or its AppInfo is missing, so it only counts apps still in that list. Download
 * success and failure also store a per-hour flag in the "recommend_stat_prefs" file. Failures add
 * a cause-specific event through recordState.
 */
package com.quararex.recommend.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quararex.lib.http.HttpUtil;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.stat.StatAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class StateUtil
{
	public static void stateInstallDirect( String appId )
	{
		if( ( null == appId ) )
			return;
		AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo( appId );
		if(( null == appInfo ))
			return;
		// Only apps in a downloaded state, new or update, produce an event; any other status is
		// ignored.
		if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED )
		{
			StatAgent.onEvent("download_install_direct", appId );
		}
		else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED )
		{
			StatAgent.onEvent("update_install_direct", appId );
		}
	}

	public static void stateClickDownload( String appId , long finishedSize )
	{
		if(  null == appId)
			return;
		AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo( appId );
		if( null == appInfo )
			return;
		
		if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL )//installable
		{
			StatAgent.onEvent("click_download", appId );
		}
		else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE )//updateable
		{
			StatAgent.onEvent("click_update", appId );
		}
		
		// A positive finishedSize means part of the file is already present, so a resume event
		// without the app id is sent on top of the click event. For example, finishedSize 0 on an
		// uninstalled app sends only "click_download".
		if( 0 < finishedSize )
		{
			if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL )
			{
				StatAgent.onEvent("download_continue");
			}
			else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE)
			{
				StatAgent.onEvent("update_continue");
			}
		}			
	}
	public static void stateSlienceDownload( String appId , long finishedSize )
	{
		if(  null == appId)
			return;
		AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo( appId );
		if( null == appInfo )
			return;
		
		// Mirrors stateClickDownload with the silent-download event names. The status must still
		// be UNINSTALL or UNUPDATE, otherwise nothing is sent.
		if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL )//installable 静默下载
		{
			StatAgent.onEvent("silence_download", appId );
		}
		else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE )
		{
			StatAgent.onEvent("silence_update", appId );
		}
		
		if( 0 < finishedSize )
		{
			if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL )
			{
				StatAgent.onEvent("sliencedownload_continue");
			}
			else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE)
			{
				StatAgent.onEvent("silenceupdate_continue");
			}
		}			
	}
	public static void stateDownloadSuccess( String appId)
	{
		if( null == appId)
			return;
		
		AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo( appId );
		if(( null == appInfo )|| ( null == DataCenter.getInstance().mApplicationContext))
			return;
		
	    Context cxt = DataCenter.getInstance().mApplicationContext;
	    SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd-HH" );
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr=formatter.format(curDate); 
        // Keys start with the local hour, in the form
        // "yyyy-MM-dd-HH|download_app_success-<appId>", so each app gets one flag per hour and a
        // later result in the same hour overwrites it.
        String sDateKey = timeStr + "|";
        SharedPreferences pref =  cxt.getSharedPreferences("recommend_stat_prefs",android.content.Context.MODE_PRIVATE);

		// Success counts only while the status is still UNINSTALL or UNUPDATE; if installStatus
		// has already moved on, nothing is reported or stored.
		if ( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL )//installable
		{
			StatAgent.onEvent("download_success", appId );
			// 1 marks success. stateDownloadFailed writes 0 under this same key name, so the last
			// outcome within an hour wins.
			pref.edit().putInt( sDateKey   + "download_app_success" + '-' + appInfo.appId , 1 ).commit();
		}
		else if( appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE )//updateable
		{
			StatAgent.onEvent("update_success", appId );
			pref.edit().putInt( sDateKey  + "update_app_success" + '-' + appInfo.appId , 1 ).commit();
		}
	}

    // maps a download error code to its failure statistic event
    private static void recordState( boolean isDownload , int cause )
    {
        // Codes are grouped into pairs that share one event: connection and IO errors count as no
        // network, and file create and write errors count as no space. Unknown codes add nothing
        // beyond the caller's generic fail event.
        switch ( cause )
        {
            case HttpUtil.ERROR_CONNECT2NETWORK:
            case HttpUtil.ERROR_NET_IO:
                if( isDownload )
                    StatAgent.onEvent( "download_failed_no_network" );
                else 
                    StatAgent.onEvent( "update_failed_no_network" );
                break;
            case HttpUtil.ERROR_CREATE_FILE:
            case HttpUtil.ERROR_WRITE_FILE:
                if( isDownload )
                    StatAgent.onEvent( "download_failed_no_space" );
                else 
                    StatAgent.onEvent( "update_failed_no_space" );
                break;
            case HttpUtil.ERROR_SELF_CANCEL:
                if( isDownload )
                    StatAgent.onEvent( "download_failed_cancel" );
                else 
                    StatAgent.onEvent( "update_failed_cancel" );
                break;
            case HttpUtil.ERROR_FILE_NOT_EXIST:
                if( isDownload )
                    StatAgent.onEvent( "download_no_file" );
                else 
                    StatAgent.onEvent( "update_no_file" );
                break;

            case HttpUtil.ERROR_SERVER_RETURN:
                if( isDownload )
                    StatAgent.onEvent( "download_server_error" );
                else 
                    StatAgent.onEvent( "update_server_error" );
                break;
            default:
                break;
        }

    }
	public static void stateDownloadFailed( String appId , int cause  )
	{
	    if( null == appId )
	        return;
        AppInfo appInfo = DataCenter.getInstance().listAppInfo.getAppInfo( appId );
        if(( null == appInfo )|| ( null == DataCenter.getInstance().mApplicationContext ))
            return;

        Context cxt = DataCenter.getInstance().mApplicationContext;
        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd-HH" );
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr=formatter.format(curDate); 
        String sDateKey = timeStr + "|";
        
        
        Log.d( "Rmd1.0.5" , "download failed, appname:" + appInfo.name );
		// A failure is reported only for UNINSTALL or UNUPDATE status, and the generic fail event
		// is sent before the cause-specific one from recordState.
		if ( AppInfo.INSTALL_STATUS_UNINSTALL == appInfo.installStatus )//installable
		{
			StatAgent.onEvent("download_fail", appId );
			recordState( true , cause );
            SharedPreferences pref =  cxt.getSharedPreferences("recommend_stat_prefs",android.content.Context.MODE_PRIVATE);
			// Writes 0 to the same "download_app_success" key that a success sets to 1, rather
			// than to a separate failure key.
			pref.edit().putInt(sDateKey + "download_app_success"+ '-' + appInfo.appId , 0 ).commit();
		}
		else if( AppInfo.INSTALL_STATUS_UNUPDATE == appInfo.installStatus )//updateable
		{
			StatAgent.onEvent("update_fail", appId );
			recordState( false , cause );
            SharedPreferences pref =  cxt.getSharedPreferences("recommend_stat_prefs",android.content.Context.MODE_PRIVATE);
            pref.edit().putInt( sDateKey +  "update_app_success"  +'-' + appInfo.appId , 0 ).commit();
		}
   }
	
	
}
