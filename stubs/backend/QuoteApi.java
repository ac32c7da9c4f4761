package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/** Quotes and invoices (one "quotes" collection, told apart by type), saved items, sending and payment. */
final class QuoteApi {
    private QuoteApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "invoice/quote", r -> {
            JsonObject in = r.obj();
            JsonObject q = save(r, in, null, Json.lng(in, "jobId"));
            Long jobId = Json.lng(q, "jobId");
            JsonObject job = jobId == null ? null : r.store.get("jobs", jobId);
            if (job != null) {
                job.addProperty("INVOICE".equals(Json.str(q, "type")) ? "_invoiceId" : "_quoteId", Json.lng(q, "id"));
            }
            return Reply.data(Json.lng(q, "id"));
        });
        s.route("GET", "invoice/quote/{id}", r -> Reply.data(r.store.owned("quotes", r.id("id"), r.owner())));
        s.route("DELETE", "invoice/quote/{id}", r -> {
            JsonObject q = r.store.owned("quotes", r.id("id"), r.owner());
            Long jobId = Json.lng(q, "jobId");
            JsonObject job = jobId == null ? null : r.store.get("jobs", jobId);
            if (job != null) {
                for (String k : new String[]{"_quoteId", "_invoiceId"}) {
                    if (Json.lng(q, "id").equals(Json.lng(job, k))) {
                        job.remove(k);
                    }
                }
            }
            return Reply.data(r.store.remove("quotes", r.id("id")));
        });
        s.route("GET", "invoice/quote/byJob/{id}", r -> {
            Long jobId = Json.lng(r.store.owned("jobs", r.id("id"), r.owner()), "id");
            return Reply.list(newestFirst(r.store.where("quotes", q -> jobId.equals(Json.lng(q, "jobId")))));
        });
        s.route("GET", "invoice/quote/quotes/{userId}/{type}", r -> {
            r.sameCompany(r.id("userId"));
            String type = r.var("type");
            return Reply.list(newestFirst(r.store.where("quotes", q -> Long.valueOf(r.owner()).equals(Json.lng(q, "_owner"))
                    && type.equals(Json.str(q, "type")))));
        });
        s.route("GET", "invoice/quote/saveditems/{userId}", r -> {
            r.sameCompany(r.id("userId"));
            return Reply.list(r.store.ofOwner("savedItems", r.owner()));
        });
        s.route("PUT", "invoice/quote/send/{invoiceId}", r -> {
            JsonObject q = r.store.owned("quotes", r.id("invoiceId"), r.owner());
            JsonObject to = r.obj();
            boolean mail = Json.bool(to, "sendMail");
            boolean sms = Json.bool(to, "sendSms");
            String email = Json.has(to, "email") ? Json.str(to, "email") : Json.str(Json.obj(q, "receiver"), "email");
            String mobile = Json.has(to, "mobileNumber") ? Json.str(to, "mobileNumber")
                    : Json.str(Json.obj(q, "receiver"), "mobileNumber");
            if ((mail && Json.blank(email)) || (sms && Json.blank(mobile)) || (!mail && !sms && Json.blank(email))) {
                throw new ApiError(400, "The customer has no address to send to");
            }
            JsonObject sent = Json.of("quoteId", Json.lng(q, "id"), "email", mail || !sms ? email : null,
                    "mobileNumber", sms ? mobile : null, "link", WebPages.pageUrl(s, q));
            sent.addProperty("_owner", r.owner());
            r.store.add("sentQuotes", sent);
            String st = Json.str(q, "status");
            if ("QUOTE".equals(st) || "INVOICE".equals(st) || "SAVED".equals(st)) {
                q.addProperty("status", "SENT");
            }
            Store.touch(q);
            return Reply.data(true);
        });
        s.route("POST", "invoice/pay/{invoiceId}", r -> pay(s, r));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject q) -> Json.lng(q, "lastUpdatedOn")).reversed());
        return list;
    }

    /**
     * Creates (no id) or updates (id) a quote or invoice. Totals are computed from the items the
     * way AddInvoiceItemActivity, InvoiceActivity and JobQuoteActivity do: item = price x quantity,
     * less its discount %, plus its tax % on the discounted amount; quote subtotal = sum of items;
     * discount % of the subtotal (taken off only while below it); tax % on subtotal less discount
     * (none when an item carries its own tax); final total; payable = final total less the amount paid.
     */
    static JsonObject save(Req r, JsonObject in, String forcedType, Long jobId) {
        String type = forcedType != null ? forcedType : Json.str(in, "type");
        if (!"QUOTE".equals(type) && !"INVOICE".equals(type)) {
            throw new ApiError(400, "type must be QUOTE or INVOICE");
        }
        if (jobId != null) {
            r.store.owned("jobs", jobId, r.owner());
        }
        JsonArray items = new JsonArray();
        double subtotal = 0;
        double charge = 0;
        boolean itemTax = false;
        for (JsonElement e : Json.arr(in, "items")) {
            JsonObject it = e.getAsJsonObject();
            if (Json.bool(it, "deleted")) {
                continue;
            }
            JsonObject item = item(r, it);
            subtotal += Json.dbl(item, "total");
            charge += Json.dbl(item, "chargeAmount");
            itemTax |= Json.dbl(item, "tax") != 0;
            items.add(item);
        }
        if (items.size() == 0) {
            throw new ApiError(400, "Please add a valid item");
        }
        JsonObject q;
        if (Json.has(in, "id")) {
            q = r.store.owned("quotes", Json.lng(in, "id"), r.owner());
        } else {
            q = new JsonObject();
            q.addProperty("_owner", r.owner());
            q.add("sender", Store.compactUser(r.me()));
        }
        for (JsonElement item : items) {
            if (Json.bool(item.getAsJsonObject(), "saveItem")) {
                saveItem(r, item.getAsJsonObject());
            }
        }
        Json.copy(in, q, "status", "appType", "description", "receiver", "receiverEmails", "address", "template",
                "dueDate");
        q.addProperty("type", type);
        if (!Json.has(q, "status")) {
            q.addProperty("status", type);
        }
        if (jobId != null) {
            q.addProperty("jobId", jobId);
        }
        double discountPct = Json.dbl(in, "discountPercentage");
        double taxPct = itemTax ? 0 : Json.dbl(in, "tax");
        double discount = discountPct > 0 ? subtotal / 100 * discountPct : 0;
        double tax = taxPct > 0 ? (subtotal - discount) / 100 * taxPct : 0;
        double total = (discount < subtotal ? subtotal - discount : subtotal) + tax;
        double paid = Json.dbl(in, "amountPaid");
        q.add("items", items);
        q.addProperty("total", subtotal);
        q.addProperty("discountPercentage", discountPct);
        q.addProperty("discountAmount", discount);
        q.addProperty("tax", taxPct);
        q.addProperty("taxAmount", tax);
        q.addProperty("finalTotal", total);
        q.addProperty("chargeAmount", charge);
        q.addProperty("amountPaid", paid);
        q.addProperty("payableAmount", total - paid);
        if (Json.has(q, "id")) {
            Store.touch(q);
        } else {
            r.store.add("quotes", q);
        }
        return q;
    }

    private static JsonObject item(Req r, JsonObject in) {
        JsonObject item = new JsonObject();
        Json.copy(in, item, "id", "name", "description", "type", "chargePercentage", "savedItemId", "saveItem");
        double amount = Json.dbl(in, "amount");
        double quantity = Json.dbl(in, "quantity");
        double discountPct = Json.dbl(in, "discount");
        double taxPct = Json.dbl(in, "tax");
        if (amount <= 0 || quantity <= 0) {
            throw new ApiError(400, "Every item needs a price and a quantity");
        }
        double gross = amount * quantity;
        double discount = discountPct > 0 ? gross / 100 * discountPct : 0;
        double tax = taxPct > 0 ? (gross - discount) / 100 * taxPct : 0;
        double total = gross - discount + tax;
        double charge = Json.dbl(in, "chargePercentage") > 0 ? total / 100 * Json.dbl(in, "chargePercentage") : 0;
        item.addProperty("amount", amount);
        item.addProperty("quantity", quantity);
        item.addProperty("discount", discountPct);
        item.addProperty("discountAmount", discount);
        item.addProperty("tax", taxPct);
        item.addProperty("taxAmount", tax);
        item.addProperty("total", total);
        item.addProperty("chargeAmount", charge);
        item.addProperty("payableAmount", total - charge);
        item.addProperty("deleted", false);
        if (!Json.has(item, "id")) {
            item.addProperty("id", r.store.next("quoteItems"));
        }
        return item;
    }

    /** Keeps an item the user chose to save, one per name. */
    private static void saveItem(Req r, JsonObject item) {
        JsonObject saved = null;
        for (JsonObject s : r.store.ofOwner("savedItems", r.owner())) {
            if (String.valueOf(Json.str(item, "name")).equalsIgnoreCase(Json.str(s, "name"))) {
                saved = s;
            }
        }
        if (saved == null) {
            saved = new JsonObject();
            saved.addProperty("_owner", r.owner());
            r.store.add("savedItems", saved);
        }
        Json.copy(item, saved, "name", "description", "type", "amount", "quantity", "discount", "discountAmount", "tax",
                "taxAmount", "chargePercentage", "chargeAmount", "payableAmount", "total");
        Store.touch(saved);
        item.addProperty("savedItemId", Json.lng(saved, "id"));
    }

    /** Cheque or cash marks the invoice paid; a card payment must pass the Billing. */
    private static Reply pay(BackendServer s, Req r) {
        JsonObject q = r.store.owned("quotes", r.id("invoiceId"), r.owner());
        JsonObject in = r.obj();
        if (!"INVOICE".equals(Json.str(q, "type"))) {
            throw new ApiError(400, "Only an invoice can be paid");
        }
        if ("PAID".equals(Json.str(q, "status"))) {
            throw new ApiError(409, "This invoice is already paid");
        }
        String mode = Json.str(in, "paymentMode");
        double due = Json.dbl(q, "payableAmount");
        if ("STRIPE".equals(mode)) {
            String email = Json.str(Json.obj(q, "receiver"), "email");
            if (!s.charge(email, "Invoice " + Json.lng(q, "id"), due, r.owner())) {
                throw new ApiError(402, "The card payment was declined");
            }
        } else if (!"CHEQUE".equals(mode) && !"CASH".equals(mode)) {
            throw new ApiError(400, "paymentMode must be CHEQUE, CASH or STRIPE");
        }
        JsonObject payment = new JsonObject();
        Json.copy(in, payment, "paymentMode", "paymentType", "bankName", "chequeNumber", "notes");
        payment.addProperty("quoteId", Json.lng(q, "id"));
        payment.addProperty("amount", due);
        payment.addProperty("_owner", r.owner());
        r.store.add("invoicePayments", payment);
        q.addProperty("amountPaid", Json.dbl(q, "finalTotal"));
        q.addProperty("payableAmount", 0.0);
        q.addProperty("status", "PAID");
        Store.touch(q);
        Long jobId = Json.lng(q, "jobId");
        JsonObject job = jobId == null ? null : r.store.get("jobs", jobId);
        if (job != null && !"JOB_CLOSED".equals(Json.str(job, "status"))) {
            job.addProperty("status", "JOB_CLOSED");
            Store.touch(job);
            JobApi.addHistory(r.store, job, "JOB_CLOSED", "Invoice paid by " + mode, new JsonObject());
        }
        return Reply.data(q);
    }
}
