package com.quararex.woa;

import org.json.JSONObject;

public class ObtainConfigService {
    public static void switchServerAddress() {
	if (!fetchConfig(WoaConstants.activeHosts[0])
		&& fetchConfig(WoaConstants.activeHosts[1])) {
	    WoaConstants.activeHosts[0] = WoaConstants.activeHosts[1];
	}
    }

    private static boolean fetchConfig(String urlString) {
	String url = urlString;
	String uri = "/woa/config/obtain.shtm";
	StringBuffer parameters = new StringBuffer();

	String configVersion = ConfigStore.getValue("conf_configVersion");
	if (configVersion != null) {
	    parameters.append("configVersion=").append(configVersion);
	}

	String text = HttpStorageUtil.requestHttp(url, uri, parameters.toString(), WapHttpClient.charset);
	LogUtil.logInfo("ObtainConfigService", "访问Url: [" + url + uri + "], 返回: [" + text + "]");
	if (text == null || text.length() <= 0) {
	    return false;
	}

	JSONObject appJson = null;
	try {
	    appJson = new JSONObject(text);
	} catch (Exception e) {
	    LogUtil.logErrorWithThrowable("ObtainConfigService", "将结果[" + text + "]转化成json出错: ", e);
	}
	if (appJson == null) {
	    return false;
	}

	try {
	    long configVersionL = appJson.getLong("configVersion");
	    if (configVersionL > 0) {
		configVersion = configVersionL + "";
		ConfigStore.putValue("conf_configVersion", configVersion, true);
		LogUtil.logInfo("ObtainConfigService", "configVersion = " + configVersionL);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutReadSMSL = appJson.getLong("timeoutReadSMS");
	    if (timeoutReadSMSL > 0) {
		ConfigStore.putValue("conf_timeoutReadSMS", "" + timeoutReadSMSL, true);
		LogUtil.logInfo("ObtainConfigService", "mobileLoginWithReadSms = " + timeoutReadSMSL);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutTryLoginL = appJson.getLong("timeoutTryLogin");
	    if (timeoutTryLoginL > 0) {
		ConfigStore.putValue("conf_timeoutTryLogin", "" + timeoutTryLoginL, true);
		LogUtil.logInfo("ObtainConfigService", "timeoutMobileLoginWithoutReadSms = " + timeoutTryLoginL);
	    }
	} catch (Exception e) {
	}

	try {
	    long intevalFirstTryL = appJson.getLong("intevalFirstTry");
	    if (intevalFirstTryL > 0) {
		ConfigStore.putValue("conf_intevalFirstTry", "" + intevalFirstTryL, true);
		LogUtil.logInfo("ObtainConfigService", "mobileLoginIntevalFirstTryLogin = " + intevalFirstTryL);
	    }
	} catch (Exception e) {
	}

	try {
	    long intevalNextTryL = appJson.getLong("intevalNextTry");
	    if (intevalNextTryL > 0) {
		ConfigStore.putValue("conf_intevalNextTry", "" + intevalNextTryL, true);
		LogUtil.logInfo("ObtainConfigService", "mobileLoginIntevalNextTryLogin = " + intevalNextTryL);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutBindMobileL = appJson.getLong("timeoutBindMobile");
	    if (timeoutBindMobileL > 0) {
		ConfigStore.putValue("conf_timeoutBindMobile", "" + timeoutBindMobileL, true);
		LogUtil.logInfo("ObtainConfigService", "intevalMobileLoginBindMobile = " + timeoutBindMobileL);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutGuidL = appJson.getLong("timeoutGuid");
	    if (timeoutGuidL > 0) {
		ConfigStore.putValue("conf_timeoutGuid", "" + timeoutGuidL, true);
		LogUtil.logInfo("ObtainConfigService", "intevalGuidTimeout = " + timeoutGuidL);
	    }
	} catch (Exception e) {
	}

	try {
	    long intevalReadSMSL = appJson.getLong("intevalReadSMS");
	    if (intevalReadSMSL > 0) {
		ConfigStore.putValue("conf_intevalReadSMS", "" + intevalReadSMSL, true);
		LogUtil.logInfo("ObtainConfigService", "mobileLoginIntevalReadSms = " + intevalReadSMSL);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutMustLoginFeedbackL = appJson.getLong("timeoutMustLoginFeedback");
	    if (timeoutMustLoginFeedbackL > 0) {
		ConfigStore.putValue("conf_timeoutMustLoginFeedback", "" + timeoutMustLoginFeedbackL, true);
		LogUtil.logInfo("ObtainConfigService", "timeoutMustLoginFeedback = " + timeoutMustLoginFeedbackL);
	    }
	} catch (Exception e) {
	}

	try {
	    int loginFeedbackPopTimes = appJson.getInt("loginFeedbackPopTimes");
	    if (loginFeedbackPopTimes > 0) {
		ConfigStore.putValue("conf_loginFeedbackPopTimes", "" + loginFeedbackPopTimes, true);
		LogUtil.logInfo("ObtainConfigService", "loginFeedbackPopTimes = " + loginFeedbackPopTimes);
	    }
	} catch (Exception e) {
	}

	try {
	    long timeoutPreMobileLoginProcess = appJson.getLong("timeoutPreMobileLoginProcess");
	    if (timeoutPreMobileLoginProcess > 0) {
		ConfigStore.putValue("conf_timeoutPreMobileLoginProcess",
				     "" + timeoutPreMobileLoginProcess, true);
		LogUtil.logInfo("ObtainConfigService", "timeoutPreMobileLoginProcess = "
			+ timeoutPreMobileLoginProcess);
	    }
	} catch (Exception e) {
	}

	try {
	    String countryCode = appJson.getString("countryCode");
	    if (StringUtils.notBlank(countryCode)) {
		ConfigStore.putValue("conf_countryCode", "" + countryCode, true);
		LogUtil.logInfo("ObtainConfigService", "countryCode = " + countryCode);
	    }
	} catch (Exception e) {
	}

	return true;
    }
}
