package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

/**
 * Mobile pre-login: gets a GUID with code 207 and sends it by SMS. Records timing for the GUID
 * step, the SMS step and the whole run.
 */
public class PreMobileLoginTask extends AsyncTask {
	/**
	 * Static, so every instance shares one guard against overlapping runs.
	 */
	private static boolean running = false;
	private static long startTime = 0L;

	private Context context;
	private DataRecord loginRecord = null;
	private DataRecord guidRecord = null;
	private DataRecord smsRecord = null;

	public PreMobileLoginTask(Context context) {
		this.context = context;
	}

	/**
	 * A run blocks others only within the configured timeout after it started. A run that never
	 * cleared running stops blocking after that.
	 */
	public static boolean isRunningRecently() {
		if (!running) {
			return false;
		}
		long now = System.currentTimeMillis();
		return (now - startTime) < SdkConfig.getTimeoutPreMobileLoginProcess();
	}

	private void runPreLogin() {
		// Nothing is sent when already logged in or when mobile credentials exist.
		if (LoginState.isLoggedInFlag() || LoginState.hasMobileCredentials()) {
			LoginState.loginCode = -10801022;
			return;
		}

		LogUtil.logInfo("PreMobileLoginTask", "准备获取GUID");
		long guidStartTime = System.currentTimeMillis();
		TimedKeyValue guid = GuidService.requestGuid("207");
		int guidResult = 0;
		if (guid == null) {
			if (!LoginState.isAccountErrorCode()) {
				LoginState.loginCode = -10801003;
			}
			guidResult = LoginState.loginCode;
		}

		long guidEndTime = System.currentTimeMillis();
		guidRecord = new DataRecord(25, "110", guidStartTime, guidResult,
				guidEndTime - guidStartTime, 0);

		if (guid != null) {
			LogUtil.logInfo("PreMobileLoginTask", "获取GUID成功");
			String boundMobile = ConfigStore.getBoundMobile();
			if (StringUtils.isBlank(boundMobile)) {
				LoginState.loginCode = -10801004;
			} else if (!SimUtil.isSimReady(LoginState.activity)) {
				LoginState.loginCode = -10801013;
			} else if (!SimUtil.isSimInChina(LoginState.activity)
					&& !SimUtil.isChinaMobileSim(LoginState.activity)
					&& !SimUtil.isChinaMobileNetwork(LoginState.activity)) {
				LoginState.loginCode = -10801016;
			} else {
				long smsStartTime = System.currentTimeMillis();
				String smsContent = SmsLoginService.buildSmsBody(guid.getKey());
				boolean smsSent = SmsLoginService.sendSms(smsContent);
				int smsResult = 0;
				if (!smsSent) {
					// An expiry code already set is kept. Otherwise -10801006 is recorded.
					if (!LoginState.isCodeExpired()) {
						LoginState.loginCode = -10801006;
					}
					smsResult = LoginState.loginCode;
				}

				long smsEndTime = System.currentTimeMillis();
				smsRecord = new DataRecord(25, "120", smsStartTime, smsResult,
						smsEndTime - smsStartTime, 0);

				if (smsSent) {
					LogUtil.logInfo("PreMobileLoginTask", "发送短信成功");
					PreMobileLoginTools.markPreLogin();
					LoginState.loginCode = 0;
					LogUtil.logInfo("PreMobileLoginTask", "预登录完成");
				}
			}
		}
	}

	protected String runInBackground(String... params) {
		if (isRunningRecently()) {
			LoginState.loginCode = -10801019;
		} else {
			running = true;
			startTime = System.currentTimeMillis();
			runPreLogin();
			// If runPreLogin throws, running stays true until the timeout passes.
			running = false;
		}
		return null;
	}

	protected void finishPreLogin(String result) {
		super.onPostExecute(result);

		LogUtil.logInfo("PreMobileLoginTask", "loginStat "
				+ LoginState.loginCode);
		Date now = new Date();
		long duration = now.getTime() - LoginState.loginStartTime.getTime();
		loginRecord = new DataRecord(25, "0", LoginState.loginStartTime.getTime(),
				LoginState.loginCode, duration, 0);

		// This code also clears the stored GUID.
		if (LoginState.loginCode == -10256123) {
			GuidService.clearGuid();
		}

		if (loginRecord != null) {
			DataQueue.enqueue(context, loginRecord);
		}
		if (guidRecord != null) {
			DataQueue.enqueue(context, guidRecord);
		}
		if (smsRecord != null) {
			DataQueue.enqueue(context, smsRecord);
		}
		new SubmitDataTask(LoginState.activity).execute(new String[0]);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishPreLogin((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
