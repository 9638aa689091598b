/*
 * RuntimeException that also keeps its message as detail. getMessage therefore returns
 * message:message, for example "x:x", and logs it under the WOAException tag on every call.
 */
package com.quararex.sdw.woa;

public class WoaException extends RuntimeException {
	private String tag = "WOAException";
	private String detail;

	public WoaException(final String message) {
		super(message);
		this.detail = message;
	}

	@Override
	public String getMessage() {
		String s = super.getMessage() + ":" + detail;
		LogUtil.error(tag, s);
		return s;
	}

}
