/*
 * Stand-in state, not part of the app: the one account table that the sign-in stand-ins (woa and
 * sdw.woa) and the storage replacement share, so that an account registered or signed in through
 * an SDK logs in to storage. Kept in memory for the life of the servers.
 */
package stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> phones = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();

    private Accounts() {
    }

    /** Adds the account; false when the name is taken. */
    public static synchronized boolean register(String name, String password) {
        if (name == null || name.isEmpty() || passwords.containsKey(name)) {
            return false;
        }
        passwords.put(name, password == null ? "" : password);
        return true;
    }

    /** Sets the password of an existing account. */
    public static synchronized void changePassword(String name, String password) {
        passwords.computeIfPresent(name, (n, old) -> password);
    }

    public static synchronized boolean exists(String name) {
        return passwords.containsKey(name);
    }

    public static synchronized boolean check(String name, String password) {
        return name != null && password != null && password.equals(passwords.get(name));
    }

    /** The account bound to this phone number, made (named after the number) on its first sign-in. */
    public static synchronized String accountOfPhone(String phone) {
        String name = phones.get(phone);
        if (name == null) {
            name = phone;
            passwords.putIfAbsent(name, UUID.randomUUID().toString());
            phones.put(phone, name);
        }
        return name;
    }

    /** A new session id for the account, as a sign-in server hands it to the device. */
    public static synchronized String openSession(String name) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, name);
        return id;
    }

    /** The account a session id was opened for, or null. */
    public static synchronized String accountOfSession(String id) {
        return sessions.get(id);
    }

    public static synchronized void clear() {
        passwords.clear();
        phones.clear();
        sessions.clear();
    }
}
