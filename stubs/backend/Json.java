package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Small helpers over Gson's tree model; keys starting with "_" are the stand-in's own bookkeeping. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text);
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static String str(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Long lng(JsonObject o, String key) {
        try {
            return has(o, key) ? o.get(key).getAsLong() : null;
        } catch (RuntimeException e) {
            throw new ApiError(400, key + " is not a number");
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return has(o, key) ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            throw new ApiError(400, key + " is not a number");
        }
    }

    static boolean bool(JsonObject o, String key) {
        return has(o, key) && o.get(key).getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Id of a nested object, e.g. {"job":{"id":5}} -> 5. */
    static Long idOf(JsonObject o, String key) {
        return lng(obj(o, key), "id");
    }

    static JsonObject of(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], value(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonElement value(Object v) {
        if (v == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** Copies the given keys that are present (and not null) from one object to another. */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (has(from, k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    /** Deep copy without the "_" bookkeeping keys: what clients get to see. */
    static JsonElement out(JsonElement e) {
        if (e == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    o.add(en.getKey(), out(en.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        return e;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
