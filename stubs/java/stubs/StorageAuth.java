/*
 * Part of the storage replacement (StorageServer), not part of the app: its OAuth 1.0 side.
 * Checks the HMAC-SHA1 signature of each request against the app's consumer key and secret
 * (the values the app's sdk.auth.Auth signs with) and the secret of the token it names, and
 * hands out tokens: one per account and device (User-Agent), kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class StorageAuth {
    static final String CONSUMER_KEY = "everbox-android";
    static final String CONSUMER_SECRET = "5b0e6c1f2a9d4e38";

    /** token → {account, secret} */
    private static final Map<String, String[]> tokens = new HashMap<>();
    /** account + "\n" + device → token */
    private static final Map<String, String> tokenOfDevice = new HashMap<>();
    private static final Set<String> knownAccounts = new HashSet<>();

    private StorageAuth() {
    }

    static synchronized void clear() {
        tokens.clear();
        tokenOfDevice.clear();
        knownAccounts.clear();
    }

    /**
     * The account's token for this device, made on its first login, as a form-encoded reply:
     * oauth_token, oauth_token_secret, new_user (the account's first token ever) and new_token.
     */
    static synchronized String issue(String account, String device) {
        boolean newUser = knownAccounts.add(account);
        String token = tokenOfDevice.get(account + "\n" + device);
        boolean newToken = token == null;
        if (newToken) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new String[] {account, UUID.randomUUID().toString().replace("-", "")});
            tokenOfDevice.put(account + "\n" + device, token);
        }
        return "oauth_token=" + token + "&oauth_token_secret=" + tokens.get(token)[1]
                + "&new_user=" + (newUser ? 1 : 0) + "&new_token=" + (newToken ? 1 : 0);
    }

    /** The account of a request signed with a valid token, else null. */
    static String accountOf(HttpExchange ex) {
        Map<String, String> oauth = oauthParams(ex);
        String[] token;
        synchronized (StorageAuth.class) {
            token = tokens.get(oauth.get("oauth_token"));
        }
        return token != null && signatureMatches(ex, oauth, Map.of(), token[1]) ? token[0] : null;
    }

    /** Whether the app's consumer signed the request (with the form's parameters, no token). */
    static boolean signedByApp(HttpExchange ex, Map<String, String> form) {
        Map<String, String> oauth = oauthParams(ex);
        String[] token;
        synchronized (StorageAuth.class) {
            token = tokens.get(oauth.get("oauth_token"));
        }
        return signatureMatches(ex, oauth, form, token == null ? "" : token[1]);
    }

    private static Map<String, String> oauthParams(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String header = StubHost.header(ex, "Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return params;
        }
        for (String pair : header.substring(6).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                params.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean signatureMatches(HttpExchange ex, Map<String, String> oauth, Map<String, String> form,
            String tokenSecret) {
        if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
                || oauth.get("oauth_signature") == null) {
            return false;
        }
        List<String[]> pairs = new ArrayList<>();
        Map<String, String> all = new HashMap<>(form);
        all.putAll(StubHost.query(ex, StandardCharsets.UTF_8));
        all.putAll(oauth);
        all.remove("oauth_signature");
        all.remove("realm");
        all.forEach((key, value) -> pairs.add(new String[] {encode(key), encode(value)}));
        pairs.sort(Comparator.<String[], String>comparing(pair -> pair[0]).thenComparing(pair -> pair[1]));
        List<String> joined = new ArrayList<>();
        pairs.forEach(pair -> joined.add(pair[0] + "=" + pair[1]));
        String host = StubHost.header(ex, "Host").toLowerCase().replaceAll(":80$", "");
        String base = ex.getRequestMethod() + "&" + encode("http://" + host + ex.getRequestURI().getRawPath()) + "&"
                + encode(String.join("&", joined));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + encode(tokenSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }
}
