/*
 * Stand-in, not part of the app: the sign-in servers of the sdw.woa registration/payment SDK on
 * service.example, woa.hurray.com.cn, api.example, wireless.example, woa.service.example and
 * woa.wallet.example (SDK configuration, password and session-key login with the security-card
 * steps, registration by name, e-mail, phone, SMS and device, account and phone-binding queries), and
 * the SMS gateway between the device and them (sms carries the device's SMS in, downlink shows what
 * they sent to a phone). Accounts live in stubs.Accounts, so an account registered here logs in to
 * storage. Replies are the SDK's "code^$^field^$^..." text. Fields the SDK encrypts are DES under the
 * product's key in hex (addProduct gives a product its key, as the licence does on the device);
 * passport fields are AES under the key word of the getkey reply, in Base64.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class SdwSignIn {
    static final String SEP = "^$^";
    /** The number and command word of registration SMS (the getseq reply hands them out). */
    static final String REG_NUMBER = "1069000100", REG_PREFIX = "ZC";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> products = new HashMap<>();
    private static final Map<String, String> keyWords = new HashMap<>();
    /** GUID of a login waiting for its second step: account, type, expected answer, serial. */
    private static final Map<String, String[]> pending = new HashMap<>();
    /** account: security type ("1" serial and code, "2" A8 token, "3" security card) and secret. */
    private static final Map<String, String[]> security = new HashMap<>();
    private static final Map<String, String> numAccounts = new HashMap<>();
    private static final Map<String, String> phones = new HashMap<>();
    /** registration sequence: password, then the phone that sent the SMS and "0" or "4" once it came. */
    private static final Map<String, String[]> sequences = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, String> downlinks = new HashMap<>();
    private static boolean started;

    private SdwSignIn() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        String wo = "/WirelessOA/api/", hu = "/HurrayWirelessOA/api/reg/", oa = "/oa/api/";
        serve("service.example", wo + "query/config_1_2_9", SdwSignIn::config);
        serve("service.example", wo + "auth/getkey", SdwSignIn::getKey);
        serve("service.example", wo + "auth/staticauth", p -> login(p, Accounts.check(eus(p, "Account"), eus(p, "Pwd")) ? eus(p, "Account") : null));
        serve("service.example", wo + "auth/autostatic", p -> login(p, Accounts.accountOfSession(p.get("SessionKey"))));
        serve("service.example", wo + "auth/mibaoauth", p -> secondStep(p, eus(p, "EKeyPwd"), p.get("EKeySN")));
        serve("service.example", wo + "auth/cardauth", p -> secondStep(p, eus(p, "ECardPwd"), null));
        serve("woa.hurray.com.cn", hu + "pt", p -> register(dec(p, "Account"), dec(p, "Pwd"), null));
        serve("woa.hurray.com.cn", hu + "getseq", SdwSignIn::sequence);
        serve("woa.hurray.com.cn", hu + "query", SdwSignIn::registered);
        serve("woa.hurray.com.cn", hu + "phone", p -> dec(p, "Phone").matches("1\\d{10}")
                ? register(dec(p, "Phone"), dec(p, "Pwd"), dec(p, "Phone")) : "1" + SEP + "not a mobile number");
        serve("api.example", oa + "reg/autoreg", SdwSignIn::autoRegister);
        serve("api.example", oa + "reg/email", p -> dec(p, "Account").matches("[^@\\s]+@[^@\\s]+\\.\\w+")
                ? register(dec(p, "Account"), dec(p, "Pwd"), null) : "1" + SEP + "not an e-mail address");
        serve("api.example", oa + "reg/abroadphone", p -> {
            String phone = dec(p, "Phone");
            return register(phone, dec(p, "Password"), phone).substring(0, 1) + SEP + numAccount(phone) + SEP + phone;
        });
        serve("wireless.example", oa + "reg/mtsend", p -> {
            downlinks.put(dec(p, "Phone"), dec(p, "SMSContent"));
            return "0" + SEP + UUID.randomUUID();
        });
        serve("wireless.example", oa + "account/querymobilebind", p -> {
            String account = dec(p, "Account");
            String phone = phones.get(account);
            return phone == null ? "1" + SEP + "no phone is bound to " + account
                    : "0" + SEP + enc(p, account) + SEP + enc(p, numAccount(account)) + SEP + enc(p, phone);
        });
        serve("woa.service.example", wo + "account/querymobilebind", p -> Accounts.exists(dec(p, "Account"))
                ? "0" + SEP + enc(p, dec(p, "Account")) : "1" + SEP + "no such account");
        serve("woa.wallet.example", wo + "query/account", p -> Accounts.exists(dec(p, "Account"))
                ? "0" + SEP + enc(p, dec(p, "Account")) + SEP + enc(p, numAccount(dec(p, "Account"))) : "1" + SEP + "no such account");
        started = true;
    }

    /** Serves path on host: the form's fields in, the reply text out; only for known products. */
    static void serve(String host, String path, Function<Map<String, String>, String> answer) throws IOException {
        StubHost.handle(host, path, (HttpExchange exchange) -> {
            Map<String, String> form = StubHost.form(exchange, StandardCharsets.UTF_8);
            String reply;
            synchronized (SdwSignIn.class) {
                reply = products.containsKey(form.get("ProductID")) ? answer.apply(form) : "1" + SEP + "unknown product";
            }
            StubHost.reply(exchange, 200, "text/plain; charset=utf-8", reply);
        });
    }

    /** Gives a product its key; requests of other products are refused. */
    public static synchronized void addProduct(String productId, String key) {
        products.put(productId, key);
    }

    /** Makes the account's password logins take a second step: type "1", "2" or "3", with secret. */
    public static synchronized void requireSecurity(String account, String type, String secret) {
        security.put(account, new String[] {type, secret});
    }

    /**
     * The SMS gateway: an SMS from the phone number from to the number to. A registration SMS
     * ("ZC uuid ...", to REG_NUMBER) registers the sending phone; a bind SMS ("BD" account phone,
     * config.json's mobileBind) binds the phone to the account; a password SMS ("XG" account password,
     * mobileEditPwd) sets the password of the account it names, or else of the account bound to the
     * sending phone; other SMS are not for these servers.
     */
    public static synchronized void sms(String from, String to, String text) {
        String[] words = text.split(" ");
        String[] sequence = sequences.get(words.length > 1 ? words[1] : "");
        if (to.equals(REG_NUMBER) && words[0].equals(REG_PREFIX) && sequence != null && sequence[1] == null) {
            boolean added = Accounts.register(from, sequence[0]);
            phones.putIfAbsent(from, from);
            sequences.put(words[1], new String[] {sequence[0], from, added ? "0" : "4"});
        } else if (text.startsWith("BD") && words.length == 2) {
            phones.put(text.substring(2, text.indexOf(' ')), words[1]);
        } else if (text.startsWith("XG") && words.length == 2) {
            String account = words[0].substring(2);
            if (!Accounts.exists(account)) {
                for (Map.Entry<String, String> bound : phones.entrySet()) {
                    if (bound.getValue().equals(from)) {
                        account = bound.getKey();
                        break;
                    }
                }
            }
            Accounts.changePassword(account, words[1]);
        }
    }

    /** The last SMS the servers sent to phone, or null. */
    public static synchronized String downlink(String phone) {
        return downlinks.get(phone);
    }

    public static synchronized void reset() {
        keyWords.clear();
        pending.clear();
        security.clear();
        numAccounts.clear();
        phones.clear();
        sequences.clear();
        devices.clear();
        downlinks.clear();
    }

    private static String config(Map<String, String> p) {
        try {
            return Files.readString(StubHost.hostsFile().toPath().resolveSibling("data/sdw/config.json"));
        } catch (IOException e) {
            return "1" + SEP + e;
        }
    }

    private static String getKey(Map<String, String> p) {
        String guid = UUID.randomUUID().toString();
        String keyWord = Long.toHexString(random.nextLong());
        keyWords.put(guid, (keyWord + "12345678901234567890").substring(0, 20));
        return "0" + SEP + guid + SEP + keyWord;
    }

    /** Signs account in, or opens its second step; null account: wrong name, password or key. */
    private static String login(Map<String, String> p, String account) {
        if (account == null) {
            return "1" + SEP + "wrong account or password";
        }
        String guid = p.get("GUID");
        String sessionKey = Accounts.openSession(account);
        String authId = UUID.randomUUID().toString();
        String[] step = security.get(account);
        if (step == null || p.containsKey("SessionKey")) {
            return "0" + SEP + "0" + SEP + Accounts.openSession(account) + SEP + sessionKey + SEP + authId
                    + SEP + enc(p, account) + SEP + enc(p, numAccount(account));
        }
        String secret = step[1];
        String serial = Integer.toString(100000 + random.nextInt(900000));
        if (step[0].equals("1")) {
            pending.put(guid, new String[] {account, secret, serial});
            return "0" + SEP + "1" + SEP + random.nextInt(1000) + SEP + serial + SEP + sessionKey + SEP + authId;
        }
        StringBuilder asked = new StringBuilder(), answer = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (step[0].equals("2")) {
                int position = 1 + random.nextInt(Math.min(9, secret.length()));
                asked.append(position);
                answer.append(secret.charAt(position - 1));
            } else {
                int cell = random.nextInt(secret.length() / 2);
                asked.append(i == 0 ? "" : "|").append(cell);
                answer.append(i == 0 ? "" : "\\|").append(secret, 2 * cell, 2 * cell + 2);
            }
        }
        pending.put(guid, new String[] {account, answer.toString(), null});
        return "0" + SEP + step[0] + SEP + asked + SEP + (step[0].equals("2") ? serial + SEP : "") + sessionKey + SEP + authId;
    }

    /** The second step of the login waiting under the request's GUID. */
    private static String secondStep(Map<String, String> p, String answer, String serial) {
        String[] step = pending.get(p.get("GUID"));
        if (step == null || !step[0].equals(eus(p, "Account")) || !step[1].equals(answer)
                || (serial != null && step[2] != null && !step[2].equals(serial))) {
            return "1" + SEP + "wrong security code";
        }
        pending.remove(p.get("GUID"));
        return "0" + SEP + "0" + SEP + UUID.randomUUID() + SEP + enc(p, step[0]) + SEP + enc(p, numAccount(step[0]));
    }

    /** Adds the account, bound to phone when one is given: "0^$^its number", or "2" when taken. */
    private static String register(String account, String password, String phone) {
        if (!Accounts.register(account, password)) {
            return "2" + SEP + "account exists";
        }
        if (phone != null) {
            phones.put(account, phone);
        }
        return "0" + SEP + numAccount(account);
    }

    private static String sequence(Map<String, String> p) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String password = Integer.toString(100000 + random.nextInt(900000));
        sequences.put(uuid, new String[] {password, null, null});
        String number = REG_NUMBER + SEP + REG_PREFIX;
        return "0" + SEP + uuid + SEP + number + SEP + number + SEP + number + SEP + enc(p, password);
    }

    private static String registered(Map<String, String> p) {
        String[] sequence = sequences.get(dec(p, "UUID"));
        if (sequence == null) {
            return "1" + SEP + "unknown registration";
        } else if (sequence[1] == null) {
            return "2" + SEP + "waiting for the SMS";
        }
        String phone = enc(p, sequence[1]), account = enc(p, sequence[1]), numAccount = enc(p, numAccount(sequence[1]));
        return sequence[2].equals("0") ? "0" + SEP + phone + SEP + account + SEP + numAccount
                : "4" + SEP + phone + SEP + "-" + SEP + account + SEP + numAccount + SEP + Accounts.openSession(sequence[1]);
    }

    private static String autoRegister(Map<String, String> p) {
        String signature = dec(p, "Signature");
        String productId = p.get("ProductID");
        if (signature == null || productId == null || !signature.startsWith(productId)) {
            return "{\"Result\":\"1\",\"Error\":\"bad signature\"}";
        }
        String device = signature.substring(productId.length());
        if (devices.containsKey(device)) {
            return "{\"Result\":\"2\",\"Error\":\"the device is registered as " + devices.get(device) + "\"}";
        }
        String account = "sd" + (100000 + random.nextInt(900000));
        String password = Integer.toString(100000 + random.nextInt(900000));
        Accounts.register(account, password);
        devices.put(device, account);
        return "{\"Result\":\"0\",\"sdid\":\"" + enc(p, numAccount(account)) + "\",\"pt\":\"" + enc(p, account)
                + "\",\"pwd\":\"" + enc(p, password) + "\",\"SessionID\":\"" + Accounts.openSession(account)
                + "\",\"SessionKey\":\"" + Accounts.openSession(account) + "\",\"AuthenticID\":\"" + UUID.randomUUID() + "\"}";
    }

    static String numAccount(String account) {
        return numAccounts.computeIfAbsent(account, a -> Integer.toString(500000001 + numAccounts.size()));
    }

    /** A field that the SDK encrypted with CipherUtil (DES under the product's key, hex), or null. */
    static String dec(Map<String, String> p, String field) {
        return SdkCiphers.decryptDes(p.get(field), products.get(p.get("ProductID")));
    }

    /** text as CipherUtil encrypts it: space-padded to 8-byte blocks, DES under the product's key, hex. */
    static String enc(Map<String, String> p, String text) {
        return SdkCiphers.encryptDes(text, products.get(p.get("ProductID")));
    }

    /** A passport field (AES under the key word of the request's GUID, Base64), or null. */
    private static String eus(Map<String, String> p, String field) {
        return SdkCiphers.decryptAes(p.get(field), keyWords.get(p.get("GUID")));
    }
}
