/*
 * Serves the app's backend paths from one in-process HTTP server bound to the loopback address. It
 * keeps every record in a Store held in memory, so only local clients reach it and nothing posted
 * survives stop() or the end of the process.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's REST backend, which can't be had: the server that ApiClient reaches at
 * https://HOST/services/ (every path of ApiInterface) and its OAuth2 token URL (auth/oauth/token).
 * It runs in-process on 127.0.0.1, keeps what is posted in memory per company, and serves
 * reference data from /backend/reference-data.json. Uploads go to URLs on itself (/files/...).
 * Its web pages (quotes and invoices, the pro page) and template pictures are {@link WebPages}.
 * Every charge (subscription, card payment of an invoice) goes through {@link Billing}, which
 * declines unless a test sets another one.
 */
public final class BackendServer {

    /** Takes money from someone; true means paid. The default declines every charge. */
    public interface Billing {
        boolean charge(String userEmail, String what, double amount);
    }

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.open = open;
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                if (!p.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private static final Billing DECLINE_ALL = new Billing() {
        @Override
        public boolean charge(String userEmail, String what, double amount) {
            return false;
        }
    };

    private static volatile BackendServer current;

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    final Store store = new Store();
    final BranchApi branch = new BranchApi(store);
    private volatile Billing billing = DECLINE_ALL;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        AccountApi.register(this);
        CompanyApi.register(this);
        DocumentApi.register(this);
        BillingApi.register(this);
        JobApi.register(this);
        QuoteApi.register(this);
        PeopleApi.register(this);
        CalendarApi.register(this);
    }

    /** Starts a stand-in on 127.0.0.1 (port 0 = a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            current = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    /** The last started stand-in, or null. */
    public static BackendServer current() {
        return current;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        branch.stop();
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** Branch's link service beside this backend (its API URL, the certificate a device trusts). */
    public BranchApi branch() {
        return branch;
    }

    public void setBilling(Billing b) {
        billing = b == null ? DECLINE_ALL : b;
    }

    /** Sets one of the settings appSettings answers (e.g. ANDROID_MIN_VERSION), as the backend's operators do. */
    public void setAppSetting(String name, String value) {
        synchronized (store) {
            store.data.getAsJsonObject("appSettings").addProperty(name, value);
        }
    }

    /** A copy of a stored collection ("users", "jobs", "quotes", ...), for tests to check. */
    public JsonArray list(String collection) {
        synchronized (store) {
            return store.copyOf(collection);
        }
    }

    /** Charges through the current Billing and records the attempt in "payments". */
    boolean charge(String email, String what, double amount, long owner) {
        boolean paid = billing.charge(email, what, amount);
        JsonObject p = Json.of("email", email, "what", what, "amount", amount, "paid", paid);
        p.addProperty("_owner", owner);
        store.add("payments", p);
        return paid;
    }

    String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A path under /services/ that needs a signed-in user. */
    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    /** A path the app sends without a token (see ApiClient's interceptor). */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        byte[] raw = null;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                raw = files(ex, path.substring("/files/".length()), body);
                contentType = store.fileTypes.getOrDefault(path.substring(7), "application/octet-stream");
                reply = null;
            } else if (path.startsWith("/r/")) {
                raw = referralPage(path.substring(3));
                contentType = "text/html; charset=utf-8";
                reply = null;
            } else if (WebPages.serves(store, path)) {
                raw = WebPages.answer(this, ex.getRequestMethod(), path);
                contentType = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
                reply = null;
            } else if (path.equals("/auth/oauth/token") || path.equals("/services/auth/oauth/token")) {
                reply = token(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/services/")) {
                reply = api(ex, path.substring("/services/".length()), new String(body, StandardCharsets.UTF_8));
            } else {
                reply = Reply.error(404, "Not found: " + path);
            }
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.getMessage());
            raw = null;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
            raw = null;
        }
        int status = 200;
        if (reply != null) {
            status = reply.status;
            raw = Json.GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, raw.length == 0 ? -1 : raw.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw);
        }
    }

    private Reply api(HttpExchange ex, String path, String body) throws Exception {
        String method = ex.getRequestMethod();
        String[] parts = path.split("/");
        Route best = null;
        Map<String, String> vars = null;
        for (Route r : routes) {
            Map<String, String> v = r.match(method, parts);
            if (v != null && (best == null || r.literals > best.literals)) {
                best = r;
                vars = v;
            }
        }
        if (best == null) {
            throw new ApiError(404, "No such path: " + method + " /services/" + path);
        }
        Map<String, List<String>> query = parseForm(ex.getRequestURI().getRawQuery());
        synchronized (store) {
            JsonObject user = store.userOfAccessToken(bearer(ex));
            if (user == null && !best.open) {
                return Reply.raw(401, Json.of("error", "invalid_token",
                        "error_description", "Missing, unknown or expired access token"));
            }
            return best.handler.handle(new Req(method, path, vars, query, body, user, store));
        }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return h.substring(7).trim();
        }
        return null;
    }

    /** OAuth2 token endpoint: password and refresh_token grants, form or JSON body. */
    private Reply token(HttpExchange ex, String body) {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new ApiError(405, "POST only");
        }
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : Json.parse(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            for (Map.Entry<String, List<String>> e : parseForm(body).entrySet()) {
                p.put(e.getKey(), e.getValue().get(0));
            }
            for (Map.Entry<String, List<String>> e : parseForm(ex.getRequestURI().getRawQuery()).entrySet()) {
                p.putIfAbsent(e.getKey(), e.getValue().get(0));
            }
        }
        String grant = p.get("grant_type");
        synchronized (store) {
            if ("password".equals(grant)) {
                String name = p.get("username");
                JsonObject u = store.userByEmail(name);
                if (u == null) {
                    u = store.userByMobile(name);
                }
                if (u == null || p.get("password") == null || !p.get("password").equals(Json.str(u, "_password"))) {
                    return Reply.raw(400, Json.of("error", "invalid_grant", "error_description", "Bad credentials"));
                }
                return Reply.raw(200, store.issueTokens(Json.lng(u, "id"), null));
            }
            if ("refresh_token".equals(grant)) {
                Long id = store.userOfRefreshToken(p.get("refresh_token"));
                if (id == null || store.get("users", id) == null) {
                    return Reply.raw(400, Json.of("error", "invalid_grant", "error_description", "Invalid refresh token"));
                }
                return Reply.raw(200, store.issueTokens(id, p.get("refresh_token")));
            }
        }
        return Reply.raw(400, Json.of("error", "unsupported_grant_type", "error_description", String.valueOf(grant)));
    }

    /** Upload targets handed out by document/upload: PUT keeps the file, GET serves it back. */
    private byte[] files(HttpExchange ex, String key, byte[] body) {
        synchronized (store) {
            if (!store.files.containsKey(key)) {
                throw new ApiError(404, "No such upload key");
            }
            if ("PUT".equals(ex.getRequestMethod())) {
                store.files.put(key, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null) {
                    store.fileTypes.put(key, type);
                }
                return new byte[0];
            }
            if ("GET".equals(ex.getRequestMethod()) && store.files.get(key) != null) {
                return store.files.get(key);
            }
            throw new ApiError(404, "Nothing uploaded under " + key);
        }
    }

    /** Where a referral link (branchio/refferal) leads. */
    private byte[] referralPage(String code) {
        synchronized (store) {
            for (JsonObject u : store.all("users")) {
                if (code.equals(Json.str(u, "_referralCode"))) {
                    String who = Json.str(u, "firstName") + " " + Json.str(u, "lastName");
                    return ("<html><body><h1>Join the PRO Referral Community</h1><p>Invited by "
                            + who.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        throw new ApiError(404, "Unknown referral code");
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }
}
