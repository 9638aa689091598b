package com.quararex.everbox.sdk.auth;

/**
 * An OAuth access token and its secret.
 */
public class InnerToken {
	private String token;
	private String secret;

	public InnerToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
