package com.quararex.recommend.task;

import android.content.Context;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.recommend.AppManager;
import com.quararex.recommend.Const;
import com.quararex.recommend.db.AppDBHelper;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppInfoList;
import com.quararex.recommend.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the brief list of recommended apps (task type 102): a JSON array of records keyed like
 * the r_appinfo columns. The list is saved to the database and DataCenter, and the list cache time
 * is stamped.
 */
public class GetAppListTask extends HttpGetTask {

	public GetAppListTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 102;
		setUrl(Const.URL.BASE_ERVER_URL + "applist");
	}

	/**
	 * One app record; the keys a brief record lacks are left empty.
	 */
	static AppInfo parseAppInfo(JSONObject json) {
		AppInfo appInfo = new AppInfo();
		appInfo.appId = json.optString(AppDBHelper.APPINFO_KEY_ID);
		appInfo.name = json.optString(AppDBHelper.APPINFO_KEY_NAME);
		appInfo.desc = json.optString(AppDBHelper.APPINFO_KEY_DESC);
		appInfo.author = json.optString(AppDBHelper.APPINFO_KEY_AUTHOR);
		appInfo.sortNo = json.optInt(AppDBHelper.APPINFO_KEY_SORTNO);
		appInfo.pkgName = json.optString(AppDBHelper.APPINFO_KEY_PKGNAME);
		appInfo.pkgVersionCode = json.optInt(AppDBHelper.APPINFO_KEY_PKGVERCODE);
		appInfo.pkgVersionName = json.optString(AppDBHelper.APPINFO_KEY_PKGVERSIONNAME);
		appInfo.pkgSize = json.optString(AppDBHelper.APPINFO_KEY_PKGSIZE);
		appInfo.iconUrl = json.optString(AppDBHelper.APPINFO_KEY_ICONURL);
		appInfo.downloadUrl = json.optString(AppDBHelper.APPINFO_KEY_DOWNLOADURL);
		appInfo.language = json.optString(AppDBHelper.APPINFO_KEY_LANGUAGE);
		appInfo.createTime = json.optString(AppDBHelper.APPINFO_KEY_CREATETIME);
		appInfo.screenShotUrl = json.optString(AppDBHelper.APPINFO_KEY_SCREENSHOTURL);
		appInfo.downloadNum = json.optInt(AppDBHelper.APPINFO_KEY_DOWNLOADNUM);
		return appInfo;
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		try {
			JSONArray apps = new JSONArray(strResponse);
			AppInfoList appInfoList = new AppInfoList();
			for (int i = 0; i < apps.length(); i++) {
				AppInfo appInfo = parseAppInfo(apps.getJSONObject(i));
				appInfo.isBrief = true;
				appInfoList.addAppInfo(appInfo);
			}
			AppManager.saveBriefAppList(context, appInfoList);
			PrefUtil.setAppListCacheTime(context);
			setErr(HttpUtil.ERROR_SUCCESS, mapData);
		} catch (JSONException e) {
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
		}
		return mapData;
	}
}
