package com.quararex.sdw.woa.interfaces;

import android.content.Context;

import com.quararex.sdw.woa.AbroadRegister;
import com.quararex.sdw.woa.AppConfig;
import com.quararex.sdw.woa.LogUtil;
import com.quararex.sdw.woa.OpenApiImpl;
import com.quararex.sdw.woa.ProductConfig;
import com.quararex.sdw.woa.RegAbroadPhoneHandleCallBack;
import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.LoginCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;
import com.quararex.sdw.woa.callback.RegisterCallBack;

/**
 * <pre>
 *开放API 接口
 * 	1.登录
 * 	2.充值
 * 	3.注册
 * 	4.修改密码
 * 	5.接收短信，内部调用
 * </pre>
 */
public final class OpenAPI {


	/**
	 * <pre>
     * 设置是否开启日志功能
	 * </pre>
	 * 
	 * @param openlog
	 *            是否开启日志功能
	 */
    public static void setOpenLog(boolean openlog) {
    	// Process-wide flag. It affects all later LogUtil output, not just calls made through this
    	// class.
    	LogUtil.enableLog = openlog;
    }
    
    /**
     * 
     * <pre>
     * 是否显示提示信息
     * </pre>
     *
     * @param show
     */
    public static void setShowTipMessage(boolean show) {
    	// Global setting. startOA sets it to false and never restores it, so a call here after
    	// startOA is needed to turn tips back on.
    	AppConfig.debugEnabled = show;
    }
    
    /**自动登录
     * 
     * @param context
     * @param callBack  登录回调函数  {@link LoginCallBack} 
     */
    public static void autoLogin(Context context,
        final LoginCallBack callBack) {
        // Like most entries here, this only forwards to the OpenApiImpl instance for the context.
        // Results arrive through the callback, not a return value.
        OpenApiImpl.getInstance(context).loginBySessionKey(context, callBack);
    }
    
    /**通过自定义帐号登录网站
     *
     * @param account 第三方帐号  
     * @param password 密码
     * @param openAccountSecurity 是否打开安全卡和密保卡
     * @param context
     * @param callBack  登录回调函数  {@link LoginCallBack} 
     */
    public static void login(String account, String password,
        boolean openAccountSecurity, final Context context,
        final LoginCallBack callBack) {
        // openAccountSecurity is passed through unchanged, and the context comes after the
        // credentials in this call.
        OpenApiImpl.getInstance(context).login(account, password,
            openAccountSecurity, context, callBack);
    }
    
    /**A8安全卡登录
     * <pre>
     * 
     * </pre>
     *
     * @param account 第三方帐号  
     * @param password 密码
     * @param a8 安全卡索引
     * @param context
     * @param callBack  登录回调函数  {@link LoginCallBack}
     */
    public static void loginForA8Security(String account, String password,
    		String a8, final Context context, final LoginCallBack callBack){
        // The impl takes context and callBack first, then account, password and a8. This order
        // differs from the public signature, so check it when editing.
        OpenApiImpl.getInstance(context).loginByPtAccount(context,
            callBack, account, password, a8);
    }
    
    /**安全登录
     * <pre>
     * 
     * </pre>
     *
     * @param account 第三方帐号  
     * @param password 密码
     * @param CardSerialNum 序列号 
     * @param context
     * @param callBack  登录回调函数  {@link LoginCallBack}
     */
    public static void loginForSecurity(String account, String password,
    		String CardSerialNum, final Context context,
        final LoginCallBack callBack) {
        // Same reordering as loginForA8Security: context and callBack come first, then the
        // credentials and serial number.
        OpenApiImpl.getInstance(context).loginByNumAccount(context,
            callBack, account, password, CardSerialNum);
        
    }
    
    /**通过安全卡获取序列号进行登录
     * <pre>
     * 
     * </pre>
     *
     * @param CardSerialNum 序列号
     * @param context
     * @param callBack  登录回调函数  {@link LoginCallBack} 
     */
    public static void loginForSafeCard(String CardSerialNum,
        final Context context,final LoginCallBack callBack) {
        // Only the serial number is sent here, with no account or password.
        OpenApiImpl.getInstance(context).loginByQq(CardSerialNum,
        	 context, callBack);
    }
    
    /**获取短信内容进行注册
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack} 
     */
    public static void registerForSMS(Context context,
    		final RegisterCallBack callBack) {
    	OpenApiImpl.getInstance(context).registerDevice(context, callBack);
    }
    
    /**进行自动注册
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void registerForAuto(Context context,
    		final RegisterCallBack callBack){
        OpenApiImpl.getInstance(context).queryRegisterInfo(context, callBack);
    }
    
    /**根据是否自动注册决定是否注册更多信息
     * <pre>
     * 
     * </pre>
     *
     * @param auto 是否自动注册
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void register(boolean auto, Context context,
    		final RegisterCallBack callBack){
        OpenApiImpl.getInstance(context).registerWithCachedPhone(auto, context, callBack);
    }
    
    /**进行E-mail注册
     * <pre>
     * </pre>
     *
     * @param email 邮箱
     * @param password 密码
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void registerForEmail(String email, String password,
        Context context, final RegisterCallBack callBack) {
        OpenApiImpl.getInstance(context).registerWithAccount(email, password,
            context, callBack);
    }
    
    /**使用PT账户进行注册
     *
     * @param ptaccount 第三方账户
     * @param password 密码
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void registerForPTAccount(String ptaccount, String password,
        Context context, final RegisterCallBack callBack) {
        // Always passes false for the impl's third argument. Callers of this method cannot change
        // it.
        OpenApiImpl.getInstance(context).register(ptaccount,
            password, false, context, callBack);
    }
    
    /**使用国际短信进行注册
     * <pre>
     * </pre>
     *
     * @param phoneNum 手机号
     * @param password 初始密码
     * @param context
     * @param registerCallBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void registerForAbroadPhone(String phoneNum, String password,
    	final Context context,
        final RegisterCallBack registerCallBack) {
        OpenApiImpl.getInstance(context);
        new AbroadRegister(context, new RegAbroadPhoneHandleCallBack(phoneNum, context,
            registerCallBack)).registerAbroad(phoneNum, password);
    }
    
    /**使用手机号注册
     * <pre>
     * 
     * </pre>
     *
     * @param phoneNum 手机号
     * @param context
     * @param callBack  注册回调函数  {@link RegisterCallBack}
     */
    public static void registerForPhoneNum(String phoneNum, 
    	Context context,final RegisterCallBack callBack) {
        OpenApiImpl.getInstance(context).registerWithPhone(phoneNum, context,
            callBack);
    }
    
    /**发送SMS
     * <pre>
     * </pre>
     *
     * @param number 号码
     * @param message 短信内容
     * @param sync 是否同步
     * @param context
     * @param callBack  短信回调函数  {@link CallBack}
     */
    public static void sendSMS(String number, String message, boolean sync,
        Context context, final CallBack callBack) {
        // sync is forwarded as given. This method itself does not block or wait.
        OpenApiImpl.getInstance(context).sendRegisterSms(message, number, sync,
            context, callBack);
    }
    
    /**过滤短信
     * <pre>
     * </pre>
     *
     * @param number 号码
     * @param message 短信内容
     * @param context
     * @return
     */
    public static boolean filterRegisterSms(String number, String message,
        Context context) {
        // Returns the impl's answer directly. It is the only registration-related call here that
        // returns a value instead of using a callback.
        return OpenApiImpl.getInstance(context).isRegisterSms(number,
            message, context);
    }
    
    /**修改密码
     * <pre>
     * </pre>
     *
     * @param orgPassword 原始密码
     * @param newPassword 新密码
     * @param context
     * @param callBack  修改回调函数  {@link CallBack}
     */
    public static void modifyPassword(String orgPassword, String newPassword,
            Context context, final CallBack callBack) {
        OpenApiImpl.getInstance(context).modifyPassword(orgPassword,
            newPassword, context, callBack);
    }
    
    /**获取账户余额
     * <pre>
     * </pre>
     *
     * @param context
     * @param callBack  查询回调函数  {@link CallBack}
     */
    public static void queryBalance(Context context,final CallBack callBack) {
        OpenApiImpl.getInstance(context).queryAccountBalance(context, callBack);
    }
    
    /**查询绑定
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @param callBack  查询回调函数  {@link CallBack}
     */
    public static void queryBind(Context context,final CallBack callBack) {
    	OpenApiImpl.getInstance(context).queryBindMobile(context, callBack);
    }
    
    /**查询用户信息
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @param callBack  查询回调函数  {@link CallBack}
     */
    public static void queryUserInfo(Context context,final CallBack callBack) {
        // Forwards to queryUserInfo. The overload that takes an account forwards to
        // queryAccountLevel instead, so the two overloads take different paths.
        OpenApiImpl.getInstance(context).queryUserInfo(context, callBack);
    }
    
    /**查询用户信息
     * <pre>
     * 
     * </pre>
     *
     * @param account 帐号
     * @param context
     * @param callBack  查询回调函数  {@link CallBack}
     */
    public static void queryUserInfo(String account,Context context,
    		final CallBack callBack) {
        OpenApiImpl.getInstance(context).queryAccountLevel(account, context,
            callBack);
    }
    
    /**支付充值
     * <pre>
     * 
     * </pre>
     *
     * @param productId 产品ID
     * @param mobileNum 手机号
     * @param sessionid SESSID
     * @param context
     * @param payCallBack   充值回调函数  {@link PayCallBack}
     */
    public static void pay(String productId, String mobileNum, String sessionid,
        Context context, final PayCallBack payCallBack) {
        // sessionid is passed through as given. No session is looked up here.
        OpenApiImpl.getInstance(context).pay(productId, mobileNum, sessionid,
            context, payCallBack);
    }
    
    /**
     * The amount is a String and is forwarded without parsing.
     */
    public static void chargeForSMS(String productId, String mobileNum,
        String amount, Context context, final CallBack callBack) {
        OpenApiImpl.getInstance(context).chargeByPassword(productId, mobileNum,
            amount, context, callBack);
    }
    
    /**充值钱包
     * <pre>
     * </pre>
     *
     * @param productId 产品ID
     * @param mobileNum 手机号
     * @param amount 金额
     * @param context
     * @param callBack   充值回调函数  {@link CallBack}
     */
    public static void chargeForWallet(String productId, String mobileNum,
        String amount, final Context context,
        final CallBack callBack) {
        OpenApiImpl.getInstance(context).chargeByWallet(productId,
            mobileNum, amount, context, callBack);
    }
    
    /**神州卡充值
     * <pre>
     * </pre>
     *
     * @param productId 产品ID
     * @param cardNum 卡号
     * @param cardPwd 密码
     * @param context
     * @param callBack   充值回调函数  {@link CallBack}
     */
    public static void chargeForSndaCard(String productId, String cardNum,
        String cardPwd, Context context,final CallBack callBack) {
        OpenApiImpl.getInstance(context).chargeByCard(productId, cardNum,
            cardPwd, context, callBack);
    }
    
    /**手机卡充值
     * <pre>
     * </pre>
     *
     * @param cardSaler 手机卡销售商
     * @param cardAmount 金额
     * @param cardNum 卡号
     * @param cardPwd 密码
     * @param productId 产品ID
     * @param context
     * @param callBack   充值回调函数  {@link CallBack}
     */
    public static void chargeForMobileCard(String cardSaler, String cardAmount,
        String cardNum, String cardPwd,String productId, Context context,
        final CallBack callBack) {
        OpenApiImpl.getInstance(context).chargeByMobileCard(cardSaler,
            cardAmount, cardNum, cardPwd, productId, context, callBack);
    }
    
    /**获取手机卡种类
     * <pre>
     * </pre>
     *
     * @param productID 产品ID
     * @param context
     * @param callBack   回调函数  {@link CallBack}
     */
    public static void getProductListForMobileCard(String productID,
    		Context context, final CallBack callBack) {
        OpenApiImpl.getInstance(context).getChargeSzfList(productID,
            context, callBack);
    }
    
    /**检查钱包
     * <pre>
     * </pre>
     *
     * @param ptAccount 账户
     * @param productId 产品ID
     * @param amount 金额
     * @param context
     * @param callBack  回调函数 {@link CallBack}
     */
    public static void checkWallet(String ptAccount, String productId,
        String amount, Context context,final CallBack callBack) {
        OpenApiImpl.getInstance(context).submitCharge(ptAccount, productId,
            amount, context, callBack);
    }
    
    /**绑定手机
     * <pre>
     * </pre>
     *
     * @param mobilePhone 手机号
     * @param context
     * @param callBack  回调函数 {@link CallBack}
     */
    public static void bindMobileNum(String mobilePhone,
        Context context, final CallBack callBack) {
        OpenApiImpl.getInstance(context).bindMobile(mobilePhone, context,
            callBack);
    }
    
    /**关闭登录
     * <pre>
     * </pre>
     * @param context
     */
    public static void clearCache(Context context) {
        // The returned instance is unused. The call runs before the static logout, and removing it
        // would skip whatever getInstance does for this context.
        OpenApiImpl.getInstance(context);
        OpenApiImpl.logout(context);
    }

    /**检测是否自动登录
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @return
     */
    public static boolean isAutoLogin(Context context) {
        // Unlike the getters below, this calls no getInstance first and goes straight to the
        // static check.
        return OpenApiImpl.isSessionValid(context);
    }
    
    /**获取手机号
     * <pre>
     * </pre>
     *
     * @param context
     * @return
     */
    public static String getMoblieNum(Context context) {
        // Same pattern as clearCache: getInstance runs first and its result is discarded, then a
        // static getter is called.
        OpenApiImpl.getInstance(context);
        return OpenApiImpl.getPhone(context);
    }
    
    public static String[] getFeedBackData(Context context) {
        // Returns the impl's login info array as is.
        return OpenApiImpl.getInstance(context).getAccountInfo(context);
    }
    
    /**根据号码获取国家区号
     *
     * @param phone
     * @return  国家区号
     */
    public static int getSimCountryAreaNum(String phone) {
        // Passes a null context because none is available in this overload.
        return OpenApiImpl.getInstance(null).getCountryCallingCode(phone);
    }
    
    /**获取SIM卡国家区号
     *
     * @param context
     * @return  国家区号
     */
    public static int getSimCountryAreaNum(Context context) {
        return OpenApiImpl.getInstance(context).getSimCountryCode(context);
    }
    
    
    /**获取IMSI
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @return
     */
    public static String getCarrierID(Context context) {
        OpenApiImpl.getInstance(context);
        // Same pattern: getInstance runs first, then a static read.
        return OpenApiImpl.getImsiCarrier(context);
    }
    
    /**获取用户名
     * <pre>
     * 
     * </pre>
     *
     * @param context
     * @return
     */
    public static String getLoginName(Context context) {
        OpenApiImpl.getInstance(context);
        // Static read of the login name, after the same getInstance call.
        return OpenApiImpl.getLoginName(context);
    }
    
    /**获取PT帐号
     * <pre>
     * </pre>
     *
     * @param context
     * @return
     */
    public static String getPTAccount(Context context) {
        OpenApiImpl.getInstance(context);
        // Static read of the PT account, after the same getInstance call.
        return OpenApiImpl.getPtAccount(context);
    }
    
    /**获取主帐号
     * <pre>
     * </pre>
     *
     * @param context
     * @return
     */
    public static String getNumAccount(Context context) {
        OpenApiImpl.getInstance(context);
        // Static read of the num account, after the same getInstance call.
        return OpenApiImpl.getNumAccount(context);
    }
    
    /**获取短信产品列表
     * <pre>
     * </pre>
     *
     * @param context
     * @param callBack   回调函数  {@link CallBack}
     */
    public static void getProductListForSMS(Context context,
        final CallBack callBack) {
        OpenApiImpl.getInstance(context)
            .getChargeSmsList(context, callBack);
    }
    
    /**发送短信到手机进行注册
     * <pre>
     * </pre>
     *
     * @param productID   产品ID
     * @param number   手机号
     * @param context
     * @param callBack   回调函数  {@link CallBack}
     */
    public static void downlinkSmsForReg(String productID, String number,
        Context context, final CallBack callBack) {
        OpenApiImpl.getInstance(context).sendDownlinkSms(productID,
            number, context, callBack);
    }
    
    /**查询是否存在PT帐号
     * <pre>
     * </pre>
     *
     * @param context
     * @return
     */
    public static boolean isAccountExist(Context context) {
        // No getInstance call beforehand, unlike the getters above.
        return OpenApiImpl.hasPtAccount(context);
    }
    
    public static void startOA(String productId, Context context,
        final CallBack callBack) {
        LogUtil.trace("startOA");
        // Turns tip messages off globally before starting OA. The setting stays off after this
        // returns.
        AppConfig.debugEnabled = false;
        OpenApiImpl.getInstance(context).loginByPhone(productId, context,
            callBack);
    }
	/**产品ID
	 * @return
	 */
    public static String getProductID() {
        // Needs no context because the value comes straight from ProductConfig.
        return ProductConfig.getProductId();
    }
    /**登出
     * @param context
     */
    public static void logOut(Context context) {
        // Clears data through the instance. clearCache instead calls the static logout, so the two
        // methods take different paths.
        OpenApiImpl.getInstance(context).clearPassport(context);
    }
    /**是否登录
     * 
     * @return
     */
    public static boolean isLogin() {
    	// Takes no context and reads state held by OpenApiImpl itself.
    	return OpenApiImpl.isLoggedIn();
    }
}
