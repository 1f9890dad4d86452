/*
 * STAND-IN, part of the cloud stand-in (see CloudStandIn): the in-memory state it keeps (users,
 * tokens, servers and cameras, layouts, folders, events, settings, subscriptions, exports) with
 * its seed, and the JSON shapes the SDK's models read. Not the real cloud's data or logic.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class CloudData {

    static final Gson GSON = new Gson();
    /** Archive records: a record of RECORD_MS every SLOT_MS, for ARCHIVE_DAYS days back from the start. */
    static final long SLOT_MS = 30 * 60_000L, RECORD_MS = 10 * 60_000L;
    static final int ARCHIVE_DAYS = 3;

    static final class User {
        String id, login, password, rootFolder;
        boolean twoFa, deleted;
        /** Seconds; -1 keeps do-not-disturb on with no end, 0 is off. */
        double dndUntil;
        final JsonObject fields = new JsonObject();
    }

    static final class Token {
        String id, refresh, secret;
        User user;
        long expiresAtMs;
    }

    static final class Server {
        String id, name, deviceId;
        /** The Wi-Fi network the server was last told to join (v4 info.wifi_info, v5 wifi). */
        String wifiSsid = "home";
        User owner;
        /** The v4 roster flags kept per server (alerts_mode, tmp_alerts_muted_until, ...). */
        final JsonObject flags = new JsonObject();
        final List<Cam> cams = new ArrayList<>();
    }

    static final class Cam {
        Server server;
        int n;
        /** The v5 camera object, changed in place by rename, SET, CONFIGURE and config UPDATE. */
        JsonObject v5;
        /** The v4 roster flags kept per camera, and the plugin values (led_switch, ir_led, ...). */
        final JsonObject flags = new JsonObject(), plugins = new JsonObject();

        String id() { return server.id + ":" + n; }
        String name() { return v5.get("name").getAsString(); }
    }

    final String base;
    final long startedMs = System.currentTimeMillis();
    final AtomicLong seq = new AtomicLong(1), serverSeq = new AtomicLong(1);
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>(), refreshTokens = new LinkedHashMap<>();
    /** The codes the authorize page issued, each good for one token. */
    final Map<String, User> authCodes = new LinkedHashMap<>();
    final Map<String, JsonObject> challenges = new LinkedHashMap<>();
    final Map<String, Server> servers = new LinkedHashMap<>();
    final Map<String, JsonObject> layouts = new LinkedHashMap<>(), folders = new LinkedHashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> eventTypes = new ArrayList<>();
    /** Keyed by "userId/cameraId"; "userId/" is the user's default. */
    final Map<String, JsonObject> notificationSettings = new LinkedHashMap<>();
    final Map<String, JsonObject> pushSubscriptions = new LinkedHashMap<>(), v4PushSubscriptions = new LinkedHashMap<>();
    final Map<String, JsonObject> exports = new LinkedHashMap<>(), attachmentTokens = new LinkedHashMap<>();
    final Map<String, JsonObject> grants = new LinkedHashMap<>(), sharedClips = new LinkedHashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    /** The cameras the cloud knows, by serial number or MAC address (12 hex digits): the id of each one's model. */
    final Map<String, String> deviceModels = Map.of("ZXSN0001", "standin-cam", "ZXSN0002", "standin-wired", "ACDE48001133", "standin-wired");
    /** The known cameras that may still be attached. */
    final Set<String> devices = new HashSet<>(deviceModels.keySet());

    CloudData(String base, String login, String password) {
        this.base = base;
        User user = addUser("1001", login, password, false);
        addUser("1002", "2fa@example.com", password, true);
        Server server = addServer(user, "Home", "AC:DE:48:00:11:22");
        // a camera set up through plugins: no cloud config
        Cam front = addCam(server, "Front door");
        front.v5.remove("config");
        front.v5.getAsJsonArray("features").addAll(arr("ir_led", "led_switch", "motion_detector", "sound_detector", "mic_sensitivity", "mute_sound"));
        // a camera whose server can be moved to Wi-Fi from its settings
        addCam(server, "Garden").v5.getAsJsonArray("features").add("wifi_setup");
        Cam garage = addCam(server, "Garage");
        cloudConfig(garage);
        // a pan/tilt/zoom camera (the v4 roster's ptz list, read by the enum's names)
        garage.flags.add("ptz", arr("HOME", "RELATIVE_ZOOM", "PAN", "TILT"));
        // A folder under the root that holds the outdoor cameras, as the groups tab shows it.
        JsonObject outdoor = o("id", nextId("folder"), "name", "Outdoor", "subfolders", new JsonArray(), "cameras", new JsonArray(),
                "owner_id", user.id, "owner_name", login, "root", false, "permissions", arr("admin"), "explicit_grantee_count", 0, "grantee_count", 0);
        for (Cam cam : server.cams.subList(1, 3)) {
            folders.get(user.rootFolder).getAsJsonArray("cameras").remove(tree(cam.id()));
            outdoor.getAsJsonArray("cameras").add(cam.id());
        }
        folders.get(user.rootFolder).getAsJsonArray("subfolders").add(outdoor.get("id"));
        folders.put(outdoor.get("id").getAsString(), outdoor);
        JsonArray items = new JsonArray();
        for (Cam cam : server.cams) {
            items.add(o("camera", "cloud://camera/" + cam.id(), "column", (cam.n - 1) % 2, "row", (cam.n - 1) / 2, "colspan", 1,
                    "rowspan", 1, "object_fit", "contain"));
        }
        JsonObject layout = o("id", nextId("layout"), "name", "All cameras", "owner", user.id, "columns", 2,
                "rows", 2, "items", items);
        layouts.put(layout.get("id").getAsString(), layout);
        eventTypes.add(eventType("motion/started", "#F5A623", "Motion", "Motion detected"));
        eventTypes.add(eventType("sound/started", "#4A90E2", "Sound", "Sound detected"));
        eventTypes.add(eventType("status/offline", "#9B9B9B", "Offline", "Camera went offline"));
        long now = startedMs / 1000;
        String[] types = {"motion/started", "sound/started", "motion/started", "status/offline", "motion/started"};
        for (int i = 0; i < types.length; i++) {
            Cam cam = server.cams.get(i % server.cams.size());
            addEvent(cam, types[i], now - 3600L * (i * 5 + 1));
        }
    }

    User addUser(String id, String login, String password, boolean twoFa) {
        User user = new User();
        user.id = id;
        user.login = login;
        user.password = password;
        user.twoFa = twoFa;
        user.rootFolder = "folder-root-" + id;
        users.put(login, user);
        folders.put(user.rootFolder, o("id", user.rootFolder, "name", "My cameras", "subfolders", new JsonArray(),
                "cameras", new JsonArray(), "owner_id", id, "owner_name", login, "root", true,
                "permissions", arr("admin"), "explicit_grantee_count", 0, "grantee_count", 0));
        notificationSettings.put(id + "/", notificationSettings(id, null));
        return user;
    }

    Server addServer(User owner, String name, String deviceId) {
        Server server = new Server();
        server.id = "srv" + serverSeq.getAndIncrement();
        server.name = name;
        server.owner = owner;
        server.deviceId = deviceId;
        servers.put(server.id, server);
        return server;
    }

    Cam addCam(Server server, String name) {
        Cam cam = new Cam();
        cam.server = server;
        cam.n = server.cams.size() + 1;
        server.cams.add(cam);
        long now = startedMs / 1000;
        JsonObject config = o(
                "led/enabled", config(true, "boolean", null),
                "night_vision/mode", config("auto", "enum", arr("on", "off", "auto")),
                "motion_detector/enabled", config(true, "boolean", null),
                "sound_detection/enabled", config(false, "boolean", null),
                "microphone/enabled", config(true, "boolean", null));
        cam.v5 = o("id", cam.id(), "name", name, "server", server.id, "owner", server.owner.id,
                "owner_name", server.owner.login, "config_state", "synced", "width", 1920, "height", 1080,
                "audio_codec", "aac", "video_codec", "h264", "timezone", "UTC", "grantee_count", 0,
                "explicit_grantee_count", 0, "sound_enabled", true, "online", true, "connected", true,
                "type", "camera", "plan", "standard", "rotation", 0, "permissions", arr("admin", "live", "archive", "events", "ptz"),
                "upside_down", false, "created_at", now - 86400L * 30, "first_online", now - 86400L * 30,
                "last_online", now, "last_offline", now - 86400L, "mode", "on", "config", config,
                "cloud_archive_mode", o("current", "continuous", "available", arr("off", "detection", "continuous", "on_schedule")),
                "recording_schedule", o("timezone", "UTC", "data_type", "interval", "default_mode", "off", "mo", arr(), "tu", arr(),
                        "we", arr(), "th", arr(), "fr", arr(), "sa", arr(), "su", arr()),
                "device_model", "Stand-in Cam", "services", o("archive", o("active", true, "days", ARCHIVE_DAYS),
                        "archive_export", o("active", true, "mins", 30)),
                "features", arr("archive_recording", "push_to_talk", "push_to_talk_realtime"));
        cam.plugins.addProperty("led_switch", "on");
        cam.plugins.addProperty("ir_led", "auto");
        cam.plugins.add("motion_detector", o("enabled", true, "x", 0, "y", 0, "width", 12, "height", 8, "sensitivity", "medium"));
        cam.plugins.add("sound_detector", o("enabled", false, "sensitivity", 2));
        cam.plugins.addProperty("mic_sensitivity", 10);
        folders.get(server.owner.rootFolder).getAsJsonArray("cameras").add(cam.id());
        return cam;
    }

    /** A camera set up through its cloud config (streams, OSD, motion zones) rather than plugins. */
    static void cloudConfig(Cam cam) {
        cam.v5.getAsJsonArray("features").add("cloud_config");
        JsonObject config = cam.v5.getAsJsonObject("config");
        for (int stream = 0; stream < 2; stream++) {
            config.add("streams/" + stream + "/resolution", config(stream == 0 ? "1920x1080" : "640x360", "enum", arr("1920x1080", "1280x720", "640x360")));
            config.add("streams/" + stream + "/bitrate", config(stream == 0 ? 2048 : 512, "enum", arr(256, 512, 1024, 2048, 4096)));
            config.add("streams/" + stream + "/fps", config(stream == 0 ? 25 : 15, "enum", arr(10, 15, 20, 25, 30)));
        }
        config.add("osd/datetime/enabled", config(true, "boolean", null));
        config.add("osd/datetime/pos", config(arr(0, 0), "point", arr(100, 100)));
        config.add("osd/datetime/format", config("YYYY-MM-DD", "enum", arr("YYYY-MM-DD", "DD-MM-YYYY", "MM-DD-YYYY")));
        config.add("osd/datetime/24h", config(true, "boolean", null));
        config.add("osd/datetime/display_week", config(false, "boolean", null));
        config.add("osd/name/enabled", config(true, "boolean", null));
        config.add("osd/name/text", config(cam.name(), "string", arr(1, 32)));
        config.add("osd/name/pos", config(arr(0, 90), "point", arr(100, 100)));
        config.add("osd/transparent", config(false, "boolean", null));
        config.add("osd/flashing", config(false, "boolean", null));
        config.add("motion_detector/0/sensitivity", config(50, "int", arr(0, 100, 10)));
        config.add("motion_detector/0/zones", config("1".repeat(22 * 18), "grid", arr(22, 18)));
        config.add("sound_detection/sensitivity", config(50, "int", arr(0, 100, 25)));
    }

    void addEvent(Cam cam, String type, long timeSeconds) {
        String id = nextId("event");
        events.add(o("id", id, "type", type, "time", timeSeconds, "status", "ok", "date", o(), "value", null,
                "user", cam.server.owner.id, "delivered", true, "chain_id", id, "device_id", cam.id(),
                "source_type", "camera", "source_id", cam.id(), "device_type", "camera", "clip_duration", 10,
                "preview", base + "/events/" + id + "/preview", "clip", base + "/media/clip/" + id + ".mp4",
                "name", cam.name(), "description", null));
    }

    static JsonObject eventType(String type, String color, String name, String text) {
        return o("type", type, "feed_settings", o("color", color, "name", o("en", name), "template", o("en", text)));
    }

    static JsonObject config(Object value, String type, JsonArray range) {
        return o("value", value, "type", type, "range", range, "state", "synced", "last_known_value", value, "readonly", false);
    }

    JsonObject notificationSettings(String userId, String cameraId) {
        JsonObject switches = o("sound", true, "motion", true, "status", true, "doorbell-call", true);
        JsonObject channels = o("email", false, "push", true);
        return o("user_id", userId, "camera_id", cameraId, "event_types", switches, "channels", channels,
                "restrictions", o("available_channels", o("email", true, "push", true), "available_event_types", switches.deepCopy()),
                "mute_until", null);
    }

    String nextId(String prefix) { return prefix + "-" + seq.getAndIncrement(); }

    Token issueToken(User user) {
        Token token = new Token();
        token.id = UUID.randomUUID().toString().replace("-", "");
        token.refresh = UUID.randomUUID().toString().replace("-", "");
        token.secret = UUID.randomUUID().toString().replace("-", "");
        token.user = user;
        token.expiresAtMs = System.currentTimeMillis() + 3600_000L;
        tokens.put(token.id, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    /** The RawAccessToken shape (a plain object, no envelope). */
    JsonObject tokenJson(Token token, String clientType, String clientVersion) {
        return o("created_at", System.currentTimeMillis() / 1000, "token_type", "bearer", "access_token", token.id,
                "expires_in", (token.expiresAtMs - System.currentTimeMillis()) / 1000, "refresh_token", token.refresh,
                "api_host", base, "scope", "user", "owner_type", "user", "owner_id", Long.parseLong(token.user.id),
                "client_type", clientType == null ? "android" : clientType,
                "client_version", clientVersion == null ? "" : clientVersion, "hmac_secret", token.secret);
    }

    List<Server> serversOf(User user) {
        List<Server> list = new ArrayList<>();
        for (Server server : servers.values()) if (server.owner == user) list.add(server);
        return list;
    }

    Cam findCam(User user, String camId) {
        for (Server server : serversOf(user)) for (Cam cam : server.cams) if (cam.id().equals(camId)) return cam;
        return null;
    }

    Cam findCam(User user, String serverId, int n) { return findCam(user, serverId + ":" + n); }

    // ---- renderers ----

    JsonObject v4User(User user) {
        return o("login", user.login, "services", o("rights", o("active", true, "limit", 10, "option", "standard")),
                "billver", 5, "dnd_until", user.dndUntil, "account_type", "personal", "event_clips_available", true,
                "partner_id", "videocloud", "regtime", startedMs / 1000 - 86400L * 365, "login_type", "email",
                "user_billing", false, "show_email_verification_banner", false, "fields", user.fields);
    }

    JsonObject v5User(User user) {
        return o("id", user.id, "login", user.login, "partner", "videocloud", "root_folder", user.rootFolder,
                "language", "en", "deleted", user.deleted, "country", "US", "currency", "USD", "timezone", "UTC",
                "created_at", startedMs / 1000 - 86400L * 365, "last_login", System.currentTimeMillis() / 1000,
                "dnd_until", user.dndUntil, "account_type", "personal", "login_type", "email", "billing_version", 5,
                "api4_host", base, "api_host", base, "api5_host", base,
                "options", o("account_deletion>enabled", true, "mobile_faces>enabled", true));
    }

    JsonObject v4Server(Server server) {
        JsonArray cams = new JsonArray();
        for (Cam cam : server.cams) cams.add(v4Camera(cam));
        // the server's info names its model alone, no vendor
        JsonObject json = o("id", server.id, "name", server.name, "online", true, "owner", true, "connected", true,
                "version", o("update", null, "current", "1.0.0", "available", "1.0.0"),
                "info", o("build_type", "standin_camera", "plugins", o("led_switch", "1", "ir_led", "1",
                        "motion_detector", "1", "sound_detector", "1", "mic_sensitivity", "1", "push_to_talk", "1"),
                        "device_model", "Stand-in Cam", "functions", arr("archive_recording", "ptz"),
                        "connection_type", "wired", "wifi_info", o("ssid", server.wifiSsid)),
                "alerts_mode", "on", "online_mode", "on", "alerts_muted", false, "imitate_offline", false,
                "tmp_alerts_muted", false, "tmp_offline", false, "cameras", cams);
        server.flags.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        return json;
    }

    JsonObject v4Camera(Cam cam) {
        JsonObject v5 = cam.v5;
        JsonObject json = o("id", cam.n, "name", cam.name(), "width", v5.get("width"), "height", v5.get("height"),
                "online", v5.get("online"), "connected", v5.get("connected"), "paid", true, "owner", true,
                "alerts_muted", false, "imitate_offline", false, "online_mode", "on", "rotation", v5.get("rotation"),
                "permissions", v5.get("permissions"), "ptz", new JsonArray(),
                "services", o("archive", o("active", true, "days", ARCHIVE_DAYS), "enabled", o("active", true),
                        "event_clips", o("active", true), "rights", o("enabled", true, "limit", 10)));
        cam.flags.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        return json;
    }

    JsonObject v5Server(Server server) {
        JsonArray cams = new JsonArray();
        for (Cam cam : server.cams) cams.add(cam.v5);
        long now = System.currentTimeMillis() / 1000;
        return o("id", server.id, "name", server.name, "features", arr("archive_recording"), "ip", "192.0.2.10",
                "uin", 100000L + Math.floorMod(server.id.hashCode(), 1000), "device_type", "camera",
                "plugins", o("led_switch", "1", "ir_led", "1", "wifi_setup", "1"), "owner", server.owner.id,
                "owner_name", server.owner.login, "timezone", "UTC", "cameras", cams, "online", true,
                "software_version", "1.0.0", "deleted", false, "available_updates", null, "connected", true,
                "device_id", server.deviceId, "first_online", now - 86400L * 30, "last_online", now,
                "last_offline", now - 86400L, "created_at", now - 86400L * 30, "wifi", o("ssid", server.wifiSsid),
                "network_type", "wired");
    }

    /** Timeline entries (start_time and duration in ms) that overlap [fromMs, toMs). */
    JsonArray timeline(long fromMs, long toMs) {
        long first = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(startedMs), ZoneOffset.UTC)
                .minusDays(ARCHIVE_DAYS - 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (long t = Math.max(first, fromMs - fromMs % SLOT_MS); t < Math.min(toMs, now) && list.size() < 5000; t += SLOT_MS) {
            if (t + RECORD_MS > fromMs && t >= first) {
                list.add(o("start_time", t, "duration", Math.min(RECORD_MS, now - t), "type", 2, "playback_allowed", true));
            }
        }
        return list;
    }

    /** Percent of the day covered by records, in the given zone. */
    int coverage(LocalDate day, ZoneId zone) {
        long from = day.atStartOfDay(zone).toInstant().toEpochMilli();
        return timeline(from, from + 86400_000L).size() > 0 ? (int) (100 * RECORD_MS / SLOT_MS) : 0;
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) json.add((String) kv[i], tree(kv[i + 1]));
        return json;
    }

    static JsonArray arr(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) array.add(tree(value));
        return array;
    }

    static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }
}
