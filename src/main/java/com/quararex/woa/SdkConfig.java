package com.quararex.woa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK配置工具类。
 * 配置值优先从ConfigStore中以"conf_"开头的键读取，读取不到或无法解析时使用默认值。
 */
public class SdkConfig {
    private static long timeoutReadSms = 30000L;
    private static long timeoutTryLogin = 20000L;
    private static long intervalFirstTry = 4000L;
    private static long intervalNextTry = 2000L;
    private static long intervalReadSms = 2000L;
    private static long timeoutBindMobile = 1140000L;
    private static long timeoutGuid = 25200000L;
    private static long timeoutMustLoginFeedback = 60000L;
    private static int loginFeedbackPopTimes = 3;
    private static long timeoutPreMobileLoginProcess = 3000L;

    private static int getInt(String key, int defaultValue) {
        int ret = defaultValue;
        try {
            String val = ConfigStore.getConfig(key);
            if (val != null)
                ret = Integer.parseInt(val);
        } catch (Exception e) {
        }
        return ret;
    }

    private static long getLong(String key, long defaultValue) {
        long ret = defaultValue;
        try {
            String val = ConfigStore.getConfig(key);
            if (val != null)
                ret = Long.parseLong(val);
        } catch (Exception e) {
        }
        return ret;
    }

    public static long getTimeoutReadSms() {
        return getLong("conf_timeoutReadSMS", timeoutReadSms);
    }

    public static long getTimeoutTryLogin() {
        return getLong("conf_timeoutTryLogin", timeoutTryLogin);
    }

    public static long getIntervalFirstTry() {
        return getLong("conf_intevalFirstTry", intervalFirstTry);
    }

    public static long getIntervalNextTry() {
        return getLong("conf_intevalNextTry", intervalNextTry);
    }

    public static long getIntervalReadSms() {
        return getLong("conf_intevalReadSMS", intervalReadSms);
    }

    public static long getTimeoutBindMobile() {
        return getLong("conf_timeoutBindMobile", timeoutBindMobile);
    }

    public static long getTimeoutGuid() {
        return getLong("conf_timeoutGuid", timeoutGuid);
    }

    public static long getTimeoutMustLoginFeedback() {
        return getLong("conf_timeoutMustLoginFeedback", timeoutMustLoginFeedback);
    }

    public static int getLoginFeedbackPopTimes() {
        return getInt("conf_loginFeedbackPopTimes", loginFeedbackPopTimes);
    }

    public static long getTimeoutPreMobileLoginProcess() {
        return getLong("conf_timeoutPreMobileLoginProcess", timeoutPreMobileLoginProcess);
    }

    private static List countryList = new ArrayList(0);
    static {
        countryList.add(new CountryCode("86", "中国"));// [0] 中国
        countryList.add(new CountryCode("1", "美国"));// [1]
        countryList.add(new CountryCode("1", "加拿大"));// [2]
        countryList.add(new CountryCode("886", "台湾"));// [3] 台湾
        countryList.add(new CountryCode("852", "香港"));// [4]香港
        countryList.add(new CountryCode("61", "澳大利亚"));// [5]澳大利亚
        countryList.add(new CountryCode("49", "德国"));// [6]
        countryList.add(new CountryCode("33", "法国"));// [7]
        countryList.add(new CountryCode("44", "英国"));// [8]
        countryList.add(new CountryCode("62", "印尼"));// [9]
        countryList.add(new CountryCode("60", "马来西亚"));// [10]
        countryList.add(new CountryCode("64", "新西兰"));// [11]
        countryList.add(new CountryCode("63", "菲律宾"));// [12]
        countryList.add(new CountryCode("91", "印度"));// [13]
        countryList.add(new CountryCode("82", "韩国"));// [14]
    }

    public static List getCountryList() {
        String countryStrings = ConfigStore.getConfig("conf_countryCode");
        if (countryStrings == null || "".equals(countryStrings)) {
            return countryList;
        }
        try {
            List configuredList = new ArrayList();
            List<String> country = Arrays.asList(countryStrings.split("\\#"));
            if (country != null && country.size() > 0) {
                CountryCode china = new CountryCode("86", "中国");
                configuredList.add(china);
            }
            Set<String> addedCountryName = new HashSet<String>(0);
            for (String entry : country) {
                if (!StringUtils.isBlank(entry)) {
                    String[] tokens = entry.split("\\:");
                    if (tokens.length >= 2) {
                        if (StringUtils.notBlank(tokens[0]) && StringUtils.notBlank(tokens[1])
                                && !addedCountryName.contains(tokens[0])) {
                            addedCountryName.add(tokens[0]);
                            CountryCode code = new CountryCode(tokens[1], tokens[0]);
                            configuredList.add(code);
                        }
                    }
                }
            }
            return configuredList;
        } catch (Exception exception) {
        }
        return countryList;
    }
}
