/*
 * SDK entry point that routes each public call to a worker class after common checks. Account
 * identity lives in two caches: CacheUtil temp data, which holds plaintext for the session
 * including LoginStatus, and permanent data encrypted with CryptoUtil, with a cached PersonInfo as
 * a fallback. The getters read these sources in a fixed order and decrypt whatever comes from
 * storage. Most operations first test isLoggedIn and report onUnLogin if that fails, then validate
 * the required strings with checkParams. Only then do they create a RegisterAction, LoginAction,
 * LoginHelper, ChargeService or similar to make the request. getInstance must first run with a
 * context so that product, key and device data are loaded before any request uses them.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

/**
 * Open API implementation.
 * 
 */
public class OpenApiImpl {

	/**
	 * Single shared instance, created lazily by getInstance; the constructor is protected, so
	 * subclasses can still exist.
	 */
	private static OpenApiImpl instance = null;

	protected OpenApiImpl() {

	}

	/**
	 * Logged-in state is the Boolean stored under "LoginStatus" in the temp cache; when that entry
	 * is absent, the user counts as not logged in.
	 */
	public static boolean isLoggedIn() {
		Object loginStatus = CacheUtil.getTempData("LoginStatus");
		return loginStatus != null && (Boolean) loginStatus;
	}

	/**
	 * Validates every given string and stops at the first empty one, sending onFailure to the
	 * callback and returning false; callers therefore must not call back again. Each value is
	 * judged by StringUtil.isEmptyOrNull, so null, "", "null" and a single space all fail. For
	 * example, ("user", " ") fails on the second value, and passing no values at all also fails.
	 * The callback must be non-null.
	 */
	private boolean checkParams(CallBack callback, String... params) {
		if (params == null || params.length == 0) {
			callback.onFailure(JsonUtils.toJson("Message", "parameter is null"));
			return false;
		}

		for (String p : params) {
			if (StringUtil.isEmptyOrNull(p)) {
				callback.onFailure(JsonUtils.toJson("Message", "parameter is null"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the SDK instance. Product and device information is loaded if it is
	 * still missing.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return SDK instance.
	 */
	public static synchronized OpenApiImpl getInstance(Context context) {
		// The method is synchronized so that concurrent first calls create only one instance.
		if (instance == null) {
			instance = new OpenApiImpl();
		}
		// With a null context the instance is returned without loading anything. Each loader runs
		// only while its fields are still null, so later calls are cheap. logout clears userAgent,
		// so the next call with a context reloads the device info.
		if (context != null) {
			if (ProductConfig.productId == null || ProductConfig.staticKey == null) {
				ProductConfig.initLicense(context);
			}
			if (ProductConfig.desEncryptId == null || ProductConfig.desEncryptIdKey == null) {
				ProductConfig.initDesKeys(context);
			}
			if (DeviceInfo2.userAgent == null) {
				DeviceInfo2.init(context);
			}
		}
		return instance;
	}

	/**
	 * Get current SDK version.
	 * 
	 * @return SDK version.
	 */
	public static String getSdkVersion() {
		return ProductConfig.getSdkVersion();
	}

	/**
	 * Send the bind SMS for a phone number.
	 * 
	 * @param phone
	 *            mobile phone number
	 * @param context
	 *            application context
	 * @param callback
	 *            callback instance
	 */
	public static void sendBindSms(String phone, Context context,
			CallBack callback) {

		// There is no login check here, and loginByPhone also reaches the bind-SMS request through
		// this method.
		BindSmsApi bindSmsApi = new BindSmsApi(context,callback);
		bindSmsApi.sendBindSms(phone);

	}

	/**
	 * Send registration SMS.
	 * 
	 * @param account
	 *            phone account
	 * @param password
	 *            login password
	 * @param force
	 *            force do send SMS
	 * @param context
	 *            application context
	 * @param callback
	 *            callback for asynchronous call
	 */
	public void sendRegisterSms(String account, String password, boolean force,
			Context context, CallBack callback) {
		new SendSMSAction().sendSms(account, password, force, context,
				callback);
	}

	/**
	 * Whether a session key is stored.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return <code>true</code> if a session key exists
	 */
	public static boolean isSessionValid(Context context) {

		// The stored session key is checked first; only when it is empty is the cached Person
		// object asked for its key.
		String sessionKey = CacheUtil.getPermanentData(context, "SessionKey");
		if (StringUtil.isEmptyOrNull(sessionKey)) {
			Object personInfo = CacheUtil.getObject("Person");
			if (personInfo != null) {
				sessionKey = ((PersonInfo) personInfo).getSessionKey();
			}
		}
		// Blank keys and the literal "null" count as no session.
		return StringUtil.isNotBlank(sessionKey) && sessionKey.length() > 0;
	}

	/**
	 * Whether a mobile phone number is stored.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return <code>true</code> if a phone number exists.
	 */
	public static boolean hasPhone(Context context) {
		// Returns true in three cases, tried in order: a stored Phone exists, the Person's phone
		// decrypts to a mobile number, or the stored LoginName decrypts to one. A Person without a
		// valid phone falls through to the LoginName test.
		String phone;
		boolean ret = false;
		// check whether has phone or not.
		phone = CacheUtil.getPermanentData(context, "Phone");
		if (StringUtil.isNotBlank(phone)){
			ret = true;
		} else {
			Object personInfoObj = CacheUtil.getObject("Person");
			
			if (StringUtil.isNotEmpty(personInfoObj)) {
				phone = ((PersonInfo) personInfoObj).getPhone();
				if (StringUtil.isNotBlank(phone) && OAUtil.isMobileNumber(CryptoUtil.decrypt(phone))) {
					ret = true;
				}else{
					phone = CacheUtil.getPermanentData(context, "LoginName");
					ret = StringUtil.isEmptyOrNull(phone) ? false : OAUtil.isMobileNumber(CryptoUtil.decrypt(phone));
				}
			}else{
				phone = CacheUtil.getPermanentData(context, "LoginName");
				ret = StringUtil.isEmptyOrNull(phone) ? false : OAUtil.isMobileNumber(CryptoUtil.decrypt(phone));
			}
		}
		
		return ret;
	}

	/**
	 * Get phone number in plaintext.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return phone in plaintext
	 */
	public static String getPhone(Context context) {
		String phone;
		// check whether has phone or not.
		phone = (String) CacheUtil.getTempData("Phone");
		if (StringUtil.isNotBlank(phone)) {
			return phone;
		}
		
		phone = CacheUtil.getPermanentData(context, "Phone");
		if (StringUtil.isNotBlank(phone)) {
			return CryptoUtil.decrypt(phone);
		}
		
		Object personInfoObj = CacheUtil.getObject("Person");

		if (StringUtil.isNotEmpty(personInfoObj)) {
			phone = ((PersonInfo) personInfoObj).getPhone();
			
			if (StringUtil.isNotBlank(phone) && OAUtil.isMobileNumber(CryptoUtil.decrypt(phone))) {
				return CryptoUtil.decrypt(phone);
			} 
		} 
			
		// The last resort reuses hasPhone: if it holds, the decrypted LoginName is returned,
		// otherwise the empty string.
		if (OpenApiImpl.hasPhone(context)) {
			phone = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "LoginName"));
		} else {
			phone = "";
		}

		return phone;
	}

	/**
	 * Whether have pt account.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return <code>true</code> if pt account exists.
	 */
	public static boolean hasPtAccount(Context context) {
		String ptAccount;
		boolean ret = false;
		// True when PTAccount is stored permanently or when the cached Person has a non-blank pt
		// account.
		ptAccount = CacheUtil.getPermanentData(context, "PTAccount");
		if (StringUtil.isNotBlank(ptAccount)){
			ret = true;
		} else {
			Object personInfoObj = CacheUtil.getObject("Person");
			
			if (StringUtil.isNotEmpty(personInfoObj)) {
				ptAccount = ((PersonInfo) personInfoObj).getPtAccount();
			}
			ret = StringUtil.isNotBlank(ptAccount);
		}
		
		return ret;
	}

	/**
	 * Get pt account in plaintext.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return pt account in plaintext
	 */
	public static String getPtAccount(Context context) {
		String ptAccount;
		// Same lookup order as getPhone: the plaintext temp cache first, then the decrypted stored
		// value, then the decrypted Person value, and "" when all are blank.
		ptAccount = (String) CacheUtil.getTempData("PTAccount");
		if (StringUtil.isNotBlank(ptAccount)) {
			return ptAccount;
		}
		
		ptAccount = CacheUtil.getPermanentData(context, "PTAccount");
		if (StringUtil.isNotBlank(ptAccount)) {
			return CryptoUtil.decrypt(ptAccount);
		}
		
		Object personInfoObj = CacheUtil.getObject("Person");

		if (StringUtil.isNotEmpty(personInfoObj)) {
			ptAccount = ((PersonInfo) personInfoObj).getPtAccount();
		} 
			
		if (StringUtil.isNotBlank(ptAccount)) {
			ptAccount = CryptoUtil.decrypt(ptAccount);
		} else {
			ptAccount = "";
		}

		return ptAccount;
	}

	/**
	 * Get number account in plaintext.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return number account in plaintext
	 */
	public static String getNumAccount(Context context) {
		String numAccount;
		// Same lookup as getPtAccount, using the NUMAccount key and the Person's number account.
		numAccount = (String) CacheUtil.getTempData("NUMAccount");
		if (StringUtil.isNotBlank(numAccount)) {
			return numAccount;
		}
		
		numAccount = CacheUtil.getPermanentData(context, "NUMAccount");
		if (StringUtil.isNotBlank(numAccount)) {
			return CryptoUtil.decrypt(numAccount);
		}
		
		Object personInfoObj = CacheUtil.getObject("Person");

		if (StringUtil.isNotEmpty(personInfoObj)) {
			numAccount = ((PersonInfo) personInfoObj).getNumAccount();
		} 
			
		if (StringUtil.isNotBlank(numAccount)) {
			numAccount = CryptoUtil.decrypt(numAccount);
		} else {
			numAccount = "";
		}

		return numAccount;
	}

	/**
	 * Get loginname in plaintext.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return loginname in plaintext
	 */
	public static String getLoginName(Context context) {
		// A blank stored LoginName is returned unchanged, so the result may be null or an empty
		// string; only non-blank values are decrypted.
		String loginName = CacheUtil.getPermanentData(context, "LoginName");
		return StringUtil.isNotBlank(loginName) ? CryptoUtil.decrypt(loginName)
				: loginName;
	}

	public static String getImsiCarrier(Context context) {
		String carrier;
		// The carrier id comes from the temp cache first and from permanent storage when that is
		// empty; it is returned as stored, without decryption.
		carrier = (String) CacheUtil.getTempData("carriersId");
		if (StringUtil.isEmptyOrNull(carrier)) {
			carrier = CacheUtil.getPermanentData(context, "carriersId");
		}
		return carrier;
	}

	/**
	 * Remove all passport from cache
	 * 
	 * @param context
	 *            application context
	 */
	public static void logout(Context context) {
		// Clears all permanent data and the whole temp cache. userAgent is reset so that the next
		// getInstance call with a context rebuilds it.
		CacheUtil.clearPermanentData(context);		
		
		CacheUtil.clearTempCache();
		
		DeviceInfo2.userAgent = null;

	}

	/**
	 * Remove the passport data from cache
	 * 
	 * @param context
	 *            application context
	 */
	public void clearPassport(Context context) {
		// Narrower than logout: only these four permanent keys are removed, so other stored values
		// such as NUMAccount and carriersId remain. The temp cache is cleared as it is in logout.
		CacheUtil.clearTempCache();
		CacheUtil.removePermanentData(context, "PTAccount");
		CacheUtil.removePermanentData(context, "SessionKey");
		CacheUtil.removePermanentData(context, "Phone");
		CacheUtil.removePermanentData(context, "LoginName");

	}

	/**
	 * Register by self-generated account and password.
	 * 
	 * @param account
	 *            the account to register
	 * @param password
	 *            password
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void registerWithAccount(String account, String password, Context context,
			RegisterCallBack callback) {
		// The register timer starts before validation, so it also runs for calls that fail
		// checkParams.
		TimeUtil.startTimer("register");
		if (checkParams(callback, account, password)) {
			new RegisterAction(context, callback).registerWithAccount(account,
					password);
		}
	}

	/**
	 * Register with phone.
	 * 
	 * @param phone
	 *            phone to be registered
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void registerWithPhone(String phone, Context context, RegisterCallBack callback) {
		TimeUtil.startTimer("register");
		// No parameter check is made here; the phone goes straight to RegisterAction.
		new RegisterAction(context, callback).registerWithPhone(phone);
	}

	/**
	 * Register the device.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void registerDevice(Context context, RegisterCallBack callback) {
		TimeUtil.startTimer("register");
		new RegisterAction(context, callback).registerDevice();
	}

	/**
	 * Register by self-generated account and password.
	 * 
	 * @param account
	 *            the account to register
	 * @param password
	 *            password
	 * @param sendSmsIfNeeded
	 *            whether need to send SMS to register device
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void register(String account, String password, boolean sendSmsIfNeeded,
			Context context, RegisterCallBack callback) {
		TimeUtil.startTimer("register");
		// The same checks as registerWithAccount apply, and the flag is passed on to
		// RegisterAction.registerWithFlag.
		if (checkParams(callback, account, password)) {
			new RegisterAction(context, callback).registerWithFlag(account,
					password, sendSmsIfNeeded);
		}
	}


	/**
	 * Register with the cached phone. If no phone is cached, the device is
	 * registered when <code>sendSmsIfNeeded</code> is <code>true</code>.
	 * 
	 * @param sendSmsIfNeeded
	 *            whether need to send SMS to register
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void registerWithCachedPhone(boolean sendSmsIfNeeded, Context context,
			RegisterCallBack callback) {
		try {
			TimeUtil.startTimer("register");

			// The stored phone is encrypted and is decrypted only when non-blank, so a blank value
			// stays blank for the tests below.
			String phone = CacheUtil.getPermanentData(context, "Phone");

			if (StringUtil.isNotBlank(phone)) {
				phone = CryptoUtil.decrypt(phone);
			}

			RegisterAction reg = new RegisterAction(context, callback);
			// There are three outcomes. A cached phone goes to the white-list registration along
			// with the flag. With no phone and the flag set, the device is registered. With no
			// phone and no flag, onFailure is reported.
			if (StringUtil.isNotBlank(phone)) {
				// Register device with cached phone.
				reg.registerForWhiteListPhone(phone, sendSmsIfNeeded);
			} else if (StringUtil.isEmptyOrNull(phone) && sendSmsIfNeeded) {
				// Register device and send SMS to register.
				reg.registerDevice();
			} else {
				callback.onFailure("{'Message':'no phoneNUm and no send sms registe'}");
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Login by self-generated account and password.
	 * 
	 * @param account
	 *            account
	 * @param password
	 *            password
	 * @param sendSmsIfNeeded
	 *            whether need to send SMS to register device if device not
	 *            registered yet
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void login(String account, String password, boolean sendSmsIfNeeded,
			final Context context, LoginCallBack callback) {
		TimeUtil.startTimer("login");
		// Only the account and the flag are logged, never the password.
		LogUtil.info("OpenAPIImpl", "Input Parameter:" + account + ":"
				+ sendSmsIfNeeded);
		if (checkParams(callback, account, password)) {
			// The account is handed on only through the temp cache under "Account"; the call below
			// receives just the password and the flag.
			CacheUtil.putTempData("Account", account);
			new LoginAction(context, callback).login(password, sendSmsIfNeeded);
		}
	}

	/**
	 * Login with sessionkey. If session key is valid/non-expired, we can login
	 * without type username and password
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void loginBySessionKey(Context context, LoginCallBack callback) {
		TimeUtil.startTimer("login");
		// This is the same lookup as isSessionValid, but an empty result is reported through
		// onValidSessionKey rather than onFailure.
		String sessionKey = CacheUtil.getPermanentData(context, "SessionKey");
		if (StringUtil.isEmptyOrNull(sessionKey)) {
			Object personInfo = CacheUtil.getObject("Person");
			if (personInfo != null) {
				sessionKey = ((PersonInfo) personInfo).getSessionKey();
			}
		}
		if (StringUtil.isEmptyOrNull(sessionKey)) {
			callback.onValidSessionKey("{'Message':'sessionkey isnot Valid'}");
		} else {
			new LoginAction(context, callback).loginWithSessionKey(sessionKey);
		}
	}

	/**
	 * Login by pt account.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 * @param ptAccount
	 *            pt account
	 * @param password
	 *            password
	 * @param loginType
	 *            login type(PT)
	 */
	public void loginByPtAccount(Context context, LoginCallBack callback,
			String ptAccount, String password, String loginType) {
		// All three values must be non-empty. loginWithEKey takes the type before the account,
		// while loginWithEKeyAccount below takes the account first.
		if (checkParams(callback, loginType, ptAccount, password)) {
			new LoginAction(context, callback).loginWithEKey(loginType, ptAccount, password);
		}
	}

	/**
	 * Login by num account.
	 * 
	 * @param numAccount
	 *            account
	 * @param password
	 *            password
	 * @param loginType
	 *            login type
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void loginByNumAccount(Context context, LoginCallBack callback, String numAccount,
			String password, String loginType) {
		if (checkParams(callback, loginType, numAccount, password)) {
			new LoginAction(context, callback).loginWithEKeyAccount(numAccount, loginType,
					password);
		}
	}

	/**
	 * Login by phone.
	 * 
	 * @param mobile
	 *            phone number
	 * @param callback
	 *            the callback
	 */
	public void loginByPhone(String mobile, Context context, CallBack callback) {
		// Phone login here is only the bind-SMS step, started with the login timer; the number is
		// not checked.
		TimeUtil.startTimer("login");
		sendBindSms(mobile, context, callback);
	}

	/**
	 * QQ login.
	 * 
	 * 
	 * @param qqResponce
	 *            QQ response
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void loginByQq(String qqResponce, Context context, LoginCallBack callback) {

		// The response must have at least four characters, or substring throws. For example,
		// "abcdef" becomes "ab\|cd\|ef", with a backslash before each inserted bar.
		if (checkParams(callback, qqResponce)) {
			/*
			 * Insert escaped separators after the second and the fourth
			 * character.
			 */
			qqResponce = qqResponce.substring(0, 2) + "\\|"
					+ qqResponce.substring(2, 4) + "\\|"
					+ qqResponce.substring(4, qqResponce.length());
			new LoginAction(context, callback).loginWithCard(qqResponce);
		}
	}

	/**
	 * query personal info.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void queryUserInfo(Context context, CallBack callback) {
		// Only logged-in users reach the query. The timer started here is read by doQueryUserInfo
		// through logElapsed.
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("queryUserInfo");
			doQueryUserInfo(context, callback);
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	/**
	 * query registe info for registor before.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void queryRegisterInfo(Context context, RegisterCallBack callback) {
		// There is no login check, so register info can be queried before logging in.
		new RegisterAction(context, callback).queryRegisterInfo();
	}

	/**
	 * query personal info for user has login.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	private void doQueryUserInfo(Context context, CallBack callback) {
		TimeUtil.logElapsed("queryUserInfo");
		new LoginHelper(context, callback).loginByLoginName();
	}

	public void doQueryAccountBalance(Context context, CallBack callback) {
		TimeUtil.logElapsed("queryAccountBalance");
		LoginHelper loginManager = new LoginHelper(context, callback);
		// The balance is fetched through LoginHelper.loginByPTAccount. queryAccountBalance calls
		// this after its login check; calling it directly skips that check.
		loginManager.loginByPTAccount();
	}

	/**
	 * query account level.
	 * 
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void queryAccountLevel(String method, Context context, CallBack callback) {
		LoginHelper loginManager = new LoginHelper(context, callback);
		// There is no login check, and the method name is passed straight to
		// LoginHelper.loginByAccount.
		loginManager.loginByAccount(method);
	}

	public void queryAccountBalance(Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("queryAccountBalance");
			doQueryAccountBalance(context, callback);
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	public void modifyPassword(String customerId, String password, Context context,
			CallBack callback) {
		// Unlike the charge methods, there is no login check here; the timer starts only after
		// both values pass.
		if (checkParams(callback, customerId, password)) {
			TimeUtil.startTimer("modifyPassword");
			new SimCheckedPayment(context, callback).submitWithSim(customerId,
					password);
		}
	}

	public void queryBindMobile(Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("queryBindMobile");
			doQueryBindMobile(context, callback);
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	private void doQueryBindMobile(Context context, CallBack callback) {
		TimeUtil.logElapsed("queryBindMobile");
		BindPhoneAction helper = new BindPhoneAction(context, callback);
		// The bound-mobile query goes through BindPhoneAction.queryPTAccount.
		helper.queryPTAccount();
	}

	public void bindMobile(String phoneNumber, Context context, CallBack callback) {

		// Login is checked before the number, so a logged-out caller gets onUnLogin even when the
		// number is empty.
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("bindMobile");
			if (checkParams(callback, phoneNumber)) {
				BindPhoneAction helper = new BindPhoneAction(context, callback);
				helper.bindPhone(phoneNumber);
			}

		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}

	}

	/**
	 * 
	 * @param password
	 *            password
	 * @param customerId
	 *            customer id
	 * @param itemId
	 *            item id
	 * @param context
	 *            application context
	 * @param callback
	 *            the callback
	 */
	public void chargeByPassword(String password, String customerId, String itemId,
			Context context, CallBack callback) {
		// The charge methods follow one pattern: login check first, then the timer, then
		// checkParams. Any failing step sends exactly one callback, and nothing after it runs.
		if (isLoggedIn()) {
			TimeUtil.startTimer("charge");
			if (checkParams(callback, password, customerId, itemId)) {
				// The arguments are reordered because ChargeService.recharge takes the password,
				// then the item id, then the customer id.
				new ChargeService(context, callback).recharge(password,
						itemId, customerId);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	/**
	 * Sends the concatenated carrier id and item id as downlink SMS.
	 * 
	 * @param carrierId
	 * @param accountItemId
	 * @param context
	 * @param callback
	 */
	public void sendDownlinkSms(String carrierId, String accountItemId,
			Context context, CallBack callback) {

		// The SMS body is a plain concatenation: carrier "X" and item "7" give "X7", and a null
		// part becomes the text "null".
		new DownlinkSmsSender(context, callback)
				.sendDownlinkSms(carrierId + accountItemId);
	}

	public void sendRegisterDownlinkSms(String carrierId, String accountItemId,
			Context context, RegisterCallBack callback) {
		// Same as sendDownlinkSms, but reports to a RegisterCallBack.
		new DownlinkSmsSender(context, callback)
				.sendDownlinkSms(carrierId + accountItemId);
	}

	/**
	 * 
	 * @param customerId
	 * @param itemId
	 * @param preValue
	 * @param context
	 * @param callback
	 */
	public void submitCharge(String customerId, String itemId,
			String preValue, Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("charge");
			if (checkParams(callback, customerId, itemId, preValue)) {
				new ChargeService(context, callback).submitCharge(
						customerId, itemId, preValue);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	public void chargeByWallet(String paymentAccountId, String itemId,
			String customerId, Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("charge");
			if (checkParams(callback, paymentAccountId, itemId, customerId)) {
				new ChargeService(context, callback).queryCharge(paymentAccountId,
						itemId, customerId);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	public void chargeByCard(String accountItemId, String customerId, String p,
			Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("charge");
			// Only customerId and p are validated here; accountItemId is passed to
			// sendChargeRequest as given.
			if (checkParams(callback, customerId, p)) {
				new ChargeService(context, callback).sendChargeRequest(
						accountItemId, customerId, p);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	/**
	 * 
	 * @param password
	 * @param accountItemId
	 * @param preValue
	 * @param customerId
	 * @param voucherItemId
	 * @param context
	 * @param callback
	 */
	public void chargeByMobileCard(String password, String accountItemId,
			String preValue, String customerId, String voucherItemId,
			Context context, CallBack callback) {
		if (OpenApiImpl.isLoggedIn()) {
			TimeUtil.startTimer("charge");
			// Four values are required here, and the password is passed on as given.
			if (checkParams(callback, accountItemId, preValue,
					customerId, voucherItemId)) {
				new ChargeService(context, callback).charge(password,
						accountItemId, preValue, voucherItemId, customerId);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

	public void getChargeSmsList(Context context, CallBack callback) {
		TimeUtil.startTimer("getChargeSMSList");
		// The carrier id is looked up by OAUtil.getCarrierId; an empty result ends in onUnSIM
		// inside getChargeList.
		String carrierId = OAUtil.getCarrierId(context);
		new ChargeService(context, callback).getChargeList(carrierId,
				"mobileFee");
	}

	public void getChargeSzfList(String carrierId, Context context, CallBack callback) {
		TimeUtil.startTimer("getChargeSZFList");
		// Here the caller supplies the carrier id, and the list type is mobileCard instead of
		// mobileFee.
		new ChargeService(context, callback).getChargeList(carrierId,
				"mobileCard");
	}

	public void doPay(String account, String customerId, String preValue,
			Context context, PayCallBack callback) {
		// There is no login check here; pay wraps this call with one. preValue is passed on
		// unchecked.
		if (checkParams(callback, account, customerId)) {
			new PaymentManager(context, callback).queryBalance(account, customerId,
					preValue);
		}
	}

	public String[] getAccountInfo(Context context) {
		String[] acountCustomer;
		if (OpenApiImpl.isLoggedIn()) {
			// The array has three entries: the pt account (null when logged out), a fixed id, and
			// the SDK version.
			acountCustomer = new String[]{
					OpenApiImpl.getPtAccount(context),
					"1000349", OpenApiImpl.getSdkVersion()
			};
		} else {
			acountCustomer = new String[]{
					null, "1000349",
					OpenApiImpl.getSdkVersion()
			};
		}
		return acountCustomer;
	}

	public boolean isRegisterSms(String message, String from, Context context) {
		// An empty sender never matches. Otherwise the sender must equal the value stored under
		// "smsContent" exactly, and a missing stored value gives false.
		if (StringUtil.isEmptyOrNull(from)) {
			return false;
		} else {
			String phoneName = CacheUtil.getPermanentData(context, "smsContent");
			LogUtil.info("FilterRegisterSms", "PermanentData=" + phoneName);
			return (phoneName != null) && phoneName.equals(from);
		}
	}

	public int getCountryCallingCode(String imsi) {
		// Both country lookups delegate unchanged to CountryCodes.
		return CountryCodes.getCountryCallingCode(imsi);
	}

	public int getSimCountryCode(Context context) {
		return CountryCodes.getSimCountryCode(context);
	}

	public void pay(String account, String customerId, String preValue, Context context,
			PayCallBack callback) {

		// Unlike the charge methods, the timer starts only after checkParams passes.
		if (OpenApiImpl.isLoggedIn()) {
			if (checkParams(callback, account, customerId)) {
				TimeUtil.startTimer("pay");
				doPay(account, customerId, preValue, context, callback);
			}
		} else {
			callback.onUnLogin(JsonUtils.toJson("Message", "no login"));
		}
	}

}
