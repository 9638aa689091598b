package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import org.json.JSONObject;

public class SendSMSAction {
    String tag = "SendSMSAction";
    
    public void sendSms(String smsCode, String msg, boolean silence, Context context, CallBack callBack) { 
        String carrierId = OAUtil.getCarrierId(context);
        try {
            String smsInfo = DeviceInfo3.getConfig(context, new String[] {
                    "smsCode", "sdtSend", carrierId });
            if (StringUtil.isEmptyOrNull(smsInfo)) {
                callBack.onFailure(JsonUtils.toJson("Message", "No send SMS number!!"));
                return;
            }
            String spNo = new JSONObject(smsInfo).optString("spNo");
            SmsSender smsSender = new SmsSender(context, new SendSmsResultListener(this, callBack));
            smsSender.sendSms(spNo, smsCode, msg, silence);
        } catch (Exception e) {
            callBack.onFailure(JsonUtils.toJson("Message", e.getMessage()));
            LogUtil.printStackTrace(e);
        }
    }
    
}
