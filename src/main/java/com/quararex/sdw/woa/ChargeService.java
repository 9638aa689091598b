/*
 * Front end for charge operations that share one context and one CallBack. getChargeList answers
 * synchronously from local config data and builds a small JSON-like string. Every other method
 * creates a fresh PaymentRequest wired to a new ChargeResultHandler around the same callback, so
 * the results of those payment calls reach the caller through that handler.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.List;

public class ChargeService {
	private CallBack callBack;
	private Context context;

	public ChargeService(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Returns the carrier's items of the given type as
	 * {'type':[item,item,...],'Message':'get type list success'}
	 * 
	 * @param carrierId
	 *            carrier id, empty when there is no usable SIM card
	 * @param type
	 *            item type
	 */
	public void getChargeList(String carrierId, String type) {

		// Without a carrier id no list is looked up: onUnSIM is the only callback, and the method
		// stops here.
		if (StringUtil.isEmptyOrNull(carrierId)) {
			this.callBack.onUnSIM(JsonUtils.toJson("Message", "Sim card does not exist or is not available"));
			return;
		}

		try {
			// The config list is selected by three keys in this order: the type, "carrier" and the
			// carrier id.
			List<String> data = DeviceInfo3.getConfigList(context, new String[]{
					type, "carrier", carrierId
			});
			StringBuffer itemList = new StringBuffer();

			// Joins the items with commas and no trailing comma; an empty list gives an empty pair
			// of brackets.
			for (int i = 0, len = data.size(); i < len; i++) {
				itemList.append(data.get(i));
				if (i < len - 1) {
					itemList.append(",");
				}
			}

			StringBuffer json = new StringBuffer();
			json.append("{");
			// Items are inserted raw and keys use single quotes. For example, type "mobileFee"
			// with items a and b gives {'mobileFee':[a,b],'Message':'get mobileFee list success'
			// }.
			json.append("'" + type + "':[").append(itemList.toString()).append("],");
			json.append("'Message':'get ").append(type + " list success' ");
			json.append("}");
			this.callBack.onSuccess(json.toString());
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			this.callBack.onFailure(JsonUtils.toJson("Message", e.getMessage()));
		}
	}

	public void submitCharge(String preValue, String itemId, String itemType) {
		// The customer id sent with the deposit check is generated here from random digits on
		// every call.
		String customerId = OAUtil.randomDigits();
		PaymentRequest paymentRequest = new PaymentRequest(context, new ChargeResultHandler(context, callBack));
		paymentRequest.walletDepositCheck(preValue, customerId, itemId, itemType);
	}

	public void charge(String password, String cardAccount2, String payAmount, String voucherItemId,
			String customerId) {
		PaymentRequest paymentRequest = new PaymentRequest(context, new ChargeResultHandler(context, callBack));
		paymentRequest.mobileCardPay(password, cardAccount2, payAmount, voucherItemId, customerId);
	}

	public void queryCharge(String paymentAccountId, String itemId, String customerId) {
		PaymentRequest paymentRequest = new PaymentRequest(context, new ChargeResultHandler(context, callBack));
		paymentRequest.walletDepositPay(paymentAccountId, itemId, customerId);
	}

	public void recharge(String password, String itemId, String customerId) {
		PaymentRequest paymentRequest = new PaymentRequest(context, new ChargeResultHandler(context, callBack));
		paymentRequest.mobilePay(password, itemId, customerId);
	}

	public void sendChargeRequest(String accountItemId, String customerId, String p) {
		PaymentRequest paymentRequest = new PaymentRequest(context, new ChargeResultHandler(context, callBack));
		paymentRequest.cardPay(accountItemId, customerId, p);
	}
}
