/*
 * Groups the key names used in result data into nested classes by area: account, login, necessary,
 * pay, common and update.
 */
package com.quararex.sdw.woa.callback;

public class CallBackConstants {
    public final class account {
        public final static String PASSWORD = "Password";
        public final static String MOBILENUM = "MobileNum"; 
        /**
         * Same string that LoginHelper uses as the permanent-cache key for the stored login name.
         */
        public final static String LOGINNAME = "LoginName";
        public final static String NUMACCOUNT = "NumAccount";
        /**
         * Same string that LoginHelper uses as the permanent-cache key for the stored PT account.
         */
        public final static String PTACCOUNT = "PTAccount";
    }
    
    public final class login {
        public final static String CHALLENGE = "Challenge";
        public final static String ECARDPOS = "EcardPos";
        public final static String RANDOMNUM = "RandomNum";
        public final static String SERIALNUM = "SerialNum";
        public final static String SESSIONID = "SessionID";
    }
    
    public final class necessary {
        /**
         * LoginHandleCallBack puts its message text under this key through JsonUtils.toJson.
         */
        public final static String MESSAGE = "Message";
    }
    
    public final class pay {
        public final static String BALANCE = "Balance";
    }
    
    public final class common {
    	public final static String PRODUCTID = "ProductID";
    	public final static String AUTHENTICID = "AuthenticID";
    }
    
    public final class update {
    	public final static String UPDATETYPE = "UpdateType";
    	public final static String DOWNLOADURL = "DownloadUrl";
    }
}
