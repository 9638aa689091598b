/*
 * Serializes string maps to JSON text, returning "" when nothing is produced.
 */
package com.quararex.sdw.woa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
	
	public static String toJson(String key, String value) {
		Map<String,String> map = new HashMap<String, String>();
		map.put(key, value);
		return toJson(map);
	}

	public static String toJson(Map<String, String> map) {
		String result = "";
		try {
			// Conversion is skipped only when both isEmpty(map) and a size of 0 or less hold.
			// Otherwise a JSONObject is built, and any exception is printed and yields "".
			if (!(StringUtil.isEmpty(map) && map.size() <= 0)) {
				JSONObject object = new JSONObject(map);
				result = object.toString();
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			result = "";
		}
		return result;
	}
}
