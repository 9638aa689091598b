package com.quararex.sdw.woa;

/**
 * The signed-in person that CacheUtil may hold as object "Person"; its values are kept encrypted
 * with CryptoUtil.
 */
public class PersonInfo {
	private String sessionKey;
	private String phone;
	private String ptAccount;
	private String numAccount;

	public String getSessionKey() {
		return sessionKey;
	}

	public String getPhone() {
		return phone;
	}

	public String getPtAccount() {
		return ptAccount;
	}

	public String getNumAccount() {
		return numAccount;
	}
}
