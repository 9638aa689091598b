/*
 * Sends a registration request with the product id, the account and password each passed through
 * CipherUtil.encrypt, and the device user agent. The reply goes to the handler given to the
 * constructor. Replies for any other URL, or with a blank first element, are dropped without a
 * callback.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PtRegister extends HttpRequestHelper {
	private static final String URL = "http://woa.hurray.com.cn/HurrayWirelessOA/api/reg/pt";

	public PtRegister(Context context, HandleCallBack hdb) {
		super(context, hdb);
	}

	public void sendPtRegister(String acc, String pwd,boolean phoneVerify) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID",ProductConfig.productId));
		params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(acc)));
		params.add(new BasicNameValuePair("Pwd", CipherUtil.encrypt(pwd)));
		params.add(new BasicNameValuePair("UA",DeviceInfo2.userAgent));
		sendRequest(URL, params);
	}

	@Override
	public void handleResponse(String url, String[] rs) {
		if (URL.equals(url)) {
			if (StringUtil.isNotBlank(StringUtil.getOrDefault(rs, 0))) {
				dispatchCallback(rs);
			} 
		}
	}

}
