/*
 * Stand-in, not part of the app: the sign-in server of the woa login SDK (com.quararex.woa) on
 * api.service.example, with the SMS gateway's part played from its own state. It serves the
 * SDK config, guids with their keys and SMS service number, phone login and auto-login, code
 * login with a downlink SMS, passport login (with e-key, A8 and security-card challenges for
 * accounts a caller protected) and the analytics upload. Accounts and session ids come from the
 * shared table (stubs.Accounts), so a session id handed out here logs in to storage.
 * The gateway: an uplink SMS is taken to reach it between a guid's first and second poll, from
 * the phone number that the gateway's own table gives the SIM's IMSI; a guid asked for without
 * an IMSI is never bound. Downlink SMS (login codes) are kept per phone (lastSmsTo).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class WoaSignIn {
    public static final String HOST = "api.service.example";
    /** The gateway's number that uplink SMS go to. */
    public static final String SERVICE_NUMBER = "10690000";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final SecureRandom random = new SecureRandom();

    private static final Map<String, Object> config = new LinkedHashMap<>();
    private static final Map<String, Guid> guids = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> downlink = new HashMap<>();
    private static final Map<String, String> keyWords = new HashMap<>();
    private static final Map<String, String> sessionKeys = new HashMap<>();
    private static final Map<String, String[]> challenges = new LinkedHashMap<>();
    private static final Map<String, Integer> protections = new HashMap<>();
    private static final Map<String, String> secrets = new HashMap<>();
    private static final List<String> uploads = new ArrayList<>();
    private static boolean started;

    private static final class Guid {
        final String key = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
        final String imsi;
        String phone;
        String code;
        int polls;

        Guid(String imsi) {
            this.imsi = imsi;
        }
    }

    private WoaSignIn() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        reset();
        try {
            StubHost.handle(HOST, "/woa/config/obtain.shtm", WoaSignIn::obtainConfig);
            StubHost.handle(HOST, "/woa/accquirguid/guid.shtm", WoaSignIn::guid);
            StubHost.handle(HOST, "/woa/autologin/autoLogin.shtm", WoaSignIn::autoLogin);
            StubHost.handle(HOST, "/woa/autologin/verifyClient.shtm", WoaSignIn::verifyClient);
            StubHost.handle(HOST, "/woa/autologin/receiveVerificationSms.shtm", WoaSignIn::receiveVerificationSms);
            StubHost.handle(HOST, "/woa/passport/redirectex.shtm", WoaSignIn::passport);
            StubHost.handle(HOST, "/woa/datacollect/sendBase64.shtm", WoaSignIn::upload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    /** Forgets every guid, token, session key, protection and upload; the config goes back to its default. */
    public static synchronized void reset() {
        config.clear();
        config.put("configVersion", 1L);
        for (Map<?, ?> map : List.of(guids, tokens, downlink, keyWords, sessionKeys, challenges, protections, secrets)) {
            map.clear();
        }
        uploads.clear();
    }

    /** Sets a value of the SDK config that obtain.shtm serves (a number or a text). */
    public static synchronized void setConfig(String name, Object value) {
        config.put(name, value);
    }

    /** The last SMS the gateway sent to that phone, or null. */
    public static synchronized String lastSmsTo(String phone) {
        return downlink.get(phone);
    }

    /** The JSON texts the analytics upload received, oldest first. */
    public static synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The phone number of the SIM with that IMSI, as the gateway's table gives it. */
    public static String phoneOfImsi(String imsi) {
        return imsi == null || imsi.length() < 9 ? null : "13" + imsi.substring(imsi.length() - 9);
    }

    /**
     * Binds a security device to the passport account: its logins then end in a challenge,
     * 1 an e-key matrix, 2 an A8 challenge, 3 a security card.
     */
    public static synchronized void protect(String account, int authenState) {
        protections.put(account, authenState);
        secrets.put(account, randomText("0123456789", 12));
    }

    /** What the account's security device shows for item (a matrix letter, an A8 challenge, a card position). */
    public static synchronized String token(String account, String item, int digits) {
        int modulus = (int) Math.pow(10, digits);
        int value = Math.floorMod((secrets.get(account) + "/" + item).hashCode(), modulus);
        return String.format("%0" + digits + "d", value);
    }

    private static synchronized void obtainConfig(HttpExchange ex) throws IOException {
        send(ex, json(config));
    }

    private static synchronized void guid(HttpExchange ex) throws IOException {
        Map<String, String> q = StubHost.query(ex, GB2312);
        String id = randomText("0123456789abcdef", 16);
        Guid guid = new Guid(q.get("ismi"));
        guids.put(id, guid);
        send(ex, json(map("resultCode", "0", "guid", id, "key", guid.key, "ssn", SERVICE_NUMBER,
                "ssnlist", SERVICE_NUMBER, "guidtime", System.currentTimeMillis())));
    }

    private static synchronized void autoLogin(HttpExchange ex) throws IOException {
        Map<String, String> q = StubHost.query(ex, GB2312);
        Guid guid = guids.get(q.get("guid"));
        String phone = guid == null ? null : SdkCiphers.decryptDes(q.get("phoneNo"), guid.key);
        String token = guid == null ? null : SdkCiphers.decryptDes(q.get("token"), guid.key);
        if (phone == null || token == null || !token.equals(tokens.get(phone))) {
            send(ex, json(map("resultCode", -10801005, "resultMsg", "自动登录凭据无效")));
            return;
        }
        Map<String, Object> reply = phoneLogin(guid, phone);
        reply.remove("phoneNo");
        send(ex, json(reply));
    }

    private static synchronized void verifyClient(HttpExchange ex) throws IOException {
        Map<String, String> q = StubHost.query(ex, GB2312);
        Guid guid = guids.get(q.get("guid"));
        String mode = q.getOrDefault("needVerifyCode", "0");
        if (guid == null) {
            send(ex, json(map("resultCode", -10801002, "resultMsg", "guid无效", "needVerifyCode", mode)));
            return;
        }
        if ("1".equals(mode) || guid.code != null) {
            String code = SdkCiphers.decryptDes(q.get("smsCode"), guid.key);
            if (guid.code == null || !guid.code.equals(code)) {
                send(ex, json(map("resultCode", -10801102, "resultMsg", "请输入短信中的验证码", "needVerifyCode", "1")));
            } else {
                Map<String, Object> reply = phoneLogin(guid, guid.phone);
                reply.put("needVerifyCode", "1");
                send(ex, json(reply));
            }
            return;
        }
        guid.polls++;
        if (guid.phone == null && guid.polls >= 2) {
            guid.phone = phoneOfImsi(guid.imsi);
        }
        if (guid.phone == null) {
            send(ex, json(map("resultCode", -10801011, "resultMsg", "等待短信校验", "needVerifyCode", mode)));
        } else if ("2".equals(mode)) {
            send(ex, json(map("resultCode", 0, "resultMsg", "成功", "phoneNo", SdkCiphers.encryptDes(guid.phone, guid.key))));
        } else {
            Map<String, Object> reply = phoneLogin(guid, guid.phone);
            reply.put("needVerifyCode", "0");
            send(ex, json(reply));
        }
    }

    /** Signs the phone's account in: a new token for auto-login and a new session id. */
    private static Map<String, Object> phoneLogin(Guid guid, String phone) {
        String account = Accounts.accountOfPhone(phone);
        String token = randomText("0123456789abcdef", 24);
        tokens.put(phone, token);
        return map("resultCode", 0, "resultMsg", "成功", "phoneNo", SdkCiphers.encryptDes(phone, guid.key),
                "token", SdkCiphers.encryptDes(token, guid.key), "sessionId", SdkCiphers.encryptDes(Accounts.openSession(account), guid.key),
                "sndaId", SdkCiphers.encryptDes(account, guid.key));
    }

    private static synchronized void receiveVerificationSms(HttpExchange ex) throws IOException {
        Map<String, String> q = StubHost.query(ex, GB2312);
        Guid guid = guids.get(q.get("guid"));
        String phone = guid == null ? null : SdkCiphers.decryptDes(q.get("phone"), guid.key);
        if (phone == null || phone.replaceFirst("^86-", "").isEmpty()) {
            send(ex, json(map("resultCode", -10801002, "resultMsg", "手机号码无效")));
            return;
        }
        guid.phone = phone.replaceFirst("^86-", "");
        guid.code = randomText("0123456789", 6);
        downlink.put(guid.phone, "您的登录验证码是" + guid.code + "，WOAL[" + guid.code + "]LAOW");
        send(ex, json(map("resultCode", 0, "resultMsg", "成功")));
    }

    private static synchronized void passport(HttpExchange ex) throws IOException {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        q.putAll(StubHost.query(ex, GB2312));
        String requestCode = q.get("RequestCode");
        if ("204".equals(requestCode)) {
            send(ex, newKey(""));
            return;
        }
        String keyWord = keyWords.get(q.get("GUID"));
        if (keyWord == null) {
            send(ex, "errsession");
            return;
        }
        String sessionKey = q.get("SessionKey");
        if ("201".equals(requestCode)) {
            String account = SdkCiphers.decryptAes(q.get("Account"), keyWord);
            if (!Accounts.check(account, SdkCiphers.decryptAes(q.get("Pwd"), keyWord))) {
                send(ex, "RetValue=-10242500^$^DescMsg=用户名或密码错误");
            } else if (protections.containsKey(account)) {
                send(ex, challenge(account));
            } else {
                send(ex, signedIn(account, ""));
            }
        } else if ("205".equals(requestCode)) {
            String account = sessionKeys.get(sessionKey);
            send(ex, account == null ? "RetValue=-10242005^$^DescMsg=登录已过期，请重新登录" : signedIn(account, newKey("^$^")));
        } else if ("202".equals(requestCode) || "203".equals(requestCode)) {
            String[] pending = challenges.getOrDefault(sessionKey, pendingOf(sessionKeys.get(sessionKey)));
            String answer = SdkCiphers.decryptAes(q.get("202".equals(requestCode) ? "EKeyPwd" : "ECardPwd"), keyWord);
            if (pending == null || !pending[1].equals(answer)) {
                send(ex, "RetValue=-10242010^$^DescMsg=密保验证失败");
            } else {
                challenges.values().remove(pending);
                send(ex, signedIn(pending[0], ""));
            }
        } else {
            send(ex, "RetValue=-10242001^$^DescMsg=不支持的请求");
        }
    }

    /**
     * The account's latest pending challenge: an SDK that signed in before answers with the session
     * key that login saved rather than the challenge's own.
     */
    private static String[] pendingOf(String account) {
        String[] latest = null;
        for (String[] pending : challenges.values()) {
            latest = pending[0].equals(account) ? pending : latest;
        }
        return latest;
    }

    private static String newKey(String prefix) {
        String guid = randomText("0123456789ABCDEF", 32);
        String keyWord = randomText("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 20);
        keyWords.put(guid, keyWord);
        return prefix + "GUID=" + guid + "^$^KeyWord=" + keyWord;
    }

    private static String signedIn(String account, String suffix) {
        String sessionKey = randomText("0123456789ABCDEF", 32);
        sessionKeys.put(sessionKey, account);
        return "RetValue=0^$^AuthenState=0^$^SESSIONKEY=" + sessionKey + "^$^SndaID=" + account
                + "^$^SessionID=" + Accounts.openSession(account) + suffix;
    }

    private static String challenge(String account) {
        int state = protections.get(account);
        String sessionKey = randomText("0123456789ABCDEF", 32);
        StringBuilder reply = new StringBuilder("RetValue=0^$^AuthenState=").append(state);
        StringBuilder answer = new StringBuilder();
        if (state == 3) {
            String[] positions = new String[3];
            for (int i = 0; i < 3; i++) {
                positions[i] = randomText("ABCDEFGH", 1) + randomText("123456789", 1);
                answer.append(i > 0 ? "|" : "").append(token(account, positions[i], 2));
            }
            reply.append("^$^ECardPos=").append(String.join("|", positions));
        } else {
            String shown = state == 1 ? randomText("ABCDEFGHJKLMNPQRSTUVWXYZ", 3) : randomText("0123456789", 6);
            if (state == 1) {
                for (char c : shown.toCharArray()) {
                    answer.append(token(account, String.valueOf(c), 1));
                }
            } else {
                answer.append(token(account, shown, 6));
            }
            reply.append(state == 1 ? "^$^RandomNum=" : "^$^Challenge=").append(shown)
                    .append("^$^SerialNum=").append(randomText("0123456789", 10));
        }
        challenges.put(sessionKey, new String[] {account, answer.toString()});
        return reply.append("^$^SESSIONKEY=").append(sessionKey).toString();
    }

    private static void upload(HttpExchange ex) throws IOException {
        String msg = StubHost.query(ex, GB2312).get("msg");
        byte[] gzip = Base64.getDecoder().decode(msg == null ? "" : msg);
        String text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (WoaSignIn.class) {
            uploads.add(text);
        }
        send(ex, json(map("resultCode", 0)));
    }

    private static String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String json(Map<String, Object> map) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":");
            json.append(value instanceof Number ? value.toString()
                    : '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        return json.append('}').toString();
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        StubHost.reply(ex, 200, "text/plain; charset=GB2312", text.getBytes(GB2312));
    }
}
