package com.quararex.everbox.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.quararex.everbox.R;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.common.ServiceURL;
import com.quararex.everbox.utils.LocalData;

import java.io.File;

/**
 * The build's settings (version, channel, server addresses, from the config strings) and the
 * local folders. Folder paths carry no trailing "/"; callers append remote paths such as
 * "/home/a". The caches are kept per user, as the database is.
 */
public class Config {
	public static String version;
	public static String channelId;
	public static String imei;
	public static String imsi;

	private static String userName = "";

	public static void init(Context context) {
		Macro.init(context);
		version = context.getString(R.string.version);
		channelId = context.getString(R.string.channel_id);
		ServiceURL.ACCOUNT_SERVER = context.getString(R.string.account_server);
		ServiceURL.ACCOUNT_SERVER_SSL = context.getString(R.string.account_server_ssl);
		ServiceURL.META_SERVER = context.getString(R.string.meta_server);
		ServiceURL.LOG_SERVER = context.getString(R.string.log_server);
		ServiceURL.DL_SERVER = context.getString(R.string.dl_server);
		userName = PreferenceConfig.getUserName(context);
		try {
			imei = LocalData.getIMEI(context);
			imsi = LocalData.getIMSI(context);
		} catch (SecurityException e) {
			// The phone identity is not granted on this device; records go without it.
			ELog.i("no phone identity: " + e.getMessage());
		}
	}

	public static void createDirs() {
		String[] dirs = { getTempDir(), getOriginalPicPath(), getCachePath(),
				getImageCachePath(), getUserCacheSmallThumbnailPath() };
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}

	private static String getRootPath() {
		return getLocalFileRootPath() + "/EverBox";
	}

	private static String getUserPath() {
		return getRootPath() + "/" + userName;
	}

	/** The top of the local file picker: the SD card. */
	public static String getLocalFileRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getTempDir() {
		return getRootPath() + "/temp";
	}

	/** The file the camera writes a taken picture to. */
	public static String getTempPicPath() {
		return getTempDir() + "/camera.bmp";
	}

	public static String getOriginalPicPath() {
		return getRootPath() + "/pictures";
	}

	public static String getCachePath() {
		return getUserPath() + "/files";
	}

	public static String getImageCachePath() {
		return getUserPath() + "/images";
	}

	public static String getUserCacheSmallThumbnailPath() {
		return getUserPath() + "/thumbnails";
	}

	public static String getUserAgent() {
		return "EverBox-Android/" + version + " (" + channelId + "; Android "
				+ Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
