/*
 * Maps a query result onto the caller's CallBack as JSON. Status "0" reports success with the
 * balance from the second entry and a fixed message. "-2" reports an HTTP exception and any other
 * status a failure, each carrying the second entry as its message.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.HashMap;
import java.util.Map;

public class PTLoginResultCallBack implements HandleCallBack {
  private CallBack callback;
  private Context context;

  public PTLoginResultCallBack(Context context, CallBack callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void handleCallback(String[] result) {

    String flag = StringUtil.getOrDefault(result, 0);

    if ("0".equals(flag)) {
      Map<String, String> map = new HashMap<String, String>();
      map.put("Balance", StringUtil.getOrDefault(result, 1));
      map.put("Message", "query  success");
      callback.onSuccess(JsonUtils.toJson(map));

    } else if ("-2".equals(flag)) {
      callback.onHTTPException(JsonUtils.toJson("Message", StringUtil.getOrDefault(result, 1)));

    } else {
      callback.onFailure(JsonUtils.toJson("Message", StringUtil.getOrDefault(result, 1)));
    }

  }
}
