/*
 * Stand-in for the cloud API that the app's SDK (com.zentarix.sdk) calls: the v4 API
 * ({"success":…,"response":…}) and the v5 API ({"success":true,"result":…}), served from memory on
 * 127.0.0.1 so the app and its tests can sign in and list cameras on this machine. It is not the
 * cloud: it keeps one user, one server with two cameras, and a made-up archive, and answers only
 * the calls below.
 *
 * Start (one command, JDK 17, no dependencies):  java stubs/cloud/CloudStandIn.java [port]
 * The default port is 8088. Point BuildConfig's hosts at http://127.0.0.1:<port>.
 *
 * Calls answered (paths marked * are not in the app's code and were chosen for the SDK, see README):
 *   POST /auth/oauth/token            form grant_type=password (username, password) or refresh_token
 *   GET  /customer_clouds *           the cloud list, with the "default" cloud
 *   v4 (token as ?sessionId=):        GET /public/user, GET /public/roster
 *   v5 (token as ?access_token= or Bearer):
 *        POST /access_tokens/{id}?op=GET|REVOKE, POST /users/{uid}?op=GET,
 *        POST /servers?op=FIND, POST /cameras?op=FIND, POST /cameras/{cam}?op=GET,
 *        GET  /cameras/{cam}/live_stream, POST /cameras/{cam}/archive_calendar?op=GET (a month gives
 *        each day's recorded percent; a date range gives each day's number of records)
 * A wrong password is refused with 401 and a v5 auth error; a bad token with v4 BAD_SESSION or v5
 * TOKEN_NOT_FOUND, which the SDK reads as an auth error.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn {

    static final long TOKEN_LIFETIME_SECONDS = 3600;
    static final String LOGIN = "demo@example.com";
    static final String PASSWORD = "demo-password";
    static final long USER_ID = 1001;
    static final String SERVER_ID = "srv1";

    final String base;
    final SecureRandom random = new SecureRandom();
    /** access token -> its data; refresh token -> access token it was issued with */
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** per camera: recorded intervals, [start, end) in epoch seconds */
    final Map<String, List<long[]>> archive = new LinkedHashMap<>();

    record Token(String id, long ownerId, long createdAt, String refreshToken) {}

    CloudStandIn(int port) {
        base = "http://127.0.0.1:" + port;
        // Two days of records for camera 1 (08:00-20:00), none for camera 2.
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        List<long[]> records = new ArrayList<>();
        for (int day = 1; day >= 0; day--) {
            long start = today - day * 86400L;
            records.add(new long[]{start + 8 * 3600, start + 20 * 3600});
        }
        archive.put(SERVER_ID + ":1", records);
        archive.put(SERVER_ID + ":2", new ArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        CloudStandIn cloud = new CloudStandIn(port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                cloud.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, json(Map.of("code", "INTERNAL", "message", String.valueOf(e.getMessage()))));
            }
        });
        server.start();
        System.out.println("cloud stand-in on " + cloud.base + " (user " + LOGIN + ")");
    }

    // ---- dispatch ----

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String op = query.getOrDefault("op", "");
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");

        if (path.equals("/auth/oauth/token") && method.equals("POST")) {
            token(ex, form(body));
        } else if (path.equals("/customer_clouds")) {
            Map<String, Object> cloud = new LinkedHashMap<>();
            cloud.put("id", "default");
            cloud.put("id_prefix", 0);
            cloud.put("name", "Stand-in cloud");
            cloud.put("api4_host", base);
            cloud.put("api5_host", base);
            send(ex, 200, v5(List.of(cloud)));
        } else if (path.startsWith("/public/")) {
            Token token = tokens.get(query.getOrDefault("sessionId", ""));
            if (token == null || expired(token)) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", 10002);
                error.put("code_alias", "BAD_SESSION");
                error.put("message", "Bad session");
                error.put("details", Map.of());
                send(ex, 200, json(Map.of("success", false, "response", error)));
            } else if (path.equals("/public/user")) {
                send(ex, 200, v4(v4User()));
            } else if (path.equals("/public/roster")) {
                send(ex, 200, v4(List.of(v4Server())));
            } else {
                notFound(ex);
            }
        } else {
            Token token = v5Token(ex, query);
            if (token == null) {
                send(ex, 401, json(Map.of("code", "TOKEN_NOT_FOUND", "message", "Token not found")));
                return;
            }
            v5Call(ex, method, seg, op, query, body, token);
        }
    }

    void v5Call(HttpExchange ex, String method, String[] seg, String op, Map<String, String> query, String body, Token token)
            throws IOException {
        if (seg[0].equals("access_tokens") && seg.length == 2 && op.equals("GET")) {
            send(ex, 200, v5(Map.of("id", seg[1], "scope", List.of("all"))));
        } else if (seg[0].equals("access_tokens") && seg.length == 2 && op.equals("REVOKE")) {
            Token revoked = tokens.remove(seg[1]);
            if (revoked != null) refreshTokens.remove(revoked.refreshToken());
            send(ex, 200, v5(Map.of()));
        } else if (seg[0].equals("users") && seg.length == 2 && op.equals("GET")) {
            if (!seg[1].equals(String.valueOf(token.ownerId()))) notFound(ex);
            else send(ex, 200, v5(v5User()));
        } else if (seg[0].equals("servers") && seg.length == 1 && op.equals("FIND")) {
            send(ex, 200, v5(Map.of("items", List.of(v5Server()))));
        } else if (seg[0].equals("cameras") && seg.length == 1 && op.equals("FIND")) {
            send(ex, 200, v5(Map.of("items", v5Cameras())));
        } else if (seg[0].equals("cameras") && seg.length >= 2) {
            String cameraId = URLDecoder.decode(seg[1], StandardCharsets.UTF_8);
            if (!archive.containsKey(cameraId)) {
                notFound(ex);
            } else if (seg.length == 2 && op.equals("GET")) {
                send(ex, 200, v5(v5Camera(cameraId)));
            } else if (seg.length == 3 && seg[2].equals("live_stream") && method.equals("GET")) {
                String url = base + "/media/" + cameraId.replace(':', '_') + "/live.m3u8?q=" + query.getOrDefault("q", "2");
                send(ex, 200, v5(Map.of("url", url)));
            } else if (seg.length == 3 && seg[2].equals("archive_calendar") && op.equals("GET")) {
                calendar(ex, cameraId, parseObject(body));
            } else {
                notFound(ex);
            }
        } else {
            notFound(ex);
        }
    }

    // ---- token endpoint ----

    void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            if (!LOGIN.equals(form.get("username")) || !PASSWORD.equals(form.get("password"))) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", "INVALID_CREDENTIALS");
                error.put("message", "Wrong login or password");
                error.put("reason", "INVALID_CREDENTIALS");
                send(ex, 401, json(error));
                return;
            }
            send(ex, 200, json(issue(USER_ID, form)));
        } else if (grant.equals("refresh_token")) {
            String previous = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            Token old = previous == null ? null : tokens.remove(previous);
            if (old == null) {
                send(ex, 401, json(Map.of("code", "TOKEN_NOT_FOUND", "message", "Token not found", "reason", "INVALID_REFRESH_TOKEN")));
                return;
            }
            send(ex, 200, json(issue(old.ownerId(), form)));
        } else {
            send(ex, 400, json(Map.of("code", "UNSUPPORTED_GRANT_TYPE", "message", "Unsupported grant type " + grant)));
        }
    }

    Map<String, Object> issue(long ownerId, Map<String, String> form) {
        long now = System.currentTimeMillis() / 1000;
        Token token = new Token(randomId(), ownerId, now, randomId());
        tokens.put(token.id(), token);
        refreshTokens.put(token.refreshToken(), token.id());
        Map<String, Object> raw = new LinkedHashMap<>();
        raw.put("created_at", now);
        raw.put("token_type", "bearer");
        raw.put("access_token", token.id());
        raw.put("expires_in", TOKEN_LIFETIME_SECONDS);
        raw.put("refresh_token", token.refreshToken());
        raw.put("api_host", base);
        raw.put("scope", "all");
        raw.put("owner_type", "user");
        raw.put("owner_id", ownerId);
        raw.put("client_type", form.getOrDefault("client_type", "android"));
        raw.put("client_version", form.getOrDefault("client_version", ""));
        raw.put("hmac_secret", randomId());
        return raw;
    }

    Token v5Token(HttpExchange ex, Map<String, String> query) {
        String id = query.get("access_token");
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (id == null && header != null && header.startsWith("Bearer ")) id = header.substring(7);
        Token token = id == null ? null : tokens.get(id);
        return token == null || expired(token) ? null : token;
    }

    boolean expired(Token token) {
        return System.currentTimeMillis() / 1000 >= token.createdAt() + TOKEN_LIFETIME_SECONDS;
    }

    String randomId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 32; i++) id.append(Character.forDigit(random.nextInt(16), 16));
        return id.toString();
    }

    // ---- archive calendar ----

    /** Percent (0-100, rounded up) of the UTC day [dayStart, dayStart + 86400) that the camera recorded. */
    int coverage(String cameraId, long dayStart) {
        long covered = 0;
        for (long[] record : archive.get(cameraId)) {
            covered += Math.max(0, Math.min(record[1], dayStart + 86400) - Math.max(record[0], dayStart));
        }
        return (int) ((covered * 100 + 86399) / 86400);
    }

    /** How many records of the camera overlap the UTC day that starts at dayStart. */
    int records(String cameraId, long dayStart) {
        int count = 0;
        for (long[] record : archive.get(cameraId)) {
            if (record[0] < dayStart + 86400 && record[1] > dayStart) count++;
        }
        return count;
    }

    void calendar(HttpExchange ex, String cameraId, Map<String, Object> request) throws IOException {
        if (request.get("month") instanceof String month) {
            // "2026-12" or "2026-3": one value per day of the month
            String[] parts = month.split("-");
            YearMonth yearMonth = YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            List<Integer> days = new ArrayList<>();
            for (int day = 1; day <= yearMonth.lengthOfMonth(); day++) {
                days.add(coverage(cameraId, yearMonth.atDay(day).atStartOfDay().toEpochSecond(ZoneOffset.UTC)));
            }
            send(ex, 200, v5(Map.of("calendar", days)));
        } else if (request.get("start_date") instanceof String start && request.get("end_date") instanceof String end) {
            List<Object> days = new ArrayList<>();
            for (LocalDate day = LocalDate.parse(start); !day.isAfter(LocalDate.parse(end)); day = day.plusDays(1)) {
                long dayStart = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                days.add(Map.of("date", day.toString(), "coverage", records(cameraId, dayStart)));
            }
            send(ex, 200, v5(Map.of("calendar", days)));
        } else {
            send(ex, 400, json(Map.of("code", "BAD_REQUEST", "message", "month or start_date/end_date expected")));
        }
    }

    // ---- model ----

    Map<String, Object> v4User() {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("login", LOGIN);
        user.put("services", Map.of("rights", Map.of("active", true, "limit", 5)));
        user.put("billver", 5);
        user.put("account_type", "personal");
        user.put("login_type", "email");
        user.put("partner_id", "zentarix");
        user.put("regtime", 1_700_000_000);
        return user;
    }

    Map<String, Object> v4Server() {
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("id", SERVER_ID);
        server.put("name", "Home");
        server.put("online", true);
        server.put("owner", true);
        server.put("connected", true);
        List<Object> cameras = new ArrayList<>();
        for (String cameraId : archive.keySet()) {
            int channel = Integer.parseInt(cameraId.substring(cameraId.indexOf(':') + 1));
            Map<String, Object> camera = new LinkedHashMap<>();
            camera.put("id", channel);
            camera.put("name", "Camera " + channel);
            camera.put("width", 1920);
            camera.put("height", 1080);
            camera.put("online", true);
            camera.put("paid", true);
            camera.put("permissions", List.of("admin"));
            cameras.add(camera);
        }
        server.put("cameras", cameras);
        return server;
    }

    Map<String, Object> v5User() {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(USER_ID));
        user.put("login", LOGIN);
        user.put("partner", "zentarix");
        user.put("root_folder", "root");
        user.put("language", "en");
        user.put("deleted", false);
        user.put("country", "US");
        user.put("currency", "USD");
        user.put("dnd_until", 0);
        user.put("timezone", "UTC");
        user.put("account_type", "personal");
        user.put("login_type", "email");
        user.put("billing_version", 5);
        user.put("api4_host", base);
        user.put("api5_host", base);
        user.put("options", Map.of());
        return user;
    }

    Map<String, Object> v5Camera(String cameraId) {
        int channel = Integer.parseInt(cameraId.substring(cameraId.indexOf(':') + 1));
        Map<String, Object> camera = new LinkedHashMap<>();
        camera.put("id", cameraId);
        camera.put("name", "Camera " + channel);
        camera.put("server", SERVER_ID);
        camera.put("owner", String.valueOf(USER_ID));
        camera.put("owner_name", LOGIN);
        camera.put("online", true);
        camera.put("connected", true);
        camera.put("type", "camera");
        camera.put("width", 1920);
        camera.put("height", 1080);
        camera.put("video_codec", "h264");
        camera.put("audio_codec", "aac");
        camera.put("timezone", "UTC");
        camera.put("permissions", List.of("admin"));
        camera.put("cloud_archive_mode", Map.of("current", "continuous", "available", List.of("off", "continuous")));
        return camera;
    }

    List<Object> v5Cameras() {
        List<Object> cameras = new ArrayList<>();
        for (String cameraId : archive.keySet()) cameras.add(v5Camera(cameraId));
        return cameras;
    }

    Map<String, Object> v5Server() {
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("id", SERVER_ID);
        server.put("name", "Home");
        server.put("owner", String.valueOf(USER_ID));
        server.put("online", true);
        server.put("connected", true);
        server.put("device_type", "camera");
        server.put("timezone", "UTC");
        server.put("cameras", v5Cameras());
        return server;
    }

    // ---- HTTP and JSON helpers ----

    static String v4(Object response) {
        return json(Map.of("success", true, "response", response));
    }

    static String v5(Object result) {
        return json(Map.of("success", true, "result", result));
    }

    void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, json(Map.of("code", "NOT_FOUND", "message", "Not found: " + ex.getRequestURI().getPath())));
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String s) {
            out.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else if (value instanceof Map<?, ?> map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!first) out.append(',');
                first = false;
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                writeJson(out, list.get(i));
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    /** Reads the string and number members of a JSON body; for a name seen twice, the first one counts. */
    static Map<String, Object> parseObject(String body) {
        Map<String, Object> members = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+(?:\\.\\d+)?)")
                .matcher(body);
        while (m.find()) {
            members.putIfAbsent(m.group(1), m.group(3) != null ? m.group(3) : Double.valueOf(m.group(2)));
        }
        return members;
    }
}
