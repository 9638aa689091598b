package com.quararex.everbox.utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonHelper {
	
	/**
	 * Returns null when the key is missing or JSON null. A JSONException is printed and also
	 * yields null.
	 */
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
	
	/**
	 * A missing or null key gives 0, so 0 cannot be told apart from absent.
	 */
	public static long getLongFromJSONObject(JSONObject job, String tag){
		long size = 0;
		try {
			
			if (job.isNull(tag)) {
				size = 0;
			} else {
				size = job.getLong(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	public static int getIntFromJSONObject(JSONObject job, String tag){
		int size = 0;
		try {
			
			if (job.isNull(tag)) {
				size = 0;
			} else {
				size = job.getInt(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	public static Boolean getBooleanFromJSONObject(JSONObject job, String tag){//一旦return null则强转int时容易导致NullPointerException
		Boolean isFav = null;
		try {
			if(job.isNull(tag))
				isFav = null;
			else{
				isFav = job.getBoolean(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isFav;
	}

	/**
	 * Only a positive int gives true. Absent, null, zero, negative or non-int values give false.
	 */
	public static Boolean getBooleanFromJSONObjectUseInt(JSONObject job, String tag){
		Integer isFav = null;
		try {
			if(job.isNull(tag))
				isFav = null;
			else{
				isFav = job.getInt(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return (isFav != null && isFav > 0) ? true : false;
	}

	/**
	 * The value is read as epoch milliseconds in string form. A non-numeric value throws
	 * NumberFormatException, which is not caught here.
	 */
	public static Date getDateFromJSONObject(JSONObject job, String tag){
		String sRet = null;
		Date date = null;
		try {
			if(job.isNull(tag)==true)
				sRet = null;
			else
				sRet = job.getString(tag);
			
			if(sRet != null)
				date = new Date(Long.parseLong(sRet));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Parses the value's text again, so a string holding array JSON is accepted too. Absent or
	 * null gives null.
	 */
	public static JSONArray getJArrayFromJSONObject(JSONObject job, String tag) {
		Object aCategorys = null;
		JSONArray jcategorys = null;
		try {
			if(job.isNull(tag)==true)
				aCategorys = null;
			else
				aCategorys = job.get(tag);
			
			if(aCategorys!=null)
				jcategorys = new JSONArray(aCategorys.toString());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return jcategorys;
	}	
	
	/**
	 * Same as above for objects: the value's text is parsed again, and absent or null gives null.
	 */
	public static JSONObject getJSONObjectFromJSONObject(JSONObject job, String tag) {
		Object aItems = null;
		JSONObject ljob = null;
		
		try {
			if(job.isNull(tag)==true)
				aItems = null;
			else
				aItems = job.get(tag);
			if(aItems != null)
				ljob = new JSONObject(aItems.toString());
			
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return ljob;
	}
}
