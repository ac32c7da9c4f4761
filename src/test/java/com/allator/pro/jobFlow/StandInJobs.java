/*
 * Creates jobs, quotes, photos and employees directly through the backend's REST paths with an
 * owner's token, so tests can begin with data in a given state without driving the app's screens.
 * Lead creation returns the new job's id, and the status, quote and photo calls then take that id.
 * Status changes and quotes share the body built by history, which carries the job's id. The photo
 * path chains three requests: it asks for an upload target, PUTs the bytes to its URL, then
 * attaches the file to the job. The stored method reads a job back from the test backend by id.
 */
package com.allator.pro.jobFlow;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Jobs made on the backend stand-in through its REST paths, as the customer's web request and the
 * pro's other devices make them, for tests that begin with jobs in some state.
 */
public final class StandInJobs {
    private StandInJobs() {
    }

    /** A lead as a home owner's request leaves it: service, description, customer, address. */
    public static long lead(Accounts owner, String service, String description) {
        // Uses a fixed customer email, so the customer can receive email as well as SMS.
        return lead(owner, service, description, "sam@example.com");
    }

    /** A lead whose customer gave this email (null: none, only a mobile number). */
    public static long lead(Accounts owner, String service, String description, String email) {
        JsonObject job = new JsonObject();
        job.addProperty("service", service);
        job.addProperty("description", description);
        job.addProperty("homeOwnerFirstName", "Sam");
        job.addProperty("homeOwnerLastName", "Ortiz");
        // With a null email, Gson's addProperty stores a JSON null, so the customer has no email
        // on the job.
        job.addProperty("homeOwnerEmail", email);
        job.addProperty("homeOwnerMobile", "4045550123");
        job.addProperty("propertyDisplayAddress", "1 Main St, Atlanta, GA");
        job.addProperty("preferredTime", "Flexible");
        job.addProperty("accessKey", "NOT_APPLICABLE");
        // The backend's answer to the POST carries the new job's id, which change, quote and photo
        // later take.
        return Accounts.call("POST", "pro/api/v1/job", owner.token, job).getAsJsonObject().get("id").getAsLong();
    }

    /** One status change (accept, deny, start, complete...) of the job. */
    public static void change(Accounts owner, long jobId, String action) {
        // The action is a path segment, so a sequence such as accept, start, complete takes three
        // calls, in that order.
        Accounts.call("POST", "pro/api/v1/job/status/" + action, owner.token, history(jobId));
    }

    /** A quote (or invoice) of one item for the job. */
    public static long quote(Accounts owner, long jobId, boolean invoice, String item, double amount) {
        JsonObject line = new JsonObject();
        line.addProperty("name", item);
        line.addProperty("amount", amount);
        // Quantity is fixed at 1, so the item's amount stands for the whole line.
        line.addProperty("quantity", 1);
        line.addProperty("chargePercentage", 10);
        JsonArray items = new JsonArray();
        items.add(line);
        JsonObject receiver = new JsonObject();
        receiver.addProperty("firstName", "Sam");
        receiver.addProperty("lastName", "Ortiz");
        receiver.addProperty("email", "sam@example.com");
        JsonObject quote = new JsonObject();
        quote.add("items", items);
        quote.add("receiver", receiver);
        JsonObject body = history(jobId);
        body.add("quote", quote);
        // The same body goes to the invoice path or the quote path, chosen by the flag. The
        // answer's nested quote object holds the id returned.
        JsonElement answer = Accounts.call("POST", "pro/api/v1/job/status/" + (invoice ? "invoice" : "quote"), owner.token, body);
        return answer.getAsJsonObject().getAsJsonObject("quote").get("id").getAsLong();
    }

    /** A photo of the request, through the upload chain: upload URL, PUT of the bytes, attachment. */
    public static String photo(Accounts owner, long jobId, String filename, byte[] bytes) throws IOException {
        // Asks the backend for an upload target for this job and file. The answer gives the URL to
        // PUT the bytes to and the physicalFilename the attachment must name.
        JsonObject target = Accounts.call("GET", "pro/api/v1/document/upload?uploadType=REQUEST&filename=" + filename
                + "&mimeType=image/jpeg&id=" + jobId, owner.token, null).getAsJsonObject();
        HttpURLConnection put = (HttpURLConnection) new URL(target.get("url").getAsString()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        // Any status other than 200 on the upload throws before the attachment is registered, so a
        // failed upload never leaves an attachment pointing at missing bytes.
        if (put.getResponseCode() != 200) {
            throw new IOException("PUT answered " + put.getResponseCode());
        }
        JsonObject attribute = new JsonObject();
        attribute.addProperty("type", "NUMERIC");
        attribute.addProperty("name", "REQUEST");
        attribute.addProperty("value", "REQUEST");
        attribute.addProperty("order", 0);
        JsonArray attributes = new JsonArray();
        attributes.add(attribute);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("name", filename);
        attachment.addProperty("filename", filename);
        attachment.addProperty("physicalFilename", target.get("physicalFilename").getAsString());
        attachment.addProperty("mimeType", "image/jpeg");
        attachment.addProperty("url", target.get("url").getAsString());
        attachment.add("attributes", attributes);
        JsonArray list = new JsonArray();
        list.add(attachment);
        JsonObject body = new JsonObject();
        body.add("list", list);
        // Registers the uploaded file on the job as a one-entry attachment list, tagged with a
        // REQUEST attribute.
        Accounts.call("PUT", "pro/api/v1/job/" + jobId + "/attachment", owner.token, body);
        return target.get("physicalFilename").getAsString();
    }

    /** An employee the owner invited and who joined with the invitation. */
    public static void employee(Accounts owner, String firstName, String lastName, boolean joined) {
        JsonObject invite = new JsonObject();
        invite.addProperty("firstName", firstName);
        invite.addProperty("lastName", lastName);
        invite.addProperty("email", Accounts.newEmail());
        // Builds a ten-digit mobile number from a random suffix between 100 and 899. For example,
        // a random draw of 0.5 gives 100 + 400 = 500, so the number is 4045550500.
        invite.addProperty("mobileNumber", "4045550" + (100 + (int) (Math.random() * 800)));
        // The invite's answer is the invitation's id itself, which the join call then needs.
        long inviteId = Accounts.call("POST", "pro/api/v1/invite/" + owner.id, owner.token, invite).getAsLong();
        if (joined) {
            JsonObject join = new JsonObject();
            join.addProperty("token", Accounts.PASSWORD);
            // The join call carries no owner token, only the invitation id and the shared test
            // password as the token, as an invitee who isn't signed in would send it.
            Accounts.call("POST", "pro/api/v1/invite/join/" + inviteId, null, join);
        }
    }

    /** The job as the stand-in holds it. */
    public static JsonObject stored(long jobId) {
        // A linear scan of the backend's jobs by id; it returns null when no job has that id.
        for (JsonElement job : Device.backend().list("jobs")) {
            if (job.getAsJsonObject().get("id").getAsLong() == jobId) {
                return job.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Builds the body shape that status changes and quotes take: a job object holding only the id.
     */
    private static JsonObject history(long jobId) {
        JsonObject job = new JsonObject();
        job.addProperty("id", jobId);
        JsonObject body = new JsonObject();
        body.add("job", job);
        return body;
    }
}
