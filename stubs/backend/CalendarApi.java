package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Calendar schedules, and the CoverWallet insurance paths (quotes stored and listed, industries as data). */
final class CalendarApi {
    private CalendarApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "calendar/schedule", r -> Reply.data(Json.lng(saveEvent(r, r.obj()), "id")));
        s.route("GET", "calendar/schedule/{id}", r -> Reply.data(r.store.owned("schedules", r.id("id"), r.owner())));
        s.route("GET", "calendar/schedule/{appType}/{appId}", r -> {
            long userId;
            try {
                userId = Long.parseLong(r.var("appId"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "appId must be a user id");
            }
            r.sameCompany(userId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : r.store.ofOwner("schedules", r.owner())) {
                if (involves(e, userId)) {
                    out.add(e);
                }
            }
            return Reply.page(out);
        });

        s.route("POST", "pro/coverwallet", r -> {
            JsonObject in = r.obj();
            if (Json.blank(Json.str(in, "email")) && Json.blank(Json.str(in, "phoneNumber"))) {
                throw new ApiError(400, "A quote request needs an email or a phone number");
            }
            JsonObject q = new JsonObject();
            Json.copy(in, q, "email", "phoneNumber");
            q.addProperty("_owner", r.owner());
            return Reply.data(r.store.add("coverWalletQuotes", q));
        });
        s.route("GET", "pro/coverwallet", r -> Reply.list(r.store.ofOwner("coverWalletQuotes", r.owner())));
        s.route("POST", "v1/quotes", r -> {
            JsonObject in = r.obj();
            JsonObject q = in.deepCopy();
            q.addProperty("_owner", r.owner());
            r.store.add("coverWalletQuoteRequests", q);
            JsonObject answer = in.deepCopy();
            answer.addProperty("id", Json.lng(q, "id"));
            answer.addProperty("status", "RECEIVED");
            return Reply.raw(200, answer);
        });
        s.route("GET", "v2/industries", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.store.ref("industries")) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.remove("subindustries");
                out.add(i);
            }
            return Reply.raw(200, out);
        });
        s.route("GET", "v2/industries/{slug}/subindustries", r -> {
            for (JsonElement e : r.store.ref("industries")) {
                if (r.var("slug").equals(Json.str(e.getAsJsonObject(), "slug"))) {
                    return Reply.raw(200, Json.arr(e.getAsJsonObject(), "subindustries"));
                }
            }
            return Reply.raw(404, Json.of("error", "No industry " + r.var("slug")));
        });
    }

    /** Stores an EventVo of the signed-in user's company. */
    static JsonObject saveEvent(Req r, JsonObject in) {
        boolean proposed = Json.arr(in, "proposedDates").size() > 0;
        Long start = Json.lng(in, "startTime");
        Long end = Json.lng(in, "endTime");
        if (!proposed && start == null) {
            throw new ApiError(400, "An event needs a start time or proposed dates");
        }
        if (start != null && end != null && end < start) {
            throw new ApiError(400, "The event ends before it starts");
        }
        JsonObject e = new JsonObject();
        Json.copy(in, e, "title", "description", "startTime", "endTime", "calendarType", "eventType", "status",
                "deleted", "subject", "address", "participants", "proposedDates", "sendMail", "sendSms");
        e.add("createdBy", Store.compactUser(r.me()));
        if (!Json.has(e, "status")) {
            e.addProperty("status", "PENDING");
        }
        e.addProperty("_owner", r.owner());
        return r.store.add("schedules", e);
    }

    private static boolean involves(JsonObject event, long userId) {
        if (Long.valueOf(userId).equals(Json.idOf(event, "createdBy"))) {
            return true;
        }
        for (JsonElement p : Json.arr(event, "participants")) {
            if (Long.valueOf(userId).equals(Json.idOf(p.getAsJsonObject(), "user"))) {
                return true;
            }
        }
        return false;
    }
}
