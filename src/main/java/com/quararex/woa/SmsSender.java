package com.quararex.woa;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

/**
 * 发送短信工具类
 * 
 */
public class SmsSender {
    /**
     * 发送短信，作两次尝试，失败则终止
     */
    public static boolean sendSmsWithRetry(Context context, String smsNumber, String message) {
        boolean isOk = false;
        for (int state = 0; state < 2; state++) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                int flags = 0;
                smsManager.sendTextMessage(smsNumber, null, message, PendingIntent.getBroadcast(context, 0,
                        new Intent(), flags), null);
                isOk = true;
                break;
            } catch (Exception e) {
                if (e instanceof SecurityException) {
                    // -10801603 无法发送短信，请给程序发送短信的权限
                    LoginState.loginCode = -10801603;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }
        }
        return isOk;
    }
}
