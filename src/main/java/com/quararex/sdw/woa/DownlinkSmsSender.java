/*
 * Sends a downlink SMS request for a phone number. The message body is a fresh random UUID, and
 * the same string is given to the SmsChargeHandler that receives the server's response.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.UUID;

public class DownlinkSmsSender {
	private CallBack callBack;
	private Context context;
	public DownlinkSmsSender(Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}
	public void sendDownlinkSms(String phone){
		String smsContent = UUID.randomUUID().toString();
		LogUtil.info("DownlinkRegSmsAction", "downlink sms phone=" + phone + ";smsContent=" + smsContent);
		MtSmsRequest mtSmsReq = new MtSmsRequest(context, new SmsChargeHandler(smsContent, context, callBack));
		mtSmsReq.sendSms(phone, smsContent);
	}
}
