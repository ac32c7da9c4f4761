package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** What a handler answers: the ResponseWrapper envelope ("data", "list", "error") or raw JSON. */
final class Reply {
    final int status;
    final JsonElement body;

    private Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    /** One value in "data": an object, a number, a boolean or a map. */
    static Reply data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", Json.out(Json.value(value)));
        return new Reply(200, o);
    }

    /** Several values in "list". */
    static Reply list(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(Json.out(e));
        }
        JsonObject o = new JsonObject();
        o.add("list", a);
        return new Reply(200, o);
    }

    /** A ContentWrapper page (Spring-page shaped) inside "data". */
    static Reply page(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(Json.out(e));
        }
        JsonObject page = Json.of("content", a, "totalElements", a.size(), "totalPages", 1,
                "number", 0, "size", a.size(), "last", true, "first", true);
        return data(page);
    }

    /** JSON without the envelope (the CoverWallet paths and the OAuth2 token endpoint). */
    static Reply raw(int status, JsonElement body) {
        return new Reply(status, Json.out(body));
    }

    /**
     * The error envelope. Callers read it in two shapes from an error body: {"error":{"message"}}
     * and {"data":{"error":{"detailsMessage"}}}, so both are given.
     */
    static Reply error(int status, String message) {
        JsonObject err = Json.of("detailsMessage", message, "message", message, "status", status);
        JsonObject o = new JsonObject();
        o.add("error", err);
        o.add("data", Json.of("error", err.deepCopy()));
        return new Reply(status, o);
    }
}
