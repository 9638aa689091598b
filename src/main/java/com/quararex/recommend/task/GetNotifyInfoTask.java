package com.quararex.recommend.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.task.HttpGetTask;
import com.quararex.recommend.Const;
import com.quararex.recommend.ui.AppDetailActivity;
import com.quararex.recommend.util.MiscUtil;
import com.quararex.recommend.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the notification ads newer than the last timestamp. The reply is
 * {"timestamp": ms, "items": [{"appid", "name", "desc"}]}: each item is posted as a notification
 * that opens the app's detail screen, and the new timestamp and the check time are kept.
 */
public class GetNotifyInfoTask extends HttpGetTask {

	public GetNotifyInfoTask(Context context, ICallBack callback) {
		super(context, callback);
		nTaskType = 105;
		setUrl(Const.URL.BASE_ERVER_URL + "notify");
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
		try {
			JSONObject json = new JSONObject(strResponse);
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				notifyAd(item.getString("appid"), item.optString("name"), item.optString("desc"));
			}
			String strTimestamp = String.valueOf(json.getLong(Const.Params.PARAM_TIMESTAMP));
			PrefUtil.setNotifyCacheTimestamp(context, strTimestamp);
			MiscUtil.writeFile(strTimestamp, Const.Files.FILE_NAME_NOFITY_AD_TIMESTAMP);
			PrefUtil.setNotifyCacheTime(context);
			setErr(HttpUtil.ERROR_SUCCESS, mapData);
		} catch (JSONException e) {
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
		}
		return mapData;
	}

	private void notifyAd(String strAppId, String strName, String strDesc) {
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("appid", strAppId);
		intent.putExtra("appname", strName);
		int nId = strAppId.hashCode();
		PendingIntent contentIntent = PendingIntent.getActivity(context, nId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(MiscUtil.getDrawableResIDByName(context, "sdw_recommend_notify_icon"))
				.setTicker(context.getString(MiscUtil.getStringResIDByName(context, "rc_sys_notify")))
				.setContentTitle(strName)
				.setContentText(strDesc)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(nId, notification);
	}
}
