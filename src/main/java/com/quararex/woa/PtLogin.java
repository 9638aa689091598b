package com.quararex.woa;

import com.quararex.woa.android.OpenAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one passport login request for the credential kind picked by the constructor: account and
 * password, e-key password, or e-card passwords. Results are written to LoginState and
 * ConfigStore, not returned.
 */
public class PtLogin {
	/**
	 * Static, so a session key taken from a challenge reply (AuthenState 3, 1 or 2) carries over
	 * to the next PtLogin instance that answers the challenge.
	 */
	private static String sessionKey = "";
	private String account = null;
	private String password = null;
	private String[] eCardPwds = null;
	private String eKeyPwd = null;
	private String baseUrl = WoaConstants.activeHosts[0];
	private String redirectPath = "/woa/passport/redirectex.shtm";
	private String charset = "GB2312";

	public PtLogin(String ekeyPwd) {
		this.eKeyPwd = ekeyPwd;
	}

	public PtLogin(String account, String password) {
		this.account = account;
		// Kept under "tempt" before any request, so saveLoginSession can later copy it to "pt"
		// when a login runs without an account.
		this.saveTempTicket(account);
		this.password = password;
	}

	public PtLogin(String[] eCardPwds) {
		this.eCardPwds = eCardPwds;
	}

	/**
	 * Reads resp as "key=value" pairs split by "^$^". SndaID is stored only when not blank.
	 */
	private void saveLoginSession(String resp) {
		String sndaID = UrlParamCodec.extractParam(resp, "SndaID", "^$^");
		if (StringUtils.notBlank(sndaID)) {
			ConfigStore.putValue("SndaID", sndaID, false);
		}

		// Session key order of preference: SESSIONKEY from the reply, then the static key held
		// from a challenge, but the static key only while busy or online.
		if (LoginState.retryEnabled) {
			if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^") != null) {
				ConfigStore.putValue("loginstat",
						UrlParamCodec.extractParam(resp, "SESSIONKEY", "^$^"),
						true);
			} else if (UrlParamCodec.extractParam(resp, "SESSIONKEY", "^$^") != null) {
				ConfigStore.putValue("loginstat",
						UrlParamCodec.extractParam(resp, "SESSIONKEY", "^$^"),
						true);
			} else if ((LoginState.busy || LoginState.online)
					&& StringUtils.notBlank(sessionKey)) {
				ConfigStore.putValue("loginstat",
						sessionKey, true);
			}
		}
		if (StringUtils.notBlank(account)) {
			ConfigStore.putValue("pt", account, true);
		} else {
			String tempTicket = ConfigStore.getValue("tempt");
			if (StringUtils.notBlank(tempTicket)) {
				ConfigStore.putValue("pt", tempTicket, true);
				ConfigStore.setFlag("tempt", true);
			}
		}

		LoginState.loginUrl = UrlParamCodec.extractParam(resp, "SessionID",
				"^$^");
		LoginState.sessionUrl = UrlParamCodec.extractParam(resp, "extParamOut",
				"^$^");
		// Clearing the GUID makes the next doLogin fetch a fresh key first.
		LoginState.sessionId = "";
		LogUtil.logInfo("PtLoginService",
				(new StringBuilder()).append("VarControlTools.sessionId set: ")
						.append(StringUtils.notBlank(LoginState.loginUrl)).toString());
		LoginState.loginCode = 0;
	}

	/**
	 * Flow: get a GUID and key if none is held, send the login, retry once with a fresh key on a
	 * bad GUID or "errsession", then branch on AuthenState.
	 */
	private void doLogin(String baseUrl, String redirectPath) {
		LogUtil.logInfo("PtLoginService", (new StringBuilder()).append("req=")
				.append("").toString());
		// Must run before buildLoginQuery, because saveGuid sets the key that buildAuthParams
		// encrypts with.
		if (LoginState.isSessionIdEmpty()) {
			requestKey();
		}
		String req;
		String resp;
		req = buildLoginQuery();
		if (req != null) {
			LoginState.loginCode = -10801021;
			if (LoginState.showProgress)
				LoginState.postStatus("盛大通行证登录中");
			resp = parseResultMsg(HttpStorageUtil.requestHttp(baseUrl,
					redirectPath, req, charset));
			// A session-key (205) reply carries its own GUID and KeyWord, so those replace the
			// current ones.
			if ((req.toLowerCase().indexOf("requestcode=205") > -1)
					&& resp != null)
				saveGuid(resp);
			// From here resp is null only if the retry request returns null.
			if (resp == null)
				resp = "联网失败";
			// Stale GUID or session: fetch a new key and send the request once more
			if ((resp.indexOf("GUID") >= 0
					&& UrlParamCodec.extractParam(resp, "GUID", "^$^") == null)
					|| resp.startsWith("errsession")) {
				LoginState.sessionId = "";
				LogUtil.logInfo("PtLoginService",
						(new StringBuilder())
								.append("VarControlTools.pwdLoginGuid = ")
								.append(LoginState.sessionId).toString());
				requestKey();
				req = buildLoginQuery();
				LoginState.loginCode = -10801021;
				if (LoginState.showProgress)
					LoginState.postStatus("盛大通行证登录中");
				resp = parseResultMsg(HttpStorageUtil.requestHttp(baseUrl,
						redirectPath, req, charset));
			}
			if (resp == null) {
				if (!LoginState.isAccountErrorCode())
					LoginState.loginCode = -10801003;
			} else {
				LogUtil.logInfo("PtLoginService",
						(new StringBuilder()).append("resp RetValue=")
								.append(UrlParamCodec.extractParam(resp, "RetValue", "^$^"))
								.append(", AuthenState=")
								.append(UrlParamCodec.extractParam(resp, "AuthenState", "^$^"))
								.toString());
				// Without AuthenState, success means RetValue "0" or a "loginok" prefix. Anything
				// else is a failure.
				if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^") == null) {
					if ((UrlParamCodec.extractParam(resp, "RetValue", "^$^") != null && UrlParamCodec
							.extractParam(resp, "RetValue", "^$^").equals("0"))
							|| resp.startsWith("loginok"))
						saveLoginSession((new StringBuilder()).append("0")
								.append("=0^$^").append(resp).toString());
					else
						onLoginFailed(resp);
				} else if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^")
						.equals("0")) {
					saveLoginSession((new StringBuilder()).append("0")
							.append("=0^$^").append(resp).toString());
				} else if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^")
						.equals("3")) {
					// AuthenState 3 is an e-card challenge. The "|"-split ECardPos values are
					// handed to LoginTask through pendingParams for code -10801030.
					String params[] = StringUtils.split(
							UrlParamCodec.extractParam(resp, "ECardPos", "^$^"),
							"|");
					if (LoginState.retryEnabled) {
						String tempTimeCheckCode = UrlParamCodec.extractParam(
								resp, "SESSIONKEY", "^$^");
						if (tempTimeCheckCode != null) {
							sessionKey = tempTimeCheckCode;
						}
					}
					LoginState.loginCode = -10801030;
					LoginState.pendingParams = params;
				} else if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^")
						.equals("1")
						|| UrlParamCodec.extractParam(resp, "AuthenState",
								"^$^").equals("2")) {
					// AuthenState 2 yields a Challenge and 1 yields a RandomNum. SerialNum is
					// saved as "ekeysn" and sent back as EKeySN by the e-key request.
					if (UrlParamCodec.extractParam(resp, "AuthenState", "^$^")
							.equals("2")) {
						LoginState.loginCode = -10801020;
						LoginState.cachedAccount = null;
						LoginState.cachedPassword = UrlParamCodec.extractParam(
								resp, "Challenge", "^$^");
					} else {
						LoginState.loginCode = -10801010;
						LoginState.cachedAccount = UrlParamCodec.extractParam(
								resp, "RandomNum", "^$^");
						LoginState.cachedPassword = null;
					}
					ConfigStore.putValue("ekeysn", UrlParamCodec.extractParam(
							resp, "SerialNum", "^$^"), false);
					if (LoginState.retryEnabled) {
						String securityCode = UrlParamCodec.extractParam(resp,
								"SESSIONKEY", "^$^");
						if (securityCode != null) {
							sessionKey = securityCode;
						}
					}
				} else {
					onLoginFailed(resp);
				}
			}
		}
	}

	/**
	 * Produces, for example, "GUID=g&AppID=a&AreaID=1&clientVersion=v&extParamIn=c&Account=...".
	 * GUID and extParamIn are added only when held.
	 */
	private String buildLoginQuery() {
		StringBuffer params = new StringBuffer("");
		if (!LoginState.isSessionIdEmpty()) {
			params.append("GUID=");
			params.append(LoginState.sessionId);
			params.append("&");
		}
		params.append("AppID=");
		params.append(LoginState.appVersion);
		params.append("&AreaID=");
		params.append("1");
		params.append("&clientVersion=");
		params.append(OpenAPI.getVersion());
		if (LoginState.sessionCookie != null) {
			params.append("&extParamIn=");
			params.append(LoginState.sessionCookie);
		}

		String authParams = buildAuthParams();
		params.append("&").append(authParams);
		return params.toString();
	}

	/**
	 * Wipes all stored config first, so a failed login leaves no saved session key or account
	 * behind.
	 */
	private void onLoginFailed(String respMsg) {
		ConfigStore.clear();
		parseErrorMessage(respMsg);
	}

	/**
	 * RequestCode is 201 for account/password, 205 for the saved session key, 203 for e-card
	 * (needs at least three entries; only the first three are sent) and 202 for e-key. An
	 * exception while encrypting returns null.
	 */
	private String buildAuthParams() {
		StringBuffer params = new StringBuffer("");
		String requestCode = "201";

		String loginStat = ConfigStore.getValue("loginstat");

		if (StringUtils.isBlank(loginStat)) {
			loginStat = sessionKey;
		}

		// No credentials given: log in again with the saved session key
		if (StringUtils.isBlank(account) && StringUtils.isBlank(password)
				&& StringUtils.notBlank(loginStat)) {
			requestCode = "205";
			params.append("SessionKey=" + loginStat);
		}

		String authParams = null;

		try {
			if (eCardPwds != null && eCardPwds.length > 2) {
				if (params.indexOf("Account") == -1) {
					// E-card and e-key requests carry a fixed placeholder account.
					params.append("&Account=" + UrlParamCodec.encrypt("aaaa"));
				}

				requestCode = "203";
				StringBuilder ecardSb = new StringBuilder();
				ecardSb.append(eCardPwds[0]).append('|').append(eCardPwds[1])
						.append('|').append(eCardPwds[2]);
				params.append("&ECardPwd=" + UrlParamCodec.encrypt(ecardSb.toString()));
			} else if (StringUtils.notBlank(eKeyPwd)) {
				if (params.indexOf("Account") == -1) {
					params.append("&Account=" + UrlParamCodec.encrypt("aaaa"));
				}

				requestCode = "202";
				params.append("&EKeyPwd=" + UrlParamCodec.encrypt(eKeyPwd));
				params.append("&EKeySN="
						+ ConfigStore.getValue("ekeysn"));
			} else if ("201".equals(requestCode)) {
				// Reached only when no session key was used. The "&" is left out when nothing
				// comes before it.
				params.append(((params.length() > 0) ? "&" : "") + "Account=").append(UrlParamCodec.encrypt(account));
				params.append("&Pwd=").append(UrlParamCodec.encrypt(password));
			}
		} catch (Exception ex) {
			return authParams;
		}

		params.append("&AutoLogin=1").append("&SaveTime=30").append("&RequestCode=" + requestCode);
		
		// Without retry, a stored session key is sent once and then cleared.
		if (!LoginState.retryEnabled) {
			ConfigStore.putValue("loginstat", "", true);
		}

		authParams = params.toString();
		return authParams;
	}

	/**
	 * Message priority is DescMsg, then the second "|" field, then the whole reply. The code comes
	 * from RetValue, or is -10801002 when RetValue is missing or not numeric.
	 */
	private void parseErrorMessage(String result) {
		String descMsg = UrlParamCodec.extractParam(result, "DescMsg", "^$^");
		if (descMsg == null) {
			String errorMessages[] = StringUtils.split(result, "|");
			if (errorMessages.length > 1) {
				descMsg = errorMessages[1];
			}
		}
		LoginState.loginMessage = (descMsg == null ? result : descMsg);
		try {
			LoginState.loginCode = Integer.parseInt(UrlParamCodec.extractParam(
					result, "RetValue", "^$^"));
		} catch (Exception ex) {
			LoginState.loginCode = -10801002;
		}
	}

	/**
	 * Replies may be JSON wrapping "resultMsg". Any reply that is not such JSON passes through
	 * unchanged.
	 */
	private String parseResultMsg(String respMsg) {
		String result = null;
		try {
			JSONObject root = new JSONObject(respMsg);
			result = root.getString("resultMsg");
		} catch (JSONException ex) {
			result = respMsg;
		}
		return result;
	}

	/**
	 * RequestCode 204 asks only for a GUID and key. Failures are swallowed, and sessionId is left
	 * as it was.
	 */
	private void requestKey() {
		try {
			String req = "requestcode=204";
			String resp = parseResultMsg(HttpStorageUtil.requestHttp(baseUrl,
					redirectPath, req, charset));
			LogUtil.logInfo("PtLoginService", (new StringBuilder())
					.append("getKey() received: ").append(resp != null).toString());
			if (resp != null)
				saveGuid(resp);
		} catch (Exception ex) {
		}
	}

	private void saveGuid(String resp) {
		LoginState.sessionId = UrlParamCodec.extractParam(resp, "GUID", "^$^");
		LogUtil.logInfo("PtLoginService", (new StringBuilder())
				.append("VarControlTools.pwdLoginGuid set: ")
				.append(StringUtils.notBlank(LoginState.sessionId)).toString());
		// KeyWord becomes the key for later UrlParamCodec.encrypt calls.
		UrlParamCodec.setKey(UrlParamCodec.extractParam(resp, "KeyWord", "^$^"));
	}

	private void saveTempTicket(String tempTicket) {
		ConfigStore.putValue("tempt", tempTicket, true);
	}

	/**
	 * Exceptions are logged, not rethrown, so callers read the outcome from LoginState.loginCode.
	 */
	public void startLogin() {
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}
		try {
			doLogin(baseUrl, redirectPath);
		} catch (Exception ex) {
			LogUtil.logErrorWithThrowable("PtLoginService", "\u901a\u884c\u8bc1\u767b\u5f55\u51fa\u73b0\u5f02\u5e38:", ex);
		}
	}
}
