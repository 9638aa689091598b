package com.quararex.woa;

import android.os.AsyncTask;

import com.quararex.woa.android.CallBack;

/**
 * 初始化请求类
 * 
 */
public class InitTask extends AsyncTask<String, String, String> {
  /** The callback init was given, taken when init creates the task: by the reply a login may have set its own. */
  private final CallBack callBack = LoginState.callBack;

  /**
   * 在主线程之外执行一个耗时间的操作
   * 
   * @param params
   *            参数
   * 
   * @return 执行结果
   */
  @Override
  protected String doInBackground(String... params) {
    ObtainConfigService.switchServerAddress();
    return null;
  }

  /**
   * 在UI线程中执行，通知回调
   * 
   * @param result
   *            结果
   */
  @Override
  protected void onPostExecute(String result) {
    if (callBack != null) {
      callBack.doCallBack();
    }
  }
}
