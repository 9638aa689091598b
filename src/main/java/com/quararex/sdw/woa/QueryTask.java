/*
 * Sends account and balance queries through HttpRequestHelper. Each request carries the product id
 * and the phone encrypted with CipherUtil.encrypt. Replies arrive in handleResponse, which
 * forwards them to the callback.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryTask extends HttpRequestHelper {

    public QueryTask(Context context, HandleCallBack callback) {
        super(context, callback);
    }

    public void queryAccount(String phone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // 产品代码
        params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));

        // 平台账号
        params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(phone)));

        sendRequest("http://woa.wallet.example/WirelessOA/api/query/account", params);
    }

    public void handleResponse(String requestUrl, String[] response) {
        // 返回码
        String resultCode = StringUtil.getOrDefault(response, 0);
        // A reply whose first element, the result code, is blank or missing is dropped, and the
        // callback never hears of it.
        if (StringUtil.isNotBlank(resultCode)) {

            // The whole response array is passed on, so handlers read the code at index 0 and
            // later fields by position, as RegisterResultHandler3 does.
            super.dispatchCallback(response);
        }

    }

    // 支付帐户余额查询
    public void queryBalance(String phone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // 产品代码
        params.add(new BasicNameValuePair("ProductID", ProductConfig.productId));

        // 平台账号
        params.add(new BasicNameValuePair("Account", CipherUtil.encrypt(phone)));

        // Uses the same parameters as queryAccount; only the endpoint differs.
        sendRequest("http://woa.wallet.example/WirelessOA/api/query/balance", params);
    }
}
