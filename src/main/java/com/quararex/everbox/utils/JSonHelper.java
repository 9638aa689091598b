/*
 * Null-tolerant getters for org.json objects. Each returns a default when the key is absent or
 * JSON null, and also when it catches a JSONException, which it prints. The defaults are 0 for the
 * long and int getters, null for the String, Boolean, Date, array and object getters, and false
 * for getBooleanFromJSONObjectUseInt.
 */
package com.quararex.everbox.utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonHelper {
	
	public static String getStrFromJSONObject(JSONObject job, String tag){
		String sRet = null;
		try {
			if(job.isNull(tag)==true)
				sRet = null;
			else
				sRet = job.getString(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sRet;
	}
	
	public static long getLongFromJSONObject(JSONObject job, String tag){
		long value = 0;
		try {
			
			if (job.isNull(tag)) {
				value = 0;
			} else {
				// getLong coerces numeric strings, so "42" gives 42. A non-numeric value throws
				// JSONException and leaves 0.
				value = job.getLong(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public static int getIntFromJSONObject(JSONObject job, String tag){
		int value = 0;
		try {
			
			if (job.isNull(tag)) {
				value = 0;
			} else {
				value = job.getInt(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public static Boolean getBooleanFromJSONObject(JSONObject job, String tag){//一旦return null则强转int时容易导致NullPointerException
		Boolean value = null;
		try {
			if(job.isNull(tag))
				value = null;
			else{
				value = job.getBoolean(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Gives true only for an int above zero. Absent, null, zero, negative and non-numeric values
	 * all give false, never null.
	 */
	public static Boolean getBooleanFromJSONObjectUseInt(JSONObject job, String tag){
		Integer value = null;
		try {
			if(job.isNull(tag))
				value = null;
			else{
				value = job.getInt(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return (value != null && value > 0) ? true : false;
	}

	public static Date getDateFromJSONObject(JSONObject job, String tag){
		String sRet = null;
		Date date = null;
		try {
			if(job.isNull(tag)==true)
				sRet = null;
			else
				sRet = job.getString(tag);
			
			// The value is read as epoch milliseconds, so 1000 becomes Date(1000). A non-numeric
			// string throws NumberFormatException, which this catch does not handle.
			if(sRet != null)
				date = new Date(Long.parseLong(sRet));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	public static JSONArray getJArrayFromJSONObject(JSONObject job, String tag) {
		Object value = null;
		JSONArray array = null;
		try {
			if(job.isNull(tag)==true)
				value = null;
			else
				value = job.get(tag);
			
			// The value is re-parsed from its text, so the caller gets a new JSONArray. A value
			// that is not array text throws JSONException and gives null.
			if(value!=null)
				array = new JSONArray(value.toString());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return array;
	}	
	
	public static JSONObject getJSONObjectFromJSONObject(JSONObject job, String tag) {
		Object value = null;
		JSONObject object = null;
		
		try {
			if(job.isNull(tag)==true)
				value = null;
			else
				value = job.get(tag);
			// The value is re-parsed from its text into a new JSONObject. A value that is not
			// object text gives null.
			if(value != null)
				object = new JSONObject(value.toString());
			
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return object;
	}
}
