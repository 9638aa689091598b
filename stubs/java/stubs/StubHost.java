/*
 * Stand-in plumbing, not part of the app: one JDK HttpServer for each host name the app's code
 * names, listening on the loopback address that stubs/hosts gives that name, at port 80 (the
 * port of the app's plain http URLs). The servers in this folder register their paths on it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubHost {
    private static final Map<String, HttpServer> servers = new HashMap<>();

    private StubHost() {
    }

    /** The file that maps the app's host names to loopback addresses. */
    public static File hostsFile() {
        return new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
    }

    /** The server of that host name, started on first use. */
    public static synchronized HttpServer on(String host) throws IOException {
        HttpServer server = servers.get(host);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(addressOf(host), 80), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.put(host, server);
        }
        return server;
    }

    /** Serves path (and everything below it) on host with handler; a second call replaces the first. */
    public static synchronized void handle(String host, String path, HttpHandler handler) throws IOException {
        HttpServer server = on(host);
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // nothing registered there yet
        }
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    reply(exchange, 500, "text/plain", String.valueOf(e));
                } catch (IOException headersAlreadySent) {
                    // the handler had begun its reply
                }
            } finally {
                exchange.close();
            }
        });
    }

    public static synchronized void stopAll() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
    }

    static InetAddress addressOf(String host) throws IOException {
        for (String line : Files.readAllLines(hostsFile().toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                if (words[i].equalsIgnoreCase(host)) {
                    return InetAddress.getByAddress(host, InetAddress.getByName(words[0]).getAddress());
                }
            }
        }
        throw new IOException(host + " is not in " + hostsFile());
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The query string's parameters, decoded with charset. */
    public static Map<String, String> query(HttpExchange exchange, Charset charset) {
        return params(exchange.getRequestURI().getRawQuery(), charset);
    }

    /** A form body's parameters ("a=1&b=2", a leading '&' allowed), decoded with charset. */
    public static Map<String, String> form(HttpExchange exchange, Charset charset) throws IOException {
        return params(new String(body(exchange), charset), charset);
    }

    public static Map<String, String> params(String text, Charset charset) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            } catch (IllegalArgumentException notEncoded) {
                params.put(key, value);
            }
        }
        return params;
    }

    public static String header(HttpExchange exchange, String name) {
        List<String> values = exchange.getRequestHeaders().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod()) || status == 304;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
