/*
 * Works out plans, prices and permissions only from the stored reference data and never contacts a
 * payment service. Cards are kept as their token and last four digits, and bank details are kept
 * as posted.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Plans, the permission gate, subscriptions, coupons, cards and bank details. A plan (and so any
 * permission) comes only from a subscription whose charge the Billing accepted.
 */
final class BillingApi {
    private static final long DAY = 24L * 3600 * 1000;

    private BillingApi() {
    }

    static void register(BackendServer s) {
        s.route("GET", "auth/plan/details", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement p : r.store.ref("plans")) {
                out.add(planVo(p.getAsJsonObject()));
            }
            return Reply.list(out);
        });
        s.route("GET", "auth/plan/{moduleName}/{functionName}/permission/{userId}", r -> {
            JsonObject who = r.sameCompany(r.id("userId"));
            Set<String> granted = new LinkedHashSet<>();
            for (JsonObject active : r.store.activePlans(who)) {
                JsonObject plan = r.store.refById("plans", Json.lng(active, "id"));
                for (JsonElement e : Json.arr(plan, "permissions")) {
                    JsonObject perm = e.getAsJsonObject();
                    if (r.var("moduleName").equalsIgnoreCase(Json.str(perm, "module"))
                            && r.var("functionName").equalsIgnoreCase(Json.str(perm, "function"))) {
                        for (JsonElement g : Json.arr(perm, "grants")) {
                            granted.add(g.getAsString());
                        }
                    }
                }
            }
            List<JsonElement> out = new ArrayList<>();
            for (String g : granted) {
                out.add(Json.of("name", g));
            }
            return Reply.list(out);
        });
        s.route("GET", "payment/api/v1/checkCoupon/{coupon}/{planId}/{monthly}/{noOfEmployees}", r -> {
            JsonObject c = coupon(r.store, r.var("coupon"), Long.parseLong(r.var("planId")));
            return Reply.data(c == null ? Json.of("id", r.var("coupon"), "valid", false)
                    : Json.of("id", Json.str(c, "id"), "valid", true, "percentOff", c.get("percentOff"),
                    "amount", c.get("amount")));
        });
        s.route("POST", "payment/api/v1/subscribe", r -> subscribe(s, r));

        s.route("GET", "payment/api/v1/stripe/publishKey", r -> Reply.data(Json.of("key",
                Json.str(r.store.data, "stripePublishKey"))));
        s.route("POST", "payment/api/v1/card", r -> {
            JsonObject in = r.obj();
            String token = Json.str(in, "token");
            if (Json.blank(token)) {
                throw new ApiError(400, "A card token is required");
            }
            String number = Json.blank(Json.str(in, "cardNumber")) ? token : Json.str(in, "cardNumber");
            JsonObject card = Json.of("cardNumber", number.substring(Math.max(0, number.length() - 4)),
                    "defaultCard", Json.bool(in, "defaultCard"));
            card.addProperty("_token", token);
            card.addProperty("_owner", r.owner());
            card.addProperty("_userId", r.myId());
            if (Json.bool(in, "defaultCard")) {
                for (JsonObject other : cards(r)) {
                    other.addProperty("defaultCard", false);
                }
            }
            r.store.add("cards", card);
            card.addProperty("cardId", "card_" + Json.lng(card, "id"));
            return Reply.data(Json.of("saved", true));
        });
        s.route("GET", "payment/api/v1/card", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject c : cards(r)) {
                out.add(Json.of("id", Json.str(c, "cardId"), "cardNumber", Json.str(c, "cardNumber"),
                        "defaultCard", Json.bool(c, "defaultCard")));
            }
            return Reply.list(out);
        });
        s.route("POST", "payment/api/v1/bank", r -> {
            JsonObject in = r.obj();
            if (Json.digits(Json.str(in, "routingNumber")).length() != 9 || Json.blank(Json.str(in, "accountNumber"))) {
                throw new ApiError(400, "A 9-digit routing number and an account number are required");
            }
            for (JsonObject old : r.store.ofOwner("bankDetails", r.owner())) {
                r.store.remove("bankDetails", Json.lng(old, "id"));
            }
            JsonObject bank = new JsonObject();
            Json.copy(in, bank, "routingNumber", "accountNumber", "accountType", "companyType", "bankName",
                    "nameOnAccount", "taxId", "firstName", "lastName", "dob", "ssn", "name", "street", "city", "state",
                    "zipcode", "docIds");
            bank.addProperty("_owner", r.owner());
            r.store.add("bankDetails", bank);
            return Reply.data(Json.of("saved", true));
        });
        s.route("GET", "payment/api/v1/bank", r -> {
            List<JsonObject> banks = r.store.ofOwner("bankDetails", r.owner());
            if (banks.isEmpty()) {
                // No account yet is an empty BankDetail (no account number), as the app's callers read it.
                return Reply.data(new JsonObject());
            }
            // Like a payment service, it gives back only the account number's last four digits.
            JsonObject bank = banks.get(0).deepCopy();
            String number = Json.str(bank, "accountNumber");
            bank.addProperty("accountNumber", number.substring(Math.max(0, number.length() - 4)));
            return Reply.data(bank);
        });
    }

    /** A plan as PlanVo, without the permission table. */
    private static JsonObject planVo(JsonObject plan) {
        JsonObject p = plan.deepCopy();
        p.remove("permissions");
        return p;
    }

    private static List<JsonObject> cards(Req r) {
        return r.store.ofOwner("cards", r.owner());
    }

    /** The coupon with this code if it is valid for the plan. */
    private static JsonObject coupon(Store store, String code, long planId) {
        JsonObject c = null;
        for (JsonElement e : store.ref("coupons")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("id").getAsString().equalsIgnoreCase(code)) {
                c = x;
            }
        }
        if (c == null) {
            return null;
        }
        JsonArray plans = Json.arr(c, "planIds");
        if (plans.size() > 0 && !plans.contains(Json.value(planId))) {
            return null;
        }
        return c;
    }

    /** Charges the plan price (base, employee tier, coupon) and on success adds the plan to the company. */
    private static Reply subscribe(BackendServer s, Req r) {
        if (r.myId() != r.owner()) {
            throw new ApiError(403, "Only the company owner can subscribe");
        }
        JsonObject in = r.obj();
        JsonObject plan = r.store.refById("plans", Json.lng(in, "id"));
        if (plan == null) {
            throw new ApiError(404, "No plan " + Json.lng(in, "id"));
        }
        String cardId = Json.str(in, "cardId");
        boolean hasCard = false;
        for (JsonObject c : cards(r)) {
            hasCard |= Json.str(c, "cardId").equals(cardId);
        }
        if (!hasCard) {
            throw new ApiError(400, "Choose one of your saved cards to pay");
        }
        boolean monthly = !Json.has(in, "monthlyPlan") || Json.bool(in, "monthlyPlan");
        Long units = Json.lng(in, "numberOfUnits");
        JsonArray tiers = Json.arr(plan, "tiers");
        double base = monthly ? Json.dbl(plan, "monthlyPrice") : Json.dbl(plan, "annualyPrice") * 12;
        double extra = 0;
        if (units != null && units > 1 && tiers.size() > 1) {
            JsonObject tier = tiers.get(1).getAsJsonObject();
            extra = monthly ? Json.dbl(tier, "monthlyPrice") : Json.dbl(tier, "annualyPrice") * 12;
        }
        double discount = 0;
        String code = Json.str(in, "coupon");
        if (!Json.blank(code)) {
            JsonObject c = coupon(r.store, code, Json.lng(plan, "id"));
            if (c == null) {
                throw new ApiError(400, "Invalid coupon " + code);
            }
            discount = Json.has(c, "percentOff") ? base / 100 * Json.dbl(c, "percentOff") : Json.dbl(c, "amount");
        }
        double amount = Json.round2(Math.max(0, base + extra - discount));
        String email = Json.str(r.me(), "email");
        // The charge goes only to the server's Billing hook, which refuses it unless a test has
        // set another one. In that default case this answers 402 and the user's plans stay
        // unchanged.
        if (!s.charge(email, "Subscription to " + Json.str(plan, "name"), amount, r.owner())) {
            throw new ApiError(402, "Your card was declined. The subscription was not started.");
        }
        JsonObject mine = planVo(plan);
        mine.addProperty("active", true);
        mine.addProperty("trial", false);
        mine.addProperty("monthlyPlan", monthly);
        mine.addProperty("cardId", cardId);
        mine.add("numberOfUnits", Json.value(units));
        mine.add("coupon", Json.value(code));
        mine.addProperty("subscrptionId", "sub_" + r.store.next("subscriptions"));
        mine.addProperty("expiresOn", Json.now() + (monthly ? 30 : 365) * DAY);
        JsonArray plans = new JsonArray();
        for (JsonElement p : Json.arr(r.me(), "plans")) {
            if (!Json.lng(p.getAsJsonObject(), "id").equals(Json.lng(plan, "id"))) {
                plans.add(p);
            }
        }
        plans.add(mine);
        r.me().add("plans", plans);
        return Reply.data(Json.of("subscribeId", Json.str(mine, "subscrptionId")));
    }
}
