/*
 * Holds the shared constants of the recommendation code, grouped into non-instantiable nested
 * classes. These include the preference file names and keys, the local file names, the request
 * parameter names, the text colours and the version strings. Intervals and Delays are built from
 * Times, which gives everything in milliseconds; AppManager compares elapsed time against
 * Intervals and passes Delays to Handler.postDelayed.
 */
package com.quararex.recommend;

import android.graphics.Color;

/**
 * 应用全局化的常量
 */
public class Const {
	
	/**
	 * 硬写的一些常量聚集地
	 *
	 */
	public static final class Intents {
		/**
		 * Keys for extras that carry an app's name and id.
		 */
		public static final String APP_NAME = "name";
		public static final String APP_ID = "app_id";
		
		private Intents() {
			// Cannot instantiated
		}
	}
	
	public static final class Pref {
		/**
		 * The three names of SharedPreferences files; the KEY_ constants below are entry names,
		 * not file names.
		 */
		public static final String RECOMMEND_PREF_NAME = "recommend_pref";
		public static final String RECOMMEND_SETTING_PREF_NAME = "recommend_settings_prefs";
		public static final String RECOMMEND_STAT_PREF_NAME = "recommend_stat_prefs";
		public static final String KEY_TIME_GET_APP_NAME = "time_getappname";
		public static final String KEY_TIME_GET_APP_LIST = "time_getapplist";
		public static final String KEY_PKG_NAMES = "apppkg_names";
		public static final String KEY_DOWNLOAD_RESULT = "download_result";
		public static final String KEY_WIFI_DOWNLOAD = "wifi_download";
		public static final String KEY_TIMESTAMP_NOTIFY = "timestamp_notify";
		public static final String KEY_TIME_NOTIFY_AD = "time_notifyad";
		public static final String KEY_FROM_POS = "from_pos";
		public static final String KEY_TIME_UPLOADACTIONOLOG = "time_uploadactionlog";
		
		private Pref() {
			// Cannot instantiated
		}
	}
	
	public static final class Files {
		public static final String FILE_PATH = "/sdcard/snda/rmd/file/";
		/**
		 * Both files hold a millisecond timestamp as decimal text: the first is read and rewritten
		 * by AppManager.checkNotify, and the second is read by AppManager.uploadAppInfo.
		 */
		public static final String FILE_NAME_NOFITY_AD_TIMESTAMP = "nt.rc";
		public static final String FILE_NAME_UPLOAD_APPINFO_TIME = "tj.rc";
		public static final String SD_FILE_PATH = "/sdcard/snda/rmd/";
		public static final String IMAGE_PATH = "/sdcard/snda/rmd/image";
		
		private Files() {
			// Cannot instantiated
		}
	}
	
	public static final class Keys {
		public static final String APP_PRIVATE_KEY = "<APP_PRIVATE_KEY>";
		public static final String LOG_PRIVATE_KEY = "<LOG_PRIVATE_KEY>";
		
		private Keys() {
			// Cannot instantiated
		}
	}
	
	public static final class Pos {
		public static final int MAIN_TOP = 0;
		public static final int MAIN_BUTTOM = 1;
		public static final int SETTING = 2;
		
		private Pos() {
			// Cannot instantiated
		}
	}
	
	public static final class Download {
		/**
		 * Status texts shown for a download that is paused, failed, waiting for a network or
		 * waiting for WiFi.
		 */
		public static final String HINT_CANCEL = "已被手工暂停";
		public static final String HINT_FAILED = "下载失败";
		public static final String HINT_WAIT_NETWORK = "等待网络连接";
		public static final String HINT_WAIT_WIFI = "等待WIFI下载";
		
		private Download() {
			// Cannot instantiated
		}
	}
	
	public static final class URL {
		public static final String BASE_ERVER_URL = "http://r.recommend.example/";
		public static final String BASE_IMAGE_URL = "http://res.m.recommend.example";
		
		private URL() {
			// Cannot instantiated
		}
	}
	
	public static final class Params {
		/**
		 * Names of the request parameters put into the Bundles that go to TaskManager; for
		 * example, checkNotify sets PARAM_V and PARAM_TIMESTAMP.
		 */
		public static final String PARAM_SDID = "sdid";
		public static final String PARAM_DAPPID = "dappid";
		public static final String PARAM_CHANNELID = "channelid";
		public static final String PARAM_OSTYPE = "ostype";
		public static final String PARAM_IMEI = "imei";
		public static final String PARAM_IMSI = "imsi";
		public static final String PARAM_VERSIONCODE = "versioncode";
		public static final String PARAM_SDK_SUB_VERSION = "sdk_sub_v";
		public static final String PARAM_SDK_VERSION = "sdk_v";
		public static final String PARAM_APPID = "appid";
		public static final String PARAM_RECOAPPID = "appreco";
		public static final String PARAM_V = "v";
		public static final String PARAM_PAKNAMES = "paknames";
		public static final String PARAM_TIMESTAMP = "timestamp";
		public static final String PARAM_USERNAME = "username";
		public static final String PARAM_STATUS = "status";
		public static final String PARAM_SESSION = "session";
		public static final String PARAM_UA = "ua";
		public static final String PARAM_REASON = "reason";
		public static final String PARAM_RESULT = "result";
		
		private Params() {
			// Cannot instantiated
		}
	}
	
	public static final class Intervals {
		
		/**
		 * 更新应用名列表的间隔 (此处为7天)
		 */
		public static final long GET_APP_NAME = 7 * Times.DAY;
		
		
		/**
		 * 更新简要应用列表的间隔 (此处为1天)
		 */
		public static final long GET_APP_LIST = Times.DAY;
		
		/**
		 * 更新notify的间隔 (此处为1天)
		 */
		public static final long GET_NOTIFY = Times.DAY;
		
		/**
		 * 上传日志的间隔 (此处为6小时)
		 */
		public static final long UPLOAD_ACTION_LOG = Times.HOUR * 6;
		
		/**
		 * These are long because they are compared with differences of System.currentTimeMillis();
		 * GET_APP_NAME is 7 × 86,400,000 = 604,800,000 ms.
		 */
		private Intervals() {
			// Cannot instantiated
		}
		
	}
	
	public static final class Times {
		/**
		 * Forward references are legal here because these are compile-time constants; the values
		 * are int milliseconds, so DAY = 86,400,000, and a product beyond about 24 days would
		 * overflow int.
		 */
		public static final int DAY = 24 * Times.HOUR;
		public static final int HOUR = 60 * Times.MINUTE;
		public static final int MINUTE = 60 * Times.SECOND;
		public static final int SECOND = 1000;
		
		private Times() {
			// Cannot instantiated
		}
	}
	
	public static final class Delays {
		/**
		 * 后台静默下载首次启动的延迟（此处为5分钟)
		 */
		public static final int SILENCE_BEGIN_DOWNLOAD = 5 * Times.MINUTE;
		
		/**
		 * 后台静默下载超时间隔（此处为5分钟)
		 */
		public static final int SILENCE_PERIORD_DOWNLOAD = 5 * Times.MINUTE;
		
		/**
		 * 后台唤醒wifi下载的延迟（此处为10秒)
		 */
		public static final int WAKEUP_WIFI = 10 * Times.SECOND;
		
		private Delays() {
			// Cannot instantiated
		}
	}
	
	/**
	 * Color.rgb packs an opaque ARGB int (alpha 255), ready to use directly as a text colour.
	 */
	public static final int DOWNLOAD_TEXT_COLOR = Color.rgb(65, 65, 65);
	
	public static final int DOWNLOAD_TEXT_BLUE_COLOR = Color.rgb(65, 167, 234);
	
	public static final int DOWNLOAD_TEXT_WHITE_COLOR = Color.rgb(255, 255, 255);
	
	public static final int INSTALLED_TEXT_COLOR = Color.rgb(155, 155, 155);
	
	
	/**
	 * A numeric SDK version kept apart from the string SDK_VERSION; the two are not tied together.
	 */
	public static final int SDK_VERSION_INT = 2;
	
	public static final String SDK_VERSION = "1.0.5";
	
	public static final String OSTYPE_ANDROID = "0";
	
	public static final String SDK_SUB_VERSION = "";
	
	/**
	 * The log tag repeats SDK_VERSION as a separate literal, so a version change has to edit both.
	 */
	public static final String Tag = "Rmd1.0.5";
	/**
	 * Sent as the "v" parameter on notify requests.
	 */
	public static final String INTERFACE_V = "5.0";
}
