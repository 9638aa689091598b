/*
 * Runs a phone-number login on an AsyncTask and records timing data for each step.
 * loginInBackground first checks RateLimiter, then performLogin takes one path based on the shared
 * LoginState. It either logs in with a pending code, asks for a phone number, or obtains a guid
 * and submits the encrypted number. With a ready SIM it then polls the SMS inbox while loginCode
 * is non-zero and the timeout has not passed. finishLogin then runs on the UI thread: it queues
 * the DataRecord objects, starts follow-up tasks, and shows the number or code dialog or a toast.
 * It calls LoginState.callBack unless a dialog was shown; all inputs and results pass through
 * LoginState static fields.
 */
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.woa.android.OpenAPI;

import java.util.Date;

public class CustomMobileLoginTask extends AsyncTask
{
    /**
     * Step records are built during the background work and queued from finishLogin; any left null
     * are skipped.
     */
    private DataRecord loginRecord = null;
    private DataRecord guidRecord = null;
    private DataRecord autoLoginRecord = null;
    private DataRecord smsRecord = null;
    /**
     * Used to queue records and to show the result toast; a null context only skips the toast.
     */
    private Context context;

    public CustomMobileLoginTask(Context context)
    {
        this.context = context;
    }


    /**
     * 进行登录，根据当前状态可能执行以下各项请求：验证码登录、获取guid、提交手机号码、读取短信
     */
    private void performLogin()
    {
        // A pending login submits the code for the stored account and records how long that took,
        // together with the resulting loginCode.
        if (LoginState.pending)
        {
            LogUtil.logInfo("CustomMobileLoginTask", "使用验证码登录");
            long start = System.currentTimeMillis();
            SmsLoginService.loginWithSmsCode(LoginState.accountName);
            long end = System.currentTimeMillis();
            autoLoginRecord = new DataRecord(LoginState.loginType, "120", start, LoginState.loginCode, end - start, 0);
        }
        else if (StringUtils.isBlank(LoginState.loginToken))
        {
            LogUtil.logInfo("CustomMobileLoginTask", "需要输入手机号码");
            // -10801101 (need phone number) makes finishLogin open the phone number dialog when
            // progress is shown.
            LoginState.loginCode = -10801101;
        }
        else
        {
            // SIM readiness picks the guid request code, the suffix in the message text, and
            // whether the inbox is polled afterwards.
            boolean hasSim = SimUtil.isSimReady(LoginState.activity);

            TimedKeyValue guidRequest = null;

            // 登录类型为15时，优先使用已经获取过的guid
            if (LoginState.loginType == 15)
            {
                guidRequest = GuidService.getGuid();
            }

            // A missing guid is requested fresh. On failure, loginCode becomes -10801003 (network
            // error) unless it already holds an account error, and that code goes into the guid
            // record; on success the record gets 0.
            if (guidRequest == null)
            {
                LogUtil.logInfo("CustomMobileLoginTask", "准备获取guid");
                long start = System.currentTimeMillis();
                if (hasSim)
                {
                    guidRequest = GuidService.requestGuid("204");
                } else
                {
                    guidRequest = GuidService.requestGuid("203");
                }
                int resultCode = 0;
                if (guidRequest == null)
                {
                    if (!LoginState.isAccountErrorCode())
                    {
                        LoginState.loginCode = -10801003;
                    }
                    resultCode = LoginState.loginCode;
                }
                long end = System.currentTimeMillis();
                guidRecord = new DataRecord(LoginState.loginType, "105", start, resultCode, end - start, 0);

                // Without a guid the number cannot be submitted, so the login ends here with the
                // code set above.
                if (guidRequest == null)
                {
                    return;
                }
            }


            LogUtil.logInfo("CustomMobileLoginTask", "准备提交手机号码");
            long start = System.currentTimeMillis();
            // The message text is WOAL and the guid key, then -3 with a SIM or -1 without, then
            // the app version and a final 1, joined by dashes; for example key abc, SIM present
            // and version 2.0 give WOALabc-3-2.0-1.
            StringBuffer msgString = new StringBuffer("");
            msgString.append("WOAL");
            msgString.append(guidRequest.getKey());
            if (hasSim)
            {
                msgString.append("-3");
            } else
            {
                msgString.append("-1");
            }
            msgString.append("-").append(LoginState.appVersion).append("-").append("1");

            StringBuffer postString = new StringBuffer("");
            postString.append("guid=");
            postString.append(guidRequest.getKey());
            postString.append("&phone=");
            // The phone number goes out through Crypto.encrypt keyed by the guid's value, not as
            // plain digits.
            postString.append(Crypto.encrypt(LoginState.loginToken, guidRequest.getValue()));
            postString.append("&msg=");
            postString.append(msgString.toString());


            // The response is not read; loginCode is set to -10801102 (need verification code)
            // regardless, and that is the final code when there is no SIM.
            HttpStorageUtil.requestHttp(WoaConstants.activeHosts[0], 
                    "/woa/autologin/receiveVerificationSms.shtm", 
                    postString.toString(), 
                    WapHttpClient.charset);

            LoginState.loginCode = -10801102;

            long end = System.currentTimeMillis();
            smsRecord = new DataRecord(LoginState.loginType, "110", start, 0, end - start, 0);

            // With a SIM the code is expected by SMS: after the first wait, the inbox is scanned
            // for messages since startWaitSms.
            if (hasSim)
            {
                LogUtil.logInfo("CustomMobileLoginTask", "等待短信下行");
                if (LoginState.showProgress)
                {
                    LoginState.postStatus("等待短信校验");
                }
                long startWaitSms = System.currentTimeMillis();
                try
                {
                    Thread.sleep(SdkConfig.getIntervalFirstTry());
                } catch (InterruptedException e)
                {

                }
                long startAutoAccept = System.currentTimeMillis();
                int loopCount = 1;
                // The timeout counts from startWaitSms, so it includes the first wait. loopCount
                // starts at 1 and grows after each scan, so it ends as the number of scans plus
                // one.
                while (LoginState.loginCode != 0
                        && (System.currentTimeMillis() - startWaitSms < SdkConfig.getTimeoutReadSms()))
                {
                    LogUtil.logInfo("CustomMobileLoginTask", "检查下行短信");
                    SmsLoginService.scanInboxForCode(startWaitSms);
                    loopCount++;
                    try
                    {
                        Thread.sleep(SdkConfig.getIntervalReadSms());
                    } catch (InterruptedException e)
                    {

                    }
                }
                long endWaitSms = System.currentTimeMillis();

                // This replaces the submit record built above, timing only the polling stage from
                // after the first wait.
                smsRecord = new DataRecord(LoginState.loginType, "130", startAutoAccept, LoginState.loginCode, endWaitSms - startAutoAccept, loopCount);

                // If no code arrived in time, the user is asked to type it in.
                if (LoginState.loginCode != 0)
                {
                    LogUtil.logInfo("CustomMobileLoginTask", "提示输入手工输入验证码");
                    LoginState.loginCode = -10801102;
                }
            }
        }
    }


    /**
     * Only for login type 15, 04 is appended to the record's detail before it is queued.
     */
    private void markChannel(DataRecord record)
    {
        if (record != null)
        {
            if (LoginState.loginType == 15)
            {
                record.setDetail(record.getDetail() + "04");
            }
        }
    }


    protected String loginInBackground(String... params)
    {
        // When RateLimiter refuses, nothing is requested and loginCode becomes -10801019 (another
        // service running); the result is always null.
        if (!RateLimiter.shouldRefresh())
        {
            LoginState.loginCode = -10801019;
        }
        else
        {
            performLogin();
        }
        return null;
    }

    protected void finishLogin(String result)
    {
        super.onPostExecute(result);
        // RateLimiter is reset after every attempt, including attempts it refused.
        RateLimiter.reset();
        LogUtil.logInfo("CustomMobileLoginTask", "loginStat " + LoginState.loginCode);
        // Login type 15 gets no overall login record and, further below, no SubmitDataTask.
        if (LoginState.loginType != 15)
        {
            // The total duration runs from LoginState.loginStartTime to now.
            long durationTime = new Date().getTime() - LoginState.loginStartTime.getTime();
            loginRecord = new DataRecord(LoginState.loginType, "0", LoginState.loginStartTime.getTime(), LoginState.loginCode, durationTime, 0);
        }


        // Records are queued in this order: overall login, guid, SMS submit or polling, code
        // login; the step records get the type 15 mark first.
        if (loginRecord != null)
        {
            DataQueue.enqueue(context, loginRecord);
        }
        if (guidRecord != null)
        {
            markChannel(guidRecord);
            DataQueue.enqueue(context, guidRecord);
        }
        if (smsRecord != null)
        {
            markChannel(smsRecord);
            DataQueue.enqueue(context, smsRecord);
        }
        if (autoLoginRecord != null)
        {
            markChannel(autoLoginRecord);
            DataQueue.enqueue(context, autoLoginRecord);
        }
        if (LoginState.loginType != 15)
        {
            (new SubmitDataTask(LoginState.activity)).execute(new String[0]);
        }
        // Code -10256123 clears the guid stored by GuidService.
        if (LoginState.loginCode == -10256123)
        {
            GuidService.clearGuid();
        }

        // Only a successful login, with code 0, starts the feedback task.
        if (LoginState.loginCode == 0) {
        	(new LoginFeedbackPopTask()).execute(new String[0]);
        }

        try
        {
            if (LoginState.showProgress)
            {
                LoginState.dismissProgress();
                // The two input dialogs return early, so the callback is not run while the user
                // still has to enter a number or a code.
                if (LoginState.loginCode == -10801101)
                {
                    LogUtil.logInfo("CustomMobileLoginTask", "弹出手机号码输入框");
                    CountryCodes.showMobileLoginDialog();
                    return;
                } else if (LoginState.loginCode == -10801102)
                {
                    LogUtil.logInfo("CustomMobileLoginTask", "弹出验证码输入框");
                    CountryCodes.showValidateCodeDialog();
                    return;
                } else
                {
                    // Any other result is shown as a short toast with OpenAPI's status text.
                    if (null != context)
                    {
                        Toast.makeText(context, OpenAPI.getStatusText(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure while showing the UI turns the result into -10801002 (processing failed),
            // and the code still reaches the callback.
            LoginState.loginCode = -10801002;
        }
        LoginState.callBack.doCallBack();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast needs execute to be given a String[] array, as in execute(new String[0]);
        // separately listed arguments would arrive as an Object[] and fail the cast.
        return loginInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        finishLogin((String) result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The status text means checking the network, and it is only posted when progress display
        // is on.
        if (LoginState.showProgress)
        {
            LoginState.postStatus("检查通讯网络情况");
        }
    }
}
