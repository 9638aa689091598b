package com.quararex.woa;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WapHttpClient {
  private String host;
  public static String charset = "GB2312";
  private boolean directConnection = true;
  private boolean connected = true;
  private String networkType = null;

  private HttpGet request;
  private HttpClient httpClient = null;
  private HttpParams httpParams = null;
  private HttpResponse response;
  private String responseText = null;

  public WapHttpClient(String _host, String _charset) {

    if (_host.startsWith("http://")) {
      this.host = _host.substring(getProtocolPrefix().length());
    } else {
      this.host = _host;

    }

    WapHttpClient.charset = _charset;
  }

  /**
   * @desc WAP接入 默认cmwaphost ctwaphost
   */
  private String resolveBaseUrl() {
    String baseUrl = getProtocolPrefix() + host;
    String cmwaphost = "10.0.0.172:80";
    String ctwaphost = "10.0.0.200:80";

    String extraInfo;

    directConnection = true;
    Context mContext = null;

    if (LoginState.activity != null) {
      mContext = LoginState.activity;
    } else if (LoginState.appContext != null) {
      mContext = LoginState.appContext;
    } else {
      LogUtil.logError("HttpClientTools", "本次请求既没有activity也没有context");
      return null;
    }

    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) mContext
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null || !networkInfo.isAvailable()) {
        return baseUrl;
      }
      extraInfo = networkInfo.getExtraInfo();
      String typeName = networkInfo.getTypeName();

      if (typeName.equalsIgnoreCase("MOBILE")) {
        if (extraInfo == null) {
          this.networkType = "unknown";
        } else {
          this.networkType = extraInfo;
        }
        if (extraInfo != null) {
          if (extraInfo.toLowerCase().startsWith("cmwap")
              || extraInfo.toLowerCase().startsWith("uniwap")
              || extraInfo.toLowerCase().startsWith("3gwap")) {
            baseUrl = getProtocolPrefix() + cmwaphost;
            directConnection = false;
            LogUtil.logInfo("HttpClientTools", "切换到cmwap/uniwap/3gwap网络");
            return baseUrl;
          } else {
            if (extraInfo.startsWith("#777")) {
              Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
              Cursor c = mContext.getContentResolver().query(apnUri, null, null, null, null);
              if (c.getCount() > 0) {
                c.moveToFirst();
                String apnUser = c.getString(c.getColumnIndex("user"));
                if (apnUser == null || apnUser.equals("")) {
                  return baseUrl;
                }

                if (apnUser.startsWith("ctwap")) {
                  baseUrl = getProtocolPrefix() + ctwaphost;
                  directConnection = false;
                  LogUtil.logInfo("HttpClientTools", "切换到ctwap网络");
                  return baseUrl;
                } else {
                  if (apnUser.toLowerCase().startsWith("wap")) {
                    baseUrl = getProtocolPrefix() + ctwaphost;
                    directConnection = false;
                    LogUtil.logInfo("HttpClientTools", "切换到ctwap网络");
                    return baseUrl;
                  } else {
                    if (apnUser.startsWith("ctnet")) {
                      return baseUrl;
                    } else {
                      if (apnUser.toLowerCase().startsWith("card")) {
                        // card 接入点同样直连
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } else if (typeName.equalsIgnoreCase("WIFI") || typeName.equalsIgnoreCase("WI FI")) {
        this.networkType = "wifi";
      }

    } catch (Exception exception) {
      LogUtil.logErrorWithThrowable("HttpClientTools", "error", exception);
      return baseUrl;
    }

    return baseUrl;
  }

  /**
   * @desc 请求
   */
  private void executeRequest(String requestUrl, StringBuilder trace) {

    trace.append("当前接入方式为:").append("\n\t\t\t\t\t");
    trace.append("网络连接中...").append("\n\t\t\t\t\t");
    try {
      request = new HttpGet(requestUrl);
      execute();
      connected = true;
      String contentType = null;

      if (response != null && response.getFirstHeader("Content-Type") != null) {
        contentType = response.getFirstHeader("Content-Type").getValue();
      }

      if (contentType != null && contentType.indexOf("text/vnd.wap.wml") != -1) {
        trace.append("移动资费页面，过滤！").append("\n\t\t\t\t\t");
        request.abort();
        request = null;
        request = new HttpGet(requestUrl);
        execute();
      }

      int statusCode = 0;
      if (response != null && response.getStatusLine() != null) {
        statusCode = response.getStatusLine().getStatusCode();
      }

      trace.append("HTTP Code :" + statusCode).append("\n\t\t\t\t\t");

      if (statusCode == 200) {
        trace.append("数据接收完毕").append("\n\t\t\t\t\t");
      } else {
        LoginState.loginCode = -10801305;
        trace.append("访问失败").append("\n\t\t\t\t\t");
        return;
      }
    } catch (IOException io) {
      LogUtil.logInfoWithThrowable("HttpClientTools", "联网发生异常：", io);
      trace.append("联网发生异常").append("\n\t\t\t\t\t");
      connected = false;
    } catch (Exception ex) {
      LogUtil.logInfoWithThrowable("HttpClientTools", "发生异常：", ex);
      trace.append("发生异常").append("\n\t\t\t\t\t");
    }
  }

  private HttpClient createHttpClient() {

    return new DefaultHttpClient();

  }

  private String getProtocolPrefix() {
    return "http://";
  }

  /**
   * @desc 执行
   */
  private void execute() throws IOException {
    if (!directConnection) {
      request.addHeader("X-Online-Host", host);
    }

    try {

      httpClient = createHttpClient();
      httpParams = httpClient.getParams();
      // 连接超时时间
      HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
      // 读取超时时间
      HttpConnectionParams.setSoTimeout(httpParams, 30000);

      response = httpClient.execute(request);

    } catch (Exception exception) {
      LoginState.loginCode = -10801304;
      LogUtil.logErrorWithThrowable("HttpClientTools", "发送请求出现异常:", exception);
      throw exception;

    }

  }

  /**
   * @desc 返回fetchText
   * @param url
   *            请求路径
   * @param params
   *            请求参数
   * @return 响应文本
   */
  public String fetchText(String url, String params) {
    responseText = null;
    StringBuilder trace = new StringBuilder("\n\t\t\t\t\t");
    String requestUrl = resolveBaseUrl() + url + "?" + params;
    trace.append("URL:" + requestUrl).append("\n\t\t\t\t\t");
    trace.append("encoding " + charset).append("\n\t\t\t\t\t");
    try {
      executeRequest(requestUrl, trace);

      if (response != null) {
        responseText = EntityUtils.toString(response.getEntity(), charset);
        trace.append("http_response = " + responseText).append("\n\t\t\t\t\t");
        return responseText;
      } else {
        return null;
      }

    } catch (Exception exception) {
      LogUtil.logErrorWithThrowable("HttpClientTools", "error", exception);
      trace.append("error: " + exception.getMessage()).append("\n\t\t\t\t\t");
    } finally {
      LogUtil.logInfo("HttpClientTools", trace.toString());
      if (request != null) {
        try {
          request.abort();
        } catch (Exception e) {
          LogUtil.logInfoWithThrowable("HttpClientTools", "发生异常：", e);
        }

      }
      request = null;
      httpClient = null;

    }
    return responseText;
  }

}
