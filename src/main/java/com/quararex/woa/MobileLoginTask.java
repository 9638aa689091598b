package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.woa.android.OpenAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs the mobile-number login off the UI thread. Results go into LoginState static fields and
 * per-step DataRecord stats, which finishLogin enqueues.
 */
public class MobileLoginTask extends AsyncTask {

	/**
	 * Each stat stays null unless its step ran, and finishLogin enqueues only the non-null ones.
	 */
	private DataRecord initStat = null, guidStat = null, smsStat = null, loginStat = null;
	private boolean preLoggedIn = false;
	private boolean fetchingGuid = false;
	private Context context;

	public MobileLoginTask(Context context) {
		this.context = context;
	}

	/**
	 * Each failed precondition sets loginCode and returns early, so the stats for later steps stay
	 * null.
	 */
	private void runLoginFlow() {
		// 检查用户是否输入了电话号码
		if (StringUtils.isBlank(ConfigStore.getLoginMobile())) {
			LoginState.loginCode = -10801004;
			return;
		}

		// 检查是否插入SIM卡
		if (!SimUtil.isSimReady(LoginState.activity)) {
			LoginState.loginCode = -10801013;
			return;
		}

		// 检查移动通信网络是否有效
		if (!SimUtil.isChinaMobileNetwork(LoginState.activity)) {
			LoginState.loginCode = -10801014;
			return;
		}

		// Passes when either the SIM check or the in-China check holds.
		if (!(SimUtil.isChinaMobileSim(LoginState.activity) || SimUtil.isSimInChina(LoginState.activity))) {
			LoginState.loginCode = -10801016;
			return;
		}

		if (PreMobileLoginTask.isRunningRecently()) {
			try {
				Thread.sleep(SdkConfig.getTimeoutPreMobileLoginProcess());
			} catch (InterruptedException e) {
			}
		}

		long loginStart;
		long loginRequestTime;
		// Without a valid pre-login, a GUID must be obtained and an SMS sent before polling. With
		// one, polling starts at once and uses the pre-login time as the request time.
		if (!PreMobileLoginTools.isPreLoginValid()) {
			LogUtil.logInfo("MobileLoginTask", "\u6ca1\u6709\u9884\u767b\u5f55");
			preLoggedIn = false;
			LogUtil.logInfo("MobileLoginTask", "\u51c6\u5907\u83b7\u53d6GUID");
			TimedKeyValue guid = null;
			// Only login type 15 may reuse a cached GUID; every other type requests a fresh one.
			if (LoginState.loginType == 15) {
				guid = GuidService.getGuid();
			}
			if (guid == null) {
				fetchingGuid = true;
				long guidStart = System.currentTimeMillis();
				guid = GuidService.requestGuid("201");
				int guidCode;
				if (guid == null) {
					// An account error code already set by the GUID request is kept rather than
					// overwritten with the generic failure code.
					if (!LoginState.isAccountErrorCode()) {
						LoginState.loginCode = -10801003;
					}
					guidCode = LoginState.loginCode;
				} else {
					guidCode = 0;
				}
				long guidEnd = System.currentTimeMillis();
				// The GUID stat is recorded before the early return, so a failed fetch is still
				// reported.
				guidStat = new DataRecord(LoginState.loginType, "110", guidStart, guidCode, guidEnd - guidStart, 0);
				if (guid == null) {
					return;
				}
				LogUtil.logInfo("MobileLoginTask", "\u83b7\u53d6GUID\u6210\u529f");
			} else {
				fetchingGuid = false;
			}

			long smsStart = System.currentTimeMillis();
			String smsContent = SmsLoginService.buildSmsBody(guid.getKey());
			boolean smsSent = SmsLoginService.sendSms(smsContent);
			int smsCode;
			if (!smsSent) {
				// An expired-code result from sending is kept rather than replaced.
				if (!LoginState.isCodeExpired()) {
					LoginState.loginCode = -10801006;
				}
				smsCode = LoginState.loginCode;
			} else {
				smsCode = 0;
			}
			long smsEnd = System.currentTimeMillis();
			smsStat = new DataRecord(LoginState.loginType, "120", smsStart, smsCode, smsEnd - smsStart, 0);
			if (!smsSent) {
				return;
			}
			LogUtil.logInfo("MobileLoginTask", "\u53d1\u9001\u77ed\u4fe1\u6210\u529f");
			// A nonzero code marks the login as in progress, so the poll loop below runs at least
			// once.
			LoginState.loginCode = -10801021;
			if (LoginState.showProgress) {
				LoginState.postStatus("\u624b\u673a\u53f7\u7801\u767b\u5f55\u4e2d");
			}
			loginStart = System.currentTimeMillis();
			loginRequestTime = System.currentTimeMillis();
			// Gives the SMS time to arrive before the first query.
			try {
				Thread.sleep(SdkConfig.getIntervalFirstTry());
			} catch (InterruptedException e) {
			}
		} else {
			LogUtil.logInfo("MobileLoginTask", "有预登录");
			preLoggedIn = true;
			loginStart = System.currentTimeMillis();
			loginRequestTime = PreMobileLoginTools.getPreLoginTime();
		}

		long pollStart = System.currentTimeMillis();
		LogUtil.logInfo("MobileLoginTask", "\u51c6\u5907\u767b\u5f55");
		SdkConfig.getTimeoutReadSms();
		SdkConfig.getIntervalNextTry();
		List queryDurations = new ArrayList<>(0);
		long queryStart = System.currentTimeMillis();
		// One query runs before the loop. Its duration is the first entry in queryDurations, and
		// attempts starts at 1 to count it.
		SmsLoginService.loginWithSmsCode("");
		queryDurations.add(Long.valueOf(System.currentTimeMillis() - queryStart));
		int attempts = 1;
		// 轮询登录结果，直到成功或超时
		while (LoginState.loginCode != 0) {
			long attemptStart = System.currentTimeMillis();
			long timeout;
			long interval;
			if (LoginState.mobileLogin) {
				timeout = SdkConfig.getTimeoutReadSms();
				interval = SdkConfig.getIntervalReadSms();
				SmsLoginService.scanInboxForCode(loginRequestTime);
			} else {
				timeout = SdkConfig.getTimeoutTryLogin();
				interval = SdkConfig.getIntervalNextTry();
				SmsLoginService.loginWithSmsCode("");
			}
			queryDurations.add(Long.valueOf(System.currentTimeMillis() - attemptStart));
			if (System.currentTimeMillis() - pollStart <= timeout) {
				attempts++;
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// On timeout the stored login key is removed, and the timeout code replaces whatever
			// the last query left.
			ConfigStore.remove(ConfigStore.getLoginKey());
			LoginState.loginCode = -10801012;
			break;
		}
		String statCode = LoginState.mobileLogin ? "130" : "150";
		long loginEnd = System.currentTimeMillis();
		loginStat = new DataRecord(LoginState.loginType, statCode, loginStart, LoginState.loginCode,
				loginEnd - loginStart, attempts, queryDurations);
	}

	/**
	 * Type 15 appends "03" to the record's existing code. Other types overwrite the code with
	 * resolveLoginType's value and also store that value in LoginState.loginType.
	 */
	private void fillStatCode(DataRecord stat) {
		if (stat != null) {
			if (LoginState.loginType == 15) {
				stat.setDetail(stat.getDetail() + "03");
			} else {
				LoginState.loginType = resolveLoginType();
				stat.setType(LoginState.loginType);
			}
		}
	}

	/**
	 * The value depends on which path ran: pre-login, fresh GUID fetch, or otherwise (cached GUID,
	 * or a stop before the GUID step). Each case is split by mobileLogin.
	 */
	private int resolveLoginType() {
		if (preLoggedIn) {
			return LoginState.mobileLogin ? 3011 : 3021;
		}

		if (fetchingGuid) {
			return LoginState.mobileLogin ? 3012 : 3022;
		}

		return LoginState.mobileLogin ? 3013 : 3023;
	}

	protected String performLogin(String... params) {

		// When the limiter refuses, the flow does not run and only the refusal code is reported.
		if (!RateLimiter.shouldRefresh()) {
			LoginState.loginCode = -10801019;
		} else {
			runLoginFlow();
		}

		return null;
	}

	protected void finishLogin(String result) {
		super.onPostExecute(result);

		// Resets the limiter whatever the outcome.
		RateLimiter.reset();
		LogUtil.logInfo("MobileLoginTask", "loginStat " + LoginState.loginCode);

		// Type 15 gets no overall record and no stats upload.
		if (LoginState.loginType != 15) {
			long currentTime = new Date().getTime();
			long elapsedTime = currentTime - LoginState.loginStartTime.getTime();

			initStat = new DataRecord(LoginState.loginType, "0",
					LoginState.loginStartTime.getTime(), LoginState.loginCode,
					elapsedTime, 0);
		}

		// If dismissing the dialog or showing the toast throws, the result becomes the code below
		// and a second toast is attempted.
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

		// Records are enqueued in this order: overall, GUID, SMS, then login.
		if (initStat != null) {
			fillStatCode(initStat);
			DataQueue.enqueue(context, initStat);
		}

		if (guidStat != null) {
			fillStatCode(guidStat);
			DataQueue.enqueue(context, guidStat);
		}

		if (smsStat != null) {
			fillStatCode(smsStat);
			DataQueue.enqueue(context, smsStat);
		}

		if (loginStat != null) {
			fillStatCode(loginStat);
			DataQueue.enqueue(context, loginStat);
		}

		if (LoginState.loginType != 15) {
			new SubmitDataTask(LoginState.activity).execute(new String[0]);
		}

		if (LoginState.loginCode == 0) {
			new LoginFeedbackPopTask().execute(new String[0]);
		}

		// This result code clears the GUID held by GuidService.
		if (LoginState.loginCode == -10256123) {
			GuidService.clearGuid();
		}

		// The callback runs last, after every stat is queued.
		LoginState.callBack.doCallBack();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return performLogin((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishLogin((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (LoginState.showProgress) {
			LoginState.postStatus("\u68c0\u67e5\u901a\u8baf\u7f51\u7edc\u60c5\u51b5");
		}
	}
}
