package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.woa.SimUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK configuration that startOA saves as "configJsonData" (SMS numbers and commands
 * under smsCode, price lists under mobileFee and mobileCard), and the carrier of the SIM card.
 */
public class DeviceInfo3 {

	/**
	 * The carrier of the SIM card: "1" China Mobile, "2" China Unicom, "3" China Telecom, "4"
	 * another one; "" without a ready SIM card.
	 */
	public static String getCarrierId(Context context) {
		String operator = SimUtil.getSimOperator2(context);
		if (!SimUtil.isSimReady(context) || StringUtil.isEmptyOrNull(operator)) {
			return "";
		}
		if (operator.matches("4600[0247]|46008")) {
			return "1";
		} else if (operator.matches("4600[169]")) {
			return "2";
		} else if (operator.matches("4600[35]|46011")) {
			return "3";
		}
		return "4";
	}

	/**
	 * The entry of the configuration found along path, e.g. {"smsCode", "mobileBind", carrierId}
	 * gives {"spNo":..,"cmd":..}; null when there is none.
	 */
	public static String getConfig(Context context, String[] path) throws JSONException {
		String config = CacheUtil.getPermanentData(context, "configJsonData");
		if (StringUtil.isEmptyOrNull(config)) {
			return null;
		}
		JSONObject entry = new JSONObject(config);
		for (String name : path) {
			entry = entry.optJSONObject(name);
			if (entry == null) {
				return null;
			}
		}
		return entry.toString();
	}

	/**
	 * The items of the configuration's list query[0] whose field query[1] is query[2], e.g.
	 * {"mobileFee", "carrier", "1"}, each as JSON text.
	 */
	public static List<String> getConfigList(Context context, String[] query) throws JSONException {
		List<String> items = new ArrayList<String>();
		String config = CacheUtil.getPermanentData(context, "configJsonData");
		JSONArray list = StringUtil.isEmptyOrNull(config) ? null : new JSONObject(config).optJSONArray(query[0]);
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (item.optString(query[1]).equals(query[2])) {
				items.add(item.toString());
			}
		}
		return items;
	}

	/** The value of key in the JSON text, or "" when there is none. */
	public static String getValue(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	/** The JSON text with key set to value; a new object when the text holds none. */
	public static String mergeValue(String json, String key, String value) throws JSONException {
		JSONObject object;
		try {
			object = new JSONObject(json);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object.put(key, value).toString();
	}
}
