/*
 * Starts payment and balance-query requests for the stored platform account. Both read the
 * encrypted "PTAccount" value from permanent cache and decrypt it. submitPayment hands it to
 * FeeHandle, which is chained to a PayHandle; queryBalance hands it to a QueryTask. Each path is
 * wired to the PayCallBack.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;

public class PaymentManager {
	private PayCallBack callback;
	private Context context;

	public PaymentManager(Context context, PayCallBack callback) {
		this.context = context;
		this.callback = callback;
	}
	// submit a payment request
	public void submitPayment(String account, String productInfo, String amount) {
		String phone = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
		FeeHandle handle = new FeeHandle(context, new PayHandle(context, callback));
		handle.requestFee(phone, account, productInfo, amount);
	}

	// submit a request to query the balance
	public void queryBalance(String account, String amount, String password) {
		String phone = CryptoUtil.decrypt(CacheUtil.getPermanentData(context, "PTAccount"));
		// The account, amount and password go only into BalanceHandle; the balance query itself
		// sends just the phone.
		HandleCallBack cb = new BalanceHandle(account, amount, password, context, callback);
		QueryTask task = new QueryTask(context, cb);
		task.queryBalance(phone);
	}
}
