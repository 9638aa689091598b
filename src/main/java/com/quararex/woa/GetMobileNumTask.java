/*
 * Looks up the device's mobile number off the UI thread. After a RateLimiter check it gets a GUID,
 * sends it in an SMS and polls the server until a reply arrives or a timeout passes. Each stage
 * keeps a timing DataRecord in a field, and onPostExecute queues and submits the records that were
 * built, then runs LoginState.callBack. Results pass through LoginState statics, chiefly
 * loginCode, which every stage overwrites, so the last value written is what the callback sees.
 */
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.woa.android.OpenAPI;

import java.util.Date;

import org.json.JSONObject;

/**
 * 该异步执行任务，用于获取手机号码
 */

public class GetMobileNumTask extends AsyncTask {

	/**
	 * Overall record, built in finishGetMobile and spanning loginStartTime to the end.
	 */
	private DataRecord resultRecord = null;

	/**
	 * GUID request record, stage "110"; stays null when a cached GUID is used.
	 */
	private DataRecord guidRecord = null;

	/**
	 * SMS send record, stage "120"; null if the GUID step failed.
	 */
	private DataRecord smsRecord = null;

	/**
	 * Polling record, stage "130", with the poll count; built only after a successful send.
	 */
	private DataRecord pollRecord = null;

	private Context context;

	public GetMobileNumTask(Context context) {
		this.context = context;
	}

	/**
	 * 1、获取GUID；2、发送短信；3、获取手机号码
	 */
	private void fetchGuidAndSms() {
		LogUtil.logInfo("GetMobileNumTask", "准备获取GUID");
		TimedKeyValue guidSpec = GuidService.getGuid();
		// A cached GUID skips both the request and its record.
		if (guidSpec == null) {
			long guidStart = System.currentTimeMillis();
			guidSpec = GuidService.requestGuid("205");

			int guidStat = 0;

			if (guidSpec == null) {
				// An account error code that is already set is kept; otherwise the GUID failure
				// code is stored.
				if (!LoginState.isAccountErrorCode()) {
					LoginState.loginCode = -10801003;
				}
				guidStat = LoginState.loginCode;
			}

			long guidEnd = System.currentTimeMillis();
			guidRecord = new DataRecord(LoginState.loginType, "110", guidStart, guidStat, guidEnd - guidStart, 0);

			// The record is built before this return, so a failed GUID request is still reported.
			if (guidSpec == null) {
				return;
			}
			LogUtil.logInfo("GetMobileNumTask", "获取GUID成功");
		}
		long smsStart = System.currentTimeMillis();

		String smsContent = buildSmsContent(guidSpec.getKey());

		boolean sendSuccess = SmsLoginService.sendSms(smsContent);

		int loginStat = 0;
		if (!sendSuccess) {
			if (!LoginState.isCodeExpired()) {
				LoginState.loginCode = -10801006;
			}
			loginStat = LoginState.loginCode;
		}
		LogUtil.logInfo("GetMobileNumTask", "发送短信成功, 短信内容: " + smsContent);

		long smsSendEnd = System.currentTimeMillis();
		smsRecord = new DataRecord(LoginState.loginType, "120", smsStart, loginStat, smsSendEnd - smsStart, 0);

		if (sendSuccess) {
			if (LoginState.showProgress) {
				LoginState.postStatus("获取手机号码中");
			}
			long queryStartTime = System.currentTimeMillis();
			// 等待一段时间后开始去获取手机号
			try {
				// Only the first wait uses getIntervalFirstTry; each later wait uses
				// getIntervalNextTry.
				Thread.sleep(SdkConfig.getIntervalFirstTry());
			} catch (InterruptedException e) {
			}
			LogUtil.logInfo("GetMobileNumTask", "通过网络获取手机号码");
			long pollStart = System.currentTimeMillis();
			// pollCount counts queries: success on the third query leaves it at 3, while a timeout
			// break skips the increment for the last query. The timeout is measured from
			// queryStartTime, so it includes the first wait.
			queryMobileNum("");
			int pollCount = 1;
			while (LoginState.loginCode != 0) {
				queryMobileNum("");
				long queryEndTime = System.currentTimeMillis();
				if (queryEndTime - queryStartTime > SdkConfig.getTimeoutTryLogin()) {
					ConfigStore.remove(ConfigStore.getStoredSsn());
					LoginState.loginCode = -10801012;
					break;
				}
				pollCount++;
				try {
					Thread.sleep(SdkConfig.getIntervalNextTry());
				} catch (InterruptedException e) {
				}
			}
			long pollEnd = System.currentTimeMillis();
			pollRecord = new DataRecord(LoginState.loginType, "130", pollStart, LoginState.loginCode, pollEnd - pollStart, pollCount);
		}
	}

	/**
	 * Runs one poll. It builds the query from the cached GUID, calls verifyClient on the first
	 * active host and, when a reply arrives, stores phoneNo decrypted with the GUID's value under
	 * "locMobile". Its only result is the loginCode it writes; initParm is only logged.
	 */
	public static void queryMobileNum(String initParm) {

		String locMobile = "";
		String smsCode = initParm;
		TimedKeyValue guidSpec = GuidService.getGuid();
		LogUtil.logInfo("GetMobileNumTask", "smsCode " + smsCode + " guidSpec " + guidSpec);
		if (guidSpec == null) {
			LoginState.loginCode = LoginState.isAccountErrorCode() ? LoginState.loginCode : -10801003;
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("guid=");
		sb.append(guidSpec.getKey());
		sb.append("&needVerifyCode=2");
		sb.append("&appId=");
		sb.append(LoginState.appVersion);
		sb.append("&areaId=");
		sb.append("1");
		sb.append("&clientVersion=");
		sb.append(OpenAPI.getVersion());
		if (LoginState.sessionCookie != null) {
			sb.append("&extParamIn=");
			sb.append(LoginState.sessionCookie);
		}

		// loginUrl serves only the log line; the request itself passes host, path and query
		// separately.
		String loginUrl = WoaConstants.activeHosts[0] + "/woa/autologin/verifyClient.shtm?" + sb.toString();
		String host = WoaConstants.activeHosts[0];
		String path = "/woa/autologin/verifyClient.shtm";
		String response = HttpStorageUtil.requestHttp(host, path, sb.toString(), WapHttpClient.charset);
		LogUtil.logInfo("GetMobileNumTask", "访问Url: [" + loginUrl + "], 返回: [" + response + "]");
		if (response != null && response.length() > 0) {
			try {
				JSONObject jsonLogin = new JSONObject(response);
				// getString throws when phoneNo is missing, which lands in the catch and sets the
				// failure code.
				locMobile = jsonLogin.getString("phoneNo");
				LogUtil.logInfo("GetMobileNumTask", "locMobile " + locMobile);
				if (StringUtils.notBlank(locMobile)) {
					LogUtil.logInfo("GetMobileNumTask", "Utility.decrypt(locMobile, guidSpec.key) " + Crypto.decrypt(locMobile, guidSpec.getValue()));
					ConfigStore.putString("locMobile", Crypto.decrypt(locMobile, guidSpec.getValue()), true);
					ConfigStore.commit(LoginState.activity);
				}
				// A blank phoneNo still counts as success; only storing the number is skipped.
				LoginState.loginCode = 0;
			} catch (Exception e) {
				LogUtil.logErrorWithThrowable("GetMobileNumTask", "获取手机号码出现异常: ", e);
				LoginState.loginCode = -10801002;
			}
		} else {
			LoginState.loginCode = -10801002;
		}
	}

	private String buildSmsContent(String guid) {
		StringBuffer sb = new StringBuffer("");
		if (WoaConstants.activeHosts.equals(WoaConstants.testHosts)) {
			sb.append("TESTWOAM");
		} else {
			sb.append("WOAM");
		}
		// For GUID abc and appVersion 7 on production hosts this builds WOAMabc-2-7-1.
		sb.append(guid).append("-2").append("-").append(LoginState.appVersion).append("-").append("1");
		return sb.toString();
	}

	/**
	 * Always returns null; the outcome lives in LoginState.loginCode. When RateLimiter refuses, no
	 * fetch runs and a fixed code is stored.
	 */
	protected String checkAndFetch(String... params) {
		if (RateLimiter.shouldRefresh()) {
			fetchGuidAndSms();
		} else {
			LoginState.loginCode = -10801019;
		}
		return null;
	}

	protected void finishGetMobile(String result) {
		super.onPostExecute(result);
		RateLimiter.reset();
		LogUtil.logInfo("GetMobileNumTask", "loginStat " + LoginState.loginCode);
		Date now = new Date();
		long status = now.getTime() - LoginState.loginStartTime.getTime();
		// Elapsed time from loginStartTime, which must be set before the task starts.
		resultRecord = new DataRecord(LoginState.loginType, "0", LoginState.loginStartTime.getTime(), LoginState.loginCode, status, 0);
		try {
			if (LoginState.showProgress) {
				LoginState.dismissProgress();
				Toast.makeText(context, OpenAPI.getStatusText(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LoginState.loginCode = -10801002;
			if (LoginState.showProgress) {
				Toast.makeText(context, OpenAPI.getStatusText(), Toast.LENGTH_SHORT).show();
			}
		}

		if (resultRecord != null) {
			DataQueue.enqueue(context, resultRecord);
		}
		if (guidRecord != null) {
			DataQueue.enqueue(context, guidRecord);
		}
		if (smsRecord != null) {
			DataQueue.enqueue(context, smsRecord);
		}
		if (pollRecord != null) {
			DataQueue.enqueue(context, pollRecord);
		}

		// One SubmitDataTask sends all queued records after they have been added in a fixed order.
		new SubmitDataTask(LoginState.activity).execute(new String[0]);
		// Only this code clears the cached GUID through GuidService before the callback runs.
		if (LoginState.loginCode == -10256123) {
			GuidService.clearGuid();
		}
		LoginState.callBack.doCallBack();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkAndFetch((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishGetMobile((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (LoginState.showProgress) {
			LoginState.postStatus("检查通讯网络情况");
		}
	}
}
