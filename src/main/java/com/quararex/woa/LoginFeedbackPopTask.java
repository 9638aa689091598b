/*
 * After a configured delay, posts a feedback toast to the UI handler a configured number of times,
 * five seconds apart, and logs a DataRecord of type 21 with each toast. The static skipPop flag
 * stops the remaining pops; it is checked before the delay, after it and before every pop.
 */
package com.quararex.woa;

import android.os.AsyncTask;

public class LoginFeedbackPopTask extends AsyncTask {
	/**
	 * Shared by all instances and cleared by each new one, so setting it elsewhere stops a running
	 * task at its next check.
	 */
	public static boolean skipPop = false;

	public LoginFeedbackPopTask() {
		skipPop = false;
	}

	protected String runFeedbackPop(String... params) {
		if (skipPop) {
			LogUtil.logInfo("LoginFeedBackPopTask", "不需要弹出了");
			return null;
		}
		long sleepTime = SdkConfig.getTimeoutMustLoginFeedback();
		try {
			LogUtil.logInfo("LoginFeedBackPopTask", "sleep " + sleepTime);
			Thread.sleep(sleepTime);
		} catch (Exception e) {
		}
		if (skipPop) {
			LogUtil.logInfo("LoginFeedBackPopTask", "不需要弹出了");
			return null;
		}

		int popTimes = SdkConfig.getLoginFeedbackPopTimes();
		LogUtil.logInfo("LoginFeedBackPopTask", "需要弹出次数: " + popTimes);
		for (int index = 0; index < popTimes; index++) {
			if (skipPop) {
				LogUtil.logInfo("LoginFeedBackPopTask", "不需要弹出了");
				return null;
			}
			LogUtil.logInfo("LoginFeedBackPopTask", "弹出第 " + (index + 1) + " 次");
			try {
				LoginState.uiHandler.post(new ToastRunnable(this));
				DataQueue.enqueueAndSubmit(LoginState.activity, new DataRecord(21, "0", System.currentTimeMillis(), 0, 0L, 0));
			} catch (Exception e) {
				LogUtil.logErrorWithThrowable("LoginFeedBackPopTask", "弹出toast出错: ", e);
			}
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runFeedbackPop((String[]) params);
	}
}
