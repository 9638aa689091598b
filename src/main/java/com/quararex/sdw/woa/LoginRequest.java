/*
 * Sends the login requests and records their results in the temporary and permanent caches before
 * forwarding them to the callback. Password and session-key logins run in two steps. startLogin or
 * startSessionLogin stores its input and asks for a key, and the getkey reply then stores the GUID
 * and sets the Base64Util key before the auth request is sent. As a result, the credentials are
 * encrypted with the server-supplied key. Card and e-key logins send at once and reuse the GUID
 * cached by an earlier getkey reply. Every handler updates the caches before dispatchCallback
 * runs.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends HttpRequestHelper {
  /**
   * Set by startLogin; the getkey reply sends a password login when this is non-null and no
   * session key is set.
   */
  private String password;
  /**
   * Set by startSessionLogin; when the key reply arrives, it takes priority over the password.
   */
  private String sessionKey;

  public LoginRequest(Context context, HandleCallBack callback) {
    super(context,callback);
  }

  /**
   * 账号密码登录
   */
  private void passwordLogin() {
    // The GUID was cached by the getkey reply that triggered this call.
    String uuid = (String) CacheUtil.getTempData("GUID");

    List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    // Read from the temporary cache, so the caller must have stored the account there before
    // startLogin. It is saved both as LoginName here and as PTAccount through saveAccounts.
    String loginName = (String) CacheUtil.getTempData("Account");
    CacheUtil.savePermanentData(context, "LoginName", CryptoUtil.encrypt(loginName));

    saveAccounts(loginName, null);

    parameters.add(new BasicNameValuePair("Account", Base64Util.encryptUrlSafe(loginName)));
    parameters.add(new BasicNameValuePair("Pwd", Base64Util.encryptUrlSafe(password)));
    parameters.add(new BasicNameValuePair("GUID", uuid));
    
    // The AutoLogin and SaveTime parameters are added only when startLogin was called with
    // autoLogin true.
    if (DeviceInfo2.autoLogin) {
      parameters.add(new BasicNameValuePair("AutoLogin", "1"));
      parameters.add(new BasicNameValuePair("SaveTime", "30"));
    }
    
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    parameters.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));
    sendRequest("http://service.example/WirelessOA/api/auth/staticauth", parameters);
  }

  /**
   * 自动登录
   */
  private void autoLogin() {
    String uuid = (String) CacheUtil.getTempData("GUID");
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("SessionKey", sessionKey));
    parameters.add(new BasicNameValuePair("GUID", uuid));
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    parameters.add(new BasicNameValuePair("UA", DeviceInfo2.userAgent));

    sendRequest("http://service.example/WirelessOA/api/auth/autostatic", parameters);
  }

  
  /**
   * Each value is encrypted and stored permanently only when it is not blank, so a missing or
   * empty value leaves the earlier stored one in place.
   */
  private void saveAccounts(String loginName, String linkAccount) {
    if (StringUtil.isNotBlank(loginName)) {
      CacheUtil.savePermanentData(context, "PTAccount", CryptoUtil.encrypt(loginName));
    }
    if (StringUtil.isNotBlank(linkAccount)) {
      CacheUtil.savePermanentData(context, "NUMAccount", CryptoUtil.encrypt(linkAccount));
    }
  }

  /**
   * Acts only on top status "0" and reads the rest by position, so the array needs at least four
   * entries, or five for sub-status "1" or "2". Sub-status "0" is a completed login: session id
   * and key are at 2 and 3. With seven or more entries, the auth id, account and linked account
   * also come from 4 to 6. Sub-statuses "1" and "2" carry the session key at 4, and "3" carries it
   * at 3.
   */
  private void handleStaticAuthResult(String[] result) {
    if ("0".equals(result[0])) {
      String sessionID = null;
      String authID = null;

      String sessionKey = null;
      String loginName = null;
      String linkAccount = null;

      if ("0".equals(result[1])) {
        sessionID = result[2];
        sessionKey = result[3];

        if (result.length >= 7) {
          authID = result[4];
          loginName = result[5];
          linkAccount = result[6];
        }

        CacheUtil.putTempData("sessionID", sessionID);
        CacheUtil.putTempData("AuthenticID", authID);
        saveAccounts(CipherUtil.decrypt(loginName), CipherUtil.decrypt(linkAccount));
        CacheUtil.putTempData("LoginStatus", true);
        
      } else if ("1".equals(result[1])) {
        LogUtil.debug("LoginHandle", "turn to security card ui.");
        sessionKey = result[4];

      } else if ("2".equals(result[1])) {
        sessionKey = result[4];

      } else if ("3".equals(result[1])) {

        LogUtil.debug("LoginHandle", "turn to safe card ui.");
        sessionKey = result[3];
      }
      // The session key is persisted only when automatic login was requested; otherwise an empty
      // string overwrites any stored key.
      sessionKey = DeviceInfo2.autoLogin ? sessionKey : "";
      CacheUtil.savePermanentData(context, "SessionKey", sessionKey);

    }
  }

  private void requestKey() {
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    sendRequest("http://service.example/WirelessOA/api/auth/getkey", parameters);
  }
  
  
  /**
   * Only stores the key and requests a new server key; the session login itself is sent from the
   * getkey reply.
   */
  public void startSessionLogin(String sessionKey) {
    this.sessionKey = sessionKey;
    requestKey();
  }

  public void loginWithEKey(String eKeyLoginName, String eKeyInfo, String eKeySn, String pwdCounter) {
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("Account", Base64Util.encryptUrlSafe(eKeyLoginName)));
    parameters.add(new BasicNameValuePair("EKeySN", eKeySn));
    parameters.add(new BasicNameValuePair("EKeyPwd", Base64Util.encryptUrlSafe(pwdCounter)));
    parameters.add(new BasicNameValuePair("GUID", (String) CacheUtil.getTempData("GUID")));
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    sendRequest("http://service.example/WirelessOA/api/auth/mibaoauth", parameters);
  }

  /**
   * Sends the same parameters to the same endpoint as loginWithEKey.
   */
  public void loginWithEKeyAccount(String eKeyLoginName, String eKeyInfo, String eKeySn, String pwdCounter) {
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("Account", Base64Util.encryptUrlSafe(eKeyLoginName)));
    parameters.add(new BasicNameValuePair("EKeySN", eKeySn));
    parameters.add(new BasicNameValuePair("EKeyPwd", Base64Util.encryptUrlSafe(pwdCounter)));
    parameters.add(new BasicNameValuePair("GUID", (String) CacheUtil.getTempData("GUID")));
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
    sendRequest("http://service.example/WirelessOA/api/auth/mibaoauth", parameters);
  }

  /**
   * Clears the cached login status and GUID before asking for a key, so the password request that
   * follows in the getkey reply uses the fresh GUID.
   */
  public void startLogin(String pwd, boolean autoLogin) {
    this.password = pwd;

    // Static, so this choice also decides later whether handleStaticAuthResult keeps the session
    // key.
    DeviceInfo2.autoLogin = autoLogin;
    CacheUtil.removeTempData("LoginStatus");
    CacheUtil.removeTempData("GUID");

    requestKey();
  }

  @Override
  public void handleResponse(String requestUrl, String[] result) {
    String flag = StringUtil.getOrDefault(result, 0);
    // A blank status stops here, so no callback fires for it.
    if (StringUtil.isNotBlank(flag)) {
      if ("http://service.example/WirelessOA/api/auth/mibaoauth".equals(requestUrl)) {

        handleCardAuthResult(result);
        dispatchCallback(result);
      } else if ("http://service.example/WirelessOA/api/auth/cardauth".equals(requestUrl)) {
        handleCardAuthResult(result);
        dispatchCallback(result);
      } else if ("http://service.example/WirelessOA/api/auth/staticauth".equals(requestUrl)) {

        handleStaticAuthResult(result);
        dispatchCallback(result);

      } else if ("http://service.example/WirelessOA/api/auth/autostatic".equals(requestUrl)) {
        handleStaticAuthResult(result);
        dispatchCallback(result);

      } else if ("http://service.example/WirelessOA/api/auth/getkey".equals(requestUrl)) {
        // setKey must run before autoLogin or passwordLogin, because passwordLogin encrypts the
        // account and password with Base64Util's current key.
        if ("0".equals(StringUtil.getOrDefault(result, 0))) {
          CacheUtil.putTempData("GUID", StringUtil.getOrDefault(result, 1));
          CacheUtil.putTempData("KeyWord", StringUtil.getOrDefault(result, 2));
          Base64Util.setKey(StringUtil.getOrDefault(result, 2));

          if (sessionKey != null) {
            autoLogin();
          } else if (password != null) {
            passwordLogin();
          }
        } else {
          // A failed key request is forwarded directly, and no login is attempted.
          dispatchCallback(result);
        }
      }
    }
  }

  /**
   * On status "0" it reads the auth id at 2 and the encrypted account at 3. It decrypts a linked
   * account at 4 only when the array has five or more entries; otherwise the linked account stays
   * empty and saveAccounts skips it.
   */
  private void handleCardAuthResult(String[] result) {
    String flag = StringUtil.getOrDefault(result, 0);
    if ("0".equals(flag)) {
      String authID = StringUtil.getOrDefault(result, 2);
      String loginName = StringUtil.getOrDefault(result, 3);
      String linkAccount = "";

      if (result.length >= 5) {
        linkAccount = CipherUtil.decrypt(StringUtil.getOrDefault(result, 4));
      }
      CacheUtil.putTempData("AuthenticID", authID);
      saveAccounts(CipherUtil.decrypt(loginName), linkAccount);
      CacheUtil.putTempData("LoginStatus", true);

    }
  }

  /**
   * Uses whatever GUID is already cached; this method does not request a new key.
   */
  public void loginWithCard(String loginName, String pwd) {
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("Account", Base64Util.encryptUrlSafe(loginName)));
    parameters.add(new BasicNameValuePair("ECardPwd", Base64Util.encryptUrlSafe(pwd)));
    String guid = (String) CacheUtil.getTempData("GUID");
    parameters.add(new BasicNameValuePair("GUID", guid));
    parameters.add(new BasicNameValuePair("ProductID", ProductConfig.productId));

    sendRequest("http://service.example/WirelessOA/api/auth/cardauth", parameters);
  }

}
