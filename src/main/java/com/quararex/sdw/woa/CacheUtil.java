package com.quararex.sdw.woa;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

/**
 * 缓存工具类；这里提供一些访问缓存的一些方法：
 * <p>永久数据保存和访问；</p>
 * <p>临时数据的保存和访问；</p>
 * <p>对象的访问和清除；</p>
 */
public class CacheUtil {
	
	private static final Hashtable objectCache = new Hashtable(); //对象缓存;
	private static final Hashtable tempCache = new Hashtable(); //这里使用一个Hashtable来保存临时数据；这里相当一个memory；
	
	public static Object getObject(String key) {
		return objectCache.get(key);
	}
	
	/**
	 * 系统的永久数据文件，相当于一个db中的文件；
	 * */
	public static String getPermanentData(Context context, String key){
		SharedPreferences sp = getPreferences(context);
		return sp.getString(key, null);
	}
	
	/**
	 * 清除临时数据；
	 * */
	public static void clearTempCache() {
		tempCache.clear();
	}
	public static void clearPermanentData(Context context){
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 临时数据的清除；
	 * */
	public static void removeTempData(String key) {
		tempCache.remove(key);
	}
	public static void removePermanentData(Context context, String key){
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 对象数据的清除；
	 * */
	public static void clearObjectCache() {
		objectCache.clear();
	}
	
	public static synchronized void savePermanentData(Context context, String key, String value){
		LogUtil.debug("CacheUtil", "save permanent data."+
				" key(" + key + ")"+
				"; value(" + value + ")");
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 保存临时数据；
	 * */
	public static void putTempData(String key, Object value) {
		if(value==null || value.toString().trim().length()==0){
			return;
		}
		tempCache.put(key, value);
	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取临时数据；
	 * */
	public static Object getTempData(String key) {
		return tempCache.get(key);
	}
}
