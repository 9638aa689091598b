/*
 * Abstract progress sink: HttpChannel's EverBoxTask download calls transferred after each chunk
 * with the running byte total, including the resume offset.
 */
package com.quararex.everbox.sdk.common;

public abstract class EverBoxCallback {
	private long numTransferred = 0;
	
	private long baseProgress = 0;
	public abstract void transferred (long num);
	
	protected void setBaseProgress(int nBase) {
		baseProgress = nBase;
	}
	
	protected long getBaseProgress() {
		return baseProgress;
	}
	
	public long getProgressNumber() {
		return numTransferred;
	}
}
