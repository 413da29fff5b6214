// Stand-in for the app's API server (the backend is not available here): a small in-memory server
// on the JDK's com.sun.net.httpserver, seeded from stubs/server-data.json.
package com.selbefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, on one port and whatever the host name:
 * <ul>
 * <li>RPC: POST .../rest/&lt;method&gt; with form field jsonparams; answers
 * {"&lt;method&gt;":data,"status":"ok","sid":...} or {"status":"error","errors":{...}}.</li>
 * <li>Yii: POST .../eapi/drivers/{id}/location_services/status/v1 and .../eapi/oauth/token/v1.</li>
 * <li>GET .../bpanel/fetch_branches.php, the beta branch list.</li>
 * </ul>
 * A request with "Authorization: Bearer X" where X is not a current access token gets 401.
 * The data live in memory and change only through requests. Usage:
 * {@code java com.selbefen.stubserver.StubServer <port, 0 = free> [data file] [bind address]}.
 */
public class StubServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server-data.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<String> UPDATE_STATUSES = Arrays.asList("assigned", "picked_up", "completed");

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    private final long startMillis = System.currentTimeMillis();

    // Seeded data.
    private final JsonObject restaurant;
    private final Map<Integer, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, Integer> orderDriver = new HashMap<>();
    private final JsonArray betaBranches;
    private final String terms;
    private final int pollingInterval;
    private final Map<String, String> oauthUsers = new HashMap<>();

    // State built by requests.
    private final Map<String, String> loginCodes = new HashMap<>();       // phone -> code
    private final Map<String, String> texts = new HashMap<>();            // phone -> last text sent
    private final Set<Integer> loggedIn = new HashSet<>();
    private final Map<String, Integer> sids = new HashMap<>();            // sid -> driver id
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final Map<Integer, JsonObject> locations = new HashMap<>();
    private final Map<Integer, JsonObject> locationServiceStatus = new HashMap<>();
    private final JsonArray events = new JsonArray();
    private final Map<String, String[]> tokensBySubject = new HashMap<>(); // subject -> {access, refresh}

    private StubServer(int port, String dataFile, String bindAddress) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        restaurant = data.getAsJsonObject("restaurant");
        for (JsonElement d : data.getAsJsonArray("drivers")) {
            drivers.put(d.getAsJsonObject().get("id").getAsInt(), d.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = seedOrder(e.getAsJsonObject().deepCopy());
            orders.put(o.get("id").getAsInt(), o);
        }
        betaBranches = data.getAsJsonArray("beta_branches");
        terms = data.get("terms").getAsString();
        pollingInterval = data.get("polling_interval").getAsInt();
        for (JsonElement u : data.getAsJsonArray("oauth_users")) {
            oauthUsers.put(u.getAsJsonObject().get("username").getAsString(),
                    u.getAsJsonObject().get("password").getAsString());
        }

        InetAddress bind = InetAddress.getByName(bindAddress == null ? "127.0.0.1" : bindAddress);
        http = HttpServer.create(new InetSocketAddress(bind, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        String host = bind.isAnyLocalAddress() ? "127.0.0.1" : bind.getHostAddress();
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
    }

    /** Starts a server on port (0 = a free port) with the given data file. */
    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, dataFile, null);
    }

    /** Starts on a free port with {@link #DEFAULT_DATA_FILE} (relative to the working directory). */
    public static StubServer start() throws IOException {
        return start(0, DEFAULT_DATA_FILE);
    }

    /** The base URL, e.g. "http://127.0.0.1:8080", to use as the "driver.server" property. */
    public String url() {
        return url;
    }

    /** The last text message sent to this phone (what the driver's phone would receive), or null. */
    public synchronized String lastText(String phone) {
        return texts.get(normalizePhone(phone));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        StubServer server = new StubServer(port, dataFile, args.length > 2 ? args[2] : null);
        System.out.println("Stub server listening on " + server.url());
        System.out.println("Run the app with -Ddriver.server=" + server.url());
    }

    // ---------------------------------------------------------------------------------------------
    // Seeding

    /** Turns the data file's "minutes" offsets into date strings relative to the start time. */
    private JsonObject seedOrder(JsonObject o) {
        JsonObject minutes = o.has("minutes") ? o.remove("minutes").getAsJsonObject() : new JsonObject();
        long created = minutes.has("created") ? minutes.get("created").getAsLong() : 0;
        long modified = minutes.has("modified") ? minutes.get("modified").getAsLong() : created;
        long deliver = minutes.has("deliver") ? minutes.get("deliver").getAsLong() : created + 45;
        Date deliverAt = new Date(startMillis + deliver * 60000L);
        o.addProperty("cdate", format("yyyy-MM-dd HH:mm:ss", new Date(startMillis + created * 60000L)));
        o.addProperty("mdate", format("yyyy-MM-dd HH:mm:ss", new Date(startMillis + modified * 60000L)));
        JsonObject dates = o.has("dates") ? o.getAsJsonObject("dates") : new JsonObject();
        dates.addProperty("rxtime", format("yyyy-MM-dd HH:mm:ssZ", deliverAt));
        dates.addProperty("date", format("yyyy-MM-dd", deliverAt));
        dates.addProperty("time", format("HH:mm", deliverAt));
        if (!dates.has("asap")) dates.addProperty("asap", 0);
        o.add("dates", dates);
        JsonObject rs = o.has("restaurant_status") ? o.getAsJsonObject("restaurant_status") : new JsonObject();
        rs.addProperty("modified_date", o.get("mdate").getAsString());
        o.add("restaurant_status", rs);
        if (o.has("driver_id")) {
            orderDriver.put(o.get("id").getAsInt(), o.remove("driver_id").getAsInt());
        }
        return o;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readBody(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = route(ex, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"error\":\"server_error\"}");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (reply.code == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex, String path, String body) {
        String method = ex.getRequestMethod();
        int rest = path.indexOf("/rest/");
        int eapi = path.indexOf("/eapi/");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                && !isCurrentAccessToken(auth.substring(7).trim())) {
            return rest >= 0
                    ? new Reply(401, envelopeError("auth", "invalid or expired access token"))
                    : new Reply(401, "{\"error\":\"invalid_token\"}");
        }
        if (rest >= 0) {
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            return rpc(path.substring(rest + "/rest/".length()).replaceAll("/+$", ""), form.get("jsonparams"));
        }
        if (eapi >= 0) {
            String sub = path.substring(eapi + "/eapi/".length());
            if (!"POST".equals(method)) return new Reply(405, "{\"error\":\"method_not_allowed\"}");
            if (sub.equals("oauth/token/v1")) {
                return oauthToken(ex, body);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("drivers/(-?\\d+)/location_services/status/v1/?").matcher(sub);
            if (m.matches()) {
                return locationServicesStatus(Integer.parseInt(m.group(1)), parseForm(body));
            }
            return new Reply(404, "{\"error\":\"not_found\"}");
        }
        if (path.endsWith("/bpanel/fetch_branches.php")) {
            return new Reply(200, GSON.toJson(betaBranches));
        }
        return new Reply(404, "{\"error\":\"not_found\"}");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // Skip malformed pairs.
            }
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------------
    // RPC

    /** A failed RPC call: its errors object carries {field: message}. */
    private static final class RpcError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String field;

        RpcError(String field, String message) {
            super(message);
            this.field = field;
        }
    }

    private static String envelopeError(String field, String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty(field, message);
        JsonObject env = new JsonObject();
        env.addProperty("status", "error");
        env.add("errors", errors);
        return GSON.toJson(env);
    }

    private Reply rpc(String method, String jsonparams) {
        JsonObject p;
        try {
            JsonElement e = jsonparams == null || jsonparams.trim().isEmpty()
                    ? new JsonObject() : JsonParser.parseString(jsonparams);
            if (!e.isJsonObject()) throw new IllegalStateException();
            p = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(200, envelopeError("jsonparams", "jsonparams must be a JSON object"));
        }
        String sid = p.has("sid") && p.get("sid").isJsonPrimitive() ? p.get("sid").getAsString() : null;
        JsonElement data;
        try {
            switch (method) {
                case "driver.send.token": data = sendToken(p); break;
                case "driver.login": {
                    JsonObject driver = login(p);
                    sid = newSecret("S");
                    sids.put(sid, driver.get("id").getAsInt());
                    data = driver;
                    break;
                }
                case "driver.isconnected": data = new JsonPrimitive(loggedIn.contains(driverId(p))); break;
                case "driver.logout": data = logout(p); break;
                case "driver.hide.all.orders":
                    restaurantId(p);
                    data = new JsonPrimitive(restaurant.get("hide_all_orders").getAsBoolean());
                    break;
                case "driver.orders.list": data = ordersList(p); break;
                case "driver.orders.all": data = ordersAll(p); break;
                case "driver.orders.get": data = ordersGet(p); break;
                case "driver.update.status": data = updateStatus(p); break;
                case "driver.location.set2": data = locationSet(p); break;
                case "driver.events": data = storeEvents(p); break;
                case "utils.driver.terms": {
                    JsonObject t = new JsonObject();
                    t.addProperty("text", terms);
                    data = t;
                    break;
                }
                default:
                    return new Reply(404, envelopeError("method", "unknown method " + method));
            }
        } catch (RpcError e) {
            return new Reply(200, envelopeError(e.field, e.getMessage()));
        }
        // The payload key goes first: the app renames the first match of the method name to "data".
        JsonObject env = new JsonObject();
        env.add(method, data);
        env.addProperty("status", "ok");
        if (sid != null) env.addProperty("sid", sid);
        return new Reply(200, GSON.toJson(env));
    }

    private JsonElement sendToken(JsonObject p) {
        String phone = normalizePhone(string(p, "phone"));
        driverByPhone(phone); // fails for an unknown phone
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        loginCodes.put(phone, code);
        texts.put(phone, "eat24driver://" + restaurant.get("id").getAsInt() + "/" + code);
        System.out.println("SMS to " + phone + ": " + texts.get(phone));
        System.out.flush();
        return new JsonPrimitive(true);
    }

    private JsonObject login(JsonObject p) {
        restaurantId(p);
        String phone = normalizePhone(string(p, "phone"));
        JsonObject driver = driverByPhone(phone);
        String token = string(p, "token");
        if (!token.equals(loginCodes.get(phone))) throw new RpcError("token", "invalid login code");
        int id = driver.get("id").getAsInt();
        if (p.has("push_token") && !p.get("push_token").isJsonNull()) {
            pushTokens.put(id, p.get("push_token").getAsString());
        }
        loggedIn.add(id);
        return driverData(id);
    }

    private JsonElement logout(JsonObject p) {
        int id = driverId(p);
        restaurantId(p);
        loggedIn.remove(id);
        sids.values().removeIf(v -> v == id);
        return new JsonPrimitive(true);
    }

    private JsonElement ordersList(JsonObject p) {
        int id = driverId(p);
        if (p.has("restaurant_id")) restaurantId(p);
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : orders.entrySet()) {
            Integer d = orderDriver.get(e.getKey());
            if (d != null && d == id) list.add(render(e.getValue()));
        }
        return list;
    }

    private JsonElement ordersAll(JsonObject p) {
        restaurantId(p);
        driverId(p);
        JsonObject all = new JsonObject();
        for (Map.Entry<Integer, JsonObject> e : orders.entrySet()) {
            all.add(String.valueOf(e.getKey()), render(e.getValue()));
        }
        return all;
    }

    private JsonElement ordersGet(JsonObject p) {
        int orderId = integer(p, "order_id");
        JsonObject all = new JsonObject();
        all.add(String.valueOf(orderId), render(order(orderId)));
        return all;
    }

    private JsonElement updateStatus(JsonObject p) {
        int driverId = driverId(p);
        restaurantId(p);
        int orderId = integer(p, "order_id");
        JsonObject o = order(orderId);
        String status = string(p, "status");
        if (!UPDATE_STATUSES.contains(status)) throw new RpcError("status", "unsupported status " + status);
        String now = format("yyyy-MM-dd HH:mm:ss", new Date());
        o.getAsJsonObject("params").addProperty("rstatus", status);
        JsonObject rs = o.getAsJsonObject("restaurant_status");
        rs.addProperty("current_rstatus", status);
        rs.addProperty("source", p.has("source") ? p.get("source").getAsString() : "driver_app");
        rs.addProperty("modified_date", now);
        if (status.equals("assigned")) orderDriver.put(orderId, driverId);
        if (status.equals("completed")) o.addProperty("mdate", now);
        return new JsonPrimitive(true);
    }

    private JsonElement locationSet(JsonObject p) {
        int id = driverId(p);
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", number(p, "lat"));
        loc.addProperty("lng", number(p, "lng"));
        if (p.has("accuracy")) loc.addProperty("accuracy", number(p, "accuracy"));
        loc.addProperty("time", System.currentTimeMillis());
        locations.put(id, loc);
        JsonObject r = new JsonObject();
        r.addProperty("nextPollingInterval", pollingInterval);
        return r;
    }

    private JsonElement storeEvents(JsonObject p) {
        int id = driverId(p);
        if (!p.has("events") || !p.get("events").isJsonArray()) throw new RpcError("events", "events must be an array");
        for (JsonElement e : p.getAsJsonArray("events")) {
            JsonObject copy = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
            copy.addProperty("driver_id", id);
            events.add(copy);
        }
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Yii endpoints

    private Reply locationServicesStatus(int driverId, Map<String, String> form) {
        if (!drivers.containsKey(driverId)) return new Reply(404, "{\"error\":\"unknown driver\"}");
        JsonObject s = new JsonObject();
        for (Map.Entry<String, String> e : form.entrySet()) s.addProperty(e.getKey(), e.getValue());
        s.addProperty("time", System.currentTimeMillis());
        locationServiceStatus.put(driverId, s);
        return new Reply(200, "{\"status\":\"ok\"}");
    }

    private Reply oauthToken(HttpExchange ex, String body) {
        Map<String, String> f = new HashMap<>();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(trimmed).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) f.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                return oauthError(400, "invalid_request");
            }
        } else {
            f.putAll(parseForm(trimmed));
        }
        String grant = f.get("grant_type");
        String subject;
        if ("password".equals(grant)) {
            String user = f.get("username");
            if (user == null || !oauthUsers.containsKey(user) || !oauthUsers.get(user).equals(f.get("password"))) {
                return oauthError(400, "invalid_grant");
            }
            subject = "user:" + user;
        } else if ("client_credentials".equals(grant)) {
            // This grant takes the client id from a Basic Authorization header without checking
            // any secret, and a missing or undecodable header still gets a token pair, as
            // "anonymous". OAuth 2.0 requires the client to authenticate for a client_credentials
            // grant.
            subject = "client:" + basicClientId(ex.getRequestHeaders().getFirst("Authorization"));
        } else if ("google_auth".equals(grant)) {
            String idToken = f.get("id_token");
            if (idToken == null || idToken.isEmpty()) return oauthError(400, "invalid_request");
            subject = "google:" + idToken;
        } else if ("refresh_token".equals(grant)) {
            subject = null;
            for (Map.Entry<String, String[]> e : tokensBySubject.entrySet()) {
                if (e.getValue()[1].equals(f.get("refresh_token"))) subject = e.getKey();
            }
            if (subject == null) return oauthError(400, "invalid_grant");
        } else {
            return oauthError(400, "unsupported_grant_type");
        }
        String[] pair = {newSecret("AT"), newSecret("RT")};
        tokensBySubject.put(subject, pair); // replaces (and so revokes) this subject's older pair
        JsonObject r = new JsonObject();
        r.addProperty("access_token", pair[0]);
        r.addProperty("refresh_token", pair[1]);
        r.addProperty("token_type", "Bearer");
        // The token lifetime reported here is never enforced by this stub. isCurrentAccessToken
        // accepts an access token until the same subject is given a new pair. Under OAuth 2.0,
        // expires_in is the number of seconds the access token stays valid.
        r.addProperty("expires_in", 3600);
        return new Reply(200, GSON.toJson(r));
    }

    private static Reply oauthError(int code, String error) {
        return new Reply(code, "{\"error\":\"" + error + "\"}");
    }

    private static String basicClientId(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return "anonymous";
        try {
            String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
        } catch (IllegalArgumentException e) {
            return "anonymous";
        }
    }

    private boolean isCurrentAccessToken(String token) {
        for (String[] pair : tokensBySubject.values()) {
            if (pair[0].equals(token)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private String newSecret(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix).append('-');
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** An order as the app reads it: seeded fields plus restaurant, restaurant_id, can_assign, driver. */
    private JsonObject render(JsonObject stored) {
        JsonObject o = stored.deepCopy();
        JsonObject r = new JsonObject();
        for (String k : new String[] {"id", "name", "phone", "address"}) r.add(k, restaurant.get(k));
        o.add("restaurant", r);
        o.add("restaurant_id", restaurant.get("id"));
        o.addProperty("can_assign", true);
        Integer d = orderDriver.get(o.get("id").getAsInt());
        if (d != null) o.add("driver", driverData(d));
        return o;
    }

    private JsonObject driverData(int id) {
        JsonObject d = drivers.get(id);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("name", d.get("name"));
        JsonArray rs = new JsonArray();
        JsonObject r = new JsonObject();
        r.add("name", restaurant.get("name"));
        rs.add(r);
        out.add("restaurant", rs);
        return out;
    }

    private JsonObject driverByPhone(String phone) {
        for (JsonObject d : drivers.values()) {
            if (normalizePhone(d.get("phone").getAsString()).equals(phone)) return d;
        }
        throw new RpcError("phone", "unknown phone number");
    }

    private JsonObject order(int id) {
        JsonObject o = orders.get(id);
        if (o == null) throw new RpcError("order_id", "unknown order " + id);
        return o;
    }

    private int driverId(JsonObject p) {
        int id = integer(p, "driver_id");
        if (!drivers.containsKey(id)) throw new RpcError("driver_id", "unknown driver " + id);
        return id;
    }

    private int restaurantId(JsonObject p) {
        int id = integer(p, "restaurant_id");
        if (id != restaurant.get("id").getAsInt()) throw new RpcError("restaurant_id", "unknown restaurant " + id);
        return id;
    }

    private static String normalizePhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
    }

    private static JsonElement param(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e instanceof JsonNull || !e.isJsonPrimitive()) throw new RpcError(key, "missing " + key);
        return e;
    }

    private static String string(JsonObject p, String key) {
        return param(p, key).getAsString();
    }

    private static int integer(JsonObject p, String key) {
        try {
            return param(p, key).getAsInt();
        } catch (NumberFormatException e) {
            throw new RpcError(key, key + " must be an integer");
        }
    }

    private static double number(JsonObject p, String key) {
        try {
            return param(p, key).getAsDouble();
        } catch (NumberFormatException e) {
            throw new RpcError(key, key + " must be a number");
        }
    }
}
