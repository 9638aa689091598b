package com.quararex.woa;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Date;

/**
 * Sends an SMS linking accountName to this phone, addressed to the service number (ssn).
 */
public class RelateUserMobileTask extends AsyncTask {
	private String accountName = "";
	private DataRecord loginRecord = null;
	private DataRecord guidRecord = null;
	private DataRecord smsRecord = null;

	public RelateUserMobileTask(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Uses the stored ssn. Otherwise it requests a GUID with code 206 and reads the ssn that
	 * stores, which may still be blank.
	 */
	private String resolveSsn() {
		String ssn = ConfigStore.getSsn();
		if (StringUtils.notBlank(ssn)) {
			LogUtil.logInfo("RelateUserMobileTask", "ssn=" + ssn);
		} else {
			GuidService.requestGuid("206");
			ssn = ConfigStore.fetchSsn();
		}
		return ssn;
	}

	protected String runInBackground(String... params) {
		long start = System.currentTimeMillis();
		// Starts as a failure code, so only a sent SMS sets 0.
		LoginState.loginCode = -10801001;
		if (LoginState.showProgress) {
			LoginState.postStatus("检查通讯网络情况");
		}

		String ssn = resolveSsn();

		long guidEnd = System.currentTimeMillis();
		// The GUID record always carries code 0, even if no ssn was found.
		guidRecord = new DataRecord(LoginState.loginType, "110", start, 0,
				guidEnd - start, 0);
		long smsStart = System.currentTimeMillis();
		if (LoginState.showProgress) {
			LoginState.postStatus("正在发送短信");
		}

		String msgContent;
		// Array equals is identity, so this holds only when activeHosts is the testHosts array
		// itself. The body is, for example, "WOUM" + appVersion + "-" + accountName.
		if (WoaConstants.activeHosts.equals(WoaConstants.testHosts)) {
			msgContent = "TESTWOUM" + LoginState.appVersion + "-" + accountName;
		} else {
			msgContent = "WOUM" + LoginState.appVersion + "-" + accountName;
		}
		LogUtil.logInfo("RelateUserMobileTask", "给[" + ssn + "]发送短信: " + msgContent);

		boolean sent = SmsSender.sendSmsWithRetry(LoginState.activity, ssn,
				msgContent);
		int smsCode = 0;

		if (!sent) {
			if (!LoginState.isCodeExpired()) {
				LoginState.loginCode = -10801006;
			}
			smsCode = LoginState.loginCode;
		}

		long smsEnd = System.currentTimeMillis();
		smsRecord = new DataRecord(LoginState.loginType, "120", smsStart,
				smsCode, smsEnd - smsStart, 0);
		if (sent) {
			LoginState.loginCode = 0;
		}

		return null;
	}

	protected void finishRelate(String result) {
		Date now = new Date();
		long duration = now.getTime() - LoginState.loginStartTime.getTime();
		loginRecord = new DataRecord(LoginState.loginType, "0",
				LoginState.loginStartTime.getTime(), LoginState.loginCode,
				duration, 0);

		if (LoginState.showProgress) {
			LoginState.dismissProgress();
			if (0 == LoginState.loginCode) {
				Toast.makeText(LoginState.activity, "数字账号关联手机号码的短信发送成功",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (loginRecord != null) {
			DataQueue.enqueue(LoginState.activity, loginRecord);
		}
		if (guidRecord != null) {
			DataQueue.enqueue(LoginState.activity, guidRecord);
		}
		if (smsRecord != null) {
			DataQueue.enqueue(LoginState.activity, smsRecord);
		}
		new SubmitDataTask(LoginState.activity).execute(new String[0]);
		LoginState.callBack.doCallBack();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishRelate((String) result);
	}
}
