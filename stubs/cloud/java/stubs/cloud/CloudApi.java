/*
 * STAND-IN, part of the cloud stand-in (see CloudStandIn): its endpoints, one small handler each,
 * answering from and changing the in-memory CloudData. Paths and fields follow the SDK's Retrofit
 * interfaces and models; this is not the real cloud's logic.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudData.Cam;
import stubs.cloud.CloudData.Server;
import stubs.cloud.CloudData.Token;
import stubs.cloud.CloudData.User;
import stubs.cloud.CloudStandIn.Fail;
import stubs.cloud.CloudStandIn.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.cloud.CloudData.arr;
import static stubs.cloud.CloudData.o;
import static stubs.cloud.CloudStandIn.Kind.PLAIN;
import static stubs.cloud.CloudStandIn.Kind.V4;
import static stubs.cloud.CloudStandIn.Kind.V4_PUBLIC;
import static stubs.cloud.CloudStandIn.Kind.V5;
import static stubs.cloud.CloudStandIn.Kind.V5_PUBLIC;
import static stubs.cloud.CloudStandIn.items;
import static stubs.cloud.CloudStandIn.none;
import static stubs.cloud.CloudStandIn.ok;

final class CloudApi {

    /**
     * Every second-factor challenge and every phone one-time password is checked against this one
     * fixed code, and nothing is generated or sent to the user. A real one-time password differs
     * from one challenge to the next.
     */
    static final String TWO_FA_CODE = "123456";

    private final CloudStandIn cloud;

    CloudApi(CloudStandIn cloud) { this.cloud = cloud; }

    private CloudData d() { return cloud.data(); }

    void register() {
        signIn();
        roster();
        cameras();
        streams();
        events();
        settings();
        wizard();
        misc();
    }

    // ---- clouds, partner, tokens, users ----

    private void signIn() {
        cloud.on("GET", "/customer_clouds", V5_PUBLIC, r -> arr(o("id", "default", "id_prefix", 0, "name", "Stand-in cloud",
                "api4_host", d().base, "api5_host", d().base, "web_host", d().base, "media_host", d().base)));
        cloud.on("GET", "/inner/partners/info", V4_PUBLIC, r -> o("web", d().base, "2fa_login_url", cloud.webLogin ? d().base + "/auth/oauth/authorize" : null,
                "account_types", arr(o("id", "personal", "name", "Personal"), o("id", "business", "name", "Business"))));
        cloud.on("POST", "/auth/oauth/token", PLAIN, this::token);
        cloud.on("GET", "/auth/oauth/authorize", PLAIN, r -> authorizePage(""));
        cloud.on("POST", "/auth/oauth/authorize", PLAIN, this::authorize);
        cloud.on("POST", "/two_factor_methods/*", V5_PUBLIC, this::twoFactor);
        cloud.on("POST", "/two_factor_methods?op=CREATE", V5, r -> ok());
        cloud.on("POST", "/access_tokens/*?op=GET", V5, r -> o("id", token(r.arg(0), r).id, "scope", arr("user")));
        cloud.on("POST", "/access_tokens/*?op=REVOKE", V5_PUBLIC, r -> {
            Token token = d().tokens.remove(r.arg(0));
            if (token != null) d().refreshTokens.remove(token.refresh);
            return ok();
        });
        cloud.on("POST", "/access_tokens/*?op=CLONE", PLAIN, r -> {
            Token source = d().tokens.get(r.arg(0));
            if (source == null || source.user.deleted) throw new Fail(404, "TOKEN_NOT_FOUND", "Token not found");
            if (source.expiresAtMs < System.currentTimeMillis()) throw new Fail(401, "TOKEN_EXPIRED", "Token expired");
            Token token = d().issueToken(source.user);
            return o("result", o("id", token.id, "expires", token.expiresAtMs / 1000.0, "scope", arr("user"),
                    "refresh_token", token.refresh, "api_host", d().base, "owner_type", "user",
                    "owner_id", token.user.id, "hmac_secret", token.secret));
        });
        cloud.on("GET", "/public/user", V4, r -> d().v4User(r.user));
        cloud.on("POST", "/users/*?op=GET", V5, r -> d().v5User(self(r)));
        cloud.on("POST", "/users?op=GET_ID", V5, r -> {
            User user = d().users.get(r.s("login"));
            if (user == null || user.deleted) throw new Fail(404, "USER_NOT_FOUND", "User not found");
            return d().v5User(user);
        });
        cloud.on("POST", "/users/*?op=DELETE", V5, r -> {
            User user = self(r);
            if (!user.password.equals(r.s("password"))) throw loginFail("INVALID_CREDENTIALS", "Wrong password", "INVALID_CREDENTIALS");
            user.deleted = true;
            d().tokens.values().removeIf(t -> t.user == user);
            d().refreshTokens.values().removeIf(t -> t.user == user);
            return ok();
        });
        cloud.on("POST", "/public/password/request", V4_PUBLIC, r -> ok());
        cloud.on("POST", "/sign_up_forms?op=GET", V5_PUBLIC, r -> arr(
                o("argument_name", "email", "name", "email", "type", "email", "maxlength", 100, "required", true),
                o("argument_name", "password", "name", "password", "type", "password", "maxlength", 64, "required", true)));
        cloud.on("POST", "/users?op=SIGN_UP", V5_PUBLIC, r -> o("id", signUp(r.s("login"), r.s("password")).id));
        cloud.on("POST", "/public/registration", V4_PUBLIC, r -> {
            User user = signUp(r.s("login"), r.s("password"));
            return o("id", Long.parseLong(user.id), "login", user.login);
        });
        // sign-in by a one-time password: the login is the phone number, the password is TWO_FA_CODE
        cloud.on("POST", "/idam/otp?op=VERIFY", PLAIN, r -> {
            User user = d().users.get(r.s("phone_number"));
            if (user == null || user.deleted) throw new Fail(404, "SIGN_UP_REQUIRED", "No user with this phone number");
            if (!TWO_FA_CODE.equals(r.s("otp"))) throw new Fail(400, "OTP_MISMATCH", "Wrong one-time password");
            JsonObject token = d().tokenJson(d().issueToken(user), null, null);
            token.addProperty("api4_host", d().base);
            token.addProperty("api5_host", d().base);
            token.addProperty("change_password", false);
            return token;
        });
    }

    private User signUp(String login, String password) {
        if (login == null || login.isBlank() || password == null || password.isEmpty()) throw new Fail(400, "BAD_REQUEST", "Login and password are required");
        User old = d().users.get(login);
        if (old != null && !old.deleted) throw new Fail(400, "USER_EXISTS", "User exists");
        return d().addUser(String.valueOf(2000 + d().seq.getAndIncrement()), login, password, false);
    }

    /** Password, refresh_token and authorization_code grants; a form or a JSON body. */
    private Object token(Req r) {
        String grant = r.s("grant_type");
        User user;
        if ("refresh_token".equals(grant) || (r.s("refresh_token") != null && r.s("password") == null)) {
            Token old = d().refreshTokens.remove(r.s("refresh_token"));
            if (old == null || old.user.deleted) throw loginFail("TOKEN_NOT_FOUND", "Refresh token not found", "INVALID_REFRESH_TOKEN");
            d().tokens.remove(old.id);
            user = old.user;
        } else if ("authorization_code".equals(grant)) {
            user = d().authCodes.remove(r.s("code"));
            if (user == null || user.deleted) throw loginFail("INVALID_GRANT", "Unknown or used code", "INVALID_GRANT");
        } else {
            user = signedIn(r.s("username") != null ? r.s("username") : r.s("login"), r.s("password"));
            if (user == null) throw loginFail("INVALID_CREDENTIALS", "Wrong login or password", "INVALID_CREDENTIALS");
            if (user.twoFa) {
                String challenge = d().nextId("challenge");
                d().challenges.put(challenge, o("login", user.login, "expires", System.currentTimeMillis() + 600_000L));
                return o("proceed_with_2fa", true, "message", "Second factor required", "challenge_token", challenge,
                        "api5_host", d().base, "available_methods", arr(o("id", "email", "type", "email", "value", user.login)));
            }
        }
        return d().tokenJson(d().issueToken(user), r.s("client_type"), r.s("client_version"));
    }

    /** The user with this login and password, or null. */
    private User signedIn(String login, String password) {
        User user = d().users.get(login);
        return user == null || user.deleted || !user.password.equals(password) ? null : user;
    }

    /** The web login's page: a form that posts login and password to the page's own address (with its query). */
    private static CloudStandIn.Bytes authorizePage(String message) {
        return new CloudStandIn.Bytes("text/html; charset=utf-8", ("<html><body><p>" + message + "</p><form method=\"post\">"
                + "<input name=\"login\" placeholder=\"Login\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The page's form: the right password is sent on to redirect_uri with a fresh code (see token) and the given state. */
    private Object authorize(Req r) {
        User user = signedIn(r.s("login"), r.s("password"));
        if (user == null) return authorizePage("Wrong login or password");
        String redirect = r.s("redirect_uri"), code = UUID.randomUUID().toString().replace("-", "");
        if (redirect == null) throw new Fail(400, "BAD_REQUEST", "redirect_uri is required");
        d().authCodes.put(code, user);
        return new CloudStandIn.Redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (r.s("state") == null ? "" : "&state=" + URLEncoder.encode(r.s("state"), StandardCharsets.UTF_8)));
    }

    private static Fail loginFail(String code, String message, String reason) {
        Fail fail = new Fail(401, code, message);
        fail.reason = reason;
        return fail;
    }

    /** /two_factor_methods/{id}?op=SELECT|RESEND|SUBMIT with {challenge_token[, code]}. */
    private Object twoFactor(Req r) {
        JsonObject challenge = d().challenges.get(r.s("challenge_token"));
        if (challenge == null) throw new Fail(404, "CHALLENGE_NOT_FOUND", "Challenge not found");
        if (challenge.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new Fail(400, "CHALLENGE_EXPIRED", "Challenge expired");
        }
        String op = r.q("op");
        if ("SELECT".equals(op) || "RESEND".equals(op)) {
            challenge.addProperty("method", r.arg(0));
            return o("no_resend_until", System.currentTimeMillis() / 1000.0 + 30, "submit_attempts", 3);
        }
        if (!"SUBMIT".equals(op)) throw new Fail(400, "BAD_REQUEST", "Unknown op " + op);
        if (!challenge.has("method")) throw new Fail(400, "TWO_FACTOR_METHOD_NOT_SELECTED", "No method selected");
        if (!TWO_FA_CODE.equals(r.s("code"))) {
            int failed = challenge.has("failed") ? challenge.get("failed").getAsInt() + 1 : 1;
            challenge.addProperty("failed", failed);
            if (failed < 3) throw new Fail(400, "INVALID_CODE", "Invalid code");
            d().challenges.remove(r.s("challenge_token"));
            throw new Fail(400, "NO_ATTEMPTS_LEFT", "No attempts left");
        }
        d().challenges.remove(r.s("challenge_token"));
        return d().tokenJson(d().issueToken(d().users.get(challenge.get("login").getAsString())), null, null);
    }

    private Token token(String id, Req r) {
        Token token = d().tokens.get(id);
        if (token == null || token.user != r.user) throw new Fail(404, "TOKEN_NOT_FOUND", "Token not found");
        return token;
    }

    /** The caller, named by id (or "me"): others' records are not served. */
    private User self(Req r) {
        String id = r.arg(0);
        if (!id.equals(r.user.id) && !id.equals("me")) throw new Fail(403, "ACCESS_DENIED", "Not your user");
        return r.user;
    }

    // ---- servers, cameras, roster, layouts, folders ----

    private Server server(Req r, String id) {
        for (Server server : d().serversOf(r.user)) if (server.id.equals(id)) return server;
        throw new Fail(404, "NOT_FOUND", "No server " + id);
    }

    private Cam cam(Req r, String id) {
        Cam cam = d().findCam(r.user, id);
        if (cam == null) throw new Fail(404, "NOT_FOUND", "No camera " + id);
        return cam;
    }

    private Cam cam(Req r, String serverId, String n) { return cam(r, serverId + ":" + n); }

    private void roster() {
        cloud.on("GET", "/public/roster", V4, r -> {
            JsonArray list = new JsonArray();
            for (Server server : d().serversOf(r.user)) list.add(d().v4Server(server));
            return list;
        });
        cloud.on("POST", "/public/roster/*/*/name", V4, r -> {
            cam(r, r.arg(0), r.arg(1)).v5.addProperty("name", r.s("name"));
            return ok();
        });
        cloud.on("GET", "/public/roster/share", V4, r -> {
            String camId = cam(r, r.q("server"), r.q("camera")).id();
            JsonArray list = new JsonArray();
            for (JsonObject grant : d().grants.values()) {
                if (camId.equals(grant.get("object_id").getAsString())) {
                    JsonObject item = o("email", grant.get("grantee_name"), "rights", grant.get("rights"));
                    User grantee = d().users.get(grant.get("grantee_name").getAsString());
                    // a registered grantee has a uid; an invited one has none
                    if (grantee != null) item.addProperty("uid", Long.parseLong(grantee.id));
                    list.add(item);
                }
            }
            return list;
        });
        cloud.on("POST", "/public/roster/share", V4, r -> share(r, r.rawBody));
        cloud.on("PUT", "/public/user/invites", V4, r -> share(r, r.rawBody));
        cloud.on("POST", "/servers?op=FIND", V5, r -> {
            JsonArray list = new JsonArray();
            for (Server server : d().serversOf(r.user)) list.add(d().v5Server(server));
            return o("items", list);
        });
        cloud.on("POST", "/servers/*?op=GET", V5, r -> d().v5Server(server(r, r.arg(0))));
        cloud.on("POST", "/servers/*?op=DELETE", V5, r -> {
            Server server = server(r, r.arg(0));
            d().servers.remove(server.id);
            for (Cam cam : server.cams) forgetCam(cam);
            return ok();
        });
        cloud.on("POST", "/servers/*/software_version?op=UPDATE", V5, r -> {
            server(r, r.arg(0)).flags.addProperty("update_requested", r.s("version"));
            return "ok";
        });
        cloud.on("POST", "/cameras?op=FIND", V5, r -> {
            JsonArray list = new JsonArray();
            for (Server server : d().serversOf(r.user)) for (Cam cam : server.cams) list.add(cam.v5);
            long skip = r.l("skip", 0), limit = r.l("limit", Long.MAX_VALUE);
            JsonArray page = new JsonArray();
            for (int i = (int) skip; i < list.size() && page.size() < limit; i++) page.add(list.get(i));
            return o("items", page);
        });
        cloud.on("POST", "/cameras/*?op=GET", V5, r -> cam(r, r.arg(0)).v5);
        cloud.on("POST", "/cameras/*?op=DELETE", V5, r -> {
            Cam cam = cam(r, r.arg(0));
            cam.server.cams.remove(cam);
            forgetCam(cam);
            return ok();
        });
        cloud.on("POST", "/layouts?op=FIND", V5, r -> items(d().layouts.values().stream()
                .filter(l -> r.user.id.equals(l.get("owner").getAsString())).toList()));
        cloud.on("POST", "/layouts?op=CREATE", V5, r -> {
            JsonObject layout = o("id", d().nextId("layout"), "name", r.s("name"), "owner", r.user.id,
                    "columns", r.l("columns", 2), "rows", r.l("rows", 2), "items", arr());
            d().layouts.put(layout.get("id").getAsString(), layout);
            return layout;
        });
        cloud.on("POST", "/layouts/*?op=UPDATE", V5, r -> {
            JsonObject layout = layout(r);
            for (String key : List.of("name", "columns", "rows", "items")) {
                JsonElement value = r.body.get(key);
                if (value != null && !value.isJsonNull()) layout.add(key, value);
            }
            return ok();
        });
        cloud.on("POST", "/layouts/*?op=DELETE", V5, r -> {
            d().layouts.remove(layout(r).get("id").getAsString());
            return ok();
        });
        cloud.on("POST", "/folders?op=FIND", V5, r -> items(d().folders.values().stream()
                .filter(f -> r.user.id.equals(f.get("owner_id").getAsString())).toList()));
        cloud.on("POST", "/folders/*?op=GET", V5, r -> folder(r));
        cloud.on("POST", "/folders/*/children?op=DELETE", V5, r -> {
            JsonObject folder = folder(r);
            String key = "folder".equals(r.q("child_type")) ? "subfolders" : "cameras";
            folder.getAsJsonArray(key).remove(CloudData.tree(r.q("child_id")));
            return ok();
        });
    }

    private JsonObject layout(Req r) {
        JsonObject layout = d().layouts.get(r.arg(0));
        if (layout == null || !r.user.id.equals(layout.get("owner").getAsString())) throw new Fail(404, "NOT_FOUND", "No layout");
        return layout;
    }

    private JsonObject folder(Req r) {
        JsonObject folder = d().folders.get(r.arg(0));
        if (folder == null || !r.user.id.equals(folder.get("owner_id").getAsString())) throw new Fail(404, "NOT_FOUND", "No folder");
        return folder;
    }

    private void forgetCam(Cam cam) {
        for (JsonObject folder : d().folders.values()) folder.getAsJsonArray("cameras").remove(CloudData.tree(cam.id()));
        for (JsonObject layout : d().layouts.values()) {
            layout.getAsJsonArray("items").asList().removeIf(
                    item -> item.getAsJsonObject().get("camera").getAsString().endsWith("/" + cam.id()));
        }
    }

    /** v4 sharing: [{server, camera, email, rights}] kept as grants. */
    private Object share(Req r, JsonElement body) {
        if (body == null || !body.isJsonArray()) throw new Fail(400, "BAD_REQUEST", "Expected a list");
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String email = r.q("email") != null ? r.q("email") : item.has("email") ? item.get("email").getAsString() : "";
            Cam cam = cam(r, item.get("server").getAsString(), item.get("camera").getAsString());
            JsonArray rights = item.has("rights") ? item.getAsJsonArray("rights") : arr("live");
            // a grantee's rights replace the earlier ones; no rights take the grant away
            d().grants.values().removeIf(g -> cam.id().equals(g.get("object_id").getAsString()) && email.equals(g.get("grantee_name").getAsString()));
            if (rights.isEmpty()) countGrantees(r.user, cam.id()); else addGrant(r.user, cam.id(), email, rights);
        }
        return ok();
    }

    /** A grant in the v5 shape (permission: the first right), with the v4 rights list beside it. */
    private JsonObject addGrant(User owner, String camId, String grantee, JsonArray rights) {
        String id = d().nextId("grant");
        JsonObject grant = o("id", id, "grantee_type", "user", "grantee_id", grantee, "grantee_name", grantee,
                "object_type", "camera", "object_id", camId, "owner_id", owner.id, "owner_name", owner.login,
                "owner_type", "user", "permission", rights.isEmpty() ? "live" : rights.get(0).getAsString(),
                "rights", rights, "parents", arr());
        d().grants.put(id, grant);
        countGrantees(owner, camId);
        return grant;
    }

    private void countGrantees(User owner, String camId) {
        Cam cam = d().findCam(owner, camId);
        if (cam == null) return;
        long count = d().grants.values().stream().filter(g -> camId.equals(g.get("object_id").getAsString())).count();
        cam.v5.addProperty("grantee_count", count);
        cam.v5.addProperty("explicit_grantee_count", count);
    }

    // ---- camera settings, plugins, sharing ----

    private void cameras() {
        cloud.on("POST", "/cameras/*/config?op=UPDATE", V5, r -> {
            JsonObject config = cam(r, r.arg(0)).v5.getAsJsonObject("config");
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject("patch").entrySet()) {
                JsonObject entry = config.has(e.getKey()) ? config.getAsJsonObject(e.getKey()) : CloudData.config(null, null, null);
                entry.add("value", e.getValue());
                entry.add("last_known_value", e.getValue());
                config.add(e.getKey(), entry);
            }
            return o("state", "synced");
        });
        cloud.on("POST", "/cameras/*/*?op=SET", V5, r -> {
            Cam cam = cam(r, r.arg(0));
            String property = r.arg(1);
            JsonElement value = r.body.has("value") ? r.body.get("value") : r.body.has(property) ? r.body.get(property) : r.body.get("mode");
            if ("cloud_archive_mode".equals(property)) cam.v5.getAsJsonObject("cloud_archive_mode").add("current", value);
            else cam.v5.add(property, value);
            return ok();
        });
        cloud.on("POST", "/cameras/*/*?op=CONFIGURE", V5, r -> {
            String field = r.arg(1);
            JsonElement value = r.body.has("schedule") ? r.body.get("schedule") : r.body.has(field) ? r.body.get(field) : r.body;
            cam(r, r.arg(0)).v5.add(field, value);
            return ok();
        });
        cloud.on("POST", "/cameras/*/plugins?op=INVOKE", V5, r -> plugin(cam(r, r.arg(0)), r.s("plugin"), r.s("method"),
                r.body.has("options") && r.body.get("options").isJsonObject() ? r.body.getAsJsonObject("options") : o()));
        cloud.on("POST", "/cameras/*?op=SHARE", V5, r -> {
            Cam cam = cam(r, r.arg(0));
            return addGrant(r.user, cam.id(), r.q("grantee_id"), arr(r.q("permission")));
        });
        cloud.on("POST", "/permission_grants?op=FIND", V5, r -> items(d().grants.values().stream()
                .filter(g -> r.user.id.equals(g.get("owner_id").getAsString()))
                .filter(g -> r.s("object_id") == null || r.s("object_id").equals(g.get("object_id").getAsString()))
                .toList()));
        cloud.on("POST", "/permission_grants/*?op=GET", V5, r -> grant(r));
        cloud.on("POST", "/permission_grants/*?op=DELETE", V5, r -> {
            JsonObject grant = d().grants.remove(grant(r).get("id").getAsString());
            countGrantees(r.user, grant.get("object_id").getAsString());
            return ok();
        });
        cloud.on("POST", "/public/servers/*/cameras/*/rotation", V4, r -> {
            cam(r, r.arg(0), r.arg(1)).v5.addProperty("rotation", Integer.parseInt(r.q("degrees")));
            return ok();
        });
        cloud.on("PUT", "/servers/*/cameras/*/sound/mute", V4, r -> {
            cam(r, r.arg(0), r.arg(1)).v5.addProperty("sound_enabled", !Boolean.parseBoolean(r.q("value")));
            return ok();
        });
        // v4 plugins on the streaming host, ?server=&camera=
        for (String name : List.of("sound_detector", "led_switch", "lullaby", "sensors", "ir_led", "mic_sensitivity", "motion_detector")) {
            for (String method : List.of("GET", "POST", "DELETE")) {
                cloud.on(method, "/plugin/" + name, V4, r -> {
                    JsonObject options = new JsonObject();
                    r.query.forEach((k, v) -> {
                        if (!List.of("server", "camera", "sessionId").contains(k)) options.add(k, CloudData.tree(parse(v)));
                    });
                    return plugin(cam(r, r.q("server"), r.q("camera")), name, method, options);
                });
            }
        }
        cloud.on("GET", "/inner/tv/cameras/info", V4_PUBLIC, r -> {
            Server server = d().servers.get(r.q("server"));
            Cam cam = server == null ? null : d().findCam(server.owner, server.id, Integer.parseInt(r.q("camera")));
            if (cam == null) throw new Fail(404, "NOT_FOUND", "No camera");
            return o("server_name", server.name, "camera_name", cam.name(), "width", cam.v5.get("width"), "height", cam.v5.get("height"));
        });
        cloud.on("POST", "/idam/permission_grants?op=SHARE", V5, r -> {
            Cam cam = cam(r, r.s("camera_id"));
            return addGrant(r.user, cam.id(), r.s("phone_number"), r.body.getAsJsonArray("permissions"));
        });
        cloud.on("GET", "/ptz", V4, r -> {
            cam(r, r.q("server"), r.q("camera")).flags.addProperty("last_ptz", r.q("move") + "/" + r.q("rzoom"));
            return ok();
        });
    }

    private JsonObject grant(Req r) {
        JsonObject grant = d().grants.get(r.arg(0));
        if (grant == null || !r.user.id.equals(grant.get("owner_id").getAsString())) throw new Fail(404, "NOT_FOUND", "No grant");
        return grant;
    }

    private static Object parse(String value) {
        if ("true".equals(value) || "false".equals(value)) return Boolean.parseBoolean(value);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** GET answers the plugin's value, POST merges the options into it, DELETE turns it off. */
    private Object plugin(Cam cam, String name, String method, JsonObject options) {
        JsonElement value = cam.plugins.get(name);
        switch (method) {
            case "POST" -> {
                if (value != null && value.isJsonObject()) {
                    JsonObject kept = value.getAsJsonObject();
                    options.entrySet().forEach(e -> kept.add(e.getKey(), e.getValue()));
                    kept.addProperty("enabled", true);
                } else {
                    JsonElement single = options.has("state") ? options.get("state") : options.has("sens") ? options.get("sens")
                            : options.has("value") ? options.get("value") : options;
                    cam.plugins.add(name, single);
                }
                return ok();
            }
            case "DELETE" -> {
                if (value != null && value.isJsonObject()) value.getAsJsonObject().addProperty("enabled", false);
                else cam.plugins.add(name, CloudData.tree("off"));
                return ok();
            }
            default -> {
                if (value == null) {
                    value = "sensors".equals(name) ? o("temperature", 21.5, "humidity", 40, "alerts", o("enabled", false))
                            : "lullaby".equals(name) ? o("playing", false, "song", "0", "volume", 50, "title", "Song 1") : o();
                    cam.plugins.add(name, value);
                }
                return value;
            }
        }
    }

    // ---- live and archive ----

    private void streams() {
        cloud.on("GET", "/cameras/*/live_stream", V5, r -> {
            Cam cam = cam(r, r.arg(0));
            String format = r.q("format") == null ? "default" : r.q("format");
            String url = "webrtc".equals(format) ? d().base.replace("http://", "ws://") + "/media/webrtc/" + cam.id()
                    : d().base + "/media/live/" + cam.id() + ".flv?token=" + r.token.id;
            return o("url", url);
        });
        cloud.on("GET", "/cameras/*/archive_stream", V5, r -> {
            cam(r, r.arg(0));
            return CloudStandIn.empty("video/x-flv");
        });
        cloud.on("GET", "/flv/*", V4, r -> {
            cam(r, r.q("server"), r.q("camera"));
            return CloudStandIn.empty("video/x-flv");
        });
        cloud.on("GET", "/media/*/*", PLAIN, r -> CloudStandIn.empty("video/x-flv"));
        cloud.on("GET", "/cameras/*/live_preview", V5, r -> {
            cam(r, r.arg(0));
            return cloud.jpeg();
        });
        cloud.on("POST", "/cameras/*/live_preview?op=STREAM", V5, r ->
                o("url", d().base.replace("http://", "ws://") + "/media/preview/" + cam(r, r.arg(0)).id()));
        cloud.on("POST", "/cameras/*/voice_message?op=START", V5, r ->
                o("url", d().base + "/media/voice/" + cam(r, r.arg(0)).id()));
        cloud.on("POST", "/media/voice/*", PLAIN, r -> ok());
        cloud.on("POST", "/cameras/*/archive_timeline?op=GET", V5, r -> {
            cam(r, r.arg(0));
            long now = System.currentTimeMillis() / 1000;
            return o("timeline", d().timeline(r.l("start_time", now - 86400) * 1000, r.l("end_time", now) * 1000));
        });
        cloud.on("POST", "/cameras/*/archive_calendar?op=GET", V5, r -> {
            cam(r, r.arg(0));
            ZoneId zone = r.s("timezone") == null ? ZoneOffset.UTC : ZoneId.of(r.s("timezone"));
            JsonArray calendar = new JsonArray();
            if (r.s("month") != null) {
                String[] parts = r.s("month").split("-");
                YearMonth month = YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                for (int day = 1; day <= month.lengthOfMonth(); day++) calendar.add(d().coverage(month.atDay(day), zone));
            } else {
                LocalDate end = LocalDate.parse(r.s("end_date"));
                for (LocalDate day = LocalDate.parse(r.s("start_date")); !day.isAfter(end); day = day.plusDays(1)) {
                    calendar.add(o("date", day.toString(), "coverage", d().coverage(day, zone)));
                }
            }
            return o("calendar", calendar);
        });
        cloud.on("POST", "/cameras/*/archive?op=EXPORT", V5, r -> {
            Cam cam = cam(r, r.arg(0));
            String id = d().nextId("export");
            JsonObject record = o("id", id, "camera", cam.id(), "created_at", System.currentTimeMillis() / 1000.0,
                    "start_time", r.l("start_time", 0), "end_time", r.l("end_time", 0), "status", "ready", "progress", 100,
                    "file_size", 0, "preview_url", d().base + "/cameras/" + cam.id() + "/live_preview", "video_url", d().base + "/media/export/" + id + ".mp4",
                    "owner", r.user.id);
            d().exports.put(id, record);
            return record;
        });
        cloud.on("POST", "/exported_records?op=FIND", V5, r -> items(d().exports.values().stream()
                .filter(e -> r.user.id.equals(e.get("owner").getAsString())).toList()));
        cloud.on("POST", "/exported_records/*?op=GET", V5, r -> export(r));
        cloud.on("POST", "/exported_records/*?op=DELETE", V5, r -> d().exports.remove(export(r).get("id").getAsString()));
    }

    private JsonObject export(Req r) {
        JsonObject record = d().exports.get(r.arg(0));
        if (record == null || !r.user.id.equals(record.get("owner").getAsString())) throw new Fail(404, "NOT_FOUND", "No record");
        return record;
    }

    // ---- events ----

    private void events() {
        cloud.on("POST", "/events?op=FIND", V5, r -> {
            long from = r.l("start_time", 0), to = r.l("end_time", Long.MAX_VALUE);
            JsonArray types = r.body.has("types") && r.body.get("types").isJsonArray() ? r.body.getAsJsonArray("types") : null;
            JsonArray sources = r.body.has("sources") && r.body.get("sources").isJsonArray() ? r.body.getAsJsonArray("sources") : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : d().events) {
                long time = event.get("time").getAsLong();
                if (!r.user.id.equals(event.get("user").getAsString()) || time < from || time > to) continue;
                if (types != null && !types.isEmpty() && !types.contains(event.get("type"))) continue;
                if (d().findCam(r.user, event.get("device_id").getAsString()) == null) continue;
                if (r.s("delivered") != null && !r.s("delivered").equals(event.get("delivered").getAsString())) continue;
                if (sources != null && !sources.isEmpty() && sources.asList().stream().noneMatch(
                        src -> src.getAsJsonObject().get("id").equals(event.get("source_id"))
                                || src.getAsJsonObject().get("id").equals(CloudData.tree(event.get("source_id").getAsString().split(":")[0])))) continue;
                found.add(event);
            }
            found.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong())
                    * ("asc".equals(r.s("sort_by_time")) ? 1 : -1));
            int skip = (int) r.l("skip", 0), limit = (int) r.l("limit", 1000);
            return o("items", items(found.subList(Math.min(skip, found.size()), Math.min(found.size(), skip + limit))));
        });
        cloud.on("POST", "/events?op=GET_TYPES", V5, r -> o("items", items(d().eventTypes)));
        cloud.on("GET", "/events/*/preview", V5, r -> {
            if (d().events.stream().noneMatch(e -> e.get("id").getAsString().equals(r.arg(0)) && r.user.id.equals(e.get("user").getAsString()))) {
                throw new Fail(404, "NOT_FOUND", "No event " + r.arg(0));
            }
            return cloud.jpeg();
        });
    }

    // ---- notifications, DND, push ----

    private void settings() {
        cloud.on("POST", "/notification_settings?op=FIND", V5, r -> {
            List<JsonObject> list = new ArrayList<>();
            d().notificationSettings.forEach((key, value) -> {
                if (key.startsWith(r.user.id + "/") && !key.equals(r.user.id + "/")) list.add(value);
            });
            return o("default", d().notificationSettings.get(r.user.id + "/"), "items", items(list));
        });
        cloud.on("POST", "/notification_settings?op=FIND_ONE", V5, r -> settingsOf(r, r.s("camera_id")));
        cloud.on("POST", "/notification_settings?op=UPSERT", V5, r -> {
            JsonObject settings = settingsOf(r, r.s("camera_id"));
            for (String key : List.of("event_types", "channels", "mute_until", "schedule")) {
                if (r.body.has(key)) settings.add(key, r.body.get(key));
            }
            return ok();
        });
        cloud.on("POST", "/cameras/*/notifications?op=TEST", V5, r -> {
            d().addEvent(cam(r, r.arg(0)), "motion/started", System.currentTimeMillis() / 1000);
            return ok();
        });
        cloud.on("PUT", "/fields", V4, r -> {
            r.body.entrySet().forEach(e -> r.user.fields.add(e.getKey(), e.getValue()));
            if (r.body.has("dnd")) r.user.dndUntil = r.body.get("dnd").getAsBoolean() ? -1 : 0;
            return ok();
        });
        cloud.on("PUT", "/alerts/tmp_muted", V4, r -> {
            r.user.dndUntil = System.currentTimeMillis() / 1000.0 + r.l("seconds", 3600);
            return ok();
        });
        cloud.on("DELETE", "/alerts/tmp_muted", V4, r -> {
            r.user.dndUntil = 0;
            return ok();
        });
        cloud.on("PUT", "/users/me/event_clips/mode", V4, r -> {
            r.user.fields.add("event_clips_mode", CloudData.tree(parse(r.q("value"))));
            return ok();
        });
        // per server and per camera flags of the v4 roster
        for (String prefix : List.of("/users/me/servers/*", "/users/me/servers/*/cameras/*")) {
            for (String flag : List.of("alerts/tmp_muted", "alerts/mode", "online/mode", "online/tmp_off", "channels", "services/event_clips")) {
                cloud.on("PUT", prefix + "/" + flag, V4, r -> flag(r, flag, true));
                cloud.on("DELETE", prefix + "/" + flag, V4, r -> flag(r, flag, false));
            }
        }
        cloud.on("GET", "/users/me/servers/*/cameras/*/channels", V4, r -> {
            JsonElement channels = cam(r, r.arg(0), r.arg(1)).flags.get("channels_value");
            return o("services", o("notify", arr(arr(channels == null ? "push" : channels.getAsString()))));
        });
        cloud.on("POST", "/push_subscriptions?op=CREATE", V5, r -> {
            String id = d().nextId("push");
            JsonObject subscription = o("id", id, "user_id", r.user.id, "device_id", r.s("device_id"),
                    "platform", r.s("platform") == null ? "android" : r.s("platform"), "token", r.s("token"),
                    "app_id", r.s("app_id"), "sandbox", r.body.has("sandbox") && r.body.get("sandbox").getAsBoolean(), "active", true);
            d().pushSubscriptions.put(id, subscription);
            return subscription;
        });
        cloud.on("POST", "/push_subscriptions/*?op=DELETE", V5, r -> {
            JsonObject subscription = d().pushSubscriptions.get(r.arg(0));
            if (subscription == null || !r.user.id.equals(subscription.get("user_id").getAsString())) throw new Fail(404, "NOT_FOUND", "No subscription");
            return d().pushSubscriptions.remove(r.arg(0));
        });
        cloud.on("PUT", "/push_subscriptions", V4, r -> {
            d().v4PushSubscriptions.put(r.q("deviceId"), o("user", r.user.id, "device_id", r.q("deviceId"), "app_id", r.q("appId"),
                    "token", r.q("token"), "platform", r.q("platform"), "use_fcm", r.q("use_fcm")));
            return ok();
        });
        cloud.on("DELETE", "/push_subscriptions", V4, r -> {
            d().v4PushSubscriptions.remove(r.q("deviceId"));
            return ok();
        });
    }

    private JsonObject settingsOf(Req r, String camId) {
        if (camId == null) return d().notificationSettings.get(r.user.id + "/");
        cam(r, camId);
        return d().notificationSettings.computeIfAbsent(r.user.id + "/" + camId, k -> d().notificationSettings(r.user.id, camId));
    }

    /** Keeps a v4 alerts/online flag of a server (args: server) or camera (args: server, camera). */
    private Object flag(Req r, String flag, boolean put) {
        JsonObject flags = r.args.size() > 1 ? cam(r, r.arg(0), r.arg(1)).flags : server(r, r.arg(0)).flags;
        long until = System.currentTimeMillis() / 1000 + r.l("seconds", 0);
        String value = r.q("value");
        switch (flag) {
            case "alerts/tmp_muted" -> {
                flags.addProperty("tmp_alerts_muted", put);
                flags.add("tmp_alerts_muted_until", put ? CloudData.tree(until) : null);
            }
            case "online/tmp_off" -> {
                flags.addProperty("tmp_offline", put);
                flags.add("tmp_offline_until", put ? CloudData.tree(until) : null);
            }
            case "alerts/mode" -> {
                flags.addProperty("alerts_mode", value);
                flags.addProperty("alerts_muted", "off".equals(value));
            }
            case "online/mode" -> {
                flags.addProperty("online_mode", value);
                flags.addProperty("imitate_offline", "off".equals(value));
            }
            case "channels" -> flags.addProperty("channels_value", value);
            default -> flags.add("event_clips_request", r.rawBody == null ? CloudData.tree(value) : r.rawBody);
        }
        return ok();
    }

    // ---- add-camera wizard ----

    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    private static final Pattern SERIAL = Pattern.compile("(?i)(?:s/?n|serial)[^A-Za-z0-9]*([A-Za-z0-9]{6,})");

    private void wizard() {
        cloud.on("GET", "/camera_vendors", V4, r -> {
            JsonArray vendors = vendors();
            if (!"true".equals(r.q("include_models"))) vendors.forEach(v -> v.getAsJsonObject().remove("models"));
            return vendors;
        });
        cloud.on("GET", "/camera_vendors/*/camera_models/*", V4, r -> {
            for (JsonElement vendor : vendors()) {
                if (!vendor.getAsJsonObject().get("id").getAsString().equals(r.arg(0))) continue;
                for (JsonElement model : vendor.getAsJsonObject().getAsJsonArray("models")) {
                    if (model.getAsJsonObject().get("id").getAsString().equals(r.arg(1))) return model;
                }
            }
            throw new Fail(404, "NOT_FOUND", "No model " + r.arg(1) + " of vendor " + r.arg(0));
        });
        // v4: the token is issued and the device is taken to have attached at once
        cloud.on("POST", "/server_attachment/tokens", V4, r -> {
            JsonObject token = attach(r.user, r.q("name"), r.q("device_id"));
            return o("token", token.get("id"), "expires_at", token.get("expires_at"));
        });
        cloud.on("POST", "/servers?op=CREATE", V5, r -> attach(r.user, r.s("name"), r.s("device")));
        cloud.on("POST", "/attachment_tokens/*?op=GET", V5, r -> attachment(r));
        cloud.on("POST", "/attachment_tokens/*?op=DELETE", V5, r -> {
            JsonObject token = attachment(r);
            if ("true".equals(r.q("fail_if_finished")) && "finished".equals(token.get("status").getAsString())) {
                throw new Fail(409, "OPERATION_RESTRICTED", "Attachment already finished");
            }
            return d().attachmentTokens.remove(r.arg(0));
        });
        cloud.on("POST", "/device_models?op=RECOGNIZE", V5, r -> {
            String text = r.s("label_text") == null ? "" : r.s("label_text");
            Matcher mac = MAC.matcher(text), serial = SERIAL.matcher(text);
            boolean hasMac = mac.find(), hasSerial = serial.find();
            if (!hasMac && !hasSerial) throw new Fail(400, "UNRECOGNIZED_FORMAT", "Label not recognised");
            // the known device the label's serial number, else its MAC, belongs to
            String sn = hasSerial ? serial.group(1).toUpperCase() : null;
            boolean bySerial = sn != null && d().deviceModels.containsKey(sn);
            String modelId = d().deviceModels.get(bySerial ? sn : hasMac ? mac.group().replaceAll("[:-]", "").toUpperCase() : "");
            if (modelId == null) throw new Fail(404, "UNSUPPORTED_DEVICE", "No known device on the label");
            JsonObject vendor = vendor(), model = null;
            for (JsonElement m : vendor.remove("models").getAsJsonArray()) {
                if (m.getAsJsonObject().get("id").getAsString().equals(modelId)) model = m.getAsJsonObject();
            }
            // the model's attachment methods this device takes: the QR code, and the id (serial number or MAC) the cloud knows it by
            JsonArray methods = new JsonArray();
            for (JsonElement m : model.getAsJsonArray("attachment_methods")) {
                String method = m.getAsJsonObject().get("id").getAsString();
                if (method.equals("qr_code") || method.equals(bySerial ? "serial_number" : "mac")) methods.add(m);
            }
            model.add("attachment_methods", methods);
            return o("vendor", vendor, "model", model, "device_info", o("serial_number", bySerial ? sn : null,
                    "mac_address", bySerial ? null : mac.group()));
        });
        cloud.on("POST", "/servers/*/wifi?op=SCAN", V5, r -> {
            server(r, r.arg(0));
            // Every server's scan answers the same three fixed networks, whatever the device could
            // actually see. CONNECT then accepts only those names, and it records the chosen name
            // without any password check.
            return o("networks", WIFI_NETWORKS);
        });
        cloud.on("POST", "/servers/*/wifi?op=CONNECT", V5, r -> {
            Server server = server(r, r.arg(0));
            if (WIFI_NETWORKS.asList().stream().noneMatch(n -> n.getAsJsonObject().get("ssid").getAsString().equals(r.s("ssid")))) {
                throw new Fail(404, "NOT_FOUND", "No network " + r.s("ssid"));
            }
            server.wifiSsid = r.s("ssid");
            return ok();
        });
    }

    /** The Wi-Fi networks a server's scan finds; it joins only these. */
    private static final JsonArray WIFI_NETWORKS = arr(o("ssid", "home", "signal", -40.0, "protection", "wpa2"),
            o("ssid", "guest", "signal", -70.0, "protection", "open"), o("ssid", "office", "signal", -55.0, "protection", "wpa2"));

    private static JsonArray vendors() {
        return arr(vendor(), o("id", "vistacam", "name", "Vistacam", "popular", false, "logo_url", null,
                "models", arr(o("id", "vistacam-v1", "name", "Vistacam V1", "vendor_id", "vistacam", "popular", false,
                        "connection_schemes", arr(o("id", "camera2cloud"), o("id", "server2cloud")), "attachment_methods", arr(o("id", "serial_number")),
                        "form_factor", "home", "5ghz", false))));
    }

    private static JsonObject vendor() {
        JsonObject model = o("id", "standin-cam", "name", "Stand-in Cam", "vendor_id", "standin", "popular", true,
                "connection_schemes", arr(o("id", "camera2cloud")),
                "attachment_methods", arr(o("id", "qr_code", "scanning_led_color", "blue"), o("id", "mac", "scanning_led_color", null)),
                "form_factor", "home", "5ghz", false);
        JsonObject wired = o("id", "standin-wired", "name", "Stand-in Wired", "vendor_id", "standin", "popular", false,
                "connection_schemes", arr(o("id", "camera2cloud")),
                "attachment_methods", arr(o("id", "serial_number", "order", 1), o("id", "mac", "order", 2)),
                "form_factor", "bullet", "5ghz", false);
        return o("id", "standin", "name", "Stand-in", "popular", true, "order", 1, "logo_url", null, "models", arr(model, wired));
    }

    /**
     * An attachment token. A device named by its serial number or MAC attaches at once; one that reads the token
     * (the app's QR code) attaches when it reaches the cloud, see useToken. A device the cloud doesn't know is refused.
     */
    private JsonObject attach(User user, String name, String deviceId) {
        if (deviceId != null && !d().devices.remove(deviceId.replaceAll("[:-]", "").toUpperCase())) {
            throw new Fail(404, "NOT_FOUND", 10004, "No device " + deviceId);
        }
        String id = d().nextId("attach");
        JsonObject token = o("id", id, "status", "pending", "expires_at", System.currentTimeMillis() / 1000 + 600,
                "server", null, "owner", user.id, "text_template", "Attach code " + id, "name", name);
        d().attachmentTokens.put(id, token);
        return deviceId == null ? token : useToken(id, deviceId);
    }

    /** The device holding a pending token reaches the cloud: a new server with one camera, named as the app asked. */
    JsonObject useToken(String id, String deviceId) {
        JsonObject token = d().attachmentTokens.get(id);
        if (token == null || !"pending".equals(token.get("status").getAsString())) throw new Fail(404, "NOT_FOUND", "No pending token " + id);
        User user = d().users.values().stream().filter(u -> u.id.equals(token.get("owner").getAsString())).findFirst().orElseThrow();
        String name = token.get("name").isJsonNull() ? "New camera" : token.get("name").getAsString();
        Server server = d().addServer(user, name, deviceId == null ? "" : deviceId);
        d().addCam(server, name);
        token.addProperty("status", "finished");
        token.addProperty("server", server.id);
        return token;
    }

    private JsonObject attachment(Req r) {
        JsonObject token = d().attachmentTokens.get(r.arg(0));
        if (token == null || !r.user.id.equals(token.get("owner").getAsString())) throw new Fail(404, "NOT_FOUND", "No attachment token");
        return token;
    }

    private JsonObject sharedClip(Req r) {
        JsonObject clip = d().sharedClips.get(r.arg(0));
        if (clip == null || !r.user.id.equals(clip.get("user").getAsString())) throw new Fail(404, "NOT_FOUND", "No shared clip");
        return clip;
    }

    // ---- the rest: banners, faces, feedback, offers, shared clips ----

    private void misc() {
        cloud.on("POST", "/banners?op=FIND", V5, r -> none());
        cloud.on("POST", "/banners?op=FIND_NO_AUTH", V5_PUBLIC, r -> none());
        cloud.on("POST", "/banners/*?op=MARK", V5, r -> ok());
        cloud.on("POST", "/face_event_subscriptions?op=FIND", V5, r -> none());
        cloud.on("POST", "/face_event_subscriptions?op=CREATE", V5, r -> ok());
        cloud.on("POST", "/face_galleries?op=FIND", V5, r -> none());
        cloud.on("POST", "/face_events?op=FIND", V5, r -> o("faces", o(), "items", arr()));
        cloud.on("POST", "/users/me/special_offers/*/accept", V4, r -> {
            r.user.fields.addProperty("special_offer_" + r.arg(0), r.q("accept"));
            return ok();
        });
        cloud.on("POST", "/shared_clips", V4, r -> {
            JsonObject event = d().events.stream().filter(e -> e.get("id").getAsString().equals(r.q("event_id"))
                    && r.user.id.equals(e.get("user").getAsString())).findFirst().orElseThrow(() -> new Fail(404, "NOT_FOUND", "No event"));
            String token = d().nextId("clip");
            String[] camera = event.get("device_id").getAsString().split(":");
            JsonObject clip = o("token", token, "page", d().base + "/media/shared/" + token, "name", r.q("name"),
                    "description", r.q("description"), "clip", event.get("clip"), "preview", event.get("preview"), "user", r.user.id,
                    "source", o("server", camera[0], "camera", Integer.parseInt(camera[1]), "id", event.get("id"),
                            "type", event.get("type"), "time", event.get("time").getAsLong() * 1000));
            d().sharedClips.put(token, clip);
            return clip;
        });
        cloud.on("GET", "/shared_clips", V4, r -> items(d().sharedClips.values().stream()
                .filter(c -> r.user.id.equals(c.get("user").getAsString())).toList()));
        cloud.on("GET", "/shared_clips/*", V4, r -> sharedClip(r));
        cloud.on("DELETE", "/shared_clips/*", V4, r -> d().sharedClips.remove(sharedClip(r).get("token").getAsString()));
        cloud.on("POST", "/user_feedbacks?op=SEND", V5, r -> {
            d().feedbacks.add(r.body);
            return ok();
        });
    }
}
