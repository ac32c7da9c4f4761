package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs and their status changes; each change is kept as a JobHistoryVo in "jobHistories". */
final class JobApi {
    /** Statuses of requests that never became the company's work. */
    static final Set<String> NOT_TAKEN = new HashSet<>(Arrays.asList("REQUEST", "QUESTION", "DENY_REQUEST", "CANCELLED"));
    /** Statuses of finished work. */
    static final Set<String> DONE = new HashSet<>(Arrays.asList("COMPLETED", "INVOICE", "APPROVED_INVOICE", "CLOSED", "JOB_CLOSED"));

    private JobApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "pro/api/v1/job", JobApi::create);
        s.route("GET", "pro/api/v1/job/{id}", r -> Reply.data(view(r.store, r.store.owned("jobs", r.id("id"), r.owner()))));
        s.route("DELETE", "pro/api/v1/job/{id}", r -> {
            long id = Json.lng(r.store.owned("jobs", r.id("id"), r.owner()), "id");
            for (JsonObject h : histories(r.store, id)) {
                r.store.remove("jobHistories", Json.lng(h, "id"));
            }
            for (JsonObject q : r.store.where("quotes", q -> Long.valueOf(id).equals(Json.lng(q, "jobId")))) {
                r.store.remove("quotes", Json.lng(q, "id"));
            }
            return Reply.data(r.store.remove("jobs", id));
        });
        s.route("GET", "pro/api/v1/job/jobs/{id}", r -> Reply.list(views(r.store, jobsOf(r.store, r.sameCompany(r.id("id"))))));
        s.route("GET", "pro/api/v1/job/jobs/pending-review/{userId}", r ->
                Reply.list(views(r.store, pendingReview(r.store, r.sameCompany(r.id("userId"))))));
        s.route("GET", "pro/api/v1/job/histories/{id}", r ->
                Reply.list(histories(r.store, Json.lng(r.store.owned("jobs", r.id("id"), r.owner()), "id"))));

        s.route("POST", "pro/api/v1/job/status/accept", r -> Reply.data(change(r, "accept")));
        s.route("POST", "pro/api/v1/job/status/deny", r -> Reply.data(change(r, "deny")));
        s.route("PUT", "pro/api/v1/job/status/assign", r -> {
            JsonObject h = change(r, "assign");
            return Reply.data(view(r.store, r.store.get("jobs", Json.lng(h, "jobId"))));
        });
        s.route("POST", "pro/api/v1/job/status/start", r -> Reply.data(change(r, "start")));
        s.route("POST", "pro/api/v1/job/status/complete", r -> Reply.data(change(r, "complete")));
        s.route("POST", "pro/api/v1/job/status/quote", r -> Reply.data(change(r, "quote")));
        s.route("POST", "pro/api/v1/job/status/invoice", r -> Reply.data(change(r, "invoice")));
        s.route("POST", "pro/api/v1/job/status/visit-for-quote", r -> Reply.data(WebPages.sendDates(s, r.store, change(r, "visit-for-quote"))));
        s.route("POST", "pro/api/v1/job/status/visit-for-job", r -> Reply.data(WebPages.sendDates(s, r.store, change(r, "visit-for-job"))));
    }

    private static Reply create(Req r) {
        JsonObject in = r.obj();
        if (Json.blank(Json.str(in, "service"))) {
            throw new ApiError(400, "A job needs a service");
        }
        JsonObject job = in.deepCopy();
        for (String k : new String[]{"id", "history", "user", "quote", "invoice", "document", "assignedTo", "assignedBy",
                "assignedToName", "reviewId", "reviewVo", "lastReviewRequestOn", "createdOn", "lastUpdatedOn"}) {
            job.remove(k);
        }
        String status = Json.str(in, "status");
        job.addProperty("status", "REQUEST".equals(status) ? status : "LEAD");
        job.add("user", Store.compactUser(r.me()));
        job.addProperty("_owner", r.owner());
        r.store.add("jobs", job);
        return Reply.data(Json.of("id", Json.lng(job, "id")));
    }

    /** Jobs the user works on: the whole company's for the owner, the assigned ones for an employee. */
    static List<JsonObject> jobsOf(Store store, JsonObject user) {
        long owner = store.ownerOf(user);
        Long id = Json.lng(user, "id");
        List<JsonObject> jobs = store.ofOwner("jobs", owner);
        if (id != owner) {
            jobs.removeIf(j -> !id.equals(Json.idOf(j, "assignedTo")));
        }
        jobs.sort(Comparator.comparing((JsonObject j) -> Json.lng(j, "lastUpdatedOn")).reversed());
        return jobs;
    }

    /** Finished jobs nobody has asked a review for yet. */
    static List<JsonObject> pendingReview(Store store, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : jobsOf(store, user)) {
            if (DONE.contains(Json.str(j, "status")) && !Json.has(j, "reviewId")) {
                out.add(j);
            }
        }
        return out;
    }

    static List<JsonObject> histories(Store store, long jobId) {
        return store.where("jobHistories", h -> Long.valueOf(jobId).equals(Json.lng(h, "jobId")));
    }

    /** JobVo as answered: stored fields plus its quote, invoice, photos, review and history. */
    static JsonObject view(Store store, JsonObject job) {
        JsonObject v = job.deepCopy();
        Long quote = Json.lng(job, "_quoteId");
        Long invoice = Json.lng(job, "_invoiceId");
        Long doc = Json.lng(job, "_documentId");
        Long review = Json.lng(job, "reviewId");
        if (quote != null && store.get("quotes", quote) != null) {
            v.add("quote", store.get("quotes", quote).deepCopy());
        }
        if (invoice != null && store.get("quotes", invoice) != null) {
            v.add("invoice", store.get("quotes", invoice).deepCopy());
        }
        if (doc != null && store.get("documents", doc) != null) {
            v.add("document", store.get("documents", doc).deepCopy());
        }
        if (review != null && store.get("reviews", review) != null) {
            v.add("reviewVo", store.get("reviews", review).deepCopy());
        }
        JsonArray history = new JsonArray();
        for (JsonObject h : histories(store, Json.lng(job, "id"))) {
            history.add(h.deepCopy());
        }
        v.add("history", history);
        return v;
    }

    private static List<JsonElement> views(Store store, List<JsonObject> jobs) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject j : jobs) {
            out.add(view(store, j));
        }
        return out;
    }

    /** Applies one status change to the job named in the body and answers the new history entry. */
    private static JsonObject change(Req r, String action) {
        JsonObject in = r.obj();
        boolean visit = action.startsWith("visit-for-");
        Long jobId = visit ? Json.lng(in, "subject") : Json.idOf(in, "job");
        JsonObject job = r.store.owned("jobs", jobId, r.owner());
        String status = Json.str(job, "status");
        JsonObject h = Json.of("jobId", jobId, "comment", Json.str(in, "comment"));
        String next;
        String text;
        switch (action) {
            case "accept":
            case "deny":
                require(status, "LEAD".equals(status) || "REQUEST".equals(status));
                next = "accept".equals(action) ? "ACCEPTED" : "DENY_REQUEST";
                text = "accept".equals(action) ? "Job accepted" : "Job declined";
                break;
            case "assign": {
                require(status, !NOT_TAKEN.contains(status) && !DONE.contains(status));
                JsonObject to = Json.obj(in, "assignedTo");
                Long toId = Json.lng(to, "authUserId") != null ? Json.lng(to, "authUserId") : Json.lng(to, "id");
                JsonObject assignee = toId == null ? null : r.store.get("users", toId);
                if (assignee == null || r.store.ownerOf(assignee) != r.owner()) {
                    throw new ApiError(400, "Jobs can only be assigned to the company's own people");
                }
                job.add("assignedTo", Store.compactUser(assignee));
                job.add("assignedBy", Store.compactUser(r.me()));
                String name = Json.str(assignee, "firstName") + " " + Json.str(assignee, "lastName");
                job.addProperty("assignedToName", name);
                h.add("assignedTo", Store.compactUser(assignee));
                boolean early = Arrays.asList("LEAD", "ACCEPTED", "PENDING", "ASSIGNED").contains(status);
                next = early ? "ASSIGNED" : status;
                text = "Job assigned to " + name;
                break;
            }
            case "start":
                require(status, !NOT_TAKEN.contains(status) && !DONE.contains(status)
                        && !"LEAD".equals(status) && !"STARTED".equals(status));
                next = "STARTED";
                text = "Job started";
                break;
            case "complete":
                require(status, "STARTED".equals(status));
                next = "COMPLETED";
                text = "Job completed";
                break;
            case "quote":
            case "invoice": {
                boolean invoice = "invoice".equals(action);
                require(status, !NOT_TAKEN.contains(status) && !"LEAD".equals(status)
                        && !"JOB_CLOSED".equals(status) && (invoice || !DONE.contains(status)));
                JsonObject quote = Json.obj(in, "quote");
                if (quote == null) {
                    throw new ApiError(400, "A " + action + " is required");
                }
                quote.remove("id");
                JsonObject saved = QuoteApi.save(r, quote, invoice ? "INVOICE" : "QUOTE", jobId);
                job.addProperty(invoice ? "_invoiceId" : "_quoteId", Json.lng(saved, "id"));
                h.add("quote", saved.deepCopy());
                next = invoice ? "INVOICE" : "QUOTE";
                text = (invoice ? "Invoice" : "Quote") + " of $" + String.format("%.2f", Json.dbl(saved, "finalTotal"))
                        + " created";
                break;
            }
            default: {
                require(status, !NOT_TAKEN.contains(status) && !"LEAD".equals(status) && !DONE.contains(status));
                if (Json.arr(in, "proposedDates").size() == 0) {
                    throw new ApiError(400, "Propose at least one date");
                }
                JsonObject event = CalendarApi.saveEvent(r, in);
                h.add("schedule", event.deepCopy());
                boolean forJob = "visit-for-job".equals(action);
                next = forJob ? "JOB_SCHEDULE_REQUESTED" : "VISIT_REQUESTED";
                text = forJob ? "Job schedule requested" : "Visit for quote requested";
            }
        }
        job.addProperty("status", next);
        Store.touch(job);
        return addHistory(r.store, job, next, text, h);
    }

    private static void require(String status, boolean allowed) {
        if (!allowed) {
            throw new ApiError(409, "Not possible while the job is " + status);
        }
    }

    /** Records a JobHistoryVo; the answer carries the job (without its history). */
    static JsonObject addHistory(Store store, JsonObject job, String status, String description, JsonObject h) {
        h.addProperty("jobId", Json.lng(job, "id"));
        h.addProperty("status", status);
        h.addProperty("description", description);
        h.addProperty("_owner", Json.lng(job, "_owner"));
        store.add("jobHistories", h);
        JsonObject answer = h.deepCopy();
        JsonObject jobView = view(store, job);
        jobView.remove("history");
        answer.add("job", jobView);
        return answer;
    }
}
