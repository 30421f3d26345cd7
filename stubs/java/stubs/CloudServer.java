// Host stand-in for the cloud account server (com/ws/api/ApiUrls, AccountApi) and the sync server
// (com/ws/up/config/SysConfig.apiUrl: network, share, social, solution, push-pull and processor paths, as sent by
// HttpApiPool / NetSyncTrans / PullApi / Fetches / CameraTokenStore). One loopback HTTP server that answers only from
// what it was sent: users it registered, sessions and tokens it issued, networks, shares, transactions and records
// it stored. Every answer is HTTP 200 with a JSON body whose rspCode is 0 or one of ErrorMessages' service codes.
// Paths are taken with or without the "/v2" prefix; request values are read from the JSON body (gzip or not), from
// the "body" query parameter, and from a "body" field that holds a JSON string.
// Run: java stubs.CloudServer [port]   (default 18080); from tests: new CloudServer().start(0).getBaseUrl().
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public class CloudServer {
    // ErrorMessages.ServiceErrors / NetworkServiceErrors codes
    static final int SUCCESS = 0, DATA_FORMAT_ERROR = 10000, NOT_FOUND = 31000, LOGIN_NAME_NOT_FOUND = 31002,
            USER_ID_NOT_EXIST = 31003, ALREADY_EXIST = 31010, TOKEN_INVALID = 32001, PERMISSION_DENIED = 32003,
            REFRESH_TOKEN_INVALID = 32007, PASSWORD_INCORRECT_RETRY = 33001, AUTH_TOKEN_INVALID = 32006,
            CAPTCHA_REQUIRED = 32009, SECURITY_CODE_INVALID = 32013, PASSWORD_RESET_FIRST = 33002, NETWORK_ID_NOT_EXIST = 231001,
            NETWORK_ID_ALREADY_EXIST = 231002;
    static final int VERIFICATION_ERROR = 21001;
    /**
     * expiresIn is reported as 7200 s, but no session here ever expires: an access token stays
     * valid until logout or a refresh ends it, where a server that reports an expiry rejects the
     * token after it.
     */
    static final long TOKEN_EXPIRES_IN = 7200L, JOIN_REQUEST_EXPIRES_IN_MS = 24 * 3600 * 1000L;

    static class User {
        String userId, loginId, password;
        JsonObject baseInfo = new JsonObject(), extendInfo = new JsonObject(), loginInfo = new JsonObject();
        byte[] avatar;
    }

    static class Session {
        String userId, accessToken, refreshToken;
    }

    static class Network {
        String id, ownerId;
        JsonObject info = new JsonObject();
        JsonObject configInfo = new JsonObject(), routeInfo = new JsonObject();
        Map<String, JsonObject> members = new LinkedHashMap<>();   // userID -> {userID, role, nickName}
        List<JsonObject> transactions = new ArrayList<>();
        JsonArray status = new JsonArray(), triggerHistory = new JsonArray();
        Map<String, JsonObject> cameras = new LinkedHashMap<>();
        boolean reachable;          // a gateway of the network has reported its status
    }

    /**
     * All users, sessions, networks, shares and messages live only in these maps, so a new
     * CloudServer or a new process starts with no accounts, unlike account servers, which keep
     * them across restarts.
     */
    private final Map<String, User> usersByLogin = new LinkedHashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByAccess = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByRefresh = new LinkedHashMap<>();
    private final Map<String, Network> networks = new LinkedHashMap<>();
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();
    private final Map<String, JsonObject> shareRequests = new LinkedHashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();      // solution/... path -> record
    private final Map<String, List<JsonObject>> pushMessages = new LinkedHashMap<>();
    private final AtomicLong clock = new AtomicLong();
    // the older account API (ApiRequest): client auth tokens (-> terminal id), reset and activation codes by login id,
    // and the last code mailed or texted to each login id (GET /sent/{loginId} reads it, as the user reads their mail)
    private final Map<String, String> authTokens = new LinkedHashMap<>();
    private final Map<String, String> resetCodes = new LinkedHashMap<>(), activationCodes = new LinkedHashMap<>();
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    // the verify codes that owner queries about a login id sent (the sim register and reset pages), by login id
    private final Map<String, String> verifyCodes = new LinkedHashMap<>();
    // the terminals shown a captcha (the green and blue register pages), each taken by one register
    private final java.util.Set<String> captchas = new java.util.HashSet<>();
    private HttpServer server;

    public CloudServer start(int port) throws IOException {
        // Binds to the loopback address only, so only processes on the same host reach it, unlike
        // the cloud servers it answers for; port 0 picks a free port, which getBaseUrl reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The value for ApiUrls.baseUrl and SysConfig.apiUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("CloudServer on " + s.getBaseUrl());
    }

    /**
     * Adds a message for the push-pull path, as the push service does for a topic ("networks:<networkID>", which the
     * app subscribes to) or an account (its userID): a pulled entry holds it under "message", in the form that the
     * push channel carries (id, v, uri, method, body). A change a member made (fromUserId) goes to the other members.
     */
    public synchronized void publish(String topic, String fromUserId, String uri, String method, JsonObject body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", UUID.randomUUID().toString());
        msg.addProperty("v", "1");
        msg.addProperty("uri", uri);
        msg.addProperty("method", method);
        if (body != null) msg.add("body", body.deepCopy());
        JsonObject m = new JsonObject();
        m.addProperty("topic", topic);
        m.addProperty("utc", now());
        m.addProperty("fromUserID", fromUserId);
        m.add("message", msg);
        // Messages are only queued here for the push-pull path; nothing sends them over a push
        // channel, as the push service does.
        pushMessages.computeIfAbsent(topic, k -> new ArrayList<>()).add(m);
    }

    /** A server time in ms that never repeats, so ranges split records cleanly. */
    private long now() {
        return clock.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int http = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("/$", "");
            if (path.startsWith("/v2/")) path = path.substring(3);
            String method = ex.getRequestMethod().toUpperCase();
            if (method.equals("GET") && path.matches("/user/users/[^/]+/avatar/file")) {
                sendAvatar(ex, path.split("/")[3]);
                return;
            }
            JsonObject params = readParams(ex);
            synchronized (this) {
                reply = route(method, path.split("/"), params);
            }
            if (reply == null) {
                http = 404;
                reply = code(NOT_FOUND);
            }
        } catch (RuntimeException e) {
            reply = code(DATA_FORMAT_ERROR);
            reply.addProperty("reason", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject readParams(HttpExchange ex) throws IOException {
        JsonObject params = new JsonObject();
        byte[] raw;
        try (InputStream is = ex.getRequestBody()) {
            raw = is.readAllBytes();
        }
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
            try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = gz.readAllBytes();
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.addProperty(k, v);
            }
        }
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) merge(params, JsonParser.parseString(body).getAsJsonObject());
        // a "body" value that is itself JSON text (HttpApiPool's ?body=, NetSyncTrans' {"body": "..."})
        for (int i = 0; i < 2 && params.has("body") && params.get("body").isJsonPrimitive(); i++) {
            String inner = params.remove("body").getAsString().trim();
            if (inner.startsWith("{")) merge(params, JsonParser.parseString(inner).getAsJsonObject());
        }
        return params;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    private void sendAvatar(HttpExchange ex, String userId) throws IOException {
        User u;
        synchronized (this) {
            u = usersById.get(userId);
        }
        byte[] out = u != null && u.avatar != null ? u.avatar : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject code(int rspCode) {
        JsonObject o = new JsonObject();
        o.addProperty("rspCode", rspCode);
        if (rspCode != SUCCESS) o.addProperty("reason", "code " + rspCode);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("{")) {
            return JsonParser.parseString(e.getAsString()).getAsJsonObject();
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private Session session(JsonObject params) {
        String token = str(params, "accessToken");
        return token == null ? null : sessionsByAccess.get(token);
    }

    // ---- routes ----

    private JsonObject route(String method, String[] p, JsonObject in) {
        // p[0] is "" (path starts with '/')
        String service = p.length > 1 ? p[1] : "";
        switch (service) {
            case "user": return user(method, p, in);
            case "environment": return p.length == 4 ? (p[2].equals("owner") ? owner(in) : terminal(method, p[2], p[3], in)) : null;
            case "sent": return p.length == 3 && sentCodes.containsKey(p[2]) ? sent(p[2]) : null;
            case "network": return network(method, p, in);
            case "share": return share(method, p, in);
            case "social": return social(method, p, in);
            case "solution": return solution(method, p, in);
            case "push": return method.equals("GET") && p.length == 3 ? pull(in) : null;
            case "processor": return processor(method, p, in);
            default: return null;
        }
    }

    private JsonObject user(String method, String[] p, JsonObject in) {
        if (p.length < 4) return null;
        if (p[2].equals("loginIds")) {
            String loginId = p[3];
            if (p.length == 4 && method.equals("PUT")) return register(loginId, in);
            if (p.length == 6 && p[4].equals("sessions") && method.equals("PUT")) return login(loginId, in);
            if (p.length == 5 && p[4].equals("password") && method.equals("POST")) {
                User u = usersByLogin.get(loginId);
                if (u == null) return code(LOGIN_NAME_NOT_FOUND);
                if (wrongCode(loginId, in)) return code(VERIFICATION_ERROR);
                if (str(in, "password") == null) return code(DATA_FORMAT_ERROR);
                u.password = str(in, "password");
                return code(SUCCESS);
            }
            return null;
        }
        if (p.length == 5 && (p[2].equals("loginUsers") || p[2].equals("newUsers"))) return oldAccountApi(method, p, in);
        if (!p[2].equals("users")) return null;
        String userId = p[3];
        User u = usersById.get(userId);
        if (u == null) return code(USER_ID_NOT_EXIST);
        if (p.length == 7 && p[4].equals("sessions") && p[6].equals("tokens") && method.equals("POST")) {
            Session s = sessionsByRefresh.get(str(in, "refreshToken"));
            if (s == null || !s.userId.equals(userId)) return code(REFRESH_TOKEN_INVALID);
            endSession(s);
            JsonObject r = code(SUCCESS);
            r.add("tokens", tokens(openSession(userId)));
            return r;
        }
        if (p.length == 8 && p[4].equals("3rd") && p[6].equals("tokens") && p[7].equals("sub")) return thirdPartyToken(in);
        Session s = session(in);
        if (s == null || !s.userId.equals(userId)) return code(TOKEN_INVALID);
        if (p.length == 6 && p[4].equals("sessions") && method.equals("DELETE")) {
            endSession(s);
            return code(SUCCESS);
        }
        if (p.length == 5 && p[4].equals("info")) {
            if (method.equals("POST")) {
                JsonObject b;
                if ((b = obj(in, "baseInfo")) != null) merge(u.baseInfo, b);
                if ((b = obj(in, "extendInfo")) != null) merge(u.extendInfo, b);
                if ((b = obj(in, "loginInfo")) != null) merge(u.loginInfo, b);
            }
            JsonObject r = code(SUCCESS);
            merge(r, userInfo(u));
            return r;
        }
        if (p.length == 5 && p[4].equals("password") && method.equals("POST")) {
            if (str(in, "password") == null) return code(DATA_FORMAT_ERROR);
            u.password = str(in, "password");
            return code(SUCCESS);
        }
        if (p.length == 5 && p[4].equals("avatar") && method.equals("POST")) {
            String data = str(in, "data");
            if (data == null) return code(DATA_FORMAT_ERROR);
            u.avatar = Base64.getMimeDecoder().decode(data);
            String uri = getBaseUrl() + "/user/users/" + userId + "/avatar/file";
            u.baseInfo.addProperty("avatarUri", uri);
            JsonObject r = code(SUCCESS);
            r.addProperty("avatarUri", uri);
            return r;
        }
        return null;
    }

    private JsonObject register(String loginId, JsonObject in) {
        if (usersByLogin.containsKey(loginId)) return code(ALREADY_EXIST);
        if (wrongCode(loginId, in)) return code(VERIFICATION_ERROR);
        JsonObject info = obj(in, "newUserInfo");
        if (info == null || str(info, "password") == null) return code(DATA_FORMAT_ERROR);
        User u = new User();
        u.userId = UUID.randomUUID().toString();
        u.loginId = loginId;
        u.password = str(info, "password");
        JsonObject b;
        if ((b = obj(info, "baseInfo")) != null) merge(u.baseInfo, b);
        if ((b = obj(info, "extendInfo")) != null) merge(u.extendInfo, b);
        if ((b = obj(info, "loginInfo")) != null) merge(u.loginInfo, b);
        if (!u.loginInfo.has(loginId.contains("@") ? "email" : "phone")) {
            u.loginInfo.addProperty(loginId.contains("@") ? "email" : "phone", loginId);
        }
        u.loginInfo.addProperty("status", "active");
        u.loginInfo.addProperty("createUtc", System.currentTimeMillis());
        usersByLogin.put(loginId, u);
        usersById.put(u.userId, u);
        activationCodes.put(loginId, send(loginId));
        JsonObject r = code(SUCCESS);
        r.addProperty("userId", u.userId);
        return r;
    }

    private JsonObject login(String loginId, JsonObject in) {
        User u = usersByLogin.get(loginId);
        if (u == null) return code(LOGIN_NAME_NOT_FOUND);
        if (!u.password.equals(str(in, "password"))) return code(PASSWORD_INCORRECT_RETRY);
        JsonObject r = code(SUCCESS);
        r.addProperty("userId", u.userId);
        r.add("tokens", tokens(openSession(u.userId)));
        merge(r, userInfo(u));
        return r;
    }

    private Session openSession(String userId) {
        Session s = new Session();
        s.userId = userId;
        s.accessToken = UUID.randomUUID().toString();
        s.refreshToken = UUID.randomUUID().toString();
        sessionsByAccess.put(s.accessToken, s);
        sessionsByRefresh.put(s.refreshToken, s);
        return s;
    }

    private void endSession(Session s) {
        sessionsByAccess.remove(s.accessToken);
        sessionsByRefresh.remove(s.refreshToken);
    }

    private static JsonObject tokens(Session s) {
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", s.accessToken);
        t.addProperty("refreshToken", s.refreshToken);
        t.addProperty("permissions", "");
        t.addProperty("expiresIn", TOKEN_EXPIRES_IN);
        t.addProperty("loginUtc", System.currentTimeMillis());
        return t;
    }

    private static JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        o.add("baseInfo", u.baseInfo.deepCopy());
        o.add("extendInfo", u.extendInfo.deepCopy());
        o.add("loginInfo", u.loginInfo.deepCopy());
        return o;
    }

    private JsonObject owner(JsonObject in) {
        String to = str(in, "authTo");
        if (to != null && (to.contains("@") || to.startsWith("+") || to.matches("\\d+"))) {
            // about a login id (an e-mail, a +code-number or a number): its owner is sent a verify code, signed in or not
            verifyCodes.put(to, send(to));
            JsonObject r = code(SUCCESS);
            r.addProperty("expiresIn", TOKEN_EXPIRES_IN);
            return r;
        }
        if (session(in) == null) return code(TOKEN_INVALID);
        if (to != null && !usersById.containsKey(to)) return code(USER_ID_NOT_EXIST);
        JsonObject r = code(SUCCESS);
        r.addProperty("expiresIn", TOKEN_EXPIRES_IN);
        return r;
    }

    // ---- the older account API: a terminal's auth token, captcha, password reset and activation codes ----

    /** PUT clientAuth issues the terminal an auth token; GET robotAuth answers a captcha image (the answer is not checked). */
    private JsonObject terminal(String method, String what, String termId, JsonObject in) {
        JsonObject r = code(SUCCESS);
        if (what.equals("clientAuth") && method.equals("PUT")) {
            if (str(in, "clientID") == null) return code(DATA_FORMAT_ERROR);
            String token = UUID.randomUUID().toString();
            authTokens.put(token, termId);
            r.addProperty("authToken", token);
            return r;
        }
        if (!what.equals("robotAuth") || !method.equals("GET")) return null;
        if (!termId.equals(authTokens.get(str(in, "authToken")))) return code(AUTH_TOKEN_INVALID);
        captchas.add(termId);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The captcha is random noise and its answer is never compared: a reset-code GET with any
        // verifyResult passes, and wrongCode lets a register through from any terminal that
        // fetched one, unlike a real captcha check.
        for (int x = 0; x < 80; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, (int) (Math.random() * 0xffffff));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        r.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        return r;
    }

    /** GET/POST user/loginUsers/{loginId}/password sends a reset code / sets the password with it; DELETE user/newUsers/{loginId}/validation activates. */
    private JsonObject oldAccountApi(String method, String[] p, JsonObject in) {
        User u = usersByLogin.get(p[3]);
        if (u == null) return code(LOGIN_NAME_NOT_FOUND);
        if (!authTokens.containsKey(str(in, "authToken"))) return code(AUTH_TOKEN_INVALID);
        if (p[2].equals("newUsers") && p[4].equals("validation") && method.equals("DELETE")) {
            String sent = activationCodes.get(u.loginId);
            if (sent == null || !sent.equals(str(obj(in, "validationInfo"), "validationCode"))) return code(SECURITY_CODE_INVALID);
            activationCodes.remove(u.loginId);
            return code(SUCCESS);
        }
        if (!p[2].equals("loginUsers") || !p[4].equals("password")) return null;
        if (method.equals("GET")) {
            if (str(obj(in, "robotAuth"), "verifyResult") == null) return code(CAPTCHA_REQUIRED);
            resetCodes.put(u.loginId, send(u.loginId));
            return code(SUCCESS);
        }
        if (!method.equals("POST")) return null;
        String sent = resetCodes.get(u.loginId);
        if (sent == null) return code(PASSWORD_RESET_FIRST);
        if (!sent.equals(str(in, "retrievePasswordToken"))) return code(SECURITY_CODE_INVALID);
        if (str(in, "newPassword") == null) return code(DATA_FORMAT_ERROR);
        resetCodes.remove(u.loginId);
        u.password = str(in, "newPassword");
        return code(SUCCESS);
    }

    /**
     * Whether env.result of the request is not the verify code that an owner query sent the login id, or, where none was
     * sent, no captcha was shown to the request's terminal (env.envId): the green and blue register put its answer there.
     */
    private boolean wrongCode(String loginId, JsonObject in) {
        String sent = verifyCodes.get(loginId);
        JsonObject env = obj(in, "env");
        return sent != null ? !sent.equals(str(env, "result")) : !captchas.remove(String.valueOf(str(env, "envId")));
    }

    /** A new six-digit code, "sent" to the login id's mail or phone. */
    private String send(String loginId) {
        // Codes are not mailed or texted: they are kept in sentCodes and read back through GET
        // /sent/{loginId}, where the real service delivers them by mail or SMS.
        String c = String.format("%06d", (int) (Math.random() * 1_000_000));
        sentCodes.put(loginId, c);
        return c;
    }

    private JsonObject sent(String loginId) {
        JsonObject r = code(SUCCESS);
        r.addProperty("code", sentCodes.get(loginId));
        return r;
    }

    /** A token for the camera service (EZOpenSDK.setAccessToken), issued to a signed-in user. */
    private JsonObject thirdPartyToken(JsonObject in) {
        if (session(in) == null) return code(TOKEN_INVALID);
        long utc = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        // The camera token is a random value that no camera service issued, so the camera SDK's
        // own cloud would not accept it; the seven-day expiry is only reported.
        t.addProperty("accessToken", "ys." + UUID.randomUUID());
        t.addProperty("expireTime", utc + 7L * 24 * 3600 * 1000);
        t.addProperty("utc", utc);
        JsonObject r = code(SUCCESS);
        r.add("token", t);
        return r;
    }

    // ---- networks ----

    private boolean canRead(Network n, Session s) {
        return n.ownerId.equals(s.userId) || n.members.containsKey(s.userId);
    }

    private JsonObject baseInfo(Network n) {
        JsonObject o = n.info.deepCopy();
        o.addProperty("networkID", n.id);
        o.addProperty("ownerID", n.ownerId);
        if (!o.has("userGroupID")) o.addProperty("userGroupID", n.id);
        return o;
    }

    private JsonObject network(String method, String[] p, JsonObject in) {
        Session s = session(in);
        if (s == null) return code(TOKEN_INVALID);
        if (p.length == 5 && p[2].equals("users") && p[4].equals("networks") && method.equals("GET")) {
            String userId = p[3];
            JsonArray list = new JsonArray();
            for (Network n : networks.values()) {
                if (n.ownerId.equals(userId) || n.members.containsKey(userId)) list.add(baseInfo(n));
            }
            JsonObject r = code(SUCCESS);
            r.add("networks", list);
            return r;
        }
        if (p.length == 4 && p[2].equals("shares")) return acceptOrPutShare(method, p[3], in, s);
        if (p.length < 4 || !p[2].equals("networks")) return null;
        String id = p[3];
        Network n = networks.get(id);
        if (p.length == 4) {
            if (method.equals("PUT")) {
                if (n != null && !n.ownerId.equals(s.userId)) return code(NETWORK_ID_ALREADY_EXIST);
                JsonObject info = obj(in, "networkInfo");
                if (info == null) return code(DATA_FORMAT_ERROR);
                if (n == null) {
                    n = new Network();
                    n.id = id;
                    n.ownerId = s.userId;
                    n.info.addProperty("createUtc", System.currentTimeMillis());
                    networks.put(id, n);
                }
                merge(n.info, info);
                n.info.remove("keyInfo");
                n.info.remove("createGroup");
                JsonObject r = code(SUCCESS);
                r.add("networkInfo", baseInfo(n));
                return r;
            }
            if (n == null) return code(NETWORK_ID_NOT_EXIST);
            if (method.equals("DELETE")) {
                if (!n.ownerId.equals(s.userId)) return code(PERMISSION_DENIED);
                networks.remove(id);
                return code(SUCCESS);
            }
            return null;
        }
        if (n == null) return code(NETWORK_ID_NOT_EXIST);
        if (!canRead(n, s)) return code(PERMISSION_DENIED);
        JsonObject r = code(SUCCESS);
        switch (p[4]) {
            case "baseInfo":
                if (method.equals("POST") || method.equals("PUT")) {
                    JsonObject info = obj(in, "networkInfo");
                    if (info == null) return code(DATA_FORMAT_ERROR);
                    merge(n.info, info);
                }
                r.add("networkInfo", baseInfo(n));
                r.add("networkConfig", baseInfo(n));        // NetworkSync.finishPartSync reads the parts under "networkConfig"
                return r;
            case "configInfo":
                if (method.equals("PUT") || method.equals("POST")) merge(n.configInfo, orEmpty(obj(in, "configInfo")));
                JsonObject config = configOf(n);
                r.add("configInfo", config);
                r.add("networkConfig", config.deepCopy());
                return r;
            case "routeInfo":
                if (method.equals("PUT") || method.equals("POST")) merge(n.routeInfo, orEmpty(obj(in, "routeInfo")));
                JsonObject routes = routesOf(n);
                r.add("routeInfo", routes);
                r.add("networkConfig", routes.deepCopy());
                return r;
            case "users":
                JsonArray users = new JsonArray();
                JsonObject owner = new JsonObject();
                owner.addProperty("userID", n.ownerId);
                owner.addProperty("role", "network.user.role.owner");
                users.add(owner);
                for (JsonObject m : n.members.values()) users.add(m.deepCopy());
                for (JsonElement e : users) {                 // each member's login id and nickname, as kept for the user
                    User u = usersById.get(str(e.getAsJsonObject(), "userID"));
                    if (u == null) continue;
                    e.getAsJsonObject().addProperty("email", u.loginId);
                    if (u.baseInfo.has("nickName")) e.getAsJsonObject().add("nickName", u.baseInfo.get("nickName"));
                }
                r.add("users", users);
                JsonArray members = new JsonArray();           // the same list as NetworkSync reads it: groupMembers[].userId
                for (JsonElement e : users) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.add("userId", m.remove("userID"));
                    members.add(m);
                }
                r.add("groupMembers", members);
                return r;
            case "status":
                r.add("status", n.status.deepCopy());
                JsonObject runStatus = new JsonObject();
                runStatus.add("runStatus", n.status.deepCopy());
                r.add("networkConfig", runStatus);
                return r;
            case "transactions":
                return transactions(method, n, in, s);
            case "3rd":
                if (p.length == 8 && p[5].equals("ys") && p[6].equals("tokens") && p[7].equals("sub")) return thirdPartyToken(in);
                if (p.length == 8 && p[5].equals("ys") && p[6].equals("devices")) {
                    if (method.equals("DELETE")) {
                        if (n.cameras.remove(p[7]) == null) return code(NOT_FOUND);
                    } else {
                        JsonObject cam = new JsonObject();
                        cam.addProperty("serial", p[7]);
                        if (str(in, "secret") != null) cam.addProperty("secret", str(in, "secret"));
                        n.cameras.put(p[7], cam);
                    }
                    return r;
                }
                return null;
            default:
                return null;
        }
    }

    private static JsonObject orEmpty(JsonObject o) {
        return o != null ? o : new JsonObject();
    }

    /**
     * configInfo as it was PUT, plus the items of the network's transactions, folded in the order they occurred:
     * PUT/POST sets the item of a uri, MODIFY merges its fields, DELETE removes it and the items under it.
     * "devices/<id>", "groups/<id>", "tags/<id>", "scenes/<id>", "onlineTimers/<utc>" and "onlineTriggers/<utc>" go into
     * the arrays of those names; a device's groupConfig/groupSlots and timerConfig/timers into its "groupConfigs" and
     * "timers" entries, scene items and tag targets into the "items" of their scene or tag, as NetworkSync's full sync
     * reads them.
     */
    private static JsonObject configOf(Network n) {
        Map<String, JsonObject> items = itemsOf(n);
        JsonObject config = n.configInfo.deepCopy();
        Map<String, JsonObject> entries = new LinkedHashMap<>();   // "scenes/<id>", "timers/<devId>" ... -> its entry
        for (Map.Entry<String, JsonObject> e : items.entrySet()) {
            String[] p = e.getKey().split("/");
            if (p.length == 2 && List.of("devices", "groups", "tags", "scenes", "onlineTimers", "onlineTriggers").contains(p[0])) {
                list(config, p[0]).add(e.getValue());
                entries.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, JsonObject> e : items.entrySet()) {
            String[] p = e.getKey().split("/");
            if (p.length < 3) continue;
            JsonObject parent = entries.get(p[0] + "/" + p[1]);
            if (p[2].equals("groupConfig") || p[2].equals("timerConfig")) {
                merge(deviceEntry(config, entries, p[2].equals("groupConfig") ? "groupConfigs" : "timers", p[1]), e.getValue());
            } else if (p[2].equals("groupSlots")) {            // the slots are the group short ids by slot index
                JsonArray slots = list(deviceEntry(config, entries, "groupConfigs", p[1]), "groups");
                int index = Integer.parseInt(p[3]);
                while (slots.size() <= index) slots.add(JsonNull.INSTANCE);
                slots.set(index, e.getValue().get("shortId"));
            } else if (p[2].equals("timers")) {
                list(deviceEntry(config, entries, "timers", p[1]), "timers").add(e.getValue());
            } else if ((p[2].equals("items") || p[2].equals("targets")) && parent != null) {
                list(parent, "items").add(e.getValue());
            }
        }
        return config;
    }

    /**
     * routeInfo as it was PUT, plus the network's lans ("lans/<lanId>", each with its "lanId") and in the "hosts" of
     * each lan the routes to it ("routes/<devId>/lans/<lanId>", each with its "hostId"), as NetworkSync's full sync reads them.
     */
    private static JsonObject routesOf(Network n) {
        Map<String, JsonObject> items = itemsOf(n);
        JsonObject routes = n.routeInfo.deepCopy();
        for (Map.Entry<String, JsonObject> e : items.entrySet()) {
            String[] p = e.getKey().split("/");
            if (p.length == 2 && p[0].equals("lans")) {
                e.getValue().addProperty("lanId", p[1]);
                list(routes, "lans").add(e.getValue());
            } else if (p.length == 4 && p[0].equals("routes") && items.containsKey("lans/" + p[3])) {
                e.getValue().addProperty("hostId", p[1]);
                list(items.get("lans/" + p[3]), "hosts").add(e.getValue());
            }
        }
        return routes;
    }

    /** The items of the network's transactions by uri, folded in the order they occurred (see configOf). */
    private static Map<String, JsonObject> itemsOf(Network n) {
        List<JsonObject> trans = new ArrayList<>(n.transactions);
        trans.sort(Comparator.comparingLong((JsonObject t) -> t.get("occurUtc").getAsLong()).thenComparingLong(t -> t.get("ID").getAsLong()));
        Map<String, JsonObject> items = new LinkedHashMap<>();     // uri -> value
        for (JsonObject t : trans) {
            String uri = str(t, "uri"), method = str(t, "method");
            JsonObject value = orEmpty(obj(t, "value")).deepCopy();
            if (method.equals("DELETE")) items.keySet().removeIf(u -> u.equals(uri) || u.startsWith(uri + "/"));
            else if (!method.equals("MODIFY")) items.put(uri, value);
            else if (items.containsKey(uri)) merge(items.get(uri), value);
        }
        return items;
    }

    private static JsonObject deviceEntry(JsonObject config, Map<String, JsonObject> entries, String name, String deviceId) {
        return entries.computeIfAbsent(name + "/" + deviceId, k -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("deviceId", deviceId);
            list(config, name).add(entry);
            return entry;
        });
    }

    private static JsonArray list(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private JsonObject transactions(String method, Network n, JsonObject in, Session s) {
        JsonObject r = code(SUCCESS);
        if (method.equals("PUT") || method.equals("POST")) {
            JsonElement list = in.get("transactions");
            if (list == null || !list.isJsonArray()) return code(DATA_FORMAT_ERROR);
            JsonArray results = new JsonArray(), stored = new JsonArray();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("utc", now());
                t.addProperty("userID", s.userId);
                n.transactions.add(t);
                stored.add(t.deepCopy());
                JsonObject ok = new JsonObject();
                ok.add("ID", t.get("ID"));
                ok.addProperty("rspCode", SUCCESS);
                results.add(ok);
            }
            JsonObject change = new JsonObject();       // the other phones of the network apply the change as it was sent
            change.add("transactions", stored);
            publish("networks:" + n.id, s.userId, "/network/networks/" + n.id + "/transations", "PUT", change);
            r.add("transactions", results);
            return r;
        }
        JsonObject range = orEmpty(obj(in, "range"));
        long from = range.has("from") ? range.get("from").getAsLong() : 0L;
        long to = range.has("to") ? range.get("to").getAsLong() : Long.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (JsonObject t : n.transactions) {
            long utc = t.get("utc").getAsLong();
            if (utc > from && utc <= to) out.add(t.deepCopy());
        }
        r.add("transactions", out);
        return r;
    }

    // ---- shares and members ----

    /** PUT stores a share made by a member; DELETE is the joiner taking it up, which makes them a member. */
    private JsonObject acceptOrPutShare(String method, String shareId, JsonObject in, Session s) {
        if (method.equals("PUT") || method.equals("POST")) {
            JsonObject role = obj(in, "userRoleInfo");
            if (role == null) return code(DATA_FORMAT_ERROR);
            Network n = networks.get(str(role, "networkID"));
            if (n == null) return code(NETWORK_ID_NOT_EXIST);
            if (!canRead(n, s)) return code(PERMISSION_DENIED);
            shares.put(shareId, role);
            return code(SUCCESS);
        }
        if (!method.equals("DELETE")) return null;
        JsonObject role = shares.get(shareId);
        if (role == null) return code(NOT_FOUND);
        String toUser = str(role, "toUserID");
        if (toUser != null && !toUser.equals(s.userId)) return code(PERMISSION_DENIED);
        Network n = networks.get(str(role, "networkID"));
        if (n == null) return code(NETWORK_ID_NOT_EXIST);
        shares.remove(shareId);
        if (!n.ownerId.equals(s.userId)) {
            JsonObject m = new JsonObject();
            m.addProperty("userID", s.userId);
            m.addProperty("role", str(role, "role"));
            n.members.put(s.userId, m);
            publish("networks:" + n.id, null, "/sync/networks/" + n.id + "/user", "POST", null);   // the members' phones load their member lists
        }
        JsonObject r = code(SUCCESS);
        r.add("userRoleInfo", role.deepCopy());      // ShareUpdate reads it as text, the token join (NetworkShare.onTokenJoinResult) as an object
        return r;
    }

    private JsonObject share(String method, String[] p, JsonObject in) {
        Session s = session(in);
        if (s == null) return code(TOKEN_INVALID);
        if (p.length < 4 || !p[2].equals("networks")) return null;
        Network n = networks.get(p[3]);
        if (n == null) return code(NETWORK_ID_NOT_EXIST);
        if (p.length == 4 && method.equals("GET")) {
            // an invitation / join request: kept until a member answers it
            JsonObject joiner = obj(in, "joiner");
            if (joiner == null || str(joiner, "account") == null) return code(DATA_FORMAT_ERROR);
            String requestId = UUID.randomUUID().toString();
            JsonObject req = in.deepCopy();
            req.remove("accessToken");
            req.addProperty("requestID", requestId);
            req.addProperty("networkID", n.id);
            req.addProperty("fromUserID", s.userId);
            shareRequests.put(requestId, req);
            JsonObject asked = new JsonObject();        // the members' join dialog: who asks, for what, until when
            asked.add("joiner", joiner);
            asked.add("permissions", orEmpty(obj(in, "permissions")));
            asked.addProperty("createUtc", System.currentTimeMillis());
            asked.addProperty("expiresInMs", JOIN_REQUEST_EXPIRES_IN_MS);
            publish("networks:" + n.id, null, "/share/networks/" + n.id + "/requests/" + requestId, "PUT", asked);
            JsonObject r = code(SUCCESS);
            r.addProperty("requestID", requestId);
            return r;
        }
        if (p.length == 6 && p[4].equals("requests") && method.equals("DELETE")) {
            if (!canRead(n, s)) return code(PERMISSION_DENIED);
            JsonObject req = shareRequests.remove(p[5]);
            if (req == null) return code(NOT_FOUND);
            JsonElement applied = in.get("applied");
            if (applied != null && applied.getAsBoolean()) {
                JsonObject permit = orEmpty(obj(in, "permit"));
                String joinerId = str(req, "fromUserID");
                JsonObject m = new JsonObject();
                m.addProperty("userID", joinerId);
                m.addProperty("role", str(permit, "role"));
                JsonObject perms = new JsonObject();    // as the member list answers them: permission -> [target ids]
                for (Map.Entry<String, JsonElement> e : orEmpty(obj(permit, "permissions")).entrySet()) {
                    JsonArray ids = new JsonArray();
                    for (Map.Entry<String, JsonElement> targets : e.getValue().getAsJsonObject().entrySet()) ids.addAll(targets.getValue().getAsJsonArray());
                    perms.add(e.getKey(), ids);
                }
                m.add("permissions", perms);
                if (!n.ownerId.equals(joinerId)) n.members.put(joinerId, m);
                publish(joinerId, null, "/share/networks/" + n.id, "PUT", null);         // the joiner's phone loads its new network
                publish("networks:" + n.id, null, "/sync/networks/" + n.id + "/user", "POST", null);   // the members' phones their member lists
            } else {
                publish(str(req, "fromUserID"), null, "/share/networks/" + n.id, "DELETE", null);   // the joiner's phone: no share of it
            }
            return code(SUCCESS);
        }
        if (p.length == 6 && p[4].equals("shares")) return acceptOrPutShare(method, p[5], in, s);
        return null;
    }

    private JsonObject social(String method, String[] p, JsonObject in) {
        Session s = session(in);
        if (s == null) return code(TOKEN_INVALID);
        if (p.length != 6 || !p[2].equals("groups") || !p[4].equals("members")) return null;
        String groupId = p[3], userId = p[5];
        for (Network n : networks.values()) {
            if (!groupId.equals(str(baseInfo(n), "userGroupID"))) continue;
            boolean self = s.userId.equals(userId);
            if (!n.ownerId.equals(s.userId) && !self) return code(PERMISSION_DENIED);
            JsonObject m = n.members.get(userId);
            if (m == null) return code(USER_ID_NOT_EXIST);
            if (method.equals("DELETE")) {
                n.members.remove(userId);
                if (!self) publish(userId, null, "/share/networks/" + n.id, "DELETE", null);     // the removed member's phone drops it
            } else merge(m, orEmpty(obj(in, "userInfo")));
            publish("networks:" + n.id, s.userId, "/sync/networks/" + n.id + "/user", "POST", null);   // the other phones their member lists
            return code(SUCCESS);
        }
        return code(NOT_FOUND);
    }

    // ---- solution records, push-pull, processor ----

    /** GET answers the record last PUT under the same path (e.g. {"product": {...}}). */
    private JsonObject solution(String method, String[] p, JsonObject in) {
        if (session(in) == null) return code(TOKEN_INVALID);
        String key = String.join("/", p);
        if (method.equals("PUT") || method.equals("POST")) {
            JsonObject rec = in.deepCopy();
            rec.remove("accessToken");
            records.put(key, rec);
            return code(SUCCESS);
        }
        JsonObject rec = records.get(key);
        if (rec == null) return code(NOT_FOUND);
        JsonObject r = code(SUCCESS);
        merge(r, rec.deepCopy());
        return r;
    }

    /** The messages of the topics since each one's "since", of the topics the user may read: their own account and their networks. */
    private JsonObject pull(JsonObject in) {
        Session s = session(in);
        if (s == null) return code(TOKEN_INVALID);
        JsonArray out = new JsonArray();
        JsonElement topics = in.get("topics");
        if (topics != null && topics.isJsonArray()) {
            for (JsonElement e : topics.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                long since = t.has("since") ? t.get("since").getAsLong() : 0L;
                String topic = String.valueOf(str(t, "topic"));
                Network n = networks.get(topic.replaceFirst("^networks:", ""));
                if (!topic.equals(s.userId) && !(topic.startsWith("networks:") && n != null && canRead(n, s))) continue;
                for (JsonObject m : pushMessages.getOrDefault(topic, new ArrayList<>())) {
                    if (m.get("utc").getAsLong() > since && !s.userId.equals(str(m, "fromUserID"))) out.add(m.deepCopy());
                }
            }
        }
        JsonObject r = code(SUCCESS);
        r.add("messages", out);
        return r;
    }

    /** The gateway side PUTs the devices' status (which also makes the network reachable); the app GETs it. */
    private JsonObject processor(String method, String[] p, JsonObject in) {
        Session s = session(in);
        if (s == null) return code(TOKEN_INVALID);
        if (p.length != 5 || !p[2].equals("networks")) return null;
        Network n = networks.get(p[3]);
        if (n == null) return code(NETWORK_ID_NOT_EXIST);
        if (!canRead(n, s)) return code(PERMISSION_DENIED);
        JsonObject r = code(SUCCESS);
        switch (p[4]) {
            case "reachable": r.addProperty("reachable", n.reachable); return r;
            case "status":
                if (method.equals("PUT") || method.equals("POST")) {
                    JsonElement st = in.get("status");
                    if (st == null || !st.isJsonArray()) return code(DATA_FORMAT_ERROR);
                    n.status = st.getAsJsonArray().deepCopy();
                    n.reachable = true;
                    runTriggers(n);
                }
                r.add("status", n.status.deepCopy());
                return r;
            case "triggerHistory": r.add("triggerHistory", n.triggerHistory.deepCopy()); return r;
            default: return null;
        }
    }

    /**
     * As the server that runs the online triggers: a stored trigger (not disabled) whose source device has a reported
     * value in its condition's range (min <= value < max) goes into the trigger history with the device's readings.
     */
    private void runTriggers(Network n) {
        for (Map.Entry<String, JsonObject> e : itemsOf(n).entrySet()) {
            JsonObject t = e.getValue(), c = orEmpty(obj(t, "trigger"));
            if (!e.getKey().startsWith("onlineTriggers/") || "true".equals(str(t, "disable"))) continue;
            for (JsonElement el : n.status) {
                JsonObject st = el.getAsJsonObject();
                if (!st.has("value") || !String.valueOf(str(st, "deviceId")).equals(str(t, "srcId"))) continue;
                long v = st.get("value").getAsLong();
                if (c.has("min") && v < c.get("min").getAsLong() || c.has("max") && v >= c.get("max").getAsLong()) continue;
                JsonObject h = new JsonObject();
                h.add("configId", t.get("srcShortId"));
                h.add("sId", t.get("srcShortId"));
                if (st.has("tlv")) h.add("tlv", st.get("tlv").deepCopy());
                h.addProperty("utc", now());
                n.triggerHistory.add(h);
            }
        }
    }
}
