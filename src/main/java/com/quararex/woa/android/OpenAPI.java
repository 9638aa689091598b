package com.quararex.woa.android;

import android.app.Activity;
import android.content.Context;

import com.quararex.woa.AutoLoginTask;
import com.quararex.woa.ConfigStore;
import com.quararex.woa.CountryCode;
import com.quararex.woa.CountryCodes;
import com.quararex.woa.CustomMobileLoginTask;
import com.quararex.woa.DataQueue;
import com.quararex.woa.DataRecord;
import com.quararex.woa.GetMobileNumTask;
import com.quararex.woa.InitTask;
import com.quararex.woa.LoginCallBack2;
import com.quararex.woa.LoginFeedbackPopTask;
import com.quararex.woa.LoginState;
import com.quararex.woa.LoginTask;
import com.quararex.woa.LogUtil;
import com.quararex.woa.MobileLoginTask;
import com.quararex.woa.PreMobileLoginTask;
import com.quararex.woa.PtLogin;
import com.quararex.woa.RelateUserMobileTask;
import com.quararex.woa.ResetPwdTask;
import com.quararex.woa.SdkConfig;
import com.quararex.woa.StringUtils;
import com.quararex.woa.UiHelper;
import com.quararex.woa.WoaConstants;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录对外接口
 * 
 */
public class OpenAPI {
  /**
   * 初始化
   * 
   * @param context
   *            应用Context
   * @param _appId
   *            应用标识
   * @param _appKey
   *            应用Key
   * @param _payPin
   *            Pin
   */
  public static void init(Context context, String _appId, String _appKey, String _payPin) {
    init(null, context, _appId, _appKey, _payPin);
  }

  /**
   * 初始化
   * 
   * @param callBack
   *            回调函数
   * @param context
   *            应用Context
   * @param _appId
   *            应用标识
   * @param _appKey
   *            应用Key
   * @param _payPin
   *            Pin
   */
  public static void init(CallBack callBack, Context context, String _appId, String _appKey,
      String _payPin) {
    LoginState.appVersion = _appId;
    LoginState.userName = _appKey;
    LoginState.password = _payPin;
    LoginState.appContext = context;
    LoginState.callBack = callBack;
    LoginState.markInitialized();
    new InitTask().execute(new String[] {});
    // 应用初始化上报埋点
    DataQueue
        .enqueueAndSubmit(context, new DataRecord(10, "0", 0L, 0, 0L, 0));
  }

  /**
   * 预登录
   * 
   * @param appId
   *            应用标识
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void preMobileLogin(String appId, Activity activity, String cookie) {
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.sessionCookie = cookie;
    new PreMobileLoginTask(activity).execute(new String[] {});
  }

  /**
   * 通过CallBack设置处理结果
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void pwdLogin(CallBack callBack, String appId, Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 50;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    LoginState.showProgress = true;
    LoginState.sessionCookie = cookie;
    LoginState.retryEnabled = true;
    /** 准备登录过程 */
    ConfigStore.prepareLogin();
    UiHelper.postCallBack(callBack, activity, cookie);
  }

  /**
   * 使用用户名密码方式登录
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param username
   *            用户名
   * @param password
   *            密码
   * @param retry
   *            是否重试
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void pwdLogin(CallBack callBack, String appId, String username, String password,
      boolean retry, boolean enableToast, Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 50;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    LoginState.showProgress = enableToast;
    LoginState.sessionCookie = cookie;
    LoginState.retryEnabled = retry;
    /** 准备登录过程 */
    ConfigStore.prepareLogin();
    new LoginTask(activity, new PtLogin(username, password)).execute(new String[] {});
  }

  /**
   * 自动登录处理
   * 
   * @param callBack
   *            回调函数
   * @param appId
   *            应用标识
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void autoLogin(CallBack callBack, String appId, boolean enableToast,
      Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 40;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    LoginState.showProgress = enableToast;
    LoginState.sessionCookie = cookie;
    /** 准备登录过程 */
    ConfigStore.prepareLogin();

    if (LoginState.isLoggedInFlag()) {
      LoginState.loginType = 402;
      LoginState.retryEnabled = true;
      new LoginTask(activity, new PtLogin(null, null)).execute(new String[] {});
    } else if (LoginState.hasMobileCredentials()) {
      LoginState.loginType = 401;
      new AutoLoginTask(activity).execute(new String[] {});
    } else {
      LoginState.loginCode = -10801005;
      callBack.doCallBack();
      DataQueue.enqueueAndSubmit(activity, new DataRecord(40, "0",
          System.currentTimeMillis(), -10801005, 0L, 0));
    }
  }

  /**
   * 手机登录
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void mobileLogin(CallBack callBack, String appId, boolean enableToast,
      Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 30;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = enableToast;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    LoginState.sessionCookie = cookie;
    new MobileLoginTask(activity).execute(new String[] {});
  }

  /**
   * 关联用户手机
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param account
   *            账号
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void relateUserMobile(CallBack callBack, String appId, String account,
      boolean enableToast, Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 80;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = enableToast;
    new RelateUserMobileTask(account).execute(new String[] {});
  }

  /**
   * 按用户ID重设密码
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param userId
   *            用户ID
   * @param account
   *            账号
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void resetPwdByUserId(CallBack callBack, String appId, String userId,
      String account, boolean enableToast, Activity activity, String cookie) {

    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 70;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = enableToast;
    new ResetPwdTask(userId, account).execute(new String[] {});
  }

  /**
   * 重设密码
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param account
   *            账号
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void resetPwd(CallBack callBack, String appId, String account, boolean enableToast,
      Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }
    String userId = ConfigStore.getDeviceId();
    if (StringUtils.isBlank(userId)) {
      LoginState.loginCode = -10801104;
      callBack.doCallBack();
      return;
    }
    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 70;
    LoginState.appVersion = appId;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = enableToast;
    new ResetPwdTask(userId, account).execute(new String[] {});
  }

  /**
   * 验证码登录入口
   * 
   * @param callBack
   *            CallBack函数
   * @param mobile
   *            手机号
   * @param activity
   *            上下文
   */
  public static void validateCodeLogin(CallBack callBack, String mobile, Activity activity) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    /** 重置各种状态量 */
    LoginState.resetStatus();
    LoginState.pending = true;
    LoginState.accountName = mobile;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.mobileLogin = true;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    new CustomMobileLoginTask(LoginState.activity).execute(new String[] {});
  }

  /**
   * 验证码登录,传入验证码
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param code
   *            验证码
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void customMobileLogin(CallBack callBack, String appId, String code,
      boolean enableToast, Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 60;
    LoginState.appVersion = appId;
    LoginState.loginToken = code;
    LoginState.loginReady = true;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = enableToast;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    /** 准备登录过程 */
    ConfigStore.prepareLogin();
    new CustomMobileLoginTask(activity).execute(new String[] {});
  }

  /**
   * 手机号码登录，弹出手机登录界面
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param mobile
   *            登录标志
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void customMobileLogin(CallBack callBack, String appId, boolean mobile,
      Activity activity, String cookie) {

    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 60;
    LoginState.appVersion = appId;
    LoginState.loginToken = "";
    LoginState.loginReady = mobile;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    LoginState.showProgress = true;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    /** 准备登录过程 */
    ConfigStore.prepareLogin();
    CountryCodes.showMobileLoginDialog();
  }

  /**
   * 获取登录设备标示，已有则直接回调，否则发起获取
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param enableToast
   *            是否显示进度
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void getDeviceId(CallBack callBack, String appId, boolean enableToast,
      Activity activity, String cookie) {

    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();
    LoginState.loginType = 90;
    LoginState.appVersion = appId;
    LoginState.showProgress = enableToast;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    String deviceId = ConfigStore.getDeviceId();
    if (!StringUtils.isBlank(deviceId)) {
      LoginState.loginCode = 0;
      callBack.doCallBack();
    } else {
      new GetMobileNumTask(activity).execute(new String[] {});
    }
  }

  /**
   * Ukey登录
   * 
   * @param callBack
   *            CallBack函数
   * @param nonce
   *            Ukey登录挑战码
   * @param activity
   *            上下文
   */
  public static void eKeyLogin(CallBack callBack, String nonce, Activity activity) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    LoginState.online = true;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    PtLogin ptlogin = new PtLogin(nonce);
    new LoginTask(LoginState.activity, ptlogin).execute(new String[] {});
  }

  /**
   * 一卡通登录
   * 
   * @param callBack
   *            CallBack函数
   * @param key
   *            一卡通登录参数
   * @param activity
   *            上下文
   */
  public static void eCardLogin(CallBack callBack, String[] key, Activity activity) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    LoginState.busy = true;
    LoginState.activity = activity;
    LoginState.callBack = callBack;
    PtLogin ptlogin = new PtLogin(key);
    new LoginTask(LoginState.activity, ptlogin).execute(new String[] {});
  }

  /**
   * 快速登录
   * 
   * @param callBack
   *            CallBack函数
   * @param appId
   *            应用标识
   * @param enableToast
   *            是否显示进度
   * @param retryTimes
   *            自动重试的次数
   * @param retryEnabled
   *            是否重试
   * @param packLogin
   *            登录标志
   * @param activity
   *            上下文
   * @param cookie
   *            cookie值
   */
  public static void fastLogin(CallBack callBack, String appId, boolean enableToast,
      int retryTimes, boolean retryEnabled, boolean packLogin, Activity activity, String cookie) {
    if (callBack == null) {
      LoginState.loginCode = -10801023;
      return;
    }
    if (activity == null) {
      LoginState.loginCode = -10801023;
      callBack.doCallBack();
      return;
    }
    if (!LoginState.checkInitialized()) {
      callBack.doCallBack();
      return;
    }

    /** 重置各种状态量 */
    LoginState.resetState();
    LoginState.resetStatus();

    LoginState.loginType = 15;
    LoginCallBack2 loginCallBack2 = new LoginCallBack2(retryTimes, retryEnabled, callBack, 1);

    LoginState.appVersion = appId;
    LoginState.activity = activity;

    LoginState.callBack = loginCallBack2;
    LoginState.loginUrl = null;
    LogUtil.logInfo("OpenAPI", "VarControlTools.sessionId = " + LoginState.loginUrl);
    LoginState.showProgress = enableToast;
    LoginState.sessionCookie = cookie;
    LoginState.loginReady = packLogin;
    /** 准备登录过程 */
    ConfigStore.prepareLogin();
    if (LoginState.isLoggedInFlag()) {
      LoginState.retryEnabled = true;
      new LoginTask(activity, new PtLogin(null, null)).execute(new String[] {});
    } else if (LoginState.hasMobileCredentials()) {
      new AutoLoginTask(activity).execute(new String[] {});
    } else {
      LoginState.loginCode = -10801005;
      LoginState.callBack.doCallBack();
    }
  }

  /**
   * 清除自动登录数据
   */
  public static void clearAutoLoginData() {
    if (LoginState.checkInitialized()) {
      ConfigStore.clearAutoLogin();
      ConfigStore.clearLoginCache();
    }
  }

  /**
   * 返回Ukey登录位置参数
   * 
   * @return 位置参数
   */
  public static String getEKeyPos() {
    return LoginState.cachedAccount;
  }

  /**
   * 返回Ukey挑战码
   * 
   * @return 挑战码
   */
  public static String getEKeyChallenge() {
    return LoginState.cachedPassword;
  }

  /**
   * 一卡通登录参数
   */
  public static String[] getECardPos() {
    return LoginState.pendingParams;
  }

  /**
   * 返回扩展参数
   * 
   * @return 参数
   */
  public static String getExtParamOut() {
    return LoginState.sessionUrl;
  }

  /**
   * 返回设备号
   * 
   * @return 设备号
   */
  public static String getDeviceId() {
    return ConfigStore.getDeviceId();
  }

  /**
   * 返回用户ID
   * 
   * @return 用户ID
   */
  public static String getUserId() {
    return ConfigStore.getStoredValue("pt");
  }

  /**
   * 获取国家码表
   * 
   * @return 码表
   */
  public static Map getCountryCodes() {
    Map map = new LinkedHashMap(0);
    if (null != SdkConfig.getCountryList()) {
      for (CountryCode countryCode : (List<CountryCode>) SdkConfig.getCountryList()) {
        map.put(countryCode.getCountryCode(), countryCode.getCountryName());
      }
    }
    return map;
  }

  /**
   * 获取 status code
   */
  public static int getStatus() {
    return LoginState.loginCode;
  }

  /**
   * 获取status code对应的中文描述
   */
  @SuppressWarnings("unchecked")
  public static String getStatusText() {
    return WoaConstants.statusMessages.containsKey(LoginState.loginCode) ? (String) WoaConstants.statusMessages
        .get(LoginState.loginCode) : LoginState.loginMessage;
  }

  /**
   * 返回sessionId，新的sessionId首次获取时上报一次
   * 
   * @return sessionId
   */
  public static String getSessionId() {
    LogUtil.logInfo("OpenAPI", "获取 sessionId = " + LoginState.loginUrl);
    if (!StringUtils.isBlank(LoginState.loginUrl)) {
      if (!LoginState.loginUrl.equals(LoginState.deviceId)) {
        // 记录已上报的sessionId
        LoginState.deviceId = LoginState.loginUrl;
        DataQueue
            .enqueueAndSubmit(LoginState.activity, new DataRecord(LoginState.loginType, "160", 0L,
                0, 0L, 0));
      }
      return LoginState.loginUrl;
    }
    return LoginState.loginUrl;
  }

  /**
   * 提交登录结果反馈数据
   */
  public static void loginFeedBack(Context context, String strMessage, boolean isUserClose) {
    if (!LoginState.checkInitialized()) {
      return;
    }

    LoginFeedbackPopTask.skipPop = true;

    /** 实际提交 */
    switch (LoginState.loginType) {
    /** 这些类型不上报 */
    case 10:
    case 21:
    case 25:
    case 70:
    case 80:
    case 90:
      break;
    default:
      /** 空的sessionId不上报 */
      if (!StringUtils.isBlank(getSessionId())) {
        long now = new Date().getTime();
        long fetchtime = now - (LoginState.loginStartTime.getTime());
        DataQueue.enqueueAndSubmit(
            context,
            new DataRecord(LoginState.loginType, "199", LoginState.loginStartTime.getTime(), 0,
                fetchtime, 0));
      }

    }

  }

  /**
   * 获得 当前openapi版本
   */
  public static String getVersion() {
    return "2.2.0";
  }
}
