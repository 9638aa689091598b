package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quararex.woa.android.OpenAPI;

import java.util.Date;

/**
 * Runs a PtLogin in the background, then on the UI thread records timing, shows the result and
 * calls back.
 */
public class LoginTask extends AsyncTask {
	private Context context;
	private PtLogin ptLogin = null;
	private DataRecord summaryRecord = null;
	private DataRecord loginRecord = null;
	private DataRecord eKeyRecord = null;
	private DataRecord smsRecord = null;

	public LoginTask(Context context, PtLogin ptLogin) {
		this.context = context;
		this.ptLogin = ptLogin;
	}

	private void tagRecord(DataRecord record) {
		if (record != null) {
			// Login type 15 gets "01" appended to stage record codes. It also gets no summary
			// record and no immediate submit.
			if (15 == LoginState.loginType) {
				record.setDetail(record.getDetail() + "01");
			}
		}
	}

	protected String runInBackground(String... params) {
		// When RateLimiter refuses, no request is sent.
		if (!RateLimiter.shouldRefresh()) {
			LoginState.loginCode = -10801019;
		} else {
			ptLogin.startLogin();
		}

		return null;
	}

	protected void finishLogin(String result) {
		super.onPostExecute(result);
		RateLimiter.reset();
		Date now = new Date();
		long duration = now.getTime() - LoginState.loginStartTime.getTime();

		// Exactly one stage record is made: "130" when busy, "120" when online, else "110".
		if (LoginState.busy) {
			eKeyRecord = new DataRecord(LoginState.loginType, "130",
					LoginState.loginStartTime.getTime(), LoginState.loginCode,
					duration, 0);
		} else if (LoginState.online) {
			smsRecord = new DataRecord(LoginState.loginType, "120",
					LoginState.loginStartTime.getTime(), LoginState.loginCode,
					duration, 0);
		} else {
			loginRecord = new DataRecord(LoginState.loginType, "110",
					LoginState.loginStartTime.getTime(), LoginState.loginCode,
					duration, 0);
		}

		if (15 != LoginState.loginType) {
			summaryRecord = new DataRecord(LoginState.loginType, "0",
					LoginState.loginStartTime.getTime(), LoginState.loginCode,
					duration, 0);
		}

		if (summaryRecord != null) {
			DataQueue.enqueue(context, summaryRecord);
		}

		if (loginRecord != null) {
			tagRecord(loginRecord);
			DataQueue.enqueue(context, loginRecord);
		}

		if (eKeyRecord != null) {
			tagRecord(eKeyRecord);
			DataQueue.enqueue(context, eKeyRecord);
		}

		if (smsRecord != null) {
			tagRecord(smsRecord);
			DataQueue.enqueue(context, smsRecord);
		}

		if (15 != LoginState.loginType) {
			new SubmitDataTask(LoginState.activity).execute(new String[0]);
		}

		try {
			if (LoginState.showProgress) {
				LoginState.dismissProgress();
				// Challenge codes open the follow-up prompt with the data doLogin stored.
				if (LoginState.loginCode == 0) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				} else if (LoginState.loginCode == -10801030) {
					UiHelper.postMessages(LoginState.pendingParams, null);
				} else if (LoginState.loginCode == -10801020
						|| LoginState.loginCode == -10801010) {
					UiHelper.postMessage(LoginState.cachedPassword,
							LoginState.cachedAccount, null);
				} else {
					Toast.makeText(context, OpenAPI.getStatusText(), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
			// Any failure while showing the result turns the outcome into -10801002.
			LoginState.loginCode = -10801002;
			if (LoginState.showProgress) {
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		if (LoginState.loginCode == 0) {
			new LoginFeedbackPopTask().execute(new String[0]);
		}
		// Always runs last, after the code is final.
		LoginState.callBack.doCallBack();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishLogin((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (LoginState.showProgress) {
			LoginState.postStatus("检查通讯网络情况");
		}
	}
}
