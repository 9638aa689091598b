/*
 * Turns the String[] result of a charge into calls on the caller's CallBack: element 0 holds the
 * result code and element 1 holds the order number or a message. On success it also stores the SMS
 * text it was built with in the permanent cache under "smsContent".
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.HashMap;
import java.util.Map;

public class SmsChargeHandler implements HandleCallBack {
	private String smsContent;
	private Context context;
	private CallBack callback;

	public SmsChargeHandler(String sms,Context _context,CallBack _callback) {
		this.smsContent = sms;
		this.context =_context;
		this.callback = _callback;
	}

	@Override
	public void handleCallback(String[] _params) {
		String resultCode = StringUtil.getOrDefault(_params, 0);
		// Codes "-2" and "-4" are reported as HTTP exceptions rather than failures, with element 1
		// as the message.
		if ("-2".equals(resultCode) || "-4".equals(resultCode)) {
			callback.onHTTPException("{'Message':'" + StringUtil.getOrDefault(_params, 1) + "'}");
		} else if ("0".equals(resultCode)) {
			// The SMS text is saved before onSuccess is called. The caller then receives a JSON
			// object whose ID is element 1 and whose Message is "success!".
			CacheUtil.savePermanentData(context, "smsContent",
					smsContent);
			String _orderNum = StringUtil.getOrDefault(_params, 1);
			Map<String, String> _results = new HashMap<String, String>(1);
			_results.put("ID", _orderNum);
			_results.put("Message", "success!");
			callback.onSuccess(JsonUtils.toJson(_results));
		} else {
			// Any other code, including a missing or null one, goes to onFailure.
			callback.onFailure("{'Message':'" + StringUtil.getOrDefault(_params, 1) + "'}");
		}
	}
}
