/*
 * Builds payment requests for the remote pay service and routes their answers. Each pay method
 * puts ProductConfig.productId and the caller's fields, most of them passed through
 * CipherUtil.encrypt, into name/value pairs and hands them to sendRequest or sendRequestWithDialog
 * from HttpRequestHelper. The response later arrives in handleResponse, keyed by the same address.
 * A successful mobile pay response does not end the flow but triggers a charge SMS, whose outcome
 * is reported through SmsResultCallback; every other answer goes straight to dispatchCallback.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaymentRequest extends HttpRequestHelper {

	public PaymentRequest(Context context, HandleCallBack handler) {
		super(context, handler);
	}

	/**
	 * Sends a wallet deposit payment, with the account, par value and pay password all encrypted.
	 */
	public void walletDepositPay(String _userName, String parValue,String payPassword) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nameValuePairs.add(new BasicNameValuePair("Account", CipherUtil.encrypt(_userName)));
		nameValuePairs.add(new BasicNameValuePair("ParValue", CipherUtil.encrypt(parValue)));
		nameValuePairs.add(new BasicNameValuePair("PayPasswd", CipherUtil.encrypt(payPassword)));
		sendRequest("http://woa.payment.example/WirelessOA/api/pay/walletDepositPayOrder", nameValuePairs);
	}

	/**
	 * Posts the account and price, both encrypted, together with the given payPassword, to the
	 * deposit check address.
	 */
	public void walletDepositCheck(String userName, String payPassword,String price,String kilobeanNum) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nameValuePairs.add(new BasicNameValuePair("Account", CipherUtil.encrypt(userName)));
		nameValuePairs.add(new BasicNameValuePair("ParValue", CipherUtil.encrypt(price)));
		nameValuePairs.add(new BasicNameValuePair("PayPasswd", payPassword));
		sendRequest("http://woa.payment.example/WirelessOA/api/pay/walletDepositCheckOrder", nameValuePairs);
	}

	/**
	 * Sends a mobile card payment with a fresh order number from OAUtil.createOrderNumber, so each
	 * call carries a distinct Number value.
	 */
	public void mobileCardPay(String userName, String cardId, String passwd,String price,String num) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nameValuePairs.add(new BasicNameValuePair("Cardid", CipherUtil.encrypt(cardId)));
		nameValuePairs.add(new BasicNameValuePair("Password", CipherUtil.encrypt(passwd)));
		nameValuePairs.add(new BasicNameValuePair("CarriersID", price));
		nameValuePairs.add(new BasicNameValuePair("BussinessID", CipherUtil.encrypt(num)));
		nameValuePairs.add(new BasicNameValuePair("Account", CipherUtil.encrypt(userName)));
		nameValuePairs.add(new BasicNameValuePair("Number", OAUtil
				.createOrderNumber()));
		sendRequest("http://woa.payment.example/WirelessOA/api/pay/mobilecardpay", nameValuePairs);
	}

	/**
	 * Like mobileCardPay without the carrier and business fields: the card id, password and
	 * account are encrypted and a new order number is added.
	 */
	public void cardPay(String userName, String cardId, String passwd) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nameValuePairs.add(new BasicNameValuePair("Cardid", CipherUtil.encrypt(cardId)));
		nameValuePairs.add(new BasicNameValuePair("Password", CipherUtil.encrypt(passwd)));
		nameValuePairs.add(new BasicNameValuePair("Account", CipherUtil.encrypt(userName)));
		nameValuePairs.add(new BasicNameValuePair("Number", OAUtil
				.createOrderNumber()));
		sendRequest("http://woa.payment.example/WirelessOA/api/pay/cardpay", nameValuePairs);
	}

	/**
	 * Only the mobile pay address gets special handling. Result code "0" leads to sendChargeSms
	 * with the whole response, and any other non-blank code is dispatched as is. A blank or
	 * missing first element dispatches nothing. All other addresses, including the two wallet
	 * ones, are dispatched unchanged.
	 */
	@Override
	public void handleResponse(String url, String[] response) {
		String _retCode;
		if ("http://woa.payment.example/WirelessOA/api/pay/mobilepay".equals(url)) {
			_retCode = StringUtil.getOrDefault(response, 0);
			if(StringUtil.isNotBlank(_retCode)){
				if ("0".equals(_retCode)) {
					sendChargeSms(response);
				} else {
					dispatchCallback(response);
				}
			}
		}
		else if ("http://woa.payment.example/WirelessOA/api/pay/walletDepositCheckOrder".equals(url)) {
			dispatchCallback(response);
		}
		else if ("http://woa.payment.example/WirelessOA/api/pay/walletDepositPayOrder".equals(url)) {
			dispatchCallback(response);
		}else{
			dispatchCallback(response);
		}
	
	}

	/**
	 * Reads the SMS text from element 3 and the destination number from element 4 of the pay
	 * response. Elements the server left out are handled by StringUtil.getOrDefault.
	 */
	private void sendChargeSms(String[] _json_result) {
		final String smsContent = StringUtil.getOrDefault(_json_result, 3);
		final String phoneNumber = StringUtil.getOrDefault(_json_result, 4);
		try {
			SmsSender smsSender = new SmsSender(context,
					new SmsResultCallback(this, _json_result));
			// The progress dialog is shown only when AppConfig.debugEnabled is true, since that
			// flag is passed as canShowProgress.
			smsSender.sendSms(phoneNumber, smsContent, StringResources
					.getString("waitinginfo_sending_charge_sms", context),
					AppConfig.debugEnabled);
		} catch (Exception e) {
			// A failure to build the sender or start sending is reported as code "1" through the
			// same dispatchCallback path as server errors.
			dispatchCallback(new String[] { "1", "sendSMS error!" });
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * 手机支付
	 */
	public void mobilePay(String userName, String mobilePhoneNumber,
			String chargeInfo) {
		// Unlike the other pay methods, this one uses sendRequestWithDialog and shows the
		// sending-charge-SMS waiting text while the request is under way.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("ProductID", ProductConfig.productId));
		nameValuePairs.add(new BasicNameValuePair("Phone", CipherUtil.encrypt(mobilePhoneNumber)));
		nameValuePairs.add(new BasicNameValuePair("BussinessID",CipherUtil.encrypt(chargeInfo)));
		nameValuePairs.add(new BasicNameValuePair("Account", CipherUtil.encrypt(userName)));
		nameValuePairs.add(new BasicNameValuePair("Number", OAUtil
				.createOrderNumber()));
		sendRequestWithDialog("http://woa.payment.example/WirelessOA/api/pay/mobilepay", nameValuePairs,
				StringResources.getString("waitinginfo_sending_charge_sms",
						context));
	}

}
