package com.allator.pro;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts a test begins with, made on the backend stand-in through the same REST calls the app
 * makes (register, token, company, trades). A paid plan is only had by subscribing with the
 * stand-in's billing set to paid, which only tests do.
 */
public final class Accounts {
    public static final String PASSWORD = "secret123";
    private static final AtomicInteger COUNT = new AtomicInteger();

    public final String email;
    public final String token;
    public final long id;

    private Accounts(String email, String token, long id) {
        this.email = email;
        this.token = token;
        this.id = id;
    }

    /** A new, unique email address. */
    public static String newEmail() {
        return "pro" + System.nanoTime() % 100000000 + COUNT.incrementAndGet() + "@example.com";
    }

    /** An owner who signed up (named, so past the placeholder-name gate) and has no company yet. */
    public static Accounts owner() {
        String email = newEmail();
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("token", PASSWORD);
        user.addProperty("firstName", "Dana");
        user.addProperty("lastName", "Reyes");
        user.addProperty("mobileNumber", String.valueOf(2000000000L + COUNT.incrementAndGet() * 7919L % 999999999L));
        // The app's sign-up sends the device's time zone (SignUpActivity, NewLandingActivity).
        user.addProperty("timezone", java.util.TimeZone.getDefault().getID());
        call("POST", "pro/api/v1/register", null, user);
        String token = signIn(email, PASSWORD);
        long id = call("POST", "pro/api/v1/authenticate/ping", token, new JsonObject()).getAsJsonObject().get("id").getAsLong();
        return new Accounts(email, token, id);
    }

    /** An owner whose company, address and primary service are set up: the home screen opens as is. */
    public static Accounts ownerWithCompany() {
        Accounts owner = owner();
        JsonObject company = new JsonObject();
        company.addProperty("name", "Reyes Plumbing " + COUNT.incrementAndGet());
        company.addProperty("description", "Plumbing repairs and installs.");
        JsonObject address = new JsonObject();
        address.addProperty("line1", "1 Main St");
        address.addProperty("city", "Atlanta");
        address.addProperty("state", "GA");
        address.addProperty("zipCode", "30303");
        address.addProperty("displayAddress", "1 Main St, Atlanta, GA 30303");
        company.add("address", address);
        call("POST", "pro/api/v1/company", owner.token, company);
        JsonObject trade = new JsonObject();
        trade.addProperty("name", "Plumbing");
        call("PUT", "pro/api/v1/user/primaryTrade", owner.token, trade);
        return owner;
    }

    /** Subscribes to a plan (8 grants every permission) with a saved card, billing set to paid. */
    public Accounts subscribe(long planId) {
        Device.backend().setBilling((email, what, amount) -> true);
        try {
            JsonObject card = new JsonObject();
            card.addProperty("token", "tok_4242");
            card.addProperty("defaultCard", true);
            call("POST", "payment/api/v1/card", token, card);
            JsonElement cards = call("GET", "payment/api/v1/card", token, null);
            JsonObject subscribe = new JsonObject();
            subscribe.addProperty("id", planId);
            subscribe.addProperty("cardId", cards.getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
            subscribe.addProperty("monthlyPlan", true);
            call("POST", "payment/api/v1/subscribe", token, subscribe);
        } finally {
            Device.backend().setBilling((email, what, amount) -> false);
        }
        return this;
    }

    /** What the stand-in stored in a collection for this account's company. */
    public List<JsonObject> owned(String collection) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Device.backend().list(collection)) {
            JsonElement owner = e.getAsJsonObject().get("_owner");
            if (owner != null && owner.getAsLong() == id) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The OAuth2 password grant the app's log-in makes; returns the access token. */
    public static String signIn(String email, String password) {
        String form = "grant_type=password&username=" + encode(email) + "&password=" + encode(password)
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        JsonObject answer = JsonParser.parseString(request("POST", "auth/oauth/token", null,
                "application/x-www-form-urlencoded", form)).getAsJsonObject();
        return answer.get("access_token").getAsString();
    }

    /** A Branch link to the app's screen of this deepLink, made with Branch's link-creation request (v1/url). */
    public static String branchLink(String deepLink) {
        JsonObject data = new JsonObject();
        data.addProperty("deepLink", deepLink);
        JsonObject link = new JsonObject();
        link.addProperty("branch_key", RuntimeEnvironment.getApplication().getString(R.string.branch_key));
        link.add("data", data);
        String answer = request("POST", Device.backend().branch().url() + "v1/url", null, "application/json", new Gson().toJson(link));
        return JsonParser.parseString(answer).getAsJsonObject().get("url").getAsString();
    }

    /** A REST call to the stand-in; returns the answer's data, or its list when it has no data. */
    public static JsonElement call(String method, String path, String token, JsonObject body) {
        JsonObject answer = JsonParser.parseString(request(method, path, token, "application/json",
                body == null ? null : new Gson().toJson(body))).getAsJsonObject();
        JsonElement data = answer.get("data");
        return data != null && !data.isJsonNull() ? data : answer.get("list");
    }

    /**
     * The customer's side, in a browser: opens the stand-in's page at this address and sends its
     * first form (Approve, Confirm); answers the page that follows.
     */
    public static String sendForm(String address) {
        String page = request("GET", address, null, null, null);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        if (!form.find()) {
            throw new IllegalStateException("No form on " + address + ": " + page);
        }
        try {
            return request("POST", new URL(new URL(address), form.group(1)).toString(), null, "application/x-www-form-urlencoded", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of the stand-in (a full address), as a browser or the app's WebView opens it. */
    public static String page(String address) {
        return request("GET", address, null, null, null);
    }

    private static String request(String method, String path, String token, String type, String body) {
        try {
            URL url = new URL(path.startsWith("http") ? path : "http://127.0.0.1:" + Device.backend().getPort() + "/services/" + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            if (status >= 400) {
                throw new IllegalStateException(method + " " + path + " answered " + status + ": " + text);
            }
            return text;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- start and account helpers ----

    /** An employee the owner invited (Sam Lopez, no mobile number), who joined with PASSWORD. */
    public static Accounts employeeOf(Accounts owner) {
        String email = newEmail();
        JsonObject invite = new JsonObject();
        invite.addProperty("firstName", "Sam");
        invite.addProperty("lastName", "Lopez");
        invite.addProperty("email", email);
        long inviteId = call("POST", "pro/api/v1/invite/" + owner.id, owner.token, invite).getAsLong();
        JsonObject join = new JsonObject();
        join.addProperty("token", PASSWORD);
        call("POST", "pro/api/v1/invite/join/" + inviteId, null, join);
        String token = signIn(email, PASSWORD);
        long id = call("POST", "pro/api/v1/authenticate/ping", token, new JsonObject()).getAsJsonObject().get("id").getAsLong();
        return new Accounts(email, token, id);
    }
}
