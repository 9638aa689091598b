/*
 * Cancellation flag that downloads check before each chunk; once set, it is never cleared.
 */
package com.quararex.everbox.sdk.common;

public class EverBoxTask {
	private boolean cancel = false;
	
	public boolean isCancelled() {
		return cancel;
	}
	
	public void cancel() {
		cancel = true;
	}
}
