/*
 * Sends a password-reset SMS in the background. It resolves an SSN, sends prefix, mobile, "#" and
 * code through SmsSender, and on the UI thread queues timing records and runs LoginState.callBack.
 * The outcome travels in LoginState.loginCode, which starts as a failure code and becomes 0 only
 * when the send succeeds.
 */
package com.quararex.woa;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Date;

/**
 * 该异步执行任务，用于发送重置短信
 */
public class ResetPwdTask extends AsyncTask {

	private String mobile;

	private String code;

	private DataRecord resultRecord = null;

	private DataRecord requestRecord = null;

	private DataRecord sendRecord = null;

	public ResetPwdTask(String mobile, String code) {
		this.mobile = mobile;
		this.code = code;
	}

	/**
	 * Uses the stored SSN when it is non-blank; otherwise it requests a GUID and returns
	 * ConfigStore's fallback SSN.
	 */
	public static String getSsn() {
		String ssn = ConfigStore.getStoredSsn();
		if (StringUtils.notBlank(ssn)) {
			LogUtil.logInfo("ResetPwdTask", "ssn=" + ssn);
		} else {
			GuidService.requestGuid("208");
			ssn = ConfigStore.getFallbackSsn();
		}
		return ssn;
	}

	protected String sendResetSms(String... params) {
		long prepareStart = System.currentTimeMillis();

		// Preset to a failure code, so any path that doesn't reach a successful send ends as a
		// failure.
		LoginState.loginCode = -10801001;
		if (LoginState.showProgress) {
			LoginState.postStatus("检查通讯网络情况");
		}
		String ssn = getSsn();

		long prepareEnd = System.currentTimeMillis();
		// This "110" record always carries status 0, since getSsn reports no failure.
		requestRecord = new DataRecord(LoginState.loginType, "110", prepareStart, 0, prepareEnd - prepareStart, 0);

		long smsStart = System.currentTimeMillis();
		String prefix = "SJM";
		if (WoaConstants.activeHosts.equals(WoaConstants.testHosts)) {
			prefix = "TEST" + prefix;
		}
		boolean sendSuccess = false;
		// Mobile 5551234 and code 42 on production hosts give SJM5551234#42; test hosts add TEST
		// in front.
		String smsContent = prefix + mobile + "#" + code;

		if (LoginState.showProgress) {
			LoginState.postStatus("正在发送短信");
		}
		sendSuccess = SmsSender.sendSmsWithRetry(LoginState.activity, ssn, smsContent);

		int loginStat = 0;
		if (!sendSuccess) {
			// An expired-code status that is already set is kept rather than replaced by the
			// send-failure code.
			if (!LoginState.isCodeExpired()) {
				LoginState.loginCode = -10801006;
			}
			loginStat = LoginState.loginCode;
		}

		long smsSendEnd = System.currentTimeMillis();
		sendRecord = new DataRecord(LoginState.loginType, "120", smsStart, loginStat, smsSendEnd - smsStart, 0);

		if (sendSuccess) {
			LoginState.loginCode = 0;
		}
		return null;
	}

	protected void finishReset(String result) {
		Date now = new Date();
		// Elapsed time from loginStartTime, which must be set before the task runs.
		long status = now.getTime() - LoginState.loginStartTime.getTime();
		resultRecord = new DataRecord(LoginState.loginType, "0", LoginState.loginStartTime.getTime(), LoginState.loginCode, status, 0);

		if (LoginState.showProgress) {
			LoginState.dismissProgress();
			if (LoginState.loginCode == 0) {
				Toast.makeText(LoginState.activity, "重置密码短信发送成功", Toast.LENGTH_SHORT).show();
			}
		}

		if (resultRecord != null) {
			DataQueue.enqueue(LoginState.activity, resultRecord);
		}
		if (requestRecord != null) {
			DataQueue.enqueue(LoginState.activity, requestRecord);
		}
		if (sendRecord != null) {
			DataQueue.enqueue(LoginState.activity, sendRecord);
		}

		// Queued records are submitted together, then the callback runs with the final loginCode.
		new SubmitDataTask(LoginState.activity).execute(new String[0]);
		LoginState.callBack.doCallBack();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendResetSms((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishReset((String) result);
	}

}
