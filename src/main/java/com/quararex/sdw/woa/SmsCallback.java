/*
 * Contract for SMS send outcomes: onSuccess carries no data, and onFailure receives the response
 * array.
 */
package com.quararex.sdw.woa;

public interface SmsCallback {
	public void onSuccess();
	public void onFailure(String[] response);
}
