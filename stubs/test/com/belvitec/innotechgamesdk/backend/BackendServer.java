package com.belvitec.innotechgamesdk.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * A stand-in for the SDK's backend server, for Robolectric tests and local runs. It listens on
 * 127.0.0.1 at a free port and keeps all state in memory.
 *
 * <p>API calls are form-encoded POSTs to {@link #baseUrl()} + path (for example "login" or
 * "bind/google"). Every API answer is HTTP 200 with JSON {"code": int, "msg": String, "data": ...},
 * where data is left out when there is none. Every POST must carry a "common" field holding a JSON
 * object with a non-empty "gameid". Codes:
 * <ul>
 * <li>200 ok</li>
 * <li>10400 token missing or not the current token of the user named by "uid" (or "username"
 * when no uid is sent); checked on every call that sends a token</li>
 * <li>10401 unknown game: the common block is missing or has no gameid</li>
 * <li>10404 not found: unknown path, or an orderid this server never issued</li>
 * <li>10500 server error (any exception while handling a request)</li>
 * <li>104041 username does not exist</li>
 * <li>104042 wrong password</li>
 * <li>104043 username already exists</li>
 * <li>104044 invalid username or password format on reg</li>
 * <li>104045 third-party login failed: loginresult missing or without an identity</li>
 * <li>104046 invalid account type (usertype not 1, 2 or 3)</li>
 * <li>104047 this Google/Facebook identity is already bound to another user</li>
 * <li>104048 this user already has that platform bound</li>
 * <li>104049 only guest (visitor) accounts can be bound</li>
 * </ul>
 *
 * <p>GET {@link #fileUrl(String)} serves a file from the folder given to {@link #start(File)}.
 */
public final class BackendServer {
    private static final String API = "/user/v1/";
    private static final String FILES = "/files/";
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Set<String> PATHS = Set.of("reg", "login", "changepass", "bind/google", "bind/facebook",
            "bind/query", "board", "init", "heart", "rolename", "level", "ext", "channel", "sdklog", "appstart",
            "express", "order", "payment", "molPayment", "oceanPayment");
    /** Paths whose request carries a token; 10400 unless it is the current token of the user. */
    private static final Set<String> TOKEN_PATHS = Set.of("bind/google", "bind/facebook", "bind/query", "board",
            "init", "heart", "rolename", "level", "ext", "express", "order", "payment", "molPayment", "oceanPayment");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;

    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private int nextUid = 10001;
    private int nextRoleId = 1;
    private int nextOrder = 1;
    private Map<String, Object> board;
    private volatile boolean unavailable;
    private boolean molPaySwitch;
    private boolean inviteSwitch;

    private static final class User {
        String uid, username, password, google, facebook, token, time;
        boolean visitor;
    }

    private static final class Order {
        String orderid, amount, currency, payType, partnerOrderid;
        boolean paid;
    }

    /** Thrown by a handler to answer with a code other than 200. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port; filesDir (may be null) backs GET /files/name. */
    public static BackendServer start(File filesDir) throws IOException {
        return new BackendServer(filesDir);
    }

    /** The Retrofit base URL, "http://127.0.0.1:port/user/v1/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    /** URL under which GET serves the file of that name from filesDir. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + FILES + name;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Decoded form fields of the last request to that path (e.g. "login"), or null if none. */
    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> fields = lastRequests.get(path);
        return fields == null ? null : new LinkedHashMap<>(fields);
    }

    public synchronized void setBoard(int type, String title, String content, String updateUrl) {
        board = map("board_type", type, "board_title", title, "board_title_color",
                title == null || title.isEmpty() ? null : "FF0000", "board_content", content, "board_update_url", updateUrl);
    }

    public synchronized void clearBoard() {
        board = null;
    }

    public synchronized void setMolPaySwitch(boolean on) {
        molPaySwitch = on;
    }

    public synchronized void setInviteSwitch(boolean on) {
        inviteSwitch = on;
    }

    /** While on, every API call fails with HTTP 503, as when the server is down. */
    public void setUnavailable(boolean on) {
        unavailable = on;
    }

    /** Seeds a user (no format checks, non-null values); returns uid, username, password, token, time. */
    public synchronized Map<String, String> addUser(String username, String password, boolean visitor) {
        if (usersByName.containsKey(username)) {
            throw new IllegalArgumentException("username already exists: " + username);
        }
        User u = newUser(username, password, visitor);
        return new HashMap<>(Map.of("uid", u.uid, "username", username, "password", password, "token", u.token,
                "time", u.time));
    }

    /** Seeds a Google (or Facebook) identity on an existing user, as a past bind leaves it. */
    public synchronized void bindIdentity(String username, String identity, boolean google) {
        setIdentity(usersByName.get(username), identity, google);
    }

    public synchronized boolean isPaid(String orderid) {
        Order o = orders.get(orderid);
        return o != null && o.paid;
    }

    public synchronized String currentToken(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.token;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.startsWith(FILES) ? path.substring(FILES.length()) : null);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (unavailable) {
                send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer;
            try {
                Object data = api(path.startsWith(API) ? path.substring(API.length()) : null, parseForm(body));
                answer = map("code", 200, "msg", "ok", "data", data);
            } catch (Fail f) {
                answer = map("code", f.code, "msg", f.getMessage());
            } catch (Exception e) {
                answer = map("code", 10500, "msg", "server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = name == null || name.isEmpty() || name.contains("/") || name.contains("..") || filesDir == null
                ? null : new File(filesDir, name);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private synchronized Object api(String path, Map<String, String> f) throws Fail {
        if (path == null) {
            throw new Fail(10404, "not found");
        }
        lastRequests.put(path, f);
        if (!PATHS.contains(path)) {
            throw new Fail(10404, "not found");
        }
        JsonObject common = parseObject(f.get("common"));
        if (common == null || str(common, "gameid") == null) {
            throw new Fail(10401, "unknown game");
        }
        User user = TOKEN_PATHS.contains(path) ? checkToken(f) : null;
        return switch (path) {
            case "reg" -> reg(f);
            case "login" -> login(f);
            case "changepass" -> changepass(f);
            case "bind/google", "bind/facebook" -> bind(user, f, path.endsWith("google"));
            case "bind/query" -> map("google", user.google != null, "facebook", user.facebook != null);
            case "board" -> board == null ? map("has_board", false) : map("has_board", true, "board_data", board);
            case "init" -> userJson(user);
            case "heart" -> userJson(issueToken(user));
            case "rolename" -> rolename(f, common);
            case "order" -> order(f);
            case "payment", "molPayment", "oceanPayment" -> payment(f);
            default -> null; // level, ext, express, channel, sdklog, appstart: only kept as last request
        };
    }

    private User checkToken(Map<String, String> f) throws Fail {
        String uid = f.get("uid");
        User u = uid != null ? usersByUid.get(uid) : usersByName.get(f.get("username"));
        String token = f.get("token");
        if (u == null || token == null || token.isEmpty() || !token.equals(u.token)) {
            throw new Fail(10400, "invalid token");
        }
        return u;
    }

    private Object reg(Map<String, String> f) throws Fail {
        String name = f.get("username");
        String pass = f.get("userpass");
        if (name == null || pass == null || !USERNAME.matcher(name).matches() || !PASSWORD.matcher(pass).matches()) {
            throw new Fail(104044, "invalid username or password format");
        }
        if (usersByName.containsKey(name)) {
            throw new Fail(104043, "username already exists");
        }
        return userJson(newUser(name, pass, "1".equals(f.get("visitor"))));
    }

    private Object login(Map<String, String> f) throws Fail {
        String type = f.get("usertype");
        User u;
        if ("1".equals(type)) {
            u = passwordUser(f.get("username"), f.get("userpass"));
        } else if ("2".equals(type) || "3".equals(type)) {
            boolean google = "2".equals(type);
            String id = identity(f.get("loginresult"), google);
            if (id == null) {
                throw new Fail(104045, "third-party login failed");
            }
            u = findByIdentity(id, google);
            if (u == null) {
                u = newUser(null, null, false);
                u.username = (google ? "gg" : "fb") + u.uid;
                usersByName.put(u.username, u);
                setIdentity(u, id, google);
            }
        } else {
            throw new Fail(104046, "invalid account type");
        }
        return userJson(issueToken(u));
    }

    private Object changepass(Map<String, String> f) throws Fail {
        User u = passwordUser(f.get("username"), f.get("userpass"));
        String newPass = f.get("newpass");
        if (newPass == null || newPass.isEmpty()) {
            throw new Fail(104044, "new password missing");
        }
        u.password = newPass;
        return userJson(issueToken(u));
    }

    private Object bind(User user, Map<String, String> f, boolean google) throws Fail {
        String id = identity(f.get("loginresult"), google);
        if (id == null) {
            throw new Fail(104045, "third-party login failed");
        }
        if (!user.visitor) {
            throw new Fail(104049, "only guest accounts can be bound");
        }
        if ((google ? user.google : user.facebook) != null) {
            throw new Fail(104048, "platform already bound");
        }
        User holder = findByIdentity(id, google);
        if (holder != null && holder != user) {
            throw new Fail(104047, "identity bound to another user");
        }
        setIdentity(user, id, google);
        return null;
    }

    private Object rolename(Map<String, String> f, JsonObject common) {
        int roleId;
        try {
            roleId = Integer.parseInt(f.getOrDefault("roleid", "").trim());
        } catch (NumberFormatException e) {
            roleId = nextRoleId++;
        }
        String serverId = str(common, "serverid");
        return map("id", serverId, "serverid", serverId, "servername", str(common, "servername"), "roleid", roleId);
    }

    private Object order(Map<String, String> f) {
        Order o = new Order();
        o.orderid = "IT" + nextOrder++;
        o.amount = f.get("order_amount");
        o.currency = f.get("order_currency");
        o.payType = f.get("pay_type");
        orders.put(o.orderid, o);
        return Map.of("orderid", o.orderid);
    }

    private Object payment(Map<String, String> f) throws Fail {
        Order o = orders.get(f.get("orderid"));
        if (o == null) {
            throw new Fail(10404, "order not found");
        }
        o.paid = true;
        o.partnerOrderid = f.getOrDefault("partner_orderid", o.partnerOrderid);
        return map("orderid", o.orderid, "amount", o.amount, "currency", o.currency, "partner_orderid", o.partnerOrderid);
    }

    private User passwordUser(String name, String pass) throws Fail {
        User u = name == null ? null : usersByName.get(name);
        if (u == null) {
            throw new Fail(104041, "username does not exist");
        }
        if (u.password == null || !u.password.equals(pass)) {
            throw new Fail(104042, "wrong password");
        }
        return u;
    }

    private User newUser(String name, String pass, boolean visitor) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = name;
        u.password = pass;
        u.visitor = visitor;
        usersByUid.put(u.uid, u);
        if (name != null) {
            usersByName.put(name, u);
        }
        return issueToken(u);
    }

    private static void setIdentity(User u, String id, boolean google) {
        if (google) {
            u.google = id;
        } else {
            u.facebook = id;
        }
    }

    private User findByIdentity(String id, boolean google) {
        for (User u : usersByUid.values()) {
            if (id.equals(google ? u.google : u.facebook)) {
                return u;
            }
        }
        return null;
    }

    private static User issueToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.time = String.valueOf(System.currentTimeMillis() / 1000);
        return u;
    }

    private Map<String, Object> userJson(User u) {
        return map("uid", u.uid, "username", u.username, "token", u.token, "time", u.time,
                "mol_pay_switch", molPaySwitch, "invite_user_switch_android", inviteSwitch);
    }

    /** Ordered map from key, value pairs; null values are left out of the JSON by Gson. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Google: {"id_token": id}; Facebook: {"accessToken": {"userId"|"user_id": id}}; else null. */
    private static String identity(String loginResult, boolean google) {
        JsonObject o = parseObject(loginResult);
        if (o == null) {
            return null;
        }
        if (google) {
            return str(o, "id_token");
        }
        JsonElement at = o.get("accessToken");
        if (at == null || !at.isJsonObject()) {
            return null;
        }
        String id = str(at.getAsJsonObject(), "userId");
        return id != null ? id : str(at.getAsJsonObject(), "user_id");
    }

    private static JsonObject parseObject(String json) {
        try {
            JsonElement e = json == null ? null : JsonParser.parseString(json);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Non-empty string (or number) member of o, else null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null : e.getAsString();
    }
}
