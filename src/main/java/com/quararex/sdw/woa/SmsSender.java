/*
 * Sends one text message through SmsManager and reports the radio's sent result to an SmsCallback.
 * The constructor builds the sent and delivered PendingIntents and registers SentStatusReceiver
 * for the sent action. The receiver unregisters itself on the first sent broadcast, so each
 * instance is good for one message. An optional ProgressDialog is shown while sending and is
 * dismissed once the result arrives or sending fails.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

public class SmsSender {
	private PendingIntent sentIntent, deliveredIntent;
	private Context context;
	private ProgressDialog progressDialog;
	private SmsCallback callback;
	private SentStatusReceiver sentReceiver;

	/**
	 * One-shot receiver: it unregisters before handling, maps the result code to onSuccess or to
	 * onFailure with code "1" and a localized message, and then closes the dialog.
	 */
	class SentStatusReceiver extends BroadcastReceiver {
		private SmsCallback callback;

		public SentStatusReceiver(SmsCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context _context, Intent _intent) {
			try {
				// Unregistering first means later sent broadcasts are not delivered to this
				// receiver. Any exception below is caught and printed.
				_context.unregisterReceiver(this);
				int resultCode = this.getResultCode();

				LogUtil.debug("SENT_SMS_ACTION",
						"result code : " + resultCode);

				// Codes not listed get the same generic-failure message as
				// RESULT_ERROR_GENERIC_FAILURE.
				switch (resultCode) {
				case Activity.RESULT_OK:
					showProgress(StringResources.getString(
							"message_sendsms_success", _context));
					if (callback != null) {
						callback.onSuccess();
					}
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					if (callback != null) {
						callback.onFailure(new String[] {
								"1",
								StringResources.getString(
										"error_sms_generic_failure", _context) });
					}
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					if (callback != null) {
						callback.onFailure(new String[] {
								"1",
								StringResources.getString(
										"error_sms_radio_off", _context) });
					}
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					if (callback != null) {
						callback.onFailure(new String[] {
								"1",
								StringResources.getString(
										"error_sms_null_pdu", _context) });
					}
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					if (callback != null) {
						callback.onFailure(new String[] {
								"1",
								StringResources.getString(
										"error_sms_no_service", _context) });
					}
					break;
				default:
					 if (callback != null) {
						callback.onFailure(new String[] {
								"1",
								StringResources.getString(
										"error_sms_generic_failure", _context) });
					}
					break;
				}
				dismissProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public SmsSender(Context _context, SmsCallback callback) {
		context = _context;
		this.callback = callback;
		// Both PendingIntents use request code 0 but different actions, so they stay distinct
		// broadcasts.
		sentIntent = PendingIntent.getBroadcast(_context, 0, new Intent(
				"SENT_SMS_ACTION"), 0);
		deliveredIntent = PendingIntent.getBroadcast(_context, 0, new Intent(
				"DELIVERED_SMS_ACTION"), 0);
		sentReceiver = new SentStatusReceiver(callback);
		// The receiver is registered before any send, so it is already in place when the sent
		// broadcast arrives.
		_context.registerReceiver(sentReceiver,
				new IntentFilter("SENT_SMS_ACTION"));
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * One dialog is reused per sender, and later calls only replace its message.
	 */
	private void showProgress(String _msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage(_msg);
		progressDialog.show();
	}
	/**
	 * Called from both the send-failure path and finalize, when the receiver may already have
	 * unregistered itself.
	 */
	private  void unregisterAndDismiss(){
		 try {
			 context.unregisterReceiver(sentReceiver);
		 } catch (IllegalArgumentException e) {
			 // receiver was already unregistered
		 }
		 dismissProgress();
	}

	public void sendSms(String _phone, String _content, String _progressMsg,boolean canShowProgress) {
		LogUtil.debug("SmsSender", "phone:" + _phone + " ;data:" + _content);
		try {
			SmsManager manager = SmsManager.getDefault();
			if(canShowProgress){
				showProgress(_progressMsg);
			}
			
			// With no service-centre address given, the default is used. Success or failure then
			// arrives later through sentIntent and SentStatusReceiver.
			manager.sendTextMessage(_phone, null, _content, sentIntent,
					deliveredIntent);
		} catch (Exception e) {
			// On an exception the receiver is unregistered and the dialog closed here, and the
			// callback is not called from this path.
			unregisterAndDismiss();
			LogUtil.printStackTrace(e);
		}
	}
	/**
	 * Runs the same cleanup when the object is collected, which covers a sender whose sent
	 * broadcast never came.
	 */
	@Override
	protected void finalize() {
		unregisterAndDismiss();
	}
}
