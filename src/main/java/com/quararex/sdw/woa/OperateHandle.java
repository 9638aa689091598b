/*
 * Maps an account-operation reply to a CallBack: success decrypts the account, number and mobile
 * fields with CipherUtil and reports them as JSON, code -2 becomes an HTTP exception and any other
 * code a failure carrying the message at index 1.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.Map;
import java.util.WeakHashMap;

public class OperateHandle  implements HandleCallBack{
	private Context context;
	private CallBack callBack;

	public OperateHandle( Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void handleCallback(String[] pData) {
		String code = StringUtil.getOrDefault(pData, 0);
		if ("0".equals(code)) {
			String encryptPPA = StringUtil.getOrDefault(pData, 1);
			String encryptNUM = StringUtil.getOrDefault(pData, 2);
			String encryptPhone = StringUtil.getOrDefault(pData, 3);

			// Null fields are not passed to decrypt; the map holds null for them instead.
			String PPA = encryptPPA != null ? CipherUtil.decrypt(encryptPPA): encryptPPA;
			String NUM = encryptNUM != null ? CipherUtil.decrypt(encryptNUM): encryptNUM;
			String Phone = encryptPhone != null ? CipherUtil.decrypt(encryptPhone): encryptPhone;

			Map infoMap = new WeakHashMap();
			infoMap.put("PTAccount", PPA);
			infoMap.put("NumAccount", NUM);
			infoMap.put("MobileNum", Phone);
			infoMap.put("Message", "operate success");
			this.callBack.onSuccess(JsonUtils.toJson(infoMap));
		} else if ("-2".equals(code)) {
			this.callBack
			.onHTTPException(JsonUtils.toJson(
					"Message", StringUtil.getOrDefault(pData, 1)));
		} else {
			this.callBack.onFailure(JsonUtils.toJson(
					"Message", StringUtil.getOrDefault(pData, 1)));
		}
	}

}
