package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Customers, employee invitations (and joining), reviews. A review request reaches the customer
 * with a link that carries its answer key; the customer's answer (rating and text) through that
 * link completes the review.
 */
final class PeopleApi {
    private static final String[] CUSTOMER_FIELDS =
            {"firstName", "lastName", "email", "mobileNumber", "description", "address"};

    private PeopleApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "auth/customer", r -> {
            JsonObject in = r.obj();
            checkCustomer(in);
            JsonObject c = new JsonObject();
            Json.copy(in, c, CUSTOMER_FIELDS);
            c.addProperty("subject", r.owner());
            c.addProperty("_owner", r.owner());
            return Reply.data(r.store.add("customers", c));
        });
        s.route("PUT", "auth/customer", r -> {
            JsonObject in = r.obj();
            JsonObject c = r.store.owned("customers", Json.lng(in, "id"), r.owner());
            checkCustomer(in);
            Json.copy(in, c, CUSTOMER_FIELDS);
            Store.touch(c);
            return Reply.data(c);
        });
        s.route("DELETE", "auth/customer/{id}", r -> {
            r.store.owned("customers", r.id("id"), r.owner());
            return Reply.data(r.store.remove("customers", r.id("id")));
        });
        s.route("GET", "auth/customer/list/{subject}", r -> {
            r.sameCompany(r.id("subject"));
            return Reply.page(r.store.ofOwner("customers", r.owner()));
        });

        s.route("POST", "pro/api/v1/invite/{id}", r -> invite(s, r));
        s.route("GET", "pro/api/v1/invite/{id}/{inviteType}", r -> {
            r.sameCompany(r.id("id"));
            List<String> statuses = r.qAll("status");
            return Reply.list(r.store.where("invites", i -> Long.valueOf(r.owner()).equals(Json.lng(i, "_owner"))
                    && r.var("inviteType").equals(Json.str(i, "inviteType"))
                    && (statuses.isEmpty() || statuses.contains(Json.str(i, "inviteStatus")))));
        });
        s.open("POST", "pro/api/v1/invite/join/{id}", PeopleApi::join);

        s.route("POST", "review/review", r -> {
            JsonObject in = r.obj();
            JsonObject reviewer = Json.obj(in, "reviewer");
            if (reviewer == null || (Json.blank(Json.str(reviewer, "email")) && Json.blank(Json.str(reviewer, "mobileNumber")))) {
                throw new ApiError(400, "A review request needs a reviewer with an email or mobile number");
            }
            JsonObject v = new JsonObject();
            Json.copy(in, v, "reviewer", "reviewFromType", "reviewType", "description", "reviewText");
            return Reply.data(Json.lng(addReview(r, v), "id"));
        });
        s.route("POST", "review/review/request/{jobId}", r -> {
            JsonObject job = r.store.owned("jobs", r.id("jobId"), r.owner());
            JsonObject to = r.obj();
            if (Json.blank(Json.str(to, "email")) && Json.blank(Json.str(to, "mobileNumber"))) {
                throw new ApiError(400, "The customer has no email or mobile number");
            }
            JsonObject reviewer = new JsonObject();
            Json.copy(to, reviewer, "firstName", "lastName", "email", "mobileNumber");
            reviewer.add("customerId", Json.value(Json.lng(to, "id")));
            JsonObject v = Json.of("reviewer", reviewer, "reviewFromType", "CUSTOMER", "reviewType", "JOB",
                    "description", Json.str(job, "service"), "jobId", Json.lng(job, "id"));
            addReview(r, v);
            job.addProperty("reviewId", Json.lng(v, "id"));
            job.addProperty("lastReviewRequestOn", Json.now());
            Store.touch(job);
            return Reply.data(true);
        });
        s.route("GET", "review/review/user/{userId}", r -> {
            r.sameCompany(r.id("userId"));
            String status = r.q("reviewStatus");
            return Reply.list(r.store.where("reviews", v -> Long.valueOf(r.owner()).equals(Json.lng(v, "_owner"))
                    && (status == null || status.equals(Json.str(v, "reviewStatus")))));
        });
        s.open("POST", "review/review/answer/{key}", PeopleApi::answer);
        s.route("PUT", "review/review/update-published", r -> flag(r, "published"));
        s.route("PUT", "review/review/update-shared", r -> flag(r, "shared"));
    }

    private static void checkCustomer(JsonObject in) {
        if (Json.blank(Json.str(in, "firstName")) || Json.blank(Json.str(in, "lastName"))) {
            throw new ApiError(400, "A customer needs a first and a last name");
        }
        if (Json.blank(Json.str(in, "email")) && Json.blank(Json.str(in, "mobileNumber"))) {
            throw new ApiError(400, "A customer needs an email or a mobile number");
        }
    }

    private static Reply invite(BackendServer s, Req r) {
        if (r.id("id") != r.myId() || r.myId() != r.owner()) {
            throw new ApiError(403, "Only the company owner can invite");
        }
        JsonObject in = r.obj();
        String email = Json.str(in, "email");
        if (Json.blank(email) || !email.contains("@") || Json.blank(Json.str(in, "firstName"))) {
            throw new ApiError(400, "An invitation needs a first name and a valid email");
        }
        if (r.store.userByEmail(email) != null) {
            throw new ApiError(409, "An account with this email already exists");
        }
        JsonObject invite = null;
        for (JsonObject i : r.store.ofOwner("invites", r.owner())) {
            if (email.trim().equalsIgnoreCase(Json.str(i, "email")) && "PENDING".equals(Json.str(i, "inviteStatus"))) {
                invite = i;
            }
        }
        if (invite == null) {
            invite = new JsonObject();
            invite.addProperty("_owner", r.owner());
            r.store.add("invites", invite);
        }
        Json.copy(in, invite, "firstName", "lastName", "mobileNumber");
        invite.addProperty("email", email.trim());
        invite.addProperty("inviteType", Json.has(in, "inviteType") ? Json.str(in, "inviteType") : "EMPLOYEE");
        invite.addProperty("inviteStatus", "PENDING");
        // The invitation mail carries a Branch link with what the app's sign-up of an employee reads.
        JsonObject link = Json.of("type", "empsignup", "inviteId", Json.lng(invite, "id"));
        Json.copy(invite, link, "firstName", "lastName", "email", "mobileNumber");
        JsonObject company = r.store.companyOf(r.me());
        if (company != null) {
            link.addProperty("company", Json.str(company, "name"));
        }
        invite.addProperty("_link", s.branch.link(link));
        Store.touch(invite);
        return Reply.data(Json.lng(invite, "id"));
    }

    /** The invited person joins with the invited email and the posted password ("token"). */
    private static Reply join(Req r) {
        JsonObject invite = r.store.get("invites", r.id("id"));
        if (invite == null || !"PENDING".equals(Json.str(invite, "inviteStatus"))) {
            throw new ApiError(404, "No open invitation " + r.var("id"));
        }
        JsonObject in = r.obj();
        String password = Json.str(in, "token");
        if (Json.blank(password)) {
            throw new ApiError(400, "A password is required");
        }
        String email = Json.str(invite, "email");
        if (r.store.userByEmail(email) != null) {
            throw new ApiError(409, "An account with this email already exists");
        }
        JsonObject details = in.deepCopy();
        for (String k : new String[]{"firstName", "lastName", "mobileNumber"}) {
            if (Json.blank(Json.str(details, k))) {
                Json.copy(invite, details, k);
            }
        }
        if (r.store.userByMobile(Json.str(details, "mobileNumber")) != null) {
            details.remove("mobileNumber");
        }
        JsonArray roles = new JsonArray();
        roles.add("ITRUST_EMPLOYEE");
        details.add("roles", roles);
        JsonObject u = AccountApi.newUser(r.store, details, email, password);
        u.addProperty("ownerUserId", Json.lng(invite, "_owner"));
        invite.addProperty("inviteStatus", "JOINED");
        invite.add("user", Store.compactUser(u));
        Store.touch(invite);
        return Reply.data(r.store.userView(u));
    }

    private static JsonObject addReview(Req r, JsonObject v) {
        v.addProperty("userId", r.owner());
        v.addProperty("reviewStatus", "PENDING");
        v.addProperty("published", false);
        v.addProperty("shared", false);
        v.addProperty("_owner", r.owner());
        v.addProperty("_answerKey", r.store.randomToken());
        return r.store.add("reviews", v);
    }

    /** The customer's answer to a review request: a rating of 1 to 5 and the review text. */
    private static Reply answer(Req r) {
        JsonObject review = null;
        for (JsonObject v : r.store.all("reviews")) {
            if (r.var("key").equals(Json.str(v, "_answerKey"))) {
                review = v;
            }
        }
        if (review == null || !"PENDING".equals(Json.str(review, "reviewStatus"))) {
            throw new ApiError(404, "No open review request for this link");
        }
        JsonObject in = r.obj();
        double rating = Json.dbl(in, "finalRating");
        if (rating < 1 || rating > 5) {
            throw new ApiError(400, "A rating of 1 to 5 is required");
        }
        review.addProperty("finalRating", rating);
        review.addProperty("reviewText", Json.str(in, "reviewText"));
        review.addProperty("reviewStatus", "COMPLETED");
        Store.touch(review);
        return Reply.data(true);
    }

    private static Reply flag(Req r, String field) {
        JsonObject in = r.obj();
        JsonObject v = r.store.owned("reviews", Json.lng(in, "id"), r.owner());
        v.addProperty(field, Json.bool(in, field));
        Store.touch(v);
        return Reply.data(true);
    }
}
