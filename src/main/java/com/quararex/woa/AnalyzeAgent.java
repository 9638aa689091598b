package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for header builders. The put helpers log JSON errors instead of throwing, so one bad
 * field does not abort a build.
 */
public abstract class AnalyzeAgent
{
  protected String userId;
  protected String extraInfo = "";
  protected String sessionKey;
  protected String channel;
  protected String appId;
  protected final String logTag = "SDOAnalyzeAgent";
  protected final int headerVersion = 8;

  public String getAppId()
  {
    return this.appId;
  }

  public abstract JSONObject buildHeader(Context context);

  public void setChannel(String channel)
  {
    this.channel = channel;
  }

  protected void putDouble(JSONObject jsonObj, String key, double value)
  {
    try
    {
      jsonObj.put(key, value);
    }
    catch (JSONException e)
    {
      LogUtil.logWarn("SDOAnalyzeAgent", e.getMessage());
    }
  }

  protected void putInt(JSONObject jsonObj, String key, int value)
  {
    try
    {
      jsonObj.put(key, value);
    }
    catch (JSONException e)
    {
      LogUtil.logWarn("SDOAnalyzeAgent", e.getMessage());
    }
  }

  /**
   * Null and empty strings are skipped, so those keys are absent from the header rather than
   * present and empty.
   */
  protected void putStringIfPresent(JSONObject jsonObj, String key, String value)
  {
    if ((value == null) || (TextUtils.isEmpty(value)))
      return;

    try
    {
      jsonObj.put(key, value);
    }
    catch (JSONException e)
    {
      LogUtil.logWarn("SDOAnalyzeAgent", e.getMessage());
    }
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  protected SharedPreferences getPrefs(Context context)
  {
    // One preferences file per host package, so apps embedding this code keep separate header
    // caches.
    String headerCacheName = "SDO_agent_header_" + context.getPackageName();
    return context.getSharedPreferences(headerCacheName, Context.MODE_PRIVATE);
  }

  public String getChannel()
  {
    return this.channel;
  }

  /**
   * Called before each upload with the caller's pay pin; it goes into the header as the session key.
   */
  public void startEvent(String code)
  {
    this.sessionKey = code;
  }

  /**
   * Called before each upload with the caller's app key, which identifies the app in the header
   * and in the session id.
   */
  public void endEvent(String code)
  {
    this.appId = code;
  }
}
