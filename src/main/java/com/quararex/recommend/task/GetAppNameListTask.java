package com.quararex.recommend.task;

import android.content.Context;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.recommend.Const;
import com.quararex.recommend.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the package names of every app that can be recommended (a JSON array of strings) and
 * keeps them '|'-joined, with the time they were fetched.
 */
public class GetAppNameListTask extends HttpGetTask {

	public GetAppNameListTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 101;
		setUrl(Const.URL.BASE_ERVER_URL + "appnames");
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		try {
			JSONArray names = new JSONArray(strResponse);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.length(); i++) {
				if (i > 0) {
					sb.append('|');
				}
				sb.append(names.getString(i));
			}
			PrefUtil.setAppNameList(context, sb.toString());
			PrefUtil.setAppNameListCacheTime(context);
			setErr(HttpUtil.ERROR_SUCCESS, mapData);
		} catch (JSONException e) {
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
		}
		return mapData;
	}
}
