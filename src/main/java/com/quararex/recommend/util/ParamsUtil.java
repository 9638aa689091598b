/*
 * Builds the request parameters and the download URL sent to the recommendation server. getSession
 * joins device and SD identifiers and encrypts them with 3DES as hex; getCommonParams sets that
 * session beside fixed version fields and the app and user ids, and the other builders start from
 * it and add fields for each request. The session is encrypted again on every call, from
 * identifiers read from the DeviceInfo and DataCenter singletons.
 */
package com.quararex.recommend.util;

import android.content.Context;
import android.os.Bundle;

import com.quararex.lib.util.ApkHelper;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.phoneinfo.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class ParamsUtil {
    /**
     * Plain text has the form IMEI|IMSI|sdId before encryption; the encrypted bytes are turned
     * into a hex string. If UTF-8 encoding fails the session is "".
     */
    public static String getSession() {
        String strSession = DeviceInfo.getInstance()
                .getIMEI() + "|";
        strSession += DeviceInfo.getInstance()
                .getIMSI() + "|";
        strSession += DataCenter.getInstance().strSdId;

        String strEncryptedSession = "";
        try {
            strEncryptedSession = ThreeDES.byte2hex(ThreeDES.encrypt(
                    "REPLACE_WITH_24_BYTE_KEY".getBytes("utf-8"), strSession.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            strEncryptedSession = "";
        }
        return strEncryptedSession;
    }

    /**
     * username comes from the phone number stored by PrefUtil. The channel id is sent only when it
     * is set and not blank, encrypted with the same key as the session; if encoding fails it is
     * sent as "".
     */
    public static Bundle getCommonParams(Context context) {
        Bundle params = new Bundle();
        params.putString("appid", String.valueOf(DataCenter.getInstance().strAppId));
        params.putString("ostype", "0");
        params.putString("username", PrefUtil.getPhoneNum(context));
        params.putString("sdk_v", "1.0.5");
        params.putString("sdk_sub_v", "");
        params.putString("v", "5.0");
        String strSession = getSession();
        params.putString("session", strSession);

        String strChannelId = DataCenter.getInstance().strChannelId;
        if (strChannelId != null && !strChannelId.trim().equalsIgnoreCase("")) {
			String strEncryptChannelId = "";
			try {
				strEncryptChannelId = ThreeDES.byte2hex(ThreeDES.encrypt("REPLACE_WITH_24_BYTE_KEY"
						.getBytes("utf-8"), strChannelId.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.putString("channelid", strEncryptChannelId);
		}

        return params;
    }

    /**
     * A null app gives "". The query carries the app id, the recommended app's id, fixed version
     * fields and a fresh session; status is install for an app that is not installed and update
     * for an available update, and other statuses add no status field.
     */
    public static String getDownloadUrl(AppInfo appInfo) {
        if (appInfo == null) {
            return "";
        }

        String strDownloadUrl = appInfo.downloadUrl + "?";
        strDownloadUrl += "appid=" + DataCenter.getInstance().strAppId;
        strDownloadUrl += "&" + "appreco=" + appInfo.appId;

        strDownloadUrl += "&" + "v=" + "5.0";
        strDownloadUrl += "&" + "sdk_v=" + "1.0.5";
        strDownloadUrl += "&" + "sdk_sub_v=";

        String strSession = getSession();
        strDownloadUrl += "&session=" + strSession;

        if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL) {
            strDownloadUrl += "&status=install";
        } else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE) {
            strDownloadUrl += "&status=update";
        }
        return strDownloadUrl;
    }

    /**
     * Returns null for a null app. Downloaded or not-installed apps report status download,
     * update-downloaded or update-available apps report update, and other statuses send none;
     * result is 1 on success and 0 otherwise.
     */
    public static Bundle getReportDownloadParam(
            Context context, AppInfo appInfo, boolean bSuccess) {
        Bundle params = null;
        if (appInfo == null) {
            return params;
        }

        params = getCommonParams(context);
        params.putString("appreco", appInfo.appId);

        if (appInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED
                || appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL) {
            params.putString("status", "download");
        } else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED
                || appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE) {
            params.putString("status", "update");
        }

        if (bSuccess) {
            params.putString("result", "1");
        } else {
            params.putString("result", "0");
        }

        return params;
    }

    /**
     * Returns null without a context. versioncode is the host package's own version; paknames is
     * added only when the stored package names are not blank.
     */
    public static Bundle getAppListParams(Context context) {
        Bundle params = null;
        if (context == null) {
            return params;
        }

        params = getCommonParams(context);
        params.putString("versioncode",
                String.valueOf(ApkHelper.getAppVersionCode(context, context.getPackageName())));

        String strPkgNames = PrefUtil.getRmdAppPkgNames(context);

        if (strPkgNames != null
                && !"".equals(strPkgNames.trim())) {
            params.putString("paknames", strPkgNames);
        }

        return params;
    }

    /**
     * Sets v again to the value getCommonParams already gave it; timestamp is sent as the literal
     * text "timestamp", not as a time value.
     */
    public static Bundle getNotifyParams(Context context) {
        Bundle params = null;

        params = getCommonParams(context);

        params.putString("v", "5.0");
        params.putString("timestamp", "timestamp");

        return params;
    }
}
