package com.quararex.woa;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Static helpers for device data. Each one catches its own failures and returns a fallback value.
 */
public class DeviceUtils {
	private  static HashMap orientationCodes;
	static{
    	orientationCodes = new HashMap();
    	orientationCodes.put(String.valueOf(Configuration.ORIENTATION_LANDSCAPE), "0");
    	orientationCodes.put(String.valueOf(Configuration.ORIENTATION_PORTRAIT),"1");
    	orientationCodes.put(String.valueOf(Configuration.ORIENTATION_PORTRAIT),"2");
    	orientationCodes.put(String.valueOf(Configuration.ORIENTATION_LANDSCAPE),"3");
    }
	/**
	 * 获取设备的cpu信息
	 */
	public static String readCpuInfo() {
	    // Returns the trimmed text between the first and second ':' on the first line of
	    // /proc/cpuinfo. Example: "Processor : ARMv7" gives "ARMv7". Returns null if the file
	    // cannot be read or the line has no ':'.
	    String result = new String();
	    try {
	    	FileReader fr = new FileReader("/proc/cpuinfo");
	    	BufferedReader reader = null;
	    	
	    	if (fr != null) {
	    		reader = new BufferedReader(fr, 1024);
	    		result = result + reader.readLine();
	    	}
	    	reader.close();
	    	fr.close();
	    } catch (Exception e) {
	    }

	    if (!TextUtils.isEmpty(result)) {
	    	String[] fields = result.split(":");
	    	return fields.length < 2 ? null : fields[1].trim();
	    } 
	    else 
	    {
	    	return null;
	    }
	}
	/**
	 * 获取设备上网的方式
	 */
	public static String getNetworkType(Context context)
	{
	    // Returns "Unknown" without the network-state permission or on any failure. Wi-Fi is
	    // checked before mobile, so with both connected the result is "Wi-Fi".
	    String networkType = "Unknown";
	    try
	    {
	      if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
	        return networkType;

	      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      if (connectivityManager == null)
	      {
	        networkType = Keys.unknownLabel;
	      }
	      else if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== NetworkInfo.State.CONNECTED)
	      {
	        networkType = "Wi-Fi";
	      }
	      else if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== NetworkInfo.State.CONNECTED)
	      {
	        networkType = "2G/3G";
	      }
	      else
	      {
	        networkType = "Unknown";
	      }
	    }catch(Exception e) {}
	    return networkType;
	}
	/**
	 * 获取设备屏幕方向
	 */
	public static int getOrientationCode(Context context) {
		// Returns -1 when the orientation has no entry or the configuration cannot be read.
		try {
			Configuration configuration = context.getResources().getConfiguration();
			return orientationCodes.containsKey(String.valueOf(configuration.orientation)) ? Integer.parseInt((String)orientationCodes.get(String.valueOf(configuration.orientation))) : -1;
		} catch (Exception e) {
			return -1;
		}
	}
	/**
	 * 获取设备的最后一个已知位置
	 */
	public static Location getLastLocation(Context context) {
		// Returns null when no provider is enabled or the lookup throws. A failure after the
		// lookup still returns the location already found.
		Location location = null;

		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			// 1 selects fine accuracy here and low power below.
			criteria.setAccuracy(1);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(1);
			String provider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(provider);
			locationManager.setTestProviderEnabled("gps", false);
		} catch (Exception e) {
		}

		return location;
	}
}
