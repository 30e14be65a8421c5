/*
 * Replacement backend: stands in for the app's own server, which can't be had.
 * Plain JDK HttpServer + Gson. The app reaches it through the JDK proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so a request target is the full URL
 * http://203.0.113.x/<context>/...: the host and the context (first path segment) are ignored,
 * /app/... goes to the API (UsersApi, WorksApi), radar/... (with or without a context before it)
 * to the radar service (the map SDK's radar stand-in), anything else is a file under stubs/server/files/.
 * Data lives in memory, loaded afresh from stubs/server/seed.json at each start.
 * Seed logins: 乐友 (or mobile 13800000001) / 123456, pay password 666666; 小雨 (13800000002) /
 * 123456, no pay password; 阿杰 (13800000003) / 123456, balance 5 (short). QQ id qq_10001 is
 * registered, Weibo id weibo_20001 is not. Non-ASCII path characters must come percent-encoded.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    static final String SEED = "stubs/server/seed.json";
    static final Path FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private final Map<String, Store.Handler> routes = new LinkedHashMap<>();

    private ReplacementServer(int port) throws IOException {
        data = GSON.fromJson(Files.readString(Paths.get(SEED), StandardCharsets.UTF_8), JsonObject.class);
        new UsersApi(data).routes(routes);
        new WorksApi(data).routes(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the given port (0 = any free port) with the seed loaded afresh. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live in-memory store. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement server listening on port " + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String[] seg = path.split("/", 3); // "", context, rest
            String rest = path.startsWith("/radar/") ? path.substring(1) : seg.length > 2 ? seg[2] : "";
            if (rest.startsWith("app/") || rest.startsWith("radar/")) {
                String[] reply = call(rest.startsWith("app/") ? rest.substring(4) : rest, ex);
                send(ex, 200, reply[0], reply[1].getBytes(StandardCharsets.UTF_8));
            } else {
                Path f = FILES.resolve(rest).normalize();
                if (!f.startsWith(FILES) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, type(f.toString()), Files.readAllBytes(f));
            }
        }
    }

    /** Runs the route's handler under the store's lock; answers {content type, body}. */
    private String[] call(String path, HttpExchange ex) throws IOException {
        Store.Req r = new Store.Req();
        parse(ex, r);
        for (Map.Entry<String, Store.Handler> e : routes.entrySet()) {
            String k = e.getKey();
            boolean prefix = k.endsWith("/");
            String bare = prefix ? k.substring(0, k.length() - 1) : k;
            if (path.equals(bare) || path.equals(bare + "/") || prefix && path.startsWith(k)) {
                r.arg = path.length() > k.length() ? path.substring(k.length()) : "";
                if (r.arg.endsWith("/")) r.arg = r.arg.substring(0, r.arg.length() - 1);
                synchronized (data) {
                    Object reply;
                    try {
                        reply = e.getValue().handle(r);
                    } catch (RuntimeException err) {
                        err.printStackTrace();
                        reply = Store.fail("服务器错误: " + err);
                    }
                    return reply instanceof String html ? new String[]{"text/html;charset=UTF-8", html}
                            : new String[]{"application/json;charset=UTF-8", GSON.toJson(reply)};
                }
            }
        }
        return new String[]{"application/json;charset=UTF-8", GSON.toJson(Store.fail("no such api: " + path))};
    }

    /** Query string, url-encoded form body or multipart/form-data body into r. */
    private static void parse(HttpExchange ex, Store.Req r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else form(new String(body, StandardCharsets.UTF_8), r);
    }

    private static void form(String s, Store.Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Store.Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = utf8(part.substring(0, h));
            String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.files.put(name, new Store.Upload(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"),
                        content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                r.p.put(name, utf8(content));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "lrc": case "txt": return "text/plain;charset=UTF-8";
            case "html": return "text/html;charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 || ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            if (!ex.getRequestMethod().equals("HEAD")) o.write(body);
        }
    }
}
