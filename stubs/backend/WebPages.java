package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The web side of the backend stand-in, rendered as plain HTML from what it stores: the quote or
 * invoice pages the app opens (services/webpages/quote|preview/{id}/{templateId}), the company's
 * pro page ({web base}/pro/{slug} or /{shortUri}) and its share links (/reviews/{id},
 * /photos/doc/{id}, /broadcasts/{id}), and the template pictures (/templates/*.png). The customer's
 * side: Approve on a quote page, and the proposed dates page (the link sent with them) whose
 * Confirm fixes one date.
 */
final class WebPages {
    private WebPages() {
    }

    /** Whether a path (outside the REST paths) is one of these pages. */
    static boolean serves(Store store, String path) {
        if (path.startsWith("/services/webpages/") || path.startsWith("/templates/") || path.startsWith("/pro/")) {
            return true;
        }
        if (path.indexOf('/', 1) >= 0) {
            return false; // a company's short address is one segment; REST paths have more
        }
        synchronized (store) {
            return company(store, path.substring(1).split("/")) != null;
        }
    }

    /** The page (or picture) at the path; a POST is a form sent from one of the pages. */
    static byte[] answer(BackendServer s, String method, String path) throws IOException {
        if (path.startsWith("/templates/")) {
            try (InputStream in = path.endsWith(".png") ? WebPages.class.getResourceAsStream("/backend" + path) : null) {
                if (in == null) {
                    throw new ApiError(404, "No template picture " + path);
                }
                return in.readAllBytes();
            }
        }
        String[] p = path.substring(1).split("/");
        boolean post = "POST".equals(method);
        synchronized (s.store) {
            JsonObject company = post ? null : company(s.store, p);
            String html;
            if (p[0].equals("services") && p.length == 5 && (p[2].equals("quote") || p[2].equals("preview")) && !post) {
                html = quote(s.store, p[2], number(p[3]), number(p[4]));
            } else if (p[0].equals("services") && p.length == 6 && p[2].equals("quote") && p[5].equals("approve") && post) {
                approve(s.store, number(p[3]));
                html = quote(s.store, p[2], number(p[3]), number(p[4]));
            } else if (p[0].equals("services") && p.length == 4 && p[2].equals("schedule") && !post) {
                html = dates(s.store, p[3]);
            } else if (p[0].equals("services") && p.length == 5 && p[2].equals("schedule") && post) {
                confirm(s.store, p[3], number(p[4]));
                html = dates(s.store, p[3]);
            } else if (company != null) {
                html = proPage(s.store, company, p);
            } else {
                throw new ApiError(404, "No such page: " + method + " " + path);
            }
            return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + html + "</body></html>\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The customer's page of a quote (or invoice), as the app and the sent link open it. */
    static String pageUrl(BackendServer s, JsonObject q) {
        Long template = Json.idOf(q, "template");
        return s.baseUrl() + "/services/webpages/" + ("INVOICE".equals(Json.str(q, "type")) ? "preview/" : "quote/")
                + Json.lng(q, "id") + "/" + (template == null ? 1 : template);
    }

    /**
     * Sends the customer the proposed dates of a visit-for-quote or visit-for-job request (the
     * history entry it answered), as the mail or SMS the event asks for: kept in "sentSchedules"
     * with the link to the dates page.
     */
    static JsonObject sendDates(BackendServer s, Store store, JsonObject answer) {
        JsonObject event = store.get("schedules", Json.idOf(answer, "schedule"));
        JsonObject job = store.get("jobs", Json.lng(answer, "jobId"));
        String key = store.randomToken();
        event.addProperty("_confirmKey", key);
        JsonObject to = new JsonObject();
        for (JsonElement e : Json.arr(event, "participants")) {
            if ("HO".equals(Json.str(e.getAsJsonObject(), "participantType"))) {
                to = Json.obj(e.getAsJsonObject(), "user");
            }
        }
        String email = Json.has(to, "email") ? Json.str(to, "email") : Json.str(job, "homeOwnerEmail");
        String mobile = Json.has(to, "mobileNumber") ? Json.str(to, "mobileNumber") : Json.str(job, "homeOwnerMobile");
        JsonObject sent = Json.of("scheduleId", Json.lng(event, "id"), "jobId", Json.lng(job, "id"),
                "email", Json.bool(event, "sendMail") ? email : null, "mobileNumber", Json.bool(event, "sendSms") ? mobile : null,
                "link", s.baseUrl() + "/services/webpages/schedule/" + key);
        sent.addProperty("_owner", Json.lng(event, "_owner"));
        store.add("sentSchedules", sent);
        return answer;
    }

    // ---- quotes and invoices ----

    private static String quote(Store store, String kind, long id, long templateId) {
        JsonObject q = store.get("quotes", id);
        JsonObject template = store.refById("templates", templateId);
        if (q == null || template == null) {
            throw new ApiError(404, "No quote " + id + " with template " + templateId);
        }
        JsonObject sender = store.get("users", Json.lng(q, "_owner"));
        JsonObject company = store.companyOf(sender);
        JsonObject to = Json.obj(q, "receiver");
        StringBuilder h = new StringBuilder();
        h.append("<div class=\"template-").append(templateId).append("\">\n");
        h.append("<h1>").append(esc(company == null ? name(sender) : Json.str(company, "name"))).append("</h1>\n");
        h.append("<h2>").append("INVOICE".equals(Json.str(q, "type")) ? "Invoice" : "Quote").append(" #").append(id).append("</h2>\n");
        h.append("<p>Status: ").append(esc(Json.str(q, "status"))).append("</p>\n");
        h.append("<p>Customer: ").append(esc(name(to))).append(" ").append(esc(Json.str(to, "email"))).append(" ")
                .append(esc(Json.str(to, "mobileNumber"))).append("</p>\n");
        if (Json.has(q, "dueDate")) {
            h.append("<p>Due date: ").append(date(sender, Json.lng(q, "dueDate"), "MMM dd, yyyy")).append("</p>\n");
        }
        h.append("<table>\n<tr><th>Item</th><th>Description</th><th>Price</th><th>Quantity</th><th>Discount</th><th>Tax</th><th>Total</th></tr>\n");
        for (JsonElement e : Json.arr(q, "items")) {
            JsonObject it = e.getAsJsonObject();
            h.append("<tr><td>").append(esc(Json.str(it, "name"))).append("</td><td>").append(esc(Json.str(it, "description")))
                    .append("</td><td>").append(money(Json.dbl(it, "amount"))).append("</td><td>").append(num(Json.dbl(it, "quantity")))
                    .append("</td><td>").append(num(Json.dbl(it, "discount"))).append("%</td><td>").append(num(Json.dbl(it, "tax")))
                    .append("%</td><td>").append(money(Json.dbl(it, "total"))).append("</td></tr>\n");
        }
        h.append("</table>\n");
        h.append("<p>Subtotal: ").append(money(Json.dbl(q, "total"))).append("</p>\n");
        h.append("<p>Discount (").append(num(Json.dbl(q, "discountPercentage"))).append("%): ")
                .append(money(Json.dbl(q, "discountAmount"))).append("</p>\n");
        h.append("<p>Tax (").append(num(Json.dbl(q, "tax"))).append("%): ").append(money(Json.dbl(q, "taxAmount"))).append("</p>\n");
        h.append("<p>Total: ").append(money(Json.dbl(q, "finalTotal"))).append("</p>\n");
        if ("INVOICE".equals(Json.str(q, "type"))) {
            h.append("<p>Paid: ").append(money(Json.dbl(q, "amountPaid"))).append("</p>\n");
            h.append("<p>Balance due: ").append(money(Json.dbl(q, "payableAmount"))).append("</p>\n");
        }
        if (Json.has(q, "description")) {
            h.append("<p>").append(esc(Json.str(q, "description"))).append("</p>\n");
        }
        if (kind.equals("quote") && "QUOTE".equals(Json.str(q, "type")) && !"APPROVED".equals(Json.str(q, "status"))) {
            h.append("<form method=\"post\" action=\"/services/webpages/quote/").append(id).append("/").append(templateId)
                    .append("/approve\"><button type=\"submit\">Approve</button></form>\n");
        }
        h.append("<p>").append(esc(Json.str(template, "templateName"))).append("</p>\n</div>\n");
        return h.toString();
    }

    /** The customer approves the quote; a job's quote moves the job on (an APPROVED_QUOTE entry carrying the quote). */
    private static void approve(Store store, long id) {
        JsonObject q = store.get("quotes", id);
        if (q == null || !"QUOTE".equals(Json.str(q, "type")) || "APPROVED".equals(Json.str(q, "status"))) {
            throw new ApiError(404, "No quote to approve: " + id);
        }
        q.addProperty("status", "APPROVED");
        Store.touch(q);
        Long jobId = Json.lng(q, "jobId");
        JsonObject job = jobId == null ? null : store.get("jobs", jobId);
        if (job != null) {
            job.addProperty("_quoteId", id);
            if ("QUOTE".equals(Json.str(job, "status"))) {
                job.addProperty("status", "APPROVED_QUOTE");
            }
            Store.touch(job);
            JobApi.addHistory(store, job, "APPROVED_QUOTE", "Quote approved by " + name(Json.obj(q, "receiver")),
                    Json.of("quote", q.deepCopy()));
        }
    }

    // ---- proposed dates ----

    private static JsonObject event(Store store, String key) {
        for (JsonObject e : store.all("schedules")) {
            if (key.equals(Json.str(e, "_confirmKey"))) {
                return e;
            }
        }
        throw new ApiError(404, "No proposed dates for this link");
    }

    private static String dates(Store store, String key) {
        JsonObject event = event(store, key);
        JsonObject sender = store.get("users", Json.lng(event, "_owner"));
        JsonObject company = store.companyOf(sender);
        StringBuilder h = new StringBuilder();
        h.append("<h1>").append(esc(company == null ? name(sender) : Json.str(company, "name"))).append("</h1>\n");
        h.append("<h2>").append(esc(Json.str(event, "title"))).append("</h2>\n");
        h.append("<p>").append(esc(Json.str(Json.obj(event, "address"), "displayAddress"))).append("</p>\n<ul>\n");
        boolean open = true;
        for (JsonElement e : Json.arr(event, "proposedDates")) {
            open &= !"CONFIRMED".equals(Json.str(e.getAsJsonObject(), "status"));
        }
        for (JsonElement e : Json.arr(event, "proposedDates")) {
            JsonObject d = e.getAsJsonObject();
            h.append("<li>").append(date(sender, Json.lng(d, "startTime"), "MMM dd, yyyy hh:mm a")).append(" ")
                    .append(esc(Json.str(d, "status")));
            if (open) {
                h.append("<form method=\"post\" action=\"/services/webpages/schedule/").append(key).append("/")
                        .append(Json.lng(d, "startTime")).append("\"><button type=\"submit\">Confirm</button></form>");
            }
            h.append("</li>\n");
        }
        return h.append("</ul>\n").toString();
    }

    /** The customer confirms one proposed date; the job moves from requested to scheduled. */
    private static void confirm(Store store, String key, long startTime) {
        JsonObject event = event(store, key);
        JsonObject chosen = null;
        for (JsonElement e : Json.arr(event, "proposedDates")) {
            if ("CONFIRMED".equals(Json.str(e.getAsJsonObject(), "status"))) {
                throw new ApiError(409, "A date is already confirmed");
            }
            if (Long.valueOf(startTime).equals(Json.lng(e.getAsJsonObject(), "startTime"))) {
                chosen = e.getAsJsonObject();
            }
        }
        if (chosen == null) {
            throw new ApiError(404, "No such proposed date");
        }
        chosen.addProperty("status", "CONFIRMED");
        event.addProperty("startTime", startTime);
        Store.touch(event);
        JsonObject job = store.get("jobs", Json.lng(event, "subject"));
        String requested = null;
        for (JsonObject h : JobApi.histories(store, Json.lng(job, "id"))) {
            if (Json.lng(event, "id").equals(Json.idOf(h, "schedule"))) {
                requested = Json.str(h, "status");
            }
        }
        boolean forJob = "JOB_SCHEDULE_REQUESTED".equals(requested);
        String next = forJob ? "JOB_SCHEDULE_CONFIRMED" : "VISIT_SCHEDULED";
        if (requested != null && requested.equals(Json.str(job, "status"))) {
            job.addProperty("status", next);
        }
        Store.touch(job);
        JobApi.addHistory(store, job, next, forJob ? "Job scheduled." : "Visit scheduled.",
                Json.of("schedule", event.deepCopy()));
    }

    // ---- the pro page ----

    /** The company a pro page path names: /pro/{nameForUrl}/... or /{shortUri}; null if none. */
    private static JsonObject company(Store store, String[] p) {
        boolean pro = p.length > 1 && p[0].equals("pro");
        String name = pro ? p[1] : p.length == 1 ? p[0] : "";
        for (JsonObject c : store.all("companies")) {
            if (!name.isEmpty() && name.equalsIgnoreCase(Json.str(c, pro ? "nameForUrl" : "shortUri"))) {
                return c;
            }
        }
        return null;
    }

    private static String proPage(Store store, JsonObject company, String[] p) {
        long owner = Json.lng(company, "_owner");
        int at = p[0].equals("pro") ? 2 : 1;
        String share = p.length > at ? String.join("/", Arrays.copyOfRange(p, at, p.length - 1)) : "";
        JsonObject shared = null;
        if (share.equals("reviews") || share.equals("photos/doc") || share.equals("broadcasts")) {
            String collection = share.equals("photos/doc") ? "documents" : share;
            shared = store.owned(collection, number(p[p.length - 1]), owner);
        } else if (p.length > at) {
            throw new ApiError(404, "No such page of " + Json.str(company, "name"));
        }
        StringBuilder h = new StringBuilder();
        h.append("<h1>").append(esc(Json.str(company, "name"))).append("</h1>\n");
        if (share.equals("reviews")) {
            if (!Json.bool(shared, "published")) {
                throw new ApiError(404, "This review is not published");
            }
            return h.append(review(shared)).toString();
        }
        if (share.equals("photos/doc")) {
            return h.append(photos(shared)).toString();
        }
        if (share.equals("broadcasts")) {
            return h.append("<p>").append(esc(Json.str(shared, "service"))).append(" ").append(esc(Json.str(shared, "action")))
                    .append("</p>\n<p>").append(esc(Json.str(shared, "message"))).append("</p>\n<p>")
                    .append(esc(Json.str(Json.obj(shared, "address"), "displayAddress"))).append("</p>\n").toString();
        }
        h.append("<p>").append(esc(Json.str(company, "description"))).append("</p>\n");
        h.append("<p>").append(esc(Json.str(Json.obj(company, "address"), "displayAddress"))).append("</p>\n");
        h.append("<h2>Services</h2>\n<ul>\n");
        for (Long trade : CompanyApi.tradeIds(store, owner)) {
            h.append("<li>").append(esc(Json.str(store.trade(trade), "name"))).append("</li>\n");
        }
        h.append("</ul>\n<h2>Reviews</h2>\n");
        for (JsonObject v : store.ofOwner("reviews", owner)) {
            if (Json.bool(v, "published")) {
                h.append(review(v));
            }
        }
        h.append("<h2>Photos</h2>\n");
        for (JsonObject d : store.ofOwner("documents", owner)) {
            if ("GALLERY".equals(Json.str(Json.obj(d, "documentType"), "name"))) {
                h.append(photos(d));
            }
        }
        return h.toString();
    }

    private static String review(JsonObject v) {
        return "<blockquote><p>" + num(Json.dbl(v, "finalRating")) + " of 5</p><p>" + esc(Json.str(v, "reviewText"))
                + "</p><p>" + esc(name(Json.obj(v, "reviewer"))) + "</p></blockquote>\n";
    }

    private static String photos(JsonObject document) {
        if (!"GALLERY".equals(Json.str(Json.obj(document, "documentType"), "name"))) {
            throw new ApiError(404, "No such photos");
        }
        StringBuilder h = new StringBuilder();
        for (JsonElement a : Json.arr(document, "docAttachmentList")) {
            h.append("<img src=\"").append(esc(Json.str(a.getAsJsonObject(), "url"))).append("\" alt=\"")
                    .append(esc(Json.str(a.getAsJsonObject(), "name"))).append("\">\n");
        }
        return h.toString();
    }

    // ---- text ----

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "No such page: " + s);
        }
    }

    private static String name(JsonObject person) {
        String first = Json.str(person, "firstName");
        String last = Json.str(person, "lastName");
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    /** A time in the pro's time zone (UTC when the pro gave none). */
    private static String date(JsonObject user, Long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        String zone = Json.str(user, "timezone");
        f.setTimeZone(TimeZone.getTimeZone(zone == null ? "UTC" : zone));
        return millis == null ? "" : f.format(new Date(millis));
    }

    private static String money(double v) {
        return String.format(Locale.US, "$%.2f", v);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
