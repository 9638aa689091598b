/*
 * Sends the SDK configuration request with product and device details, then reacts to the server's
 * reply. requestConfig resets the shared state to PENDING and posts the parameters. handleResponse
 * acts only on the reply for that same URL and marks it RUNNING. For a non-blank status other than
 * "-2" or "1" it also starts a background thread and marks the state FINISHED. Because the state
 * field is static, every instance reads and resets the same value.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindQuery extends HttpRequestHelper {

  public enum ConfigState {
    PENDING, RUNNING, FINISHED
  }

  private volatile static ConfigState state = ConfigState.PENDING;
  private HandleCallBack callback;
  Context context3;

  public BindQuery(Context context, HandleCallBack callback) {
    super(context, callback);
    this.callback = callback;
    this.context3 = context;
  }

  /**
   * Runs the configuration task on a new thread.
   */
  private void runInBackground(String url) {
    new Thread(new InitConfigRunnable(this,url)).start();
  }
  
  public void requestConfig(String appVersion) {
    state = ConfigState.PENDING;
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    parameters.add(new BasicNameValuePair("ReqStr", DeviceInfo2.userAgent));
    parameters.add(new BasicNameValuePair("OSName", DeviceInfo2.osName));
    parameters.add(new BasicNameValuePair("OSVersion", DeviceInfo2.osVersion));
    parameters.add(new BasicNameValuePair("AppVersion", appVersion));
    parameters.add(new BasicNameValuePair("Resolution", OAUtil.getScreenSize(context3)));
    parameters.add(new BasicNameValuePair("OAVersion", "1.0"));
    sendRequest("http://service.example/WirelessOA/api/query/config_1_2_9", parameters);
  }

  @Override
  public void handleResponse(String requestUrl, String[] result) {

    LogUtil.trace("StartOA_callBack");
    if ("http://service.example/WirelessOA/api/query/config_1_2_9".equals(requestUrl)) {
      state = ConfigState.RUNNING;
      String statFlag = StringUtil.getOrDefault(result, 0);

      if (StringUtil.isNotBlank(statFlag)) {
        // Statuses "-2" and "1" skip the background task; for any other status, the status string
        // itself is what runInBackground receives.
        if (!"-2".equals(statFlag) && !"1".equals(statFlag)) {

          runInBackground(result[0]);
          state = ConfigState.FINISHED;
        }
        // Runs for every non-blank status, after any background thread has been started; a blank
        // status reaches no callback at all.
        dispatchCallback(result);
      }
    }
  }

}
