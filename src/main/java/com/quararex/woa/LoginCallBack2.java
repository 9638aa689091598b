package com.quararex.woa;

import com.quararex.woa.android.CallBack;

import java.util.Date;

/**
 * 提交校验码设备侧登录回调
 * 
 */
public class LoginCallBack2 implements CallBack {
    private int maxRetry = 0;
    private boolean retryOnFail = false;
    private CallBack callBack = null;
    /**
     * 登录状态，重试时置为 2
     */
    private int state = 1;
    private int retryCount = 0;

    public LoginCallBack2(int maxReLoginTimes, boolean retryOnFail, CallBack callBack, int state) {
        this.maxRetry = maxReLoginTimes;
        this.retryOnFail = retryOnFail;
        this.callBack = callBack;
        this.state = state;
        retryCount = 0;
    }

    private void reportResult() {
        // 填写登陆结果数据
        Date d = new Date();
        long elapsed = d.getTime() - LoginState.loginStartTime.getTime();
        DataRecord record = new DataRecord(15, "0", LoginState.loginStartTime.getTime(), LoginState.loginCode, elapsed, 0);
        DataQueue.enqueue(LoginState.activity, record);
        new SubmitDataTask(LoginState.activity).execute(new String[0]);

        // 登录成功
        if (LoginState.loginCode == 0) {
            // 弹出登录反馈
            new LoginFeedbackPopTask().execute(new String[0]);
        }

        if (callBack != null) {
            callBack.doCallBack();
        }
    }

    @Override
    public void doCallBack() {
        if (LoginState.loginCode == 0) {
            reportResult();
        } else {
            switch (state) {
            case 1:
            case 2:
                // 重试
                if ((maxRetry > 0) && maxRetry > retryCount) {
                    retryCount++;
                    state = 2;
                    MobileLoginTask loginTask = new MobileLoginTask(LoginState.activity);
                    loginTask.execute(new String[0]);
                } else {
                    if (retryOnFail && LoginState.showProgress) {
                        CountryCodes.showMobileLoginDialog();
                    }
                    reportResult();
                }
                break;
            default:
                reportResult();
            }
        }
    }
}
