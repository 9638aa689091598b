/*
 * Entry point for the login variants: each method builds a new LoginRequest wired to a LoginHandle
 * for the caller's listener and starts one request. The card and e-key variants take the account
 * name from the permanently stored, encrypted "PTAccount" value. LoginRequest saves that value
 * after a successful login, so these variants depend on an earlier login on this device.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.LoginCallBack;

public class LoginAction {
  private LoginCallBack backListener;
  private Context context;

  public LoginAction(Context context, LoginCallBack backListener) {
    this.context = context;
    this.backListener = backListener;
  }

  /**
   * 使用ekey密码计时器（序号、密码、时间）密码的每位为时间位置
   */
  private String getEkeyPassword(String keyStr, String counterPwd) {
    // Each digit of keyStr is a 1-based position in counterPwd: keyStr "312" with "abcdef" gives
    // "cab". Positions past the end are skipped, a 0 digit passes the length check and makes
    // charAt throw, and a non-digit makes parseInt throw.
    StringBuffer buffer = new StringBuffer();

    int length = keyStr.length();

    for (int i = 0; i < length; i++) {
      int index = Integer.parseInt(keyStr.subSequence(i, i + 1).toString());
      if (counterPwd.length() >= index) {
        buffer.append(counterPwd.charAt(index - 1));
      }
    }
    return buffer.toString();
  }

  public void loginWithSessionKey(String sessionKey) {
    new LoginRequest(context, new LoginHandle(context, backListener)).startSessionLogin(sessionKey);
  }

  public void loginWithEKey(String orgKey, String serialNumber, String pwd) {
    // orgKey both chooses the password characters here and is passed on as the e-key info.
    String password = getEkeyPassword(orgKey, pwd);

    String loginName =  CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
    new LoginRequest(context, new LoginHandle(context, backListener)).loginWithEKey(loginName, orgKey, serialNumber, password);
  }

  public void login(String password, boolean autoLogin) {
    new LoginRequest(context, new LoginHandle(context, backListener)).startLogin(password, autoLogin);
  }

  public void loginWithCard(String pwd) {
    String loginName = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
    new LoginRequest(context, new LoginHandle(context, backListener)).loginWithCard(loginName, pwd);
  }

  public void loginWithEKeyAccount(String orgKey, String serialNumber, String pwd) {
    String loginName = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
    new LoginRequest(context, new LoginHandle(context, backListener)).loginWithEKeyAccount(loginName, orgKey, serialNumber, pwd);
  }

}
