package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.woa.android.OpenAPI;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTask extends AsyncTask {
    private Context context;
    private DataRecord statLog = null;
    private DataRecord startLog = null;
    private DataRecord resultLog = null;

    public AutoLoginTask(Context context) {
        this.context = context;
    }

    private void performAutoLogin() {
        if (!LoginState.hasMobileCredentials()) {
            LoginState.loginCode = -10801005;
            return;
        }
        long loginStart = System.currentTimeMillis();
        TimedKeyValue guidStruct = GuidService.requestGuid("202");
        int loginStat = 0;

        if (guidStruct == null) {
            if (!LoginState.isAccountErrorCode()) {
                LoginState.loginCode = -10801003;
            }
            loginStat = LoginState.loginCode;
        }
        long loginEnd = System.currentTimeMillis();
        startLog = new DataRecord(LoginState.loginType, "110", loginStart, loginStat,
                loginEnd - loginStart, 0);

        if (guidStruct != null) {
            long loginStart1 = System.currentTimeMillis();
            StringBuffer param = new StringBuffer("guid=");
            param.append(guidStruct.getKey());
            param.append("&phoneNo=");
            LogUtil.logInfo("AutoLoginTask", " local mobile in db: " + ConfigStore.get("locMobile"));
            param.append(Crypto.encrypt(ConfigStore.get("locMobile"), guidStruct.getValue()));
            param.append("&token=");
            LogUtil.logInfo("AutoLoginTask", " login mobile in db: ***");
            param.append(Crypto.encrypt(ConfigStore.get("loginMobile"), guidStruct.getValue()));
            param.append("&needSessionId=1");
            param.append("&appId=");
            param.append(LoginState.appVersion);
            param.append("&areaId=");
            param.append("1");
            param.append("&clientVersion=");
            param.append(OpenAPI.getVersion());
            if (LoginState.sessionCookie != null) {
                param.append("&extParamIn=");
                param.append(LoginState.sessionCookie);
            }
            String url = WoaConstants.activeHosts[0] + "/woa/autologin/autoLogin.shtm?" + param.toString();
            String result = HttpStorageUtil.requestHttp(WoaConstants.activeHosts[0], "/woa/autologin/autoLogin.shtm",
                    param.toString(), WapHttpClient.charset);
            LogUtil.logInfo("AutoLoginTask", "访问Url: [" + url + "]" + ", 返回: [" + result + "]");
            if (result != null && result.length() > 0) {
                try {
                    JSONObject json = new JSONObject(result);

                    String resultCode = json.getString("resultCode");
                    String resultMsg = "0".equals(resultCode) ? "0" : json.getString("resultMsg");
                    LoginState.loginCode = json.getInt("resultCode");
                    LoginState.loginMessage = resultMsg;

                    if (!"0".equals(resultCode)) {
                        LogUtil.logInfo("AutoLoginTask", "resultCode = " + resultCode);
                        long loginEnd1 = System.currentTimeMillis();
                        resultLog = new DataRecord(LoginState.loginType, "120", loginStart1,
                                LoginState.loginCode, loginEnd1 - loginStart1, 0);
                        return;
                    }
                    // 用服务端返回的 token 替换本地保存的值
                    ConfigStore.put("loginMobile", "", true);
                    LoginState.loginUrl = Crypto.decrypt(json.getString("sessionId"), guidStruct.getValue());
                    LogUtil.logInfo("AutoLoginTask", "VarControlTools.sessionId ***");
                    String token = json.getString("token");
                    if (StringUtils.notBlank(token)) {
                        String mToken = Crypto.decrypt(token, guidStruct.getValue());
                        LogUtil.logInfo("AutoLoginTask", "mToken ***");
                        ConfigStore.put("loginMobile", mToken, true);
                        try {
                            LoginState.sessionUrl = json.getString("extParamOut");
                        } catch (JSONException e) {
                            LoginState.sessionUrl = null;
                        }
                    }
                    String sndaId = json.getString("sndaId");
                    if (StringUtils.notBlank(sndaId)) {
                        String key = Crypto.decrypt(sndaId, guidStruct.getValue());
                        LogUtil.logInfo("AutoLoginTask", "sndaId " + key);
                        ConfigStore.put("SndaID", key, true);
                    }
                    LoginState.loginCode = 0;
                    long loginEnd1 = System.currentTimeMillis();
                    resultLog = new DataRecord(LoginState.loginType, "120", loginStart1,
                        LoginState.loginCode, loginEnd1 - loginStart1, 0);
                    return;
                } catch (Exception e) {
                    LogUtil.logErrorWithThrowable("AutoLoginTask", "出现异常: ", e);
                }
            }

            LoginState.loginCode = -10801002;
            long loginEnd1 = System.currentTimeMillis();
            resultLog = new DataRecord(LoginState.loginType, "120", loginStart1,
                    LoginState.loginCode, loginEnd1 - loginStart1, 0);
        }
    }

    private void appendLogSuffix(DataRecord record) {
        if (record == null) {
            return;
        }

        if (LoginState.loginType == 15) {
            record.setDetail(record.getDetail() + "02");
        }
    }

    protected String checkPrecondition(String... params) {
        if (!RateLimiter.shouldRefresh()) {
            LoginState.loginCode = -10801019;
            return null;
        }

        LoginState.loginCode = -10801021;
        performAutoLogin();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkPrecondition((String[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (LoginState.showProgress) {
            LoginState.postStatus("检查通讯网络情况");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        RateLimiter.reset();
        LogUtil.logInfo("AutoLoginTask", "loginStat " + LoginState.loginCode);

        if (LoginState.loginType != 15) {
            long loginEnd = new Date().getTime();
            statLog = new DataRecord(LoginState.loginType, "0",
                    LoginState.loginStartTime.getTime(), LoginState.loginCode,
                    loginEnd - LoginState.loginStartTime.getTime(), 0);
        }

        try {
            if (LoginState.showProgress) {
                LoginState.dismissProgress();
            }
        } catch (Exception e) {
            LoginState.loginCode = -10801002;
            if (LoginState.showProgress) {
                Toast.makeText(context, OpenAPI.getStatusText(), Toast.LENGTH_SHORT).show();
            }
        }

        if (statLog != null) {
            DataQueue.enqueue(context, statLog);
        }

        if (startLog != null) {
            appendLogSuffix(startLog);
            DataQueue.enqueue(context, startLog);
        }

        if (resultLog != null) {
            appendLogSuffix(resultLog);
            DataQueue.enqueue(context, resultLog);
        }

        if (LoginState.loginType != 15) {
            new SubmitDataTask(LoginState.activity).execute(new String[0]);
        }

        if (LoginState.loginCode == 0) {
            new LoginFeedbackPopTask().execute(new String[0]);
        }

        if (LoginState.loginCode == -10256123) {
            GuidService.clearGuid();
        }

        LoginState.callBack.doCallBack();
    }
}
