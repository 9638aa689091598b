/*
 * Stand-in for the app-recommendation (ad) service, not part of the app. On r.recommend.example:
 * the app list, the app names, an app's detail, the notification-ad check, the download reports
 * and the two multipart uploads (usage counters, installed apps). On img.example,
 * res.recommend.example and res.m.recommend.example: each app's icon and screenshots, as small
 * solid PNGs. On res.m.recommend.example: each app's APK, a small zip made from its record,
 * served with Range. The apps come from stubs/data/recommend/apps.tsv. Replies are JSON keyed
 * like the app's r_appinfo columns, the format the recommend module's request classes read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class RecommendStandIn {
    static final String API = "r.recommend.example";
    static final String APK_HOST = "res.m.recommend.example";
    static final String[] IMAGE_HOSTS = {"img.example", "res.recommend.example", APK_HOST};

    private static List<Map<String, String>> apps;
    private static final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();
    private static final Map<String, List<Map<String, String>>> uploads = new LinkedHashMap<>();

    private RecommendStandIn() {
    }

    /** Registers every path; calling it again registers them again. */
    public static synchronized void start() throws IOException {
        if (apps == null) {
            apps = load(new File(StubHost.hostsFile().getParentFile(), "data/recommend/apps.tsv"));
        }
        StubHost.handle(API, "/applist", ex -> api(ex, params -> {
            List<String> items = new ArrayList<>();
            for (Map<String, String> app : apps) {
                items.add(record(app, false));
            }
            return "[" + String.join(",", items) + "]";
        }));
        StubHost.handle(API, "/appnames", ex -> api(ex, params -> {
            List<String> names = new ArrayList<>();
            for (Map<String, String> app : apps) {
                names.add(quote(app.get("pkgname")));
            }
            return "[" + String.join(",", names) + "]";
        }));
        StubHost.handle(API, "/appdetail", ex -> api(ex, params -> {
            Map<String, String> app = app(params.get("dappid"));
            return app == null ? null : record(app, true);
        }));
        StubHost.handle(API, "/notify", ex -> api(ex, params -> {
            long since = parseLong(params.get("timestamp"));
            long newest = since;
            List<String> items = new ArrayList<>();
            for (Map<String, String> app : apps) {
                long pushed = parseLong(app.get("pushtime"));
                if (pushed > since) {
                    newest = Math.max(newest, pushed);
                    items.add("{\"appid\":" + quote(app.get("appid")) + ",\"name\":" + quote(app.get("name"))
                            + ",\"desc\":" + quote(app.get("desc")) + "}");
                }
            }
            return "{\"timestamp\":" + newest + ",\"items\":[" + String.join(",", items) + "]}";
        }));
        StubHost.handle(API, "/report", ex -> api(ex, params -> {
            synchronized (RecommendStandIn.class) {
                reports.add(params);
            }
            return "ok";
        }));
        for (String path : new String[] {"/uploadlog", "/uploadappinfo"}) {
            StubHost.handle(API, path, ex -> {
                Map<String, String> fields = multipart(ex);
                if (isEmpty(fields.get("appid")) || !fields.containsKey("name")) {
                    StubHost.reply(ex, 400, "text/plain", "appid and data expected");
                    return;
                }
                synchronized (RecommendStandIn.class) {
                    uploads.computeIfAbsent(path, p -> new ArrayList<>()).add(fields);
                }
                StubHost.reply(ex, 200, "text/plain", "ok");
            });
        }
        for (String host : IMAGE_HOSTS) {
            StubHost.handle(host, "/icon/", RecommendStandIn::image);
            StubHost.handle(host, "/shot/", RecommendStandIn::image);
        }
        StubHost.handle(APK_HOST, "/apk/", RecommendStandIn::apk);
    }

    /** Forgets the reports and uploads received. */
    public static synchronized void reset() {
        reports.clear();
        uploads.clear();
    }

    /** The query parameters of each download report, oldest first. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** The form fields of each upload to path ("/uploadlog" or "/uploadappinfo"); the data part is "name". */
    public static synchronized List<Map<String, String>> uploads(String path) {
        return new ArrayList<>(uploads.getOrDefault(path, List.of()));
    }

    interface Reply {
        String answer(Map<String, String> params) throws IOException;
    }

    /** A GET of the API: the common parameters must name the host app; a null answer is a 404. */
    private static void api(HttpExchange ex, Reply reply) throws IOException {
        Map<String, String> params = StubHost.query(ex, StandardCharsets.UTF_8);
        if (isEmpty(params.get("appid")) || !params.containsKey("session")) {
            StubHost.reply(ex, 400, "text/plain", "appid and session expected");
            return;
        }
        String body = reply.answer(params);
        if (body == null) {
            StubHost.reply(ex, 404, "text/plain", "no such app");
        } else {
            StubHost.reply(ex, 200, "application/json; charset=utf-8", body);
        }
    }

    private static List<Map<String, String>> load(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> app(String appId) {
        for (Map<String, String> app : apps) {
            if (app.get("appid").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private static String record(Map<String, String> app, boolean full) throws IOException {
        String id = app.get("appid");
        StringBuilder sb = new StringBuilder("{");
        field(sb, "appid", quote(id));
        for (String key : new String[] {"name", "desc", "author", "pkgname"}) {
            field(sb, key, quote(app.get(key)));
        }
        field(sb, "sortno", app.get("sortno"));
        field(sb, "pkgversioncode", app.get("pkgversioncode"));
        field(sb, "iconurl", quote("/icon/" + id + ".png"));
        field(sb, "downurl", quote("http://" + APK_HOST + "/apk/" + id + ".apk"));
        if (full) {
            for (String key : new String[] {"pkgversionname", "language", "createtime"}) {
                field(sb, key, quote(app.get(key)));
            }
            field(sb, "downnum", app.get("downnum"));
            field(sb, "pkgsize", quote(String.format(Locale.US, "%.1fK", apk(app).length / 1024.0)));
            List<String> shots = new ArrayList<>();
            for (int n = 1; n <= Integer.parseInt(app.get("shots")); n++) {
                shots.add("/shot/" + id + "-" + n + ".png");
            }
            field(sb, "screenshoturl", quote(String.join(";", shots)));
        }
        return sb.append('}').toString();
    }

    private static void field(StringBuilder sb, String key, String json) {
        if (sb.length() > 1) {
            sb.append(',');
        }
        sb.append(quote(key)).append(':').append(json);
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** /icon/<appid>.png or /shot/<appid>-<n>.png of a known app: a solid PNG in a colour of its own. */
    private static void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = Pattern.compile("/(icon|shot)/([^/-]+)(?:-(\\d+))?\\.png").matcher(path);
        Map<String, String> app = m.matches() ? app(m.group(2)) : null;
        boolean icon = m.matches() && m.group(1).equals("icon") && m.group(3) == null;
        boolean shot = m.matches() && m.group(1).equals("shot") && m.group(3) != null;
        if (app == null || !(icon || shot)
                || (shot && Integer.parseInt(m.group(3)) > Integer.parseInt(app.get("shots")))) {
            StubHost.reply(ex, 404, "text/plain", "no such image");
            return;
        }
        StubHost.reply(ex, 200, "image/png", png(icon ? 48 : 120, icon ? 48 : 200, path.hashCode() & 0xffffff));
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24));
        out.write((int) (v >> 16));
        out.write((int) (v >> 8));
        out.write((int) v);
    }

    /** The APK of the app the path names: 206 for a range, 416 past the end, 200 without Range. */
    private static void apk(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/apk/([^/]+)\\.apk").matcher(ex.getRequestURI().getPath());
        Map<String, String> app = m.matches() ? app(m.group(1)) : null;
        if (app == null) {
            StubHost.reply(ex, 404, "text/plain", "no such apk");
            return;
        }
        byte[] body = apk(app);
        String range = StubHost.header(ex, "Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (r == null || !r.matches()) {
            StubHost.reply(ex, 200, "application/vnd.android.package-archive", body);
            return;
        }
        long start = Long.parseLong(r.group(1));
        long end = r.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(r.group(2)), body.length - 1);
        if (start >= body.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        ex.sendResponseHeaders(206, end - start + 1);
        ex.getResponseBody().write(Arrays.copyOfRange(body, (int) start, (int) end + 1));
    }

    /** A zip holding a manifest text made from the record and 48 KB of the app's own bytes. */
    private static byte[] apk(Map<String, String> app) throws IOException {
        byte[] made = apks.get(app.get("appid"));
        if (made == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("package=" + app.get("pkgname") + "\nversionCode=" + app.get("pkgversioncode")
                        + "\nversionName=" + app.get("pkgversionname") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/data.bin"));
                byte[] data = new byte[48 * 1024];
                new Random(app.get("appid").hashCode()).nextBytes(data);
                zip.write(data);
            }
            made = out.toByteArray();
            apks.put(app.get("appid"), made);
        }
        return made;
    }

    /**
     * The fields of a multipart/form-data body, read leniently: any line ending, a closing
     * delimiter with or without its "--", and parts without Content-Type.
     */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = String.valueOf(StubHost.header(ex, "Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return fields;
        }
        String body = new String(StubHost.body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + b.group(1).trim()))) {
            part = part.replaceFirst("^\r?\n", "");
            int headEnd = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (headEnd < 0) {
                headEnd = part.indexOf("\n\n");
                skip = 2;
            }
            if (headEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (name.find()) {
                String value = part.substring(headEnd + skip).replaceFirst("\r?\n\\z", "");
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
