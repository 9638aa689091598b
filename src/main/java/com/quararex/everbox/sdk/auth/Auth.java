package com.quararex.everbox.sdk.auth;

import com.quararex.everbox.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * OAuth 1.0 for the storage service: the app's consumer, the user's access token, and the token
 * requests of the account server.
 */
public class Auth {
	private static final String CONSUMER_KEY = "everbox-android";
	private static final String CONSUMER_SECRET = "5b0e6c1f2a9d4e38";

	private static InnerToken accessToken = null;
	private static String phoneNumber = null;

	public static InnerToken getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String token, String secret) {
		accessToken = new InnerToken(token, secret);
	}

	public static void setAccessToken(InnerToken token) {
		accessToken = token;
	}

	/**
	 * A consumer that signs Apache requests with the access token; null without a token.
	 */
	public static OAuthConsumer getConsumer() {
		if (accessToken == null)
			return null;
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(accessToken.getToken(), accessToken.getSecret());
		return consumer;
	}

	/**
	 * The login name the account server gave with the last mobile token: the phone number.
	 */
	public static String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Posts params as a form signed by the consumer alone and appends the reply's body to result.
	 * On 200 the body is form-encoded: oauth_token and oauth_token_secret become the access
	 * token, and "login" (mobile tokens) the phone number. Returns the HTTP status.
	 */
	public static int quickToken(String url, Map<String, String> params, StringBuilder result)
			throws Exception {
		HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent", Config.getUserAgent());
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET).sign(request);

		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 10000);
		HttpResponse response = client.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
		result.append(body);
		if (statusCode == 200) {
			HttpParameters reply = OAuth.decodeForm(body);
			setAccessToken(reply.getFirst(OAuth.OAUTH_TOKEN), reply.getFirst(OAuth.OAUTH_TOKEN_SECRET));
			phoneNumber = reply.getFirst("login");
		}
		return statusCode;
	}
}
