package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the analytics header JSON from device, SIM and network data, and caches it in shared
 * preferences for cacheTimeoutMs.
 */
public class DeviceInfoAgent extends AnalyzeAgent {
	/**
	 * One minute; a header younger than this is returned from the cache.
	 */
	private long cacheTimeoutMs = 60000;

	@Override
	public JSONObject buildHeader(Context context) {
		SharedPreferences prefs = getPrefs(context);

		long cacheTime = prefs.getLong(Keys.headerUpdateTimestampKey, -1);
		long currentTime = System.currentTimeMillis();

		// A missing cache time reads as -1, which always counts as expired.
		if (prefs.contains(Keys.CACHE_HEADER_KEY)
				&& (currentTime - cacheTime) < cacheTimeoutMs) {
			String cachedData = prefs.getString(Keys.CACHE_HEADER_KEY, null);
			if (cachedData != null) {
				try {
					return new JSONObject(cachedData);
				} catch (Exception e) {
					// A cached header that cannot be parsed falls through to a fresh build.
					LogUtil.logError("SDOAnalyzeAgent", e.getMessage());
				}
			}
		}

		JSONObject jsonObject = new JSONObject();

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a device id, null is returned and nothing is cached.
			if (telephonyManager == null) {
				LogUtil.logWarn("SDOAnalyzeAgent", "No IMEI.");
				return null;
			}

			String imei = telephonyManager.getDeviceId();
			if (TextUtils.isEmpty(imei)) {
				LogUtil.logWarn("SDOAnalyzeAgent", "No IMEI.");
				return null;
			}

			jsonObject.put(Keys.IMEI_KEY, imei);
			putStringIfPresent(jsonObject, Keys.MODEL_KEY, Build.MODEL);

			// Falls back to the subscriber id when the SIM serial is null.
			String simSerial = telephonyManager.getSimSerialNumber();
			if (simSerial == null) {
				simSerial = telephonyManager.getSubscriberId();
			}
			putStringIfPresent(jsonObject, Keys.SIM_KEY, simSerial);
			putStringIfPresent(jsonObject, Keys.PHONE_NUMBER_KEY,
					telephonyManager.getLine1Number());
			putStringIfPresent(jsonObject, Keys.APP_ID_KEY, appId);
			putStringIfPresent(jsonObject, Keys.CHANNEL_KEY, channel);
			putStringIfPresent(jsonObject, Keys.EXTRA_INFO_KEY, extraInfo);
			putStringIfPresent(jsonObject, Keys.SESSION_KEY, sessionKey);
			// The header is sent as version "1.1", independent of the headerVersion field.
			putStringIfPresent(jsonObject, Keys.HEADER_VERSION_KEY, "1.1");
			putStringIfPresent(jsonObject, Keys.USER_ID_KEY, userId);

			String appVersion = "";
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				appVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			putStringIfPresent(jsonObject, Keys.APP_VERSION_KEY, appVersion);
			putStringIfPresent(jsonObject, Keys.PLATFORM_KEY, Keys.platformName);
			putStringIfPresent(jsonObject, Keys.OS_SDK_KEY, Build.VERSION.SDK);
			putStringIfPresent(jsonObject, Keys.OS_RELEASE_KEY, Build.VERSION.RELEASE);

			Configuration config = new Configuration();
			config.setToDefaults();
			Settings.System.getConfiguration(context.getContentResolver(),
					config);

			// Defaults to 8 when no locale is available. Otherwise it is the raw offset in whole
			// hours: 19800000 ms gives 5, because integer division drops the half hour.
			int timezoneOffset = 8;
			if (config != null && config.locale != null) {
				putStringIfPresent(jsonObject, Keys.COUNTRY_KEY,
						config.locale.getCountry());
				putStringIfPresent(jsonObject, Keys.LOCALE_KEY,
						config.locale.toString());
				Calendar calendar = Calendar.getInstance(config.locale);
				if (calendar != null) {
					TimeZone timeZone = calendar.getTimeZone();
					if (timeZone != null) {
						timezoneOffset = timeZone.getRawOffset() / 3600000;
					}
				}
			}
			putInt(jsonObject, Keys.TIMEZONE_KEY, timezoneOffset);

			// The screen, Wi-Fi, location and cell steps each catch their own failures, so one
			// missing value does not drop the whole header.
			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;
				int height = displayMetrics.heightPixels;
				// Height comes first: a screen 480 wide and 800 high gives "800*480".
				String resolution = String.valueOf(height) + "*"
						+ String.valueOf(width);
				putStringIfPresent(jsonObject, Keys.RESOLUTION_KEY,
						resolution);
			} catch (Exception e) {
			}

			String networkType = DeviceUtils.getNetworkType(context);
			putStringIfPresent(jsonObject, Keys.NETWORK_TYPE_KEY, networkType);

			if ("Wi-Fi".equals(networkType)) {
				try {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ip = wifiInfo.getIpAddress();
					putInt(jsonObject, Keys.IP_KEY, ip);
				} catch (Exception e) {
				}
			}

			String simOperator = telephonyManager.getSimOperator();
			putStringIfPresent(jsonObject, Keys.SIM_OPERATOR_KEY, simOperator);

			try {
				Location location = DeviceUtils.getLastLocation(context);
				if (location != null) {
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					putDouble(jsonObject, Keys.LATITUDE_KEY, latitude);
					putDouble(jsonObject, Keys.LONGITUDE_KEY, longitude);
				}
			} catch (Exception e) {
			}

			String cpuInfo = DeviceUtils.readCpuInfo();
			putStringIfPresent(jsonObject, Keys.CPU_KEY, cpuInfo);

			int orientationCode = DeviceUtils.getOrientationCode(context);
			putInt(jsonObject, Keys.ORIENTATION_KEY, orientationCode);

			try {
				GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager
						.getCellLocation();
				int cellId = cellLocation.getCid();
				int lac = cellLocation.getLac();

				// -1 marks an unknown cell. The first three operator digits are the MCC and the
				// rest the MNC, so "46000" gives 460 and 0. A parse failure skips all four values
				// together.
				if (cellId != -1 && lac != -1) {
					String networkOperator = telephonyManager
							.getNetworkOperator();
					int mcc = Integer.valueOf(networkOperator.substring(0, 3));
					int mnc = Integer.valueOf(networkOperator
							.substring(3, networkOperator.length()));

					putInt(jsonObject, Keys.CELL_ID_KEY, cellId);
					putInt(jsonObject, Keys.LAC_KEY, lac);
					putInt(jsonObject, Keys.MCC_KEY, mcc);
					putInt(jsonObject, Keys.MNC_KEY, mnc);
				}
			} catch (Exception e) {
			}

			String simCountryIso = telephonyManager.getSimCountryIso();
			putStringIfPresent(jsonObject, Keys.SIM_COUNTRY_KEY, simCountryIso);
		} catch (JSONException e) {
			return null;
		} catch (SecurityException e) {
			LogUtil.logErrorWithThrowable("SDOAnalyzeAgent",
					"Failed to get IMEI. Forget to add permission READ_PHONE_STATE? ",
					e);
			return null;
		}

		// Only a completed build reaches here; the header and its timestamp are stored together.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Keys.CACHE_HEADER_KEY, jsonObject.toString());
		editor.putLong(Keys.headerUpdateTimestampKey, System.currentTimeMillis());
		editor.commit();

		return jsonObject;
	}
}
