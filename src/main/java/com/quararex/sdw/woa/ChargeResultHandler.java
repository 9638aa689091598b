package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

public class ChargeResultHandler implements HandleCallBack {
  private CallBack callback;
  private Context context;

  public ChargeResultHandler(Context context, CallBack callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void handleCallback(String[] results) {

    String flag = StringUtil.getOrDefault(results, 0);
    if ("0".equals(flag)) {
      callback.onSuccess(JsonUtils.toJson("Message", "submit finished"));
    } else if ("-2".equals(flag)) {
      callback.onHTTPException(JsonUtils.toJson("Message", StringUtil.getOrDefault(results, 1)));
    } else {
      callback.onFailure(JsonUtils.toJson("Message", StringUtil.getOrDefault(results, 1)));
    }


    TimeUtil.logElapsed("charge");
  }
}
