package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's memory: named collections of JSON records with generated ids, the tokens it has
 * issued, uploaded files, and the reference data shipped in reference-data.json. Records carry
 * their company in "_owner" (the owner user's id).
 */
final class Store {
    static final long ACCESS_TOKEN_SECONDS = 3600;

    final JsonObject data;
    private final Map<String, LinkedHashMap<Long, JsonObject>> collections = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<String, long[]> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    /** Upload keys issued by document/upload; the value is null until the file is PUT. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/reference-data.json");
        if (in == null) {
            throw new IllegalStateException("/backend/reference-data.json is not on the classpath");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = Json.GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- records ----

    long next(String sequence) {
        long n = sequences.getOrDefault(sequence, 0L) + 1;
        sequences.put(sequence, n);
        return n;
    }

    private LinkedHashMap<Long, JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores a new record with a fresh id and createdOn/lastUpdatedOn. */
    JsonObject add(String collection, JsonObject o) {
        long id = next(collection);
        o.addProperty("id", id);
        o.addProperty("createdOn", Json.now());
        o.addProperty("lastUpdatedOn", Json.now());
        coll(collection).put(id, o);
        return o;
    }

    JsonObject get(String collection, long id) {
        return coll(collection).get(id);
    }

    /** A record of the given company, or 404. */
    JsonObject owned(String collection, Long id, long owner) {
        JsonObject o = id == null ? null : get(collection, id);
        if (o == null || !Long.valueOf(owner).equals(Json.lng(o, "_owner"))) {
            throw new ApiError(404, "No such record in " + collection + ": " + id);
        }
        return o;
    }

    boolean remove(String collection, long id) {
        return coll(collection).remove(id) != null;
    }

    List<JsonObject> all(String collection) {
        return new ArrayList<>(coll(collection).values());
    }

    List<JsonObject> where(String collection, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(collection).values()) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    List<JsonObject> ofOwner(String collection, long owner) {
        return where(collection, o -> Long.valueOf(owner).equals(Json.lng(o, "_owner")));
    }

    static void touch(JsonObject o) {
        o.addProperty("lastUpdatedOn", Json.now());
    }

    JsonArray copyOf(String collection) {
        JsonArray a = new JsonArray();
        for (JsonObject o : coll(collection).values()) {
            JsonObject c = o.deepCopy();
            c.remove("_password");
            a.add(c);
        }
        return a;
    }

    // ---- users ----

    JsonObject userByEmail(String email) {
        if (Json.blank(email)) {
            return null;
        }
        for (JsonObject u : coll("users").values()) {
            if (email.trim().equalsIgnoreCase(Json.str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByMobile(String mobile) {
        String d = Json.digits(mobile);
        if (d.isEmpty()) {
            return null;
        }
        for (JsonObject u : coll("users").values()) {
            if (d.equals(Json.digits(Json.str(u, "mobileNumber")))) {
                return u;
            }
        }
        return null;
    }

    long ownerOf(JsonObject user) {
        return Json.lng(user, "ownerUserId");
    }

    JsonObject owner(JsonObject user) {
        return get("users", ownerOf(user));
    }

    /** The company of the user's owner, or null. */
    JsonObject companyOf(JsonObject user) {
        Long id = Json.lng(owner(user), "_companyId");
        return id == null ? null : get("companies", id);
    }

    /** A short UserVo for references inside other records (job.user, quote.sender, ...). */
    static JsonObject compactUser(JsonObject u) {
        JsonObject c = new JsonObject();
        Json.copy(u, c, "id", "authUserId", "ownerUserId", "firstName", "lastName", "email", "mobileNumber");
        return c;
    }

    /** Paid plans of the user's company that have not expired. */
    List<JsonObject> activePlans(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.arr(owner(user), "plans")) {
            JsonObject p = e.getAsJsonObject();
            Long expires = Json.lng(p, "expiresOn");
            if (Json.bool(p, "active") && (expires == null || expires > Json.now())) {
                out.add(p);
            }
        }
        return out;
    }

    /** The UserVo that ping and user updates answer. */
    JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        Json.copy(u, v, "id", "createdOn", "lastUpdatedOn", "authUserId", "ownerUserId", "userName", "firstName",
                "lastName", "email", "mobileNumber", "profileImage", "timezone", "referredBy", "roles", "deviceInfo",
                "loggedIn", "proPageUrl");
        JsonObject owner = owner(u);
        Json.copy(owner, v, "proPageUrl");
        JsonObject company = companyOf(u);
        if (company != null) {
            v.add("company", company.deepCopy());
        }
        Long primary = Json.lng(owner, "_primaryTradeId");
        if (primary != null) {
            v.add("primaryTrade", trade(primary));
        }
        JsonArray plans = new JsonArray();
        for (JsonObject p : activePlans(u)) {
            plans.add(p.deepCopy());
        }
        v.add("plans", plans);
        return v;
    }

    // ---- reference data ----

    JsonArray ref(String key) {
        return Json.arr(data, key);
    }

    JsonObject refById(String key, Long id) {
        for (JsonElement e : ref(key)) {
            if (id != null && id.equals(Json.lng(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject refByName(String key, String name) {
        for (JsonElement e : ref(key)) {
            if (name != null && name.trim().equalsIgnoreCase(Json.str(e.getAsJsonObject(), "name"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A reference trade as TradeVo {id, name, tags}. */
    JsonObject trade(long id) {
        JsonObject t = refById("trades", id);
        return t == null ? null : Json.of("id", id, "name", Json.str(t, "name"), "tags", Json.str(t, "tags"));
    }

    // ---- tokens ----

    String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Issues an access token for the user and answers the OAuth2 token response. */
    JsonObject issueTokens(long userId, String refreshToken) {
        String access = randomToken();
        accessTokens.put(access, new long[]{userId, Json.now() + ACCESS_TOKEN_SECONDS * 1000});
        if (refreshToken == null) {
            refreshToken = randomToken();
            refreshTokens.put(refreshToken, userId);
        }
        return Json.of("access_token", access, "token_type", "bearer", "refresh_token", refreshToken,
                "expires_in", ACCESS_TOKEN_SECONDS, "scope", "read write");
    }

    Long userOfRefreshToken(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    /** The user a live access token belongs to, or null. */
    JsonObject userOfAccessToken(String token) {
        long[] t = token == null ? null : accessTokens.get(token);
        if (t == null || t[1] <= Json.now()) {
            return null;
        }
        return get("users", t[0]);
    }
}
