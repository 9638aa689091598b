/*
 * Counts named events per hour in the app's private SharedPreferences. Every onEvent overload
 * funnels into the three-argument form, filling in a null label and a count of 1 where they are
 * omitted. That form checks its inputs, builds a key from the current hour, the tag and an
 * optional label, and adds the count to the stored value while holding a lock.
 */
package com.quararex.recommend.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quararex.recommend.db.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stat agent helper for log stat.
 * 
 * 
 */
public final class StatAgent
{
	/**
	 * Lock held for the read-then-write increment. It has package access, so classes in this
	 * package can also synchronize on it.
	 */
	static final Object SYNC_OBJ = new Object();
	/** 点击了下载按钮 */
	static public final String EVENT_CLICK_DOWNLOAD_TAG = "click_download";
	/** 安静下载了 */
	static public final String EVENT_SLIENCE_DOWNLOAD_TAG = "silence_download";
	/** 安静升级了 */
	static public final String EVENT_SLIENCE_UPDATE_TAG = "silence_update";
	/** 点击了升级按钮 */
	static public final String EVENT_CLICK_UPDATE_TAG = "click_update";
	/** 下载失败,原因有无网络，网络中断，无空间，用户取消，文件不存在，服务器错误， */
	static public final String EVENT_DOWNLOAD_FAIL_TAG = "download_fail";
	/** 无网络（包括wifi关闭） */
	static public final String EVENT_DOWNLOAD_FAIL_NO_WORK_TAG = "download_failed_no_network";
	/** 下载中无空间 */
	static public final String EVENT_DOWNLOAD_FAIL_NO_SPACE_TAG = "download_failed_no_space";
	/** apk文件不存在 */
	static public final String EVENT_DOWNLOAD_FAIL_FILENOTEXIST_TAG = "download_no_file";
	/** 服务器错误 */
	static public final String EVENT_DOWNLOAD_FAIL_SERVER_ERROR_TAG = "download_server_error";
	/** 用户取消下载 */
	static public final String EVENT_DOWNLOAD_FAIL_CANEL_TAG = "download_failed_cancel";
	/** 升级下载中无网络 */
	static public final String EVENT_UPDATE_NO_NETWORK_TAG = "update_no_network";
	/** 升级直接安装成功 */
	static public final String EVENT_UPDATE_INSTALL_DIRECT_TAG = "update_install_direct";
	/** 升级继续成功 */
	static public final String EVENT_UPDATE_CONTINUE_TAG = "update_continue";
	/** 安静升级继续成功 */
	static public final String EVENT_SILENCE_UPDATE_CONTINUE_TAG = "silenceupdate_continue";
	/** 升级成功 */
	static public final String EVENT_UPDATE_SUCCESS_TAG = "update_success";
	/** 升级下载失败 */
	static public final String EVENT_UPDATE_FAIL_TAG = "update_fail";
	/** 升级下载失败,原因无网络 */
	static public final String EVENT_UPDATE_FAIL_NO_WORK_TAG = "update_failed_no_network";
	/** 升级下载失败,原因无空间 */
	static public final String EVENT_UPDATE_FAIL_NO_SPACE_TAG = "update_failed_no_space";
	/** 升级下载失败,原因用户取消下载 */
	static public final String EVENT_UPDATE_FAIL_CANEL_TAG = "update_failed_cancel";
	/** 升级apk文件不存在 */
	static public final String EVENT_UPDATE_FAIL_FILENOTEXIST_TAG = "update_no_file";
	/** 升级服务器错误 */

	static public final String EVENT_UPDATE_FAIL_SERVER_ERROR_TAG = "update_server_error";
	/**
	 * No tag value in this class contains '-', so the first '-' after '|' in a stored key marks
	 * where the label starts.
	 */
	static public final String EVENT_DOWNLOAD_SUCCESS_TAG = "download_success";
	static public final String EVENT_DOWNLOAD_NO_NETWORK_TAG = "download_no_network";
	/** 下载直接安装成功 */
	static public final String EVENT_DOWNLOAD_INSTALL_DIRECT_TAG = "download_install_direct";
	/** 下载继续成功 */
	static public final String EVENT_DOWNLOAD_CONTINUE_TAG = "download_continue";
	/** 安静下载继续成功 */
	static public final String EVENT_SILENCE_DOWNLOAD_CONTINUE_TAG = "sliencedownload_continue";
	/** 手机安装成功 */
	static public final String EVENT_INSTALL_TAG = "install_success";
	/** 手机卸载成功 */
	static public final String EVENT_UNINSTALL_TAG = "uninstall_success";
	/** 点击入口进入list成功 */
	static public final String EVENT_INTO_LISTACTIVITY_TAG = "into_listActivity";
	/** 点击入口后进入哪个detail成功 string类型的值，是进入哪个app的detail */
	static public final String EVENT_INTO_WHICH_DETAIL_TAG = "into_whichDetail";
	/** 入口打开list的成功和失败 */
	static public final String EVENT_INTO_OPENLISTFAILED_TAG = "open_listFailed";
	static public final String EVENT_INTO_OPENLISTSUCCESS_TAG = "open_listSuccess";
	/** detail_activity加载完成 */
	static public final String EVENT_DETAIL_LOADING_TAG = "detail_loadtime";
	/** js 版本号 */
	static public final String EVENT_JS_VERSION = "jsversion";
	/** 点击下载按钮进入detail_activity加载完成 */
	static public final String EVENT_DOWNLOAD_FROM_DETAIL = "download_from_detail";
	/** 点击下载进入detail_activity加载完成 */
	static public final String EVENT_DOWNLOAD_FROM_LIST = "download_from_list";
	/** 直接进入detail_activity加载完成 */
	static public final String EVENT_INTO_DETAILACTIVITY_TAG = "into_detailActivity";
	/** list_activity加载完成 */
	static public final String EVENT_LIST_LOADING_TAG = "list_loadtime";
	/** 出现了崩溃 */
	static public final String EVENT_CRASH = "crash";

	/**
	 * 记录感兴趣的事件发生的次数, 也可主动统计某一事件的业务指标.
	 * <br>
	 * 以下为常用事件类型：
	 * <br>
	 * <ul>
	 * <li>onEvent(EVENT_CLICK_DOWNLOAD_TAG)同EVENT_CLICK_DOWNLOAD_TAG</li>
	 * <li>onEvent(EVENT_DOWNLOAD_INSTALL_DIRECT_TAG)同EVENT_DOWNLOAD_INSTALL_DIRECT_TAG</li>
	 * <li>onEvent(EVENT_DOWNLOAD_CONTINUE_TAG)同EVENT_DOWNLOAD_CONTINUE_TAG</li>
	 * <li>onEvent(EVENT_DOWNLOAD_SUCCESS_TAG) 同EVENT_DOWNLOAD_SUCCESS_TAG</li>
	 * <li>onEvent(EVENT_DOWNLOAD_FAIL_NO_SPACE_TAG)同EVENT_DOWNLOAD_FAIL_NO_SPACE_TAG</li>
	 * <ul>
	 * <br>
	 * @param tag 计数事件的名称 
	 */
	static public void onEvent(String tag)
	{
		// Chains to onEvent(tag, 1) and then to onEvent(tag, null, 1): no label, one occurrence.
		StatAgent.onEvent(tag, 1);
	}

	/**
	 * 
	 * @param tag 参见onEvent(String tag)
	 * @param acc 描述事件发生时附带的数字统计信息, 比如下载事件可以记录下载的字节数.
	 */
	static public void onEvent(String tag, int acc)
	{
		StatAgent.onEvent(tag, null, acc);
	}

	/**
	 * 相比onEvent(String tag, int acc) 多一个label参数, 
	 * label主要用于扩展，首要实现是标记请求下载的packeage_id ,
	 * 实现了记录一个事件的多个标签： 比如下载，就可以标记下载一个app的总次数，也可以标记下载特定几个app的次数.
	 * 
	 * @param tag 
	 * @param label 描述信息附属事件, 主要用于扩展和区分
	 */
	static public void onEvent(String tag, String label)
	{
		// Same as onEvent(tag, label, 1): a labelled event counted once.
		StatAgent.onEvent(tag, label, 1);
	}

	/**
	 * 相比onEvent(String, String)， 事件发生时增加acc次
	 * 
	 * @param tag
	 * @param label
	 * @param nAcc
	 */
	static public void onEvent(String tag, String label, int nAcc)
	{
		// Each failed check logs and drops the event. A null context, a null or empty tag, or a
		// count of zero or less records nothing.
		Context context = DataCenter.getInstance().getApplicationContext();
		if (context == null)
		{
			Log.e("Rmd1.0.5", "upexpected null context");
			return;
		}
		if (tag == null || tag.length() == 0)
		{
			Log.e("Rmd1.0.5", "tag is null or empty");
			return;
		}
		if (nAcc <= 0)
		{
			Log.e("Rmd1.0.5", "Illegal value of acc");
			return;
		}

		// Keys group counts by hour. An event at 14:xx with tag "click_download" and label "123"
		// goes under the formatted date ending in "-14", followed by "|click_download-123". The
		// hour comes from the device clock in its default time zone, and a new SimpleDateFormat is
		// made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
		String strKey = sdf.format(new Date()) + '|' + tag;
		// An empty label is treated like null, so onEvent(tag, "") and onEvent(tag) add to the
		// same key.
		if (label != null && label.length() > 0)
			strKey += '-' + label;

		// 增加计数
		synchronized (SYNC_OBJ)
		{
			// The read and the write both happen under SYNC_OBJ. Without the lock, two threads of
			// this process could read the same old count for one key and lose an increment. Mode 0
			// is Context.MODE_PRIVATE.
			SharedPreferences prefs = context.getSharedPreferences(
					"recommend_stat_prefs", 0);
			int nCurrentAcc = prefs.getInt(strKey, 0);
			// Example: a stored 3 plus an nAcc of 2 writes 5. commit() writes to disk before
			// returning. The sum is plain int addition, so it wraps to a negative number past
			// Integer.MAX_VALUE.
			prefs.edit().putInt(strKey, nCurrentAcc + nAcc).commit();
		}
	}
}
