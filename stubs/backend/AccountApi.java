package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** Sign-up, ping, the user record, its statistics, existence checks, app settings, referral, broadcasts. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(BackendServer s) {
        s.open("GET", "pro/api/v1/appSettings", r -> Reply.data(r.store.data.getAsJsonObject("appSettings")));
        s.open("POST", "pro/api/v1/register", AccountApi::signUp);
        s.open("GET", "auth/userExist", r -> Reply.data(Json.of(
                "email", r.store.userByEmail(r.q("email")) != null,
                "mobileNumber", r.store.userByMobile(r.q("mobileNumber")) != null)));
        s.open("PUT", "auth/initiateForgetPassword", AccountApi::forgotPassword);
        s.route("POST", "pro/api/v1/authenticate/ping", AccountApi::ping);
        s.route("PUT", "pro/api/v1/user/{id}", AccountApi::updateUser);
        s.route("GET", "pro/api/v1/user/{id}/statistics", AccountApi::statistics);
        s.route("POST", "pro/api/v1/branchio/refferal/{authUserId}", r -> {
            JsonObject u = r.sameCompany(r.id("authUserId"));
            if (Json.str(u, "_referralCode") == null) {
                u.addProperty("_referralCode", r.store.randomToken().substring(0, 10));
            }
            // A Branch link: the app signs up whoever opens it with this user as referrer (Branch
            // sends a computer to its $desktop_url, the referral page).
            if (Json.str(u, "_referralLink") == null) {
                u.addProperty("_referralLink", s.branch.link(Json.of("type", "REFERRAL",
                        "referredBy", String.valueOf(Json.lng(u, "authUserId")),
                        "$desktop_url", s.baseUrl() + "/r/" + Json.str(u, "_referralCode"))));
            }
            return Reply.data(Json.of("link", Json.str(u, "_referralLink")));
        });
        s.route("POST", "pro/api/v1/user/broadcast", r -> {
            JsonObject b = r.obj();
            if (Json.blank(Json.str(b, "message"))) {
                throw new ApiError(400, "A broadcast needs a message");
            }
            b.add("user", Store.compactUser(r.me()));
            b.addProperty("_owner", r.owner());
            r.store.add("broadcasts", b);
            return Reply.data(Json.of("id", Json.lng(b, "id")));
        });
    }

    /** Creates an owner account; the password travels in "token". */
    private static Reply signUp(Req r) {
        JsonObject in = r.obj();
        String email = Json.str(in, "email");
        String password = Json.str(in, "token");
        if (Json.blank(email) || !email.contains("@")) {
            throw new ApiError(400, "A valid email is required");
        }
        if (Json.blank(password)) {
            throw new ApiError(400, "A password is required");
        }
        if (r.store.userByEmail(email) != null) {
            throw new ApiError(409, "An account with this email already exists");
        }
        if (r.store.userByMobile(Json.str(in, "mobileNumber")) != null) {
            throw new ApiError(409, "An account with this mobile number already exists");
        }
        JsonObject u = newUser(r.store, in, email.trim(), password);
        if (!Json.has(in, "roles") || Json.arr(in, "roles").size() == 0) {
            JsonArray roles = new JsonArray();
            roles.add("SP");
            u.add("roles", roles);
        }
        u.addProperty("ownerUserId", Json.lng(u, "id"));
        return Reply.data(Json.lng(u, "id"));
    }

    /**
     * Stores a user from a posted UserVo. Blank names get the "iTrust" placeholder, which the app
     * takes as a profile that was never personalised.
     */
    static JsonObject newUser(Store store, JsonObject in, String email, String password) {
        JsonObject u = new JsonObject();
        Json.copy(in, u, "firstName", "lastName", "mobileNumber", "timezone", "referredBy", "roles", "deviceInfo",
                "profileImage");
        if (Json.blank(Json.str(u, "firstName"))) {
            u.addProperty("firstName", "iTrust");
        }
        if (Json.blank(Json.str(u, "lastName"))) {
            u.addProperty("lastName", "Pro");
        }
        if (Json.has(u, "mobileNumber")) {
            u.addProperty("mobileNumber", Json.digits(Json.str(u, "mobileNumber")));
        }
        u.addProperty("email", email);
        u.addProperty("userName", email);
        u.addProperty("_password", password);
        u.addProperty("loggedIn", false);
        u.add("plans", new JsonArray());
        store.add("users", u);
        u.addProperty("authUserId", Json.lng(u, "id"));
        return u;
    }

    private static Reply forgotPassword(Req r) {
        String name = Json.str(r.obj(), "userName");
        JsonObject u = r.store.userByEmail(name);
        if (u == null) {
            u = r.store.userByMobile(name);
        }
        if (u == null) {
            throw new ApiError(404, "No account found for " + name);
        }
        JsonObject reset = Json.of("userId", Json.lng(u, "id"), "email", Json.str(u, "email"),
                "resetToken", r.store.randomToken());
        r.store.add("passwordResets", reset);
        return Reply.data(true);
    }

    private static Reply ping(Req r) {
        JsonObject u = r.me();
        JsonObject device = r.obj();
        if (device.size() > 0) {
            u.add("deviceInfo", device);
        }
        u.addProperty("loggedIn", true);
        Store.touch(u);
        return Reply.data(r.store.userView(u));
    }

    private static Reply updateUser(Req r) {
        if (r.id("id") != r.myId()) {
            throw new ApiError(403, "Only your own profile can be changed");
        }
        JsonObject u = r.me();
        JsonObject in = r.obj();
        String mobile = Json.str(in, "mobileNumber");
        if (!Json.blank(mobile)) {
            JsonObject other = r.store.userByMobile(mobile);
            if (other != null && other != u) {
                throw new ApiError(409, "An account with this mobile number already exists");
            }
            u.addProperty("mobileNumber", Json.digits(mobile));
        }
        Json.copy(in, u, "firstName", "lastName", "timezone", "profileImage");
        JsonObject company = r.store.companyOf(u);
        JsonObject inCompany = Json.obj(in, "company");
        if (inCompany != null && company != null && r.myId() == r.owner()) {
            CompanyApi.mergeCompany(r.store, inCompany, company);
        }
        Store.touch(u);
        return Reply.data(r.store.userView(u));
    }

    /** Dashboard counters, counted from the company's jobs, invoices and reviews. */
    private static Reply statistics(Req r) {
        JsonObject who = r.sameCompany(r.id("id"));
        List<JsonObject> jobs = JobApi.jobsOf(r.store, who);
        long leads = 0, active = 0, pending = 0;
        for (JsonObject j : jobs) {
            String st = Json.str(j, "status");
            if ("LEAD".equals(st)) {
                leads++;
            } else if (!JobApi.NOT_TAKEN.contains(st)) {
                active++;
                if (!JobApi.DONE.contains(st)) {
                    pending++;
                }
            }
        }
        long invoices = 0, unsent = 0;
        for (JsonObject q : r.store.ofOwner("quotes", r.owner())) {
            if ("INVOICE".equals(Json.str(q, "type"))) {
                invoices++;
                String st = Json.str(q, "status");
                if ("INVOICE".equals(st) || "SAVED".equals(st)) {
                    unsent++;
                }
            }
        }
        long reviews = 0, pendingReviews = JobApi.pendingReview(r.store, who).size();
        for (JsonObject v : r.store.ofOwner("reviews", r.owner())) {
            if ("COMPLETED".equals(Json.str(v, "reviewStatus"))) {
                reviews++;
            } else if ("PENDING".equals(Json.str(v, "reviewStatus"))) {
                pendingReviews++;
            }
        }
        return Reply.data(Json.of("LEADS", leads, "REVIEWS", reviews, "UNSENT_INVOICES", unsent,
                "TOTAL_INVOICES", invoices, "JOBS", active, "PENDING_JOBS", pending,
                "PENDING_REVIEWS", pendingReviews));
    }
}
