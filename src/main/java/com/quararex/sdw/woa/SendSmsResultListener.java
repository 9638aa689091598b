/*
 * Reports an SMS send outcome to a CallBack as JSON with a Message field, then writes a debug log
 * under the SendSMSAction's tag.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.CallBack;

class SendSmsResultListener implements SmsCallback {
	final SendSMSAction sendAction;
	final CallBack callBack;

	SendSmsResultListener(final SendSMSAction sendAction, final CallBack callBack) {
		this.sendAction = sendAction;
		this.callBack = callBack;
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess(JsonUtils.toJson("Message", "send sms is success"));
		LogUtil.debug(this.sendAction.tag, "SendSMSAction:send sms is sucess");
	}

	@Override
	public void onFailure(String [] result){
		// The last element of the failure array is used as the message.
		callBack.onFailure(JsonUtils.toJson("Message", StringUtil.getOrDefault(result, result.length - 1)));
		LogUtil.debug(this.sendAction.tag, "SendSMSAction:send sms is failure");
	}
}
