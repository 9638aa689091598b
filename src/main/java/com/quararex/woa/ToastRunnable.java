package com.quararex.woa;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final LoginFeedbackPopTask feedbackTask;

    ToastRunnable(LoginFeedbackPopTask feedbackTask) {
        this.feedbackTask = feedbackTask;
    }

    public void run() {
        try {
            Toast.makeText(LoginState.activity, "请及时调用loginFeedBack进行反馈", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("LoginFeedBackPopTask", "弹出toast出错: ", e);
        }
    }
}
