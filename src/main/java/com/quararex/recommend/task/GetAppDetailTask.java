package com.quararex.recommend.task;

import android.content.Context;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.recommend.AppManager;
import com.quararex.recommend.Const;
import com.quararex.recommend.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the full record of one app (task type 103, parameter dappid) and saves it, which also
 * fills the AppInfo that DataCenter's list holds for it.
 */
public class GetAppDetailTask extends HttpGetTask {

	public GetAppDetailTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 103;
		setUrl(Const.URL.BASE_ERVER_URL + "appdetail");
	}

	/**
	 * The app asked for comes in the parameters, not in the URL that every detail request shares,
	 * so no request counts as a repeat of another in TaskManager.
	 */
	@Override
	public long getId() {
		return System.identityHashCode(this);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		try {
			AppInfo appInfo = GetAppListTask.parseAppInfo(new JSONObject(strResponse));
			appInfo.isBrief = false;
			appInfo.setInstallStatus(context);
			AppManager.saveAppInfo(context, appInfo);
			setErr(HttpUtil.ERROR_SUCCESS, mapData);
		} catch (JSONException e) {
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
		}
		return mapData;
	}
}
