package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Hashtable;

/**
 * SDK的键值存储：持久的值写入SharedPreferences "woa_config"，非持久的值只留在内存中。
 * 没有Context参数的方法使用LoginState.activity，没有时使用LoginState.appContext。
 */
public class ConfigStore {
    private static final Hashtable<String, String> memory = new Hashtable<String, String>();

    private static Context context() {
        return LoginState.activity != null ? LoginState.activity : LoginState.appContext;
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences("woa_config", Context.MODE_PRIVATE);
    }

    /**
     * 内存中的值优先，没有时读持久的值，都没有返回null
     */
    public static String get(String key) {
        String value = memory.get(key);
        SharedPreferences prefs = prefs(context());
        return value != null || prefs == null ? value : prefs.getString(key, null);
    }

    public static String getValue(String key) {
        return get(key);
    }

    public static String getConfig(String key) {
        return get(key);
    }

    public static String getStoredValue(String key) {
        return get(key);
    }

    /**
     * persist为true时写入SharedPreferences，否则只存内存；值为null时删除
     */
    public static void put(String key, String value, boolean persist) {
        memory.remove(key);
        SharedPreferences prefs = prefs(context());
        if (value != null && (!persist || prefs == null)) {
            memory.put(key, value);
        } else if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putValue(String key, String value, boolean persist) {
        put(key, value, persist);
    }

    public static void putString(String key, String value, boolean persist) {
        put(key, value, persist);
    }

    public static void saveConfig(String key, String value, boolean persist) {
        put(key, value, persist);
    }

    /**
     * 等待已写入的值落盘
     */
    public static void commit(Context context) {
        SharedPreferences prefs = prefs(context != null ? context : context());
        if (prefs != null) {
            prefs.edit().commit();
        }
    }

    public static void commitConfig(Context context) {
        commit(context);
    }

    public static void remove(String key) {
        if (key == null) {
            return;
        }
        memory.remove(key);
        SharedPreferences prefs = prefs(context());
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * 标记为已使用的值被删除
     */
    public static void setFlag(String key, boolean used) {
        if (used) {
            remove(key);
        }
    }

    /**
     * 清除所有登录数据，服务端配置(conf_)保留
     */
    public static void clear() {
        memory.clear();
        SharedPreferences prefs = prefs(context());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (!key.startsWith("conf_")) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
    }

    public static void clearAll() {
        clear();
    }

    /**
     * 删除自动登录凭据：通行证会话(loginstat)和手机登录令牌(loginMobile)
     */
    public static void clearAutoLogin() {
        remove("loginstat");
        remove("loginMobile");
    }

    /**
     * 清除内存中的值和缓存的guid
     */
    public static void clearLoginCache() {
        memory.clear();
        GuidService.clearGuid();
    }

    /**
     * 开始新的登录：上次登录只存内存的值不再使用
     */
    public static void prepareLogin() {
        memory.clear();
    }

    public static void saveSsnList(String ssn, String ssnlist) {
        put("ssn", ssn, true);
        put("ssnlist", ssnlist, true);
    }

    /**
     * 上行短信的服务号码
     */
    public static String getSmsNumber() {
        return get("ssn");
    }

    public static String getSsn() {
        return getSmsNumber();
    }

    public static String fetchSsn() {
        return getSmsNumber();
    }

    public static String getStoredSsn() {
        return getSmsNumber();
    }

    public static String getFallbackSsn() {
        return getSmsNumber();
    }

    /**
     * 存服务号码的键，登录超时时删除，下次从guid应答重新取
     */
    public static String getLoginKey() {
        return "ssn";
    }

    /**
     * SIM卡的IMSI，同时记在"imsi"下供采集数据使用
     */
    public static String getImsi() {
        String imsi = SimUtil.getSubscriberId2(context());
        put("imsi", imsi, false);
        return imsi;
    }

    public static String getLoginMobile() {
        return getImsi();
    }

    public static String getBoundMobile() {
        return getImsi();
    }

    /**
     * 本机号码（获取手机号码或手机登录后保存的locMobile）
     */
    public static String getDeviceId() {
        return get("locMobile");
    }

    public static String getDeviceKey() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
