package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One API call: method, path variables, query, body and the signed-in user (if any). */
final class Req {
    final String method;
    final String path;
    final Map<String, String> vars;
    final Map<String, List<String>> query;
    final String body;
    final JsonObject user;
    final Store store;

    Req(String method, String path, Map<String, String> vars, Map<String, List<String>> query,
        String body, JsonObject user, Store store) {
        this.method = method;
        this.path = path;
        this.vars = vars;
        this.query = query;
        this.body = body;
        this.user = user;
        this.store = store;
    }

    /** The JSON body as an object ({} when empty). */
    JsonObject obj() {
        JsonElement e;
        try {
            e = Json.parse(body);
        } catch (RuntimeException ex) {
            throw new ApiError(400, "Malformed JSON body");
        }
        if (!e.isJsonObject()) {
            throw new ApiError(400, "A JSON object is expected");
        }
        return e.getAsJsonObject();
    }

    /** The "list" of a ListData body. */
    JsonArray listBody() {
        return Json.arr(obj(), "list");
    }

    String var(String name) {
        return vars.get(name);
    }

    long id(String name) {
        try {
            return Long.parseLong(vars.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number");
        }
    }

    String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> qAll(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** The signed-in user; paths that need one are refused earlier without it. */
    JsonObject me() {
        if (user == null) {
            throw new ApiError(401, "Full authentication is required");
        }
        return user;
    }

    long myId() {
        return Json.lng(me(), "id");
    }

    /** Id of the company owner whose data the signed-in user works on. */
    long owner() {
        return store.ownerOf(me());
    }

    /**
     * A user id named in the path must be the caller or someone of the caller's company; answers
     * that user.
     */
    JsonObject sameCompany(long userId) {
        JsonObject u = store.get("users", userId);
        if (u == null) {
            throw new ApiError(404, "No user " + userId);
        }
        if (store.ownerOf(u) != owner()) {
            throw new ApiError(403, "Access is denied");
        }
        return u;
    }
}
