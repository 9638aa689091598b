/*
 * Replacement of the storage service, not part of the app: a small working server for the
 * everbox app that stores each account's files for real under a folder it is given.
 * - account.storage-service.example: OAuth tokens (/oauth/quick_token checks the password in
 *   stubs.Accounts, /oauth/mobile_token takes a sign-in session id) and /api/1/ping.
 * - meta.storage-service.example: the file API (/get, /prepare_put, /commit_put, /mkdir,
 *   /thumbnail, /2/thumbnail, /2/copy, /2/move, /2/rename, /2/delete, /2/info, /2/search).
 * - io.storage-service.example: the data URLs it hands out (ranged GET, chunk PUT, thumbnails).
 * - dl.storage-service.example: the app's own update (version.dat and the APK).
 * - log.storage-service.example: the usage log, kept so that a test can read the records.
 * Requests are checked against their OAuth signature (StorageAuth). Versions are 16-byte
 * URL-safe Base64 (MD5 of a file's bytes; of a folder's entries for a folder).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StorageServer {
    public static final String ACCOUNT_HOST = "account.storage-service.example";
    public static final String META_HOST = "meta.storage-service.example";
    public static final String IO_HOST = "io.storage-service.example";
    public static final String DL_HOST = "dl.storage-service.example";
    public static final String LOG_HOST = "log.storage-service.example";
    /** Space of each account, in bytes. */
    public static final long QUOTA = 64L << 20;
    private static final String UPDATE = "/update/everbox-android/";

    private static File root;
    private static final Map<String, File> dataUrls = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();
    private static final List<JSONObject> logRecords = new ArrayList<>();
    private static volatile String versionDat;

    private StorageServer() {
    }

    /** Starts on a new temporary folder, unless it runs already. */
    public static synchronized void start() throws IOException {
        if (root == null) {
            start(Files.createTempDirectory("storage").toFile());
        }
    }

    /** Starts (or goes on) storing under dir. */
    public static synchronized void start(File dir) throws IOException {
        root = dir;
        StubHost.handle(ACCOUNT_HOST, "/", checked(StorageServer::account));
        StubHost.handle(META_HOST, "/", checked(StorageServer::meta));
        StubHost.handle(IO_HOST, "/", checked(StorageServer::io));
        StubHost.handle(DL_HOST, "/", checked(StorageServer::dl));
        StubHost.handle(LOG_HOST, "/", checked(StorageServer::log));
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static HttpHandler checked(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    /** Forgets every file, token, release and log record. */
    public static synchronized void reset() throws IOException {
        StorageAuth.clear();
        dataUrls.clear();
        thumbnails.clear();
        versionDat = null;
        synchronized (logRecords) {
            logRecords.clear();
        }
        if (root != null) {
            deleteTree(root);
            root.mkdirs();
        }
    }

    /** The usage-log records received so far, oldest first. */
    public static List<JSONObject> logRecords() {
        synchronized (logRecords) {
            return new ArrayList<>(logRecords);
        }
    }

    /** Publishes an update of the app: version.dat then offers the highest version. */
    public static void publishRelease(String version, byte[] apk) throws IOException {
        File dir = new File(root, "update/" + version);
        dir.mkdirs();
        Files.write(new File(dir, "EverBox-" + version + ".apk").toPath(), apk);
    }

    /** Serves text as version.dat in place of the one made from the releases. */
    public static void publishVersionFile(String text) {
        versionDat = text;
    }

    /** The folder of an account's remote path ("/home/..."). */
    public static File fileOf(String account, String path) {
        return new File(new File(root, "users/" + account.replace('/', '_')), path);
    }

    // ---- account server

    private static void account(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] body = StubHost.body(ex);
        String formType = StubHost.header(ex, "Content-Type");
        boolean form = formType != null && formType.startsWith("application/x-www-form-urlencoded");
        Map<String, String> params = StubHost.params(form ? new String(body, StandardCharsets.UTF_8) : null,
                StandardCharsets.UTF_8);
        if (!StorageAuth.signedByApp(ex, params)) {
            StubHost.reply(ex, 401, "text/plain", "bad signature");
            return;
        }
        String account = null;
        switch (path) {
            case "/oauth/quick_token":
                if (Accounts.check(params.get("login"), params.get("password"))) {
                    account = params.get("login");
                }
                break;
            case "/oauth/mobile_token":
                account = Accounts.accountOfSession(params.get("sessid"));
                break;
            case "/api/1/ping":
                StubHost.reply(ex, StorageAuth.accountOf(ex) != null ? 200 : 401, "text/plain", "");
                return;
            default:
                StubHost.reply(ex, 404, "text/plain", "");
                return;
        }
        if (account == null) {
            StubHost.reply(ex, 401, "text/plain", "unauthorized");
            return;
        }
        fileOf(account, "/home").mkdirs();
        StubHost.reply(ex, 200, "application/x-www-form-urlencoded",
                StorageAuth.issue(account, StubHost.header(ex, "User-Agent")) + "&login=" + enc(account));
    }

    // ---- meta server: the file API

    private static void meta(HttpExchange ex) throws Exception {
        String account = StorageAuth.accountOf(ex);
        if (account == null) {
            StubHost.reply(ex, 401, "text/plain", "");
            return;
        }
        String text = new String(StubHost.body(ex), StandardCharsets.UTF_8).trim();
        JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        JSONObject out = new JSONObject();
        int status;
        synchronized (StorageServer.class) {
            status = fileApi(ex.getRequestURI().getPath(), account, in, out);
        }
        StubHost.reply(ex, status, "application/json", status == 200 ? out.toString() : "{}");
    }

    private static int fileApi(String action, String account, JSONObject in, JSONObject out) throws Exception {
        switch (action) {
            case "/get": {
                File file = remote(account, in.getString("path"));
                if (file == null || !file.exists()) {
                    return file == null ? 400 : 404;
                }
                String ver = version(file);
                if (ver.equals(in.optString("base"))) {
                    return 304;
                }
                describe(in.getString("path"), file, out).put("ver", ver);
                if (file.isDirectory()) {
                    JSONArray entries = new JSONArray();
                    for (File child : children(file)) {
                        entries.put(describe(in.getString("path") + "/" + child.getName(), child, new JSONObject())
                                .put("ver", version(child)));
                    }
                    out.put("entries", entries);
                } else {
                    String key = UUID.randomUUID().toString();
                    dataUrls.put(key, file);
                    out.put("dataurl", "http://" + IO_HOST + "/data/" + key);
                }
                return 200;
            }
            case "/prepare_put":
            case "/commit_put": {
                File file = remote(account, in.getString("path"));
                if (file == null) {
                    return 400;
                }
                if (file.exists()) {
                    return 409;
                }
                if (!file.getParentFile().isDirectory()) {
                    return 404;
                }
                if (used(account) + in.getLong("fileSize") > QUOTA) {
                    return 402;
                }
                JSONArray keys = in.getJSONArray("keys");
                if (action.equals("/prepare_put")) {
                    JSONArray required = new JSONArray();
                    for (int i = 0; i < keys.length(); i++) {
                        if (!chunk(keys.getString(i)).exists()) {
                            required.put(new JSONObject().put("index", i)
                                    .put("url", "http://" + IO_HOST + "/chunk/" + keys.getString(i)));
                        }
                    }
                    out.put("required", required);
                    return 200;
                }
                File part = new File(file.getPath() + ".part");
                try (var sink = Files.newOutputStream(part.toPath())) {
                    for (int i = 0; i < keys.length(); i++) {
                        File chunk = chunk(keys.getString(i));
                        if (!chunk.exists()) {
                            sink.close();
                            part.delete();
                            return 400;
                        }
                        Files.copy(chunk.toPath(), sink);
                    }
                }
                if (part.length() != in.getLong("fileSize")) {
                    part.delete();
                    return 400;
                }
                Files.move(part.toPath(), file.toPath());
                file.setLastModified(in.getLong("editTime") / 10000);
                describe(in.getString("path"), file, out).put("ver", version(file));
                return 200;
            }
            case "/mkdir": {
                File dir = remote(account, in.getString("path"));
                if (dir == null) {
                    return 400;
                }
                if (dir.exists()) {
                    return 409;
                }
                if (!dir.getParentFile().isDirectory()) {
                    return 404;
                }
                dir.mkdir();
                dir.setLastModified(in.optLong("editTime", System.currentTimeMillis() * 10000) / 10000);
                return 200;
            }
            case "/2/delete": {
                JSONArray paths = in.getJSONArray("paths");
                for (int i = 0; i < paths.length(); i++) {
                    File file = remote(account, paths.getString(i));
                    if (file == null || !file.exists() || file.equals(fileOf(account, "/home"))) {
                        return file == null ? 400 : 404;
                    }
                    deleteTree(file);
                }
                return 200;
            }
            case "/2/copy":
            case "/2/move":
            case "/2/rename": {
                File from = remote(account, in.getString("from"));
                File to = remote(account, action.equals("/2/rename") ? in.getString("to")
                        : in.getString("to") + "/" + new File(in.getString("from")).getName());
                if (from == null || to == null || from.equals(fileOf(account, "/home"))
                        || (to.getPath() + "/").startsWith(from.getPath() + "/")) {
                    return 400;
                }
                if (!from.exists() || !to.getParentFile().isDirectory()) {
                    return 404;
                }
                if (to.exists()) {
                    return 409;
                }
                if (!action.equals("/2/copy")) {
                    Files.move(from.toPath(), to.toPath());
                } else if (used(account) + size(from) > QUOTA) {
                    return 402;
                } else {
                    copyTree(from, to);
                }
                return 200;
            }
            case "/2/info":
                out.put("used", used(account)).put("total", QUOTA);
                return 200;
            case "/thumbnail":
            case "/2/thumbnail": {
                File file = remote(account, in.getString("path"));
                if (file == null || !file.isFile()) {
                    return file == null ? 400 : 404;
                }
                BufferedImage image = ImageIO.read(file);
                if (image == null) {
                    return 415;
                }
                int side = in.optInt("aimType", 0) == 1 ? 120 : 800;
                String key = UUID.randomUUID().toString();
                thumbnails.put(key, scaled(image, side));
                out.put("url", "http://" + IO_HOST + "/thumbnail/" + key);
                return 200;
            }
            case "/2/search": {
                String query = in.optString("query").toLowerCase();
                JSONArray entries = new JSONArray();
                search(fileOf(account, "/home"), "/home", query, entries);
                out.put("numFound", entries.length()).put("entries", entries);
                return 200;
            }
            default:
                return 404;
        }
    }

    private static JSONObject describe(String path, File file, JSONObject out) throws Exception {
        return out.put("path", path).put("type", file.isDirectory() ? 2 : 1)
                .put("fileSize", file.isDirectory() ? 0 : file.length())
                .put("editTime", file.lastModified() * 10000);
    }

    /** A name that starts with "." matches as an extension; any other as part of the name. */
    private static void search(File dir, String path, String query, JSONArray out) throws Exception {
        for (File child : children(dir)) {
            String name = child.getName().toLowerCase();
            if (query.startsWith(".") ? name.endsWith(query) : name.contains(query)) {
                out.put(describe(path + "/" + child.getName(), child, new JSONObject())
                        .put("name", child.getName()).put("is_dir", child.isDirectory()).put("deleted", 0));
            }
            if (child.isDirectory()) {
                search(child, path + "/" + child.getName(), query, out);
            }
        }
    }

    // ---- io server: data, chunks, thumbnails

    private static void io(HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String kind = parts.length == 3 ? parts[1] : "";
        String key = parts.length == 3 ? parts[2] : "";
        if (kind.equals("chunk") && ex.getRequestMethod().equals("PUT")) {
            byte[] bytes = StubHost.body(ex);
            if (!key.equals(Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes)))) {
                StubHost.reply(ex, 400, "text/plain", "chunk does not match its key");
                return;
            }
            File chunk = chunk(key);
            chunk.getParentFile().mkdirs();
            Files.write(chunk.toPath(), bytes);
            StubHost.reply(ex, 200, "text/plain", "");
        } else if (kind.equals("data") && dataUrls.containsKey(key)) {
            sendRange(ex, dataUrls.get(key));
        } else if (kind.equals("thumbnail") && thumbnails.containsKey(key)) {
            StubHost.reply(ex, 200, "image/png", thumbnails.get(key));
        } else {
            StubHost.reply(ex, 404, "text/plain", "");
        }
    }

    /** The file from the "Range: bytes=N-" start: 206, or 200 with the whole file without a Range. */
    private static void sendRange(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            StubHost.reply(ex, 404, "text/plain", "");
            return;
        }
        String range = StubHost.header(ex, "Range");
        long length = file.length();
        long start = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
            if (start >= length && length > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                StubHost.reply(ex, 416, "text/plain", "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        byte[] bytes = new byte[(int) (length - start)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            raf.readFully(bytes);
        }
        StubHost.reply(ex, range != null ? 206 : 200, "application/octet-stream", bytes);
    }

    // ---- dl server: the app's update

    private static void dl(HttpExchange ex) throws Exception {
        File[] releases = new File(root, "update").listFiles();
        File newest = null;
        for (File release : releases == null ? new File[0] : releases) {
            if (newest == null || release.getName().compareTo(newest.getName()) > 0) {
                newest = release;
            }
        }
        String path = ex.getRequestURI().getPath();
        if (newest == null || !path.startsWith(UPDATE)) {
            StubHost.reply(ex, 404, "text/plain", "");
        } else if (path.equals(UPDATE + "version.dat") && versionDat != null) {
            StubHost.reply(ex, 200, "text/plain", versionDat);
        } else if (path.equals(UPDATE + "version.dat")) {
            File apk = newest.listFiles()[0];
            JSONObject release = new JSONObject().put("version", newest.getName())
                    .put("url", "http://" + DL_HOST + UPDATE + apk.getName()).put("size", apk.length());
            StubHost.reply(ex, 200, "text/plain", new JSONObject().put("2.1", release).toString());
        } else {
            sendRange(ex, new File(newest, path.substring(UPDATE.length())));
        }
    }

    // ---- log server

    private static void log(HttpExchange ex) throws Exception {
        JSONObject record = new JSONObject(new String(StubHost.body(ex), StandardCharsets.UTF_8));
        synchronized (logRecords) {
            logRecords.add(record);
        }
        StubHost.reply(ex, 200, "text/plain", "ok");
    }

    // ---- files

    /** The file of a remote path under /home, or null for a path that leaves it. */
    private static File remote(String account, String path) {
        if (path == null || !(path + "/").startsWith("/home/") || Arrays.asList(path.split("/")).contains("..")) {
            return null;
        }
        return fileOf(account, path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    private static File chunk(String key) {
        return new File(root, "chunks/" + key);
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".part"));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    private static String version(File file) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        if (file.isDirectory()) {
            for (File child : children(file)) {
                md5.update((child.getName() + "\0" + version(child) + "\0" + child.lastModified() + "\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } else {
            md5.update(Files.readAllBytes(file.toPath()));
        }
        return Base64.getUrlEncoder().encodeToString(md5.digest());
    }

    private static long size(File file) {
        long size = file.isFile() ? file.length() : 0;
        for (File child : file.isDirectory() ? children(file) : List.<File>of()) {
            size += size(child);
        }
        return size;
    }

    private static long used(String account) {
        return size(fileOf(account, "/home"));
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdir();
            for (File child : children(from)) {
                copyTree(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        to.setLastModified(from.lastModified());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    private static byte[] scaled(BufferedImage image, int side) throws IOException {
        double scale = Math.min(1.0, (double) side / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    static String enc(String text) {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
