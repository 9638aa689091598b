/*
 * Turns a request's result array into a call on the caller's CallBack. Status "0" reports success
 * with a fixed JSON message, "-2" reports an HTTP exception, and anything else a failure. The last
 * two carry the message from the second entry. After dispatching, it logs the elapsed time under
 * "modifyPassword".
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

public class ChargeResultCallBack implements HandleCallBack {
  private CallBack callback;
  private Context context;

  public ChargeResultCallBack(Context context, CallBack backListener) {
    this.context = context;
    this.callback = backListener;
  }

  @Override
  public void handleCallback(String[] result) {

    String flag = StringUtil.getOrDefault(result, 0);

    if ("0".equals(flag)) {
      callback.onSuccess(JsonUtils.toJson("Message", "send mdofify password sms success"));
    } else if ("-2".equals(flag)) {
      callback.onHTTPException(JsonUtils.toJson("Message", StringUtil.getOrDefault(result, 1)));

    } else {
      callback.onFailure(JsonUtils.toJson("Message", StringUtil.getOrDefault(result, 1)));
    }
    TimeUtil.logElapsed("modifyPassword");
  }
}
