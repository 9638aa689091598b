package com.quararex.recommend.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpUploadStreamTask;
import com.quararex.recommend.Const;
import com.quararex.recommend.util.ParamsUtil;
import com.quararex.recommend.util.PrefUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Uploads the usage counters that StatAgent keeps (one "key=value" line each, from_pos included)
 * with the common parameters as form fields. Once the server takes them, the uploaded counters
 * are cleared and the upload time is kept.
 */
public class UploadActionLogTask extends HttpUploadStreamTask {

	private List<String> listUploadedKeys = new ArrayList<String>();

	public UploadActionLogTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 107;
		setUrl(Const.URL.BASE_ERVER_URL + "uploadlog");
		addCommonParams(context, httpRequest);
	}

	static void addCommonParams(Context context, HttpUtil request) {
		Bundle params = ParamsUtil.getCommonParams(context);
		for (String key : params.keySet()) {
			request.addParams(key, params.getString(key));
		}
	}

	public byte[] getStatLogData() {
		SharedPreferences prefs = context.getSharedPreferences(Const.Pref.RECOMMEND_STAT_PREF_NAME,
				Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			if (!Const.Pref.KEY_FROM_POS.equals(entry.getKey())) {
				listUploadedKeys.add(entry.getKey());
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Const.Pref.RECOMMEND_STAT_PREF_NAME, Context.MODE_PRIVATE).edit();
		for (String key : listUploadedKeys) {
			editor.remove(key);
		}
		editor.commit();
		PrefUtil.setActionLogCacheTime(context);

		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		setErr(HttpUtil.ERROR_SUCCESS, mapData);
		return mapData;
	}
}
