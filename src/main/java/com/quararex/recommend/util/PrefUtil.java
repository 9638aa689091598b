/*
 * Persists the recommendation module's small settings in Android SharedPreferences. Fetch and
 * upload times, the notify timestamp and the recommended package-name list live in the
 * "recommend_pref" file as strings, while the Wi-Fi download switch lives in
 * "recommend_settings_prefs" as an int. Each timed task pairs a setter that stamps
 * System.currentTimeMillis() under its key through setCacheTime with a getter that reads it back
 * through getCacheTime. getRmdAppPkgNames reads the stored name list and matches it against the
 * installed packages. getPhoneNum and getSdid return hex-encoded ThreeDES output for identifiers
 * held in DataCenter.
 */
package com.quararex.recommend.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quararex.recommend.db.DataCenter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class PrefUtil
{
    /**
     * These keys in "recommend_pref" hold millisecond times written as decimal strings by
     * setCacheTime; the app-list key can also hold a raw value from setAppListCacheTime(Context,
     * int).
     */
    private static final String CACHETIME_GETAPPNAME = "time_getappname";
    private static final String CACHETIME_GETAPPLIST = "time_getapplist";
    private static final String CACHETIME_UPDATEACTION = "time_uploadactionlog";
    private static final String CACHETIME_NOTIFYAD = "time_notifyad";

    private static final String TIME_STAMP_NOTIFY = "timestamp_notify";

    // 获取app name list, 是根据name列表来的；
    private static final String APP_PKG_NAME_LIST = "apppkg_names";
    
    /**
     * Stores the current time as a string rather than a long, so it must be read back through
     * getCacheTime, which parses it. commit() writes synchronously before returning. A null
     * context does nothing.
     */
    public static void setCacheTime( Context context , String key )
    {
        if( null == context )
            return;

        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref",Context.MODE_PRIVATE );
        long lTime = System.currentTimeMillis();

        prefs.edit().putString( key , String.valueOf( lTime )).commit();
    }

    /**
     * Returns 0 both for a null context and for a key that was never set, so callers can't tell
     * "never" from a stored 0. For example, a stored "12345" returns 12345L, while a stored "" or
     * "  " returns 0.
     */
    public static long getCacheTime( Context context , String key  )
    {
        if( null == context )
            return 0;

        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref", Context.MODE_PRIVATE);
        String sTime = prefs.getString( key , "" );

        if( ( sTime.trim().equalsIgnoreCase( "") )|| ( null == sTime ) )
            return 0;

        return Long.parseLong( sTime );
    }

    public static void setAppNameListCacheTime( Context context )
    {
        setCacheTime( context , CACHETIME_GETAPPNAME );
    }
    public static long getAppNameListCacheTime( Context context )
    {
        return getCacheTime( context , CACHETIME_GETAPPNAME );
    }
    
    // 保存应用名称列表；
    public static void setAppNameList( Context context, String sNameList )
    {
        if (null == context)
            return;
        
        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref", Context.MODE_PRIVATE);
        
        prefs.edit().putString( APP_PKG_NAME_LIST , sNameList ).commit();
    }
    
    public static String getAppNameList( Context context )
    {
        if ( null == context)
            return "";
        
        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref", Context.MODE_PRIVATE);
        String sList = prefs.getString( APP_PKG_NAME_LIST , "" );
        // Whatever MiscUtil.isEmpty rejects comes back as "", so getRmdAppPkgNames always has a
        // string to split.
        if (MiscUtil.isEmpty(sList)) {
            return "";
        }
        
        return sList;
    }
    
    // installed non-system packages that are in the stored name list, joined by ':'
    public static String getRmdAppPkgNames(Context context) {
        String sNameList = getAppNameList(context);
        // split takes a regex, so the bar separator is escaped. A stored "a.b|c.d" gives [a.b,
        // c.d]. An empty list gives one empty name, so the length check doesn't fire and the
        // method returns "" rather than null.
        String[] names = sNameList.split("\\|");
        if (names == null || names.length == 0) {
            return null;
        }
        
        List<String> pkglst = Arrays.asList(names);
        
        StringBuffer sb = new StringBuffer();
        
        List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// Keeps only packages without FLAG_SYSTEM that appear in the list. With list [a.b,
			// c.d] and only a.b installed as a user app, the result is "a.b". With both installed,
			// it is "a.b:c.d", in the package manager's order.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
			    if (pkglst.contains(pak.packageName)) {
                    // The ':' goes only between names, never leading or trailing.
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
			        sb.append(pak.packageName);
			    }
			}
		}
        
        return sb.toString();
        
    }
    
    public static void setAppListCacheTime( Context context )
    {
        setCacheTime( context , CACHETIME_GETAPPLIST );
    }
    /**
     * Stores nTime itself, not the current time, so getAppListCacheTime later returns exactly
     * nTime; passing 0 reads back the same as an unset key.
     */
    public static void setAppListCacheTime( Context context , int nTime )
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref", Context.MODE_PRIVATE );
        int lTime=nTime;
        prefs.edit().putString( CACHETIME_GETAPPLIST,String.valueOf( lTime )).commit();
        
    }
    public static long getAppListCacheTime( Context context )
    {
        return getCacheTime( context , CACHETIME_GETAPPLIST );
    }

    public static void setActionLogCacheTime( Context context )
   {
        setCacheTime( context , CACHETIME_UPDATEACTION );
    }
    public static long getActionLogCacheTime( Context context )
    {
        return getCacheTime( context , CACHETIME_UPDATEACTION  );
    }
  
    // notify
    public static void setNotifyCacheTime(Context context) {
        setCacheTime(context, CACHETIME_NOTIFYAD);
    }
    
    public static long getNotifyCacheTime(Context context) {
        return getCacheTime(context, CACHETIME_NOTIFYAD);
    }
    
    // notify cache timestamp;
    public static void setNotifyCacheTimestamp(Context context, String timestamp) {
        // The timestamp is stored exactly as given, but getNotifyCacheTimestamp parses it with
        // Long.parseLong, so it has to be a decimal long string.
        SharedPreferences prefs = context.getSharedPreferences(
                "recommend_pref", Context.MODE_PRIVATE);
        
        prefs.edit().putString(TIME_STAMP_NOTIFY, timestamp).commit();
    }
    
    public static long getNotifyCacheTimestamp(Context context) {
        return getCacheTime(context, TIME_STAMP_NOTIFY);
    }
    
    public static String getPhoneNum(Context context) {
        String phoneNum = DataCenter.getInstance().strPhoneNum;
        
        // An empty phone number skips encryption and yields "". Otherwise the UTF-8 bytes of the
        // number go to ThreeDES.encrypt together with the bytes of the fixed string, and the
        // result is returned as hex from byte2hex.
        if ( "".equals(phoneNum) == false ) {
            
            try {
            	String value = "REPLACE_WITH_24BYTE_KEY!";
                byte[] data = value.getBytes("utf-8");
                byte[] input = phoneNum.getBytes("utf-8");

                byte[] key = ThreeDES.encrypt(data, input);
                return ThreeDES.byte2hex(key);
               
            } catch (UnsupportedEncodingException e) {
                // An encoding failure falls through to the final return of "".
                e.printStackTrace();
            }
            
        }
        
        return "";
    }
    
    public static String getSdid(Context context) {
    	
    	
        String sdid = DataCenter.getInstance().strSdId;
        
        // Uses the same scheme as getPhoneNum for the SD id. The empty catch means an encoding
        // failure returns "" without any log.
        if ( "".equals(sdid) == false ) {
        	 try {
        		byte[] key ;
            	String value = "REPLACE_WITH_24BYTE_KEY!";
	            byte[] data = value.getBytes("utf-8");
	            byte[] input = sdid.getBytes("utf-8");	
                key = ThreeDES.encrypt(data, input);
                return ThreeDES.byte2hex(key);
        	} 
        	catch (UnsupportedEncodingException e) {
        	}

        }
        
        return "";
       
    }
    public static boolean isWifiDownload() {
        // Takes the application context from DataCenter rather than from a parameter, so this
        // returns false until that context is set. The flag is stored as an int, and only 1 reads
        // as true.
        Context context = DataCenter.getInstance().mApplicationContext;
        
        if (context == null)
            return false;
         SharedPreferences setting = context.getSharedPreferences(
        		 "recommend_settings_prefs" , Context.MODE_PRIVATE);
         int ret = setting.getInt("wifi_download", 0);
         return ret == 1?true:false;
    }
    
    public static void setWifiDownload(boolean selected) {
    	Context context = DataCenter.getInstance().mApplicationContext;
        
        // Nothing is written when DataCenter has no application context yet, so a choice made at
        // that point is not kept.
        if (context != null) {
           SharedPreferences setting = context.getSharedPreferences(
        		   "recommend_settings_prefs" , Context.MODE_PRIVATE);
           setting.edit().putInt("wifi_download", selected?1:0).commit();
       }
    }
}
