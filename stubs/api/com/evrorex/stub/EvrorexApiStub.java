/*
 * Stand-in for the Evrorex API server (the api the app talks to; the real one isn't reachable here)
 * and for the web payment gateway's recording step (payment.evrorex.com/android/index.php).
 * Every answer is computed from the request and the stand-in's state: the data file
 * stubs/api/evrorex-api.json plus what was recorded in memory (tokens, orders, purchases, feedback, Gold purchases).
 */
package com.evrorex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class EvrorexApiStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> goldPurchases = new ArrayList<>();
    private int orderCounter = 1000;
    private HttpServer server;
    private String imageBase;

    private EvrorexApiStub(JsonObject data) {
        this.data = data;
    }

    public static EvrorexApiStub start(int port) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/api/evrorex-api.json")), StandardCharsets.UTF_8);
            EvrorexApiStub stub = new EvrorexApiStub(GSON.fromJson(text, JsonObject.class));
            stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            stub.server.createContext("/", stub::handle);
            stub.imageBase = "http://localhost:" + stub.server.getAddress().getPort() + "/images/";
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new RuntimeException("Cannot start Evrorex API stand-in on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        start(port);
        System.out.println("Evrorex API stand-in running on http://localhost:" + port + "/");
    }

    public synchronized Set<String> purchases(String userId, String magId) {
        Set<String> ids = new TreeSet<>();
        JsonObject user = userById(userId);
        JsonElement owned = user == null ? null : user.getAsJsonObject("purchases").get(magId);
        if (owned != null) for (JsonElement e : owned.getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    public synchronized List<Map<String, String>> feedback() {
        return copies(feedback);
    }

    public synchronized List<Map<String, String>> goldPurchases() {
        return copies(goldPurchases);
    }

    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> o = orders.get(orderId);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    // ---- request handling ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < p.length; i++) p[i] = decode(p[i]);
            String path = String.join("/", p);
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (get && p.length == 3 && p[0].equals("magazine") && p[2].equals("special-issues")) specialIssues(ex, p[1]);
            else if (post && path.equals("login")) login(ex, form(ex));
            else if (post && path.equals("register")) register(ex, form(ex));
            else if (get && path.equals("user/issues")) userIssues(ex);
            else if (get && path.equals("user/subscriptions")) userSubscriptions(ex);
            else if (post && path.equals("order")) createOrder(ex);
            else if (post && path.equals("transaction")) transaction(ex, body(ex));
            else if (post && path.equals("single-issue-purchase")) singleIssuePurchase(ex, body(ex));
            else if (post && path.equals("purchase-failure-reason")) failureReason(ex, form(ex));
            else if (post && (path.equals("gold-purchase") || path.equals("gold-purchase-testing"))) goldPurchase(ex, form(ex), path);
            else if (get && p.length == 4 && p[0].equals("article")) article(ex, p[1], p[2], p[3]);
            else if (get && p.length == 2 && p[0].equals("images") && p[1].endsWith(".png")) send(ex, 200, "image/png", placeholderPng());
            else if (get && path.equals("android/index.php")) gatewayRecord(ex, query(ex));
            else notFound(ex);
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", ("Internal error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void specialIssues(HttpExchange ex, String magId) throws IOException {
        JsonObject mag = magazine(magId);
        if (mag == null) { notFound(ex); return; }
        JsonObject forex = mag.getAsJsonObject("forex");
        List<Object> list = new ArrayList<>();
        for (JsonElement e : mag.getAsJsonArray("specialIssues")) {
            JsonObject i = e.getAsJsonObject();
            list.add(map("editionId", str(i, "editionId"), "editionName", str(i, "editionName"),
                    "editionDesc", str(i, "editionDesc"), "editionPrice", str(i, "editionPrice"),
                    "editionPriceIdentifier", str(i, "editionPriceIdentifier"), "editionDate", str(i, "editionDate"),
                    "editionImage", imageBase + str(i, "cover")));
        }
        json(ex, 200, map("forexPrice", map("forexDcr", str(forex, "forexDcr"), "currencyCodes", str(forex, "currencyCodes")),
                "specialIssueList", list));
    }

    private void login(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject user = userByEmail(f.getOrDefault("email", ""));
        if (user == null || !str(user, "password").equals(f.getOrDefault("password", ""))) {
            json(ex, 200, map("status", false, "message", "Wrong email or password"));
        } else {
            loggedIn(ex, user);
        }
    }

    private void register(HttpExchange ex, Map<String, String> f) throws IOException {
        String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) { json(ex, 200, map("status", false, "message", "Email and password are required")); return; }
        if (userByEmail(email) != null) { json(ex, 200, map("status", false, "message", "This email is already registered")); return; }
        int max = 0;
        for (JsonElement e : data.getAsJsonArray("users")) max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "userID")));
        String id = String.valueOf(max + 1);
        JsonObject user = new JsonObject();
        user.addProperty("userID", id);
        user.addProperty("uuID", "u-" + id);
        user.addProperty("usrEmail", email);
        user.addProperty("password", password);
        user.addProperty("country_Code", "TR");
        user.addProperty("storeID", "1");
        user.add("subscriptions", new JsonArray());
        user.add("purchases", new JsonObject());
        data.getAsJsonArray("users").add(user);
        loggedIn(ex, user);
    }

    private void loggedIn(HttpExchange ex, JsonObject user) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "userID"));
        json(ex, 200, map("status", true, "token", token, "user", map("userID", str(user, "userID"), "uuID", str(user, "uuID"),
                "usrEmail", str(user, "usrEmail"), "country_Code", str(user, "country_Code"), "storeID", str(user, "storeID"))));
    }

    private void userIssues(HttpExchange ex) throws IOException {
        String userId = tokenUser(ex);
        if (userId == null) { json(ex, 401, map("status", false)); return; }
        json(ex, 200, new ArrayList<>(purchases(userId, query(ex).getOrDefault("mag_id", ""))));
    }

    private void userSubscriptions(HttpExchange ex) throws IOException {
        String userId = tokenUser(ex);
        if (userId == null) { json(ex, 401, map("status", false)); return; }
        String magId = query(ex).getOrDefault("mag_id", "");
        List<Object> subs = new ArrayList<>();
        for (JsonElement e : userById(userId).getAsJsonArray("subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "magId").equals(magId)) subs.add(map("startDate", str(s, "startDate"), "endDate", str(s, "endDate")));
        }
        json(ex, 200, subs);
    }

    private void createOrder(HttpExchange ex) throws IOException {
        String userId = tokenUser(ex);
        if (userId == null) { json(ex, 200, map("status", "false")); return; }
        JsonObject b = body(ex);
        String id = "EVX" + (++orderCounter);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("userId", userId);
        o.put("magId", str(b, "magId"));
        o.put("issueId", str(b, "issueId"));
        o.put("sku", str(b, "sku"));
        o.put("status", "created");
        orders.put(id, o);
        json(ex, 200, map("status", "true", "orderId", id));
    }

    private void transaction(HttpExchange ex, JsonObject b) throws IOException {
        if (b.has("magOrderId")) {
            Map<String, String> o = orders.get(str(b, "magOrderId"));
            if (o != null) {
                JsonObject error = b.has("error") && b.get("error").isJsonObject() ? b.getAsJsonObject("error") : new JsonObject();
                o.put("status", "failed:" + str(error, "errorCode"));
            }
            json(ex, 200, map("status", o != null));
            return;
        }
        Map<String, String> o = orders.get(str(b, "obfuscatedProfileId"));
        if (o == null) { json(ex, 200, map("status", false)); return; }
        // Only a completed purchase is confirmed; a pending one waits for Play.
        boolean purchased = b.has("purchaseState") && b.get("purchaseState").getAsInt() == 0;
        if (purchased)
            record(o.get("userId"), o.get("magId"), o.get("issueId"));
        o.put("status", purchased ? "purchased" : "pending");
        json(ex, 200, map("status", purchased));
    }

    private void singleIssuePurchase(HttpExchange ex, JsonObject b) throws IOException {
        String userId = str(b, "userId"), issueId = str(b, "issueId");
        JsonObject purchase;
        try {
            purchase = GSON.fromJson(str(b, "purchaseData"), JsonObject.class);
        } catch (RuntimeException e) {
            purchase = null;
        }
        for (JsonElement m : data.getAsJsonArray("magazines")) {
            JsonObject issue = specialIssue(m.getAsJsonObject(), issueId);
            if (issue != null && userById(userId) != null && purchase != null
                    && str(purchase, "productId").equals(str(issue, "editionPriceIdentifier"))
                    && str(purchase, "purchaseState").equals("0")) {
                record(userId, str(m.getAsJsonObject(), "magId"), issueId);
                json(ex, 200, map("flag", "1"));
                return;
            }
        }
        json(ex, 200, map("flag", "0"));
    }

    private void failureReason(HttpExchange ex, Map<String, String> f) throws IOException {
        if (f.getOrDefault("reason", "").trim().isEmpty()) { json(ex, 200, map("status", false)); return; }
        feedback.add(f);
        json(ex, 200, map("status", true));
    }

    // A Gold purchase is kept with the endpoint it came to: gold-purchase (live) or gold-purchase-testing (test).
    private void goldPurchase(HttpExchange ex, Map<String, String> f, String endpoint) throws IOException {
        if (userById(f.getOrDefault("id", "")) == null || f.getOrDefault("receipt_id", "").isEmpty()) {
            json(ex, 200, map("flag", "0", "error_msg", "Unknown user or missing receipt"));
            return;
        }
        f.put("endpoint", endpoint);
        goldPurchases.add(f);
        json(ex, 200, map("flag", "1"));
    }

    private void article(HttpExchange ex, String magId, String issueId, String articleId) throws IOException {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "magId").equals(magId) && str(a, "issueId").equals(issueId) && str(a, "articleId").equals(articleId)) {
                String image = str(a, "image");
                json(ex, 200, map("articleId", articleId, "title", str(a, "title"), "text", str(a, "text"),
                        "image", image.isEmpty() ? "" : imageBase + image));
                return;
            }
        }
        notFound(ex);
    }

    private void gatewayRecord(HttpExchange ex, Map<String, String> q) throws IOException {
        String userId = q.getOrDefault("user_id", ""), magId = q.getOrDefault("mag_id", ""), issueId = q.getOrDefault("issue_id", "");
        JsonObject mag = magazine(magId);
        JsonObject issue = mag == null ? null : specialIssue(mag, issueId);
        boolean ok = false;
        if (issue != null && userById(userId) != null && "USD".equals(q.get("currency"))) {
            try {
                ok = Math.abs(Double.parseDouble(q.getOrDefault("price", "")) - Double.parseDouble(str(issue, "editionPrice"))) <= 0.01;
            } catch (NumberFormatException e) {
                ok = false;
            }
        }
        if (ok) record(userId, magId, issueId);
        send(ex, 200, "text/plain; charset=utf-8", (ok ? "success" : "failure").getBytes(StandardCharsets.UTF_8));
    }

    // ---- state helpers ----

    private void record(String userId, String magId, String issueId) {
        JsonObject user = userById(userId);
        if (user == null) return;
        JsonObject purchases = user.getAsJsonObject("purchases");
        if (!purchases.has(magId)) purchases.add(magId, new JsonArray());
        JsonArray ids = purchases.getAsJsonArray(magId);
        JsonPrimitive id = new JsonPrimitive(issueId);
        if (!ids.contains(id)) ids.add(id);
    }

    private String tokenUser(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        return token == null ? null : tokens.get(token);
    }

    private JsonObject userById(String userId) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "userID").equals(userId)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "usrEmail").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        return null;
    }

    private JsonObject magazine(String magId) {
        for (JsonElement e : data.getAsJsonArray("magazines"))
            if (str(e.getAsJsonObject(), "magId").equals(magId)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject specialIssue(JsonObject mag, String issueId) {
        for (JsonElement e : mag.getAsJsonArray("specialIssues"))
            if (str(e.getAsJsonObject(), "editionId").equals(issueId)) return e.getAsJsonObject();
        return null;
    }

    // ---- small static helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static List<Map<String, String>> copies(List<Map<String, String>> records) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : records) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonObject o = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, 0x8E24AA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
