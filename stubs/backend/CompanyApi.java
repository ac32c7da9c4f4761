package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The company, its web page address and templates, trades chosen, service areas and working hours. */
final class CompanyApi {
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] WORKING_DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    private CompanyApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "pro/api/v1/company", r -> registerCompany(s, r));
        s.route("PUT", "pro/api/v1/company", CompanyApi::updateCompany);
        s.route("GET", "pro/api/v1/company/exist", r -> {
            JsonObject mine = r.store.companyOf(r.me());
            return Reply.data(Json.of("exist", findCompany(r.store, "name", r.q("name"), mine) != null));
        });
        s.route("GET", "pro/api/v1/company/template", r -> Reply.list(r.store.data.getAsJsonArray("companyTemplates")));
        s.route("GET", "auth/api/v1/template/type/{type}", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : r.store.ref("templates")) {
                JsonObject t = e.getAsJsonObject();
                if (r.var("type").equals(Json.str(t, "type"))) {
                    JsonArray images = new JsonArray();
                    for (JsonElement i : Json.arr(t, "imageLocations")) {
                        images.add(s.baseUrl() + i.getAsString());
                    }
                    out.add(Json.of("id", Json.lng(t, "id"), "templateName", Json.str(t, "templateName"),
                            "imageLocations", images));
                }
            }
            return Reply.list(out);
        });

        s.route("GET", "pro/api/v1/trade/allServices", r -> {
            Set<Long> mine = tradeIds(r.store, r.owner());
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : r.store.ref("trades")) {
                long id = Json.lng(e.getAsJsonObject(), "id");
                out.add(Json.of("id", id, "name", Json.str(e.getAsJsonObject(), "name"), "selected", mine.contains(id)));
            }
            return Reply.list(out);
        });
        s.route("GET", "pro/api/v1/trade/allServices/actions", r -> Reply.list(r.store.data.getAsJsonArray("serviceActions")));
        s.route("GET", "pro/api/v1/trade", r -> Reply.list(trades(r.store, r.owner())));
        s.route("POST", "pro/api/v1/trade", CompanyApi::setTrades);
        s.route("PUT", "pro/api/v1/user/primaryTrade", r -> {
            JsonObject trade = resolveTrade(r.store, r.obj());
            JsonObject owner = r.store.owner(r.me());
            owner.addProperty("_primaryTradeId", Json.lng(trade, "id"));
            Set<Long> ids = tradeIds(r.store, r.owner());
            ids.add(Json.lng(trade, "id"));
            saveTrades(r.store, r.owner(), ids);
            return Reply.data(r.store.userView(r.me()));
        });

        s.route("GET", "pro/api/v1/service-area/pro/{userId}", r -> {
            r.sameCompany(r.id("userId"));
            return Reply.list(r.store.ofOwner("serviceAreas", r.owner()));
        });
        s.route("POST", "pro/api/v1/service-area", r -> {
            JsonObject in = r.obj();
            if (Json.obj(in, "address") == null) {
                throw new ApiError(400, "A service area needs an address");
            }
            JsonObject area = Json.of("address", Json.obj(in, "address"), "user", Store.compactUser(r.me()));
            area.addProperty("_owner", r.owner());
            r.store.add("serviceAreas", area);
            return Reply.data(Json.lng(area, "id"));
        });
        s.route("PUT", "pro/api/v1/service-area", r -> {
            JsonObject in = r.obj();
            JsonObject area = r.store.owned("serviceAreas", Json.lng(in, "id"), r.owner());
            Json.copy(in, area, "address");
            Store.touch(area);
            return Reply.data(area);
        });
        s.route("DELETE", "pro/api/v1/service-area/{id}", r -> {
            r.store.owned("serviceAreas", r.id("id"), r.owner());
            return Reply.data(r.store.remove("serviceAreas", r.id("id")));
        });

        s.route("GET", "pro/api/v1/user/workinghours/{id}", r -> Reply.list(week(r.store, r.sameCompany(r.id("id")))));
        s.route("PUT", "pro/api/v1/user/workinghours", r -> {
            List<JsonObject> week = week(r.store, r.me());
            for (JsonElement e : r.listBody()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject day = null;
                for (JsonObject d : week) {
                    if (Json.str(d, "displayText").equalsIgnoreCase(String.valueOf(Json.str(in, "displayText")))) {
                        day = d;
                    }
                }
                if (day == null) {
                    throw new ApiError(400, "No working day named " + Json.str(in, "displayText"));
                }
                day.addProperty("allDay", Json.bool(in, "allDay"));
                day.add("startTime", Json.value(Json.lng(in, "startTime")));
                day.add("endTime", Json.value(Json.lng(in, "endTime")));
                Store.touch(day);
            }
            return Reply.data(true);
        });
    }

    // ---- company ----

    private static Reply registerCompany(BackendServer s, Req r) {
        if (r.myId() != r.owner()) {
            throw new ApiError(403, "Only the company owner can set up the company");
        }
        JsonObject in = r.obj();
        String name = Json.str(in, "name");
        if (Json.blank(name) || name.trim().length() < 2) {
            throw new ApiError(400, "A company name of at least 2 characters is required");
        }
        JsonObject mine = r.store.companyOf(r.me());
        if (findCompany(r.store, "name", name, mine) != null) {
            throw new ApiError(409, "Company already exists");
        }
        JsonObject company = mine;
        if (company == null) {
            company = new JsonObject();
            company.addProperty("_owner", r.owner());
            r.store.add("companies", company);
            String slug = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
            String unique = slug.isEmpty() ? "pro" : slug;
            for (int i = 2; findCompany(r.store, "nameForUrl", unique, null) != null; i++) {
                unique = slug + "-" + i;
            }
            company.addProperty("nameForUrl", unique);
            JsonObject owner = r.me();
            owner.addProperty("_companyId", Json.lng(company, "id"));
            owner.addProperty("proPageUrl", s.baseUrl() + "/pro/" + unique);
        }
        mergeCompany(r.store, in, company);
        company.addProperty("name", name.trim());
        return Reply.data(Json.of("id", Json.lng(company, "id")));
    }

    /** PUT company: with availabilityCheck only answers whether the short URL is free. */
    private static Reply updateCompany(Req r) {
        JsonObject in = r.obj();
        JsonObject company = r.store.companyOf(r.me());
        if (company == null || (Json.has(in, "id") && !Json.lng(in, "id").equals(Json.lng(company, "id")))) {
            throw new ApiError(404, "No such company of yours");
        }
        String shortUri = Json.str(in, "shortUri");
        if (shortUri != null) {
            shortUri = shortUri.trim();
            if (!shortUri.matches("[A-Za-z0-9._-]+")) {
                throw new ApiError(400, "Use letters, digits, '.', '_' or '-' in the web address");
            }
            if (findCompany(r.store, "shortUri", shortUri, company) != null
                    || findCompany(r.store, "nameForUrl", shortUri, company) != null) {
                throw new ApiError(409, "This web address is already taken");
            }
        }
        if (Json.bool(in, "availabilityCheck")) {
            if (shortUri == null) {
                throw new ApiError(400, "shortUri is required for an availability check");
            }
            JsonObject answer = company.deepCopy();
            answer.addProperty("shortUri", shortUri);
            return Reply.data(answer);
        }
        if (r.myId() != r.owner()) {
            throw new ApiError(403, "Only the company owner can change the company");
        }
        Long template = Json.lng(in, "webProfileTemplateId");
        if (template != null) {
            JsonObject t = r.store.refById("templates", template);
            if (t == null || !"WEB_TEMPLATE".equals(Json.str(t, "type"))) {
                throw new ApiError(400, "No web template " + template);
            }
            company.addProperty("webProfileTemplateId", template);
        }
        if (shortUri != null) {
            company.addProperty("shortUri", shortUri);
        }
        mergeCompany(r.store, in, company);
        return Reply.data(company);
    }

    /** Copies the editable company fields that are present. */
    static void mergeCompany(Store store, JsonObject in, JsonObject company) {
        Json.copy(in, company, "name", "description", "fax", "mobileNumber", "email", "website", "companyLogo",
                "address", "logoPhysicalFileName", "allowMarketTeamToChange", "numberOfEmployees");
        Store.touch(company);
    }

    private static JsonObject findCompany(Store store, String field, String value, JsonObject except) {
        if (Json.blank(value)) {
            return null;
        }
        for (JsonObject c : store.all("companies")) {
            if (c != except && value.trim().equalsIgnoreCase(Json.str(c, field))) {
                return c;
            }
        }
        return null;
    }

    // ---- trades ----

    /** A reference trade named (or numbered) by a posted TradeVo. */
    private static JsonObject resolveTrade(Store store, JsonObject in) {
        JsonObject t = store.refByName("trades", Json.str(in, "name"));
        if (t == null) {
            t = store.refById("trades", Json.lng(in, "id"));
        }
        if (t == null) {
            throw new ApiError(400, "Unknown trade: " + Json.str(in, "name"));
        }
        return store.trade(Json.lng(t, "id"));
    }

    /** Replaces the company's additional trades; the primary trade stays among them. */
    private static Reply setTrades(Req r) {
        Set<Long> ids = new LinkedHashSet<>();
        Long primary = Json.lng(r.store.owner(r.me()), "_primaryTradeId");
        if (primary != null) {
            ids.add(primary);
        }
        for (JsonElement e : r.listBody()) {
            ids.add(Json.lng(resolveTrade(r.store, e.getAsJsonObject()), "id"));
        }
        saveTrades(r.store, r.owner(), ids);
        return Reply.list(trades(r.store, r.owner()));
    }

    private static void saveTrades(Store store, long owner, Set<Long> ids) {
        for (JsonObject t : store.ofOwner("userTrades", owner)) {
            store.remove("userTrades", Json.lng(t, "id"));
        }
        Long primary = Json.lng(store.get("users", owner), "_primaryTradeId");
        for (Long id : ids) {
            JsonObject ref = store.trade(id);
            JsonObject t = Json.of("tradeId", id, "name", Json.str(ref, "name"), "tags", Json.str(ref, "tags"),
                    "primary", id.equals(primary));
            t.addProperty("_owner", owner);
            store.add("userTrades", t);
        }
    }

    static Set<Long> tradeIds(Store store, long owner) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject t : store.ofOwner("userTrades", owner)) {
            ids.add(Json.lng(t, "tradeId"));
        }
        return ids;
    }

    /** The company's trades as TradeVo (ids of the reference trades). */
    private static List<JsonElement> trades(Store store, long owner) {
        List<JsonElement> out = new ArrayList<>();
        for (Long id : tradeIds(store, owner)) {
            out.add(store.trade(id));
        }
        return out;
    }

    // ---- working hours ----

    /** The user's seven working days, created (without hours) on first use. */
    private static List<JsonObject> week(Store store, JsonObject user) {
        Long userId = Json.lng(user, "id");
        List<JsonObject> days = store.where("workingHours", d -> userId.equals(Json.lng(d, "userId")));
        if (days.isEmpty()) {
            for (int i = 0; i < DAYS.length; i++) {
                JsonObject d = Json.of("userId", userId, "day", WORKING_DAYS[i], "displayText", DAYS[i],
                        "allDay", false);
                d.addProperty("_owner", store.ownerOf(user));
                days.add(store.add("workingHours", d));
            }
        }
        return days;
    }
}
