/*
 * Stand-in for the outside HTTP hosts the app talks to: the Sina short-link API and the file hosts
 * (list and content images, the update APK). One small HTTP server on loopback; the JVM's standard
 * proxy setting (http.proxyHost / http.proxyPort) points the app's plain http URLs at it, so no
 * code names this machine. Used by the launcher and by tests, never by the app itself.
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
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoopbackHosts {

    public static final String SHORT_LINK_API = "api.t.sina.com.cn";
    public static final String SHORT_LINK_HOST = "t.cn";

    private final HttpServer server;
    private final File filesDir;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final Map<String, String> shortByLong = new HashMap<>();
    private final Map<String, String> longByCode = new HashMap<>();
    /** What was asked for, in order: "GET http://host/path" and the Range header when sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Bytes of the next file response after which the connection is cut; -1 for none. */
    private volatile long cutAfter = -1;

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy setting at it.
     * Files of host H at path P are served from filesDir/H/P.
     */
    public static LoopbackHosts start(File filesDir) throws IOException {
        LoopbackHosts hosts = new LoopbackHosts(filesDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(hosts.server.getAddress().getPort()));
        return hosts;
    }

    private LoopbackHosts(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hosts.put(SHORT_LINK_API, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                shorten(exchange);
            }
        });
        hosts.put(SHORT_LINK_HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String target;
                synchronized (shortByLong) {
                    target = longByCode.get(exchange.getRequestURI().getPath().substring(1));
                }
                if (target == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    exchange.getResponseHeaders().set("Location", target);
                    send(exchange, 302, "text/plain", new byte[0]);
                }
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                requests.add(exchange.getRequestMethod() + " http://" + host + exchange.getRequestURI().getPath()
                        + (exchange.getRequestHeaders().containsKey("Range") ? " " + exchange.getRequestHeaders().getFirst("Range") : ""));
                HttpHandler handler = hosts.get(host);
                if (handler != null) {
                    handler.handle(exchange);
                } else {
                    serveFile(exchange, new File(new File(LoopbackHosts.this.filesDir, host),
                            exchange.getRequestURI().getPath()));
                }
                // not reached after a cut: the server then drops the connection
                exchange.close();
            }
        });
        server.start();
    }

    /** Answers requests to the given host with the handler instead of the files. */
    public void handle(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    /** Cuts the connection of the next file response after that many bytes of its body. */
    public void cutNextFileAfter(long bytes) {
        cutAfter = bytes;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** POST source=...&url_long=... gives [{"url_short": ..., "url_long": ..., "type": 0}]. */
    private void shorten(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String longUrl = form.get("url_long");
        if (!"POST".equals(exchange.getRequestMethod()) || longUrl == null || longUrl.isEmpty()) {
            send(exchange, 400, "application/json", "{\"error\":\"url_long is required\"}".getBytes("UTF-8"));
            return;
        }
        String shortUrl;
        synchronized (shortByLong) {
            shortUrl = shortByLong.get(longUrl);
            if (shortUrl == null) {
                String code = Integer.toString(36 * 36 * 36 + longByCode.size(), 36);
                shortUrl = "http://" + SHORT_LINK_HOST + "/" + code;
                shortByLong.put(longUrl, shortUrl);
                longByCode.put(code, longUrl);
            }
        }
        try {
            JSONObject link = new JSONObject().put("url_short", shortUrl).put("url_long", longUrl).put("type", 0);
            send(exchange, 200, "application/json", new JSONArray().put(link).toString().getBytes("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** GET of a file, with "Range: bytes=N-" answered by 206 and the rest of the file. */
    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
        }
        long length = file.length() - from;
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        long cut = cutAfter;
        cutAfter = -1;
        // a cut response goes out chunked, so the client sees the cut as an error, as on a device
        exchange.sendResponseHeaders(range != null ? 206 : 200, cut >= 0 ? 0 : length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[4096];
            long sent = 0;
            int len;
            while ((len = in.read(buffer)) > 0) {
                if (cut >= 0 && sent + len > cut) {
                    out.write(buffer, 0, (int) (cut - sent));
                    out.flush();
                    throw new IOException("connection cut after " + cut + " bytes");
                }
                out.write(buffer, 0, len);
                sent += len;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
