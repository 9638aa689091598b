package com.quararex.woa;

import android.database.Cursor;
import android.net.Uri;

import com.quararex.woa.android.OpenAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码登录服务
 */
public class SmsLoginService {

    /**
     * 获取短信服务中心号码
     */
    public static String getServiceCenterNumber() {
        String serviceCenterNumber = "";
        Cursor cursor = LoginState.activity.managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id",
                "address", "body", "service_center" }, null, null, "date desc");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                serviceCenterNumber = cursor.getString(3);
                LogUtil.logInfo("MobileService", "短信服务中心号码: " + serviceCenterNumber);
            }
            cursor.close();
        }
        return serviceCenterNumber;
    }

    static void scanInboxForCode(long oldTime) {
        Cursor cursor = LoginState.activity.managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id",
                "address", "body", "service_center" }, " date>" + oldTime, null, "date desc");
        LogUtil.logInfo("MobileService", "cursor" + cursor);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String msgContent = cursor.getString(2);
                String mDestinNum = cursor.getString(3);
                LogUtil.logInfo("MobileService", "msg " + msgContent); // 短信的内容
                LogUtil.logInfo("MobileService", "cn " + mDestinNum);
                int start = msgContent.indexOf("WOAL[");
                int end = msgContent.indexOf("]LAOW");
                if (start >= 0 && end - start > 5) {
                    LoginState.loginCode = -10801021;
                    if (LoginState.showProgress) {
                        LoginState.postStatus("手机号码登录中");
                    }
                    loginWithSmsCode(msgContent.substring(start + 5, end));
                    break;
                }
            }
            cursor.close();
        }
    }

    /**
     * 发送短信
     */
    public static boolean sendSms(String scenario) {
        boolean success = false;
        if (!SimUtil.isSimReady(LoginState.activity)) {
            return success;
        }
        String destination = ConfigStore.getSmsNumber();
        LogUtil.logInfo("MobileService", "给[" + destination + "]发送短信: " + scenario);
        success = SmsSender.sendSmsWithRetry(LoginState.activity, destination, scenario);
        return success;
    }

    /**
     * 提交校验码设备侧登录
     */
    public static void loginWithSmsCode(String smsCode) {
        TimedKeyValue guidSpec = GuidService.getGuid();
        LogUtil.logInfo("MobileService", "smsCode " + smsCode + " guidSpec " + guidSpec);
        if (guidSpec == null) {
            if (!LoginState.isAccountErrorCode()) {
                LoginState.loginCode = -10801003;
            }
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("guid=").append(guidSpec.getKey());
        if (LoginState.mobileLogin) {
            sb.append("&needVerifyCode=1").append("&smsCode=")
                    .append(Crypto.encrypt(smsCode, guidSpec.getValue()));
        } else {
            sb.append("&needVerifyCode=0");
        }
        sb.append("&appId=").append(LoginState.appVersion).append("&areaId=").append("1").append("&clientVersion=")
                .append(OpenAPI.getVersion());
        // 可选的extParamIn参数
        if (LoginState.sessionCookie != null) {
            sb.append("&extParamIn=");
            sb.append(LoginState.sessionCookie);
        }

        String host = WoaConstants.activeHosts[0];
        String reqUrl = "/woa/autologin/verifyClient.shtm";

        String txt = sb.toString();

        String url = host + reqUrl + "?" + txt;
        String queryResult = HttpStorageUtil.requestHttp(host, reqUrl, txt, WapHttpClient.charset);

        LogUtil.logInfo("MobileService", "访问Url: [" + url + "], 返回: [" + queryResult + "]");

        if (queryResult != null && queryResult.length() > 0) {
            Exception exception = null;
            JSONObject resultObj = null;
            try {
                // 解释验证请求结果
                resultObj = new JSONObject(queryResult);
            } catch (Exception e) {
                exception = e;
            }
            if (resultObj != null) {
                try {
                    LoginState.loginCode = resultObj.getInt("resultCode");
                    LoginState.loginMessage = resultObj.getString("resultMsg");
                } catch (Exception e) {
                    // 缺少结果码或结果信息时直接返回
                    return;
                }
                try {
                    LoginState.mobileLogin = "1".equals(resultObj.getString("needVerifyCode"));
                    LogUtil.logInfo("MobileService", "修改是否需要短信下行 needSmsBack = " + LoginState.mobileLogin);
                    if (LoginState.loginCode == 0) {

                        String locMobile = resultObj.getString("phoneNo");
                        LogUtil.logInfo("MobileService", "locMobile " + locMobile);
                        if (StringUtils.notBlank(locMobile)) {
                            locMobile = Crypto.decrypt(locMobile, guidSpec.getValue());
                            LogUtil.logInfo("MobileService", "Utility.decrypt(locMobile, guidSpec.key) " + locMobile);
                            ConfigStore.saveConfig("locMobile", locMobile, true);
                            ConfigStore.commitConfig(LoginState.activity);
                        }

                        String mToken = resultObj.getString("token");
                        LogUtil.logInfo("MobileService", "mToken " + mToken);
                        if (StringUtils.notBlank(mToken)) {
                            mToken = Crypto.decrypt(mToken, guidSpec.getValue());
                            LogUtil.logInfo("MobileService", "token: " + (mToken != null ? "******" : null));
                            ConfigStore.saveConfig("loginMobile", mToken, true);
                            ConfigStore.saveConfig("loginstat", "", true);
                        }

                        String loginUrl = resultObj.getString("sessionId");
                        LoginState.loginUrl = Crypto.decrypt(loginUrl, guidSpec.getValue());
                        LogUtil.logInfo("MobileService", "VarControlTools.sessionId "
                                + (LoginState.loginUrl != null ? "******" : null));

                        try {
                            LoginState.sessionUrl = resultObj.getString("extParamOut");
                        } catch (JSONException e) {
                            LoginState.sessionUrl = null;
                        }
                        String sndaId = resultObj.getString("sndaId");
                        if (StringUtils.notBlank(sndaId)) {
                            sndaId = Crypto.decrypt(sndaId, guidSpec.getValue());
                            LogUtil.logInfo("MobileService", "sndaId " + sndaId);
                            ConfigStore.saveConfig("SndaID", sndaId, true);
                        }
                        LoginState.loginCode = 0;
                    }
                    return;
                } catch (Exception e) {
                    exception = e;
                }
            }
            LogUtil.logErrorWithThrowable("MobileService", "获取手机号码并登录出现异常: ", exception);
        }
        LoginState.loginCode = -10801002;
    }

    public static String buildSmsBody(String hash) {
        StringBuffer scenario = new StringBuffer("");
        if (WoaConstants.activeHosts.equals(WoaConstants.testHosts)) {
            scenario.append("TESTWOAL");
        } else {
            scenario.append("WOAL");
        }
        scenario.append(hash);
        if (LoginState.mobileLogin) {
            scenario.append("-1");
        } else {
            scenario.append("-0");
        }
        scenario.append("-").append(LoginState.appVersion).append("-").append("1");
        return scenario.toString();
    }
}
