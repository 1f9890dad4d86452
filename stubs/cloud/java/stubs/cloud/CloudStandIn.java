/*
 * STAND-IN for the cloud video-surveillance service the app is a client of (API v4 and v5 on one
 * host). The real cloud is a server that commands cameras and can't be had here; this is a plain
 * in-memory HTTP server on 127.0.0.1 that answers the endpoints the app's jobs call, in the JSON
 * shapes the SDK's models read, keeps what clients change and refuses a wrong password or token.
 * No tariffs, no media: stream URLs point back here and answer empty bodies, images are one small
 * grey JPEG. The WebSocket of the live preview is not served.
 *
 * Run:   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.cloud.CloudStandIn
 *        [-Dexec.args="PORT LOGIN PASSWORD --web-login"]   (defaults: 8088, demo@example.com, demo-password;
 *        --web-login: the partner info names this server's authorize page as the web login)
 * Tests: CloudStandIn cloud = new CloudStandIn(); cloud.start(0); ... cloud.baseUrl(); ... cloud.stop();
 *
 * Seed: user LOGIN/PASSWORD (id 1001) with one server "Home" holding cameras "Front door", "Garden"
 * and "Garage" (v5 ids "srv1:1".."srv1:3"), one layout, five events of three types, and archive
 * records (10 min every 30 min) for the last 3 days; user 2fa@example.com (same password) gets
 * the second-factor challenge, code 123456.
 * Every host the app needs (API v4, streaming, customer clouds' api4_host/api5_host, the token's
 * api_host, the 2FA api5_host, event preview/clip URLs) is this server's http://127.0.0.1:PORT.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;

import static stubs.cloud.CloudData.arr;
import static stubs.cloud.CloudData.o;

public final class CloudStandIn {

    /** How a route authorises and wraps its answer. */
    enum Kind { V4, V4_PUBLIC, V5, V5_PUBLIC, PLAIN }

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, String[] segments, String op, Kind kind, Handler handler) {}

    /** Raw bytes answered as they are. */
    record Bytes(String contentType, byte[] data) {}

    /** A redirect (302) to the given location. */
    record Redirect(String location) {}

    /** A refusal: HTTP status, error code (v5 string / v4 alias) and message. */
    static final class Fail extends RuntimeException {
        final int status, v4Code;
        final String code;
        /** Set on refusals of the token endpoint, which the SDK reads as login errors, not stale tokens. */
        String reason;

        Fail(int status, String code, String message) { this(status, code, 10000 + status, message); }

        Fail(int status, String code, int v4Code, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.v4Code = v4Code;
        }
    }

    static final class Req {
        String method, path;
        List<String> args = new ArrayList<>();
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        JsonElement rawBody;
        CloudData.User user;
        CloudData.Token token;

        String arg(int i) { return args.get(i); }

        int intArg(int i) { return Integer.parseInt(args.get(i)); }

        String q(String key) { return query.get(key); }

        /** A value from the body, else from the query. */
        String s(String key) {
            JsonElement value = body.get(key);
            return value != null && value.isJsonPrimitive() ? value.getAsString() : query.get(key);
        }

        long l(String key, long fallback) {
            String value = s(key);
            return value == null ? fallback : (long) Double.parseDouble(value);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private CloudData data;
    private final String login, password;
    private byte[] jpeg;
    private final AtomicInteger started = new AtomicInteger(), finished = new AtomicInteger();
    final CloudApi api;
    /** Whether the partner info names the authorize page, so that the app signs in over the web. */
    public boolean webLogin;

    public CloudStandIn() { this("demo@example.com", "demo-password"); }

    public CloudStandIn(String login, String password) {
        this.login = login;
        this.password = password;
        this.api = new CloudApi(this);
        api.register();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        List<String> given = new ArrayList<>(List.of(args));
        boolean webLogin = given.remove("--web-login");
        CloudStandIn cloud = given.size() > 2 ? new CloudStandIn(given.get(1), given.get(2)) : new CloudStandIn();
        cloud.webLogin = webLogin;
        cloud.start(given.isEmpty() ? 8088 : Integer.parseInt(given.get(0)));
        System.out.println(cloud.baseUrl());
        System.out.println("cloud stand-in: user " + cloud.login + " / " + cloud.password + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 for a free one) with fresh seed data. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = new CloudData("http://127.0.0.1:" + server.getAddress().getPort(), login, password);
        server.createContext("/", exchange -> {
            started.incrementAndGet();
            try {
                serve(exchange);
            } finally {
                finished.incrementAndGet();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String baseUrl() { return data.base; }

    /** Requests answered so far, or -1 while one is being answered (tests wait for a quiet cloud). */
    public int answered() {
        int done = finished.get();
        return started.get() == done ? done : -1;
    }
    /** The calls answered so far, as "METHOD path?query", for tests that check what reached the cloud. */
    public List<String> calls() { synchronized (calls) { return List.copyOf(calls); } }

    CloudData data() { return data; }

    /** The push subscriptions clients have made and not deleted (API v5). */
    public List<JsonObject> pushSubscriptions() { return new ArrayList<>(data.pushSubscriptions.values()); }
    /** A camera that read an attachment token (from the app's QR code) reaches the cloud with it and attaches. */
    public synchronized void useAttachmentToken(String id) { api.useToken(id, null); }
    /** A camera's cloud archive service ends (as when its plan lapses): the cloud reports it inactive. */
    public synchronized void endCloudArchive(String camId) {
        for (CloudData.Server server : data.servers.values()) for (CloudData.Cam cam : server.cams)
            if (cam.id().equals(camId)) cam.v5.getAsJsonObject("services").getAsJsonObject("archive").addProperty("active", false);
    }

    void on(String method, String pattern, Kind kind, Handler handler) {
        int at = pattern.indexOf("?op=");
        String path = at < 0 ? pattern : pattern.substring(0, at);
        routes.add(new Route(method, segments(path), at < 0 ? null : pattern.substring(at + 4), kind, handler));
    }

    private static String[] segments(String path) {
        List<String> list = new ArrayList<>();
        for (String part : path.split("/")) {
            String segment = URLDecoder.decode(part, StandardCharsets.UTF_8).trim();
            if (!segment.isEmpty()) list.add(segment);
        }
        return list.toArray(new String[0]);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) parseForm(rawQuery, req.query);
        calls.add(req.method + " " + req.path + (rawQuery == null ? "" : "?" + rawQuery));
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text, form);
            form.forEach(req.body::addProperty);
        } else if (text.startsWith("{") || text.startsWith("[")) {
            try {
                req.rawBody = JsonParser.parseString(text);
                if (req.rawBody.isJsonObject()) req.body = req.rawBody.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: left as an empty body
            }
        }
        String[] segments = segments(req.path);
        Route route = null;
        for (Route candidate : routes) {
            if (matches(candidate, req, segments)) {
                route = candidate;
                break;
            }
        }
        Kind kind = route == null ? (req.path.contains("/public/") ? Kind.V4 : Kind.V5) : route.kind;
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                if (route == null) throw new Fail(404, "NOT_FOUND", "No such endpoint: " + req.method + " " + req.path);
                authorise(kind, req, exchange);
                answer = route.handler.handle(req);
            }
            if (answer instanceof Redirect to) {
                status = 302;
                exchange.getResponseHeaders().set("Location", to.location());
            }
        } catch (Fail fail) {
            status = fail.status;
            answer = kind == Kind.V4 || kind == Kind.V4_PUBLIC
                    ? o("success", false, "response", o("code", fail.v4Code, "code_alias", fail.code, "message", fail.getMessage(), "details", o()))
                    : o("code", fail.code, "message", fail.getMessage());
            if (fail.reason != null) ((JsonObject) answer).addProperty("reason", fail.reason);
            kind = Kind.PLAIN;
        } catch (Exception | Error e) {
            status = 500;
            answer = o("code", "INTERNAL_ERROR", "message", String.valueOf(e));
            kind = Kind.PLAIN;
        }
        System.out.println("cloud stand-in: " + req.method + " " + req.path + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + status);
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        if (answer instanceof Redirect) {
            out = new byte[0];
        } else if (answer instanceof Bytes raw) {
            out = raw.data;
            contentType = raw.contentType;
        } else {
            JsonElement json = answer == null ? o() : CloudData.tree(answer);
            if (kind == Kind.V4 || kind == Kind.V4_PUBLIC) json = o("success", true, "response", json);
            if (kind == Kind.V5 || kind == Kind.V5_PUBLIC) json = o("success", true, "result", json);
            out = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static boolean matches(Route route, Req req, String[] segments) {
        if (!route.method.equals(req.method) || route.segments.length != segments.length) return false;
        if (route.op != null && !route.op.equals(req.q("op"))) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < segments.length; i++) {
            if (route.segments[i].equals("*")) args.add(segments[i]);
            else if (!route.segments[i].equals(segments[i])) return false;
        }
        req.args = args;
        return true;
    }

    /** v4 takes the token in sessionId (or session), v5 in access_token or a Bearer header. */
    private void authorise(Kind kind, Req req, HttpExchange exchange) {
        String id;
        if (kind == Kind.V4) {
            id = req.q("sessionId") != null ? req.q("sessionId") : req.q("session");
        } else if (kind == Kind.V5) {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            id = req.q("access_token") != null ? req.q("access_token")
                    : header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        } else {
            return;
        }
        CloudData.Token token = id == null ? null : data.tokens.get(id);
        if (token == null || token.user.deleted) {
            throw kind == Kind.V4 ? new Fail(401, "BAD_SESSION", 10002, "Bad session")
                    : new Fail(401, "TOKEN_NOT_FOUND", "Token not found");
        }
        if (token.expiresAtMs < System.currentTimeMillis()) {
            throw kind == Kind.V4 ? new Fail(401, "BAD_SESSION", 10002, "Session expired")
                    : new Fail(401, "TOKEN_EXPIRED", "Token expired");
        }
        req.token = token;
        req.user = token.user;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** One small grey JPEG for every picture the app asks for. */
    Bytes jpeg() throws IOException {
        if (jpeg == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, 0x808080);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            jpeg = out.toByteArray();
        }
        return new Bytes("image/jpeg", jpeg);
    }

    static Bytes empty(String contentType) { return new Bytes(contentType, new byte[0]); }

    static JsonArray items(Iterable<? extends JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    static JsonObject ok() { return o(); }

    static JsonArray none() { return arr(); }
}
