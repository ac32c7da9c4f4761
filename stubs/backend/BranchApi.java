package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for Branch's link service (the API the Branch SDK calls, and its short links), a
 * server that can't be had. It serves HTTPS on 127.0.0.1 (the SDK takes no other API URL) with a
 * certificate made at start, which a device trusts through {@link #clientSockets()}. Links are
 * kept in the store's "links": each has a key (its short link's last part, and the click id the
 * app is opened with) and the data the SDK hands the app. Opening a short link sends the browser
 * on to the app (allator://open?link_click_id=KEY); the SDK's install or open with that click id
 * is answered with the link's data. Installs get an identity; link creation (v1/url) stores the
 * posted data.
 */
public final class BranchApi {
    /** Where a link opens the app: its URI scheme, as the app is set up in Branch. */
    private static final String APP_URI = "allator://open";

    private final HttpsServer https;
    private final SSLSocketFactory clientSockets;
    private final Store store;

    BranchApi(Store store) throws IOException {
        this.store = store;
        try {
            char[] password = store.randomToken().toCharArray();
            KeyStore keys = newKeys(password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("branch", keys.getCertificate("branch"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            clientSockets = client.getSocketFactory();
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(server));
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up the Branch stand-in's TLS", e);
        }
        https.createContext("/", this::exchange);
        https.start();
    }

    /** A key pair and a self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    private static KeyStore newKeys(char[] password) throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("branch-stand-in");
        Path file = dir.resolve("keys.p12");
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "branch", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30",
                    "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(password))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, password);
            }
            return keys;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
            Files.deleteIfExists(dir);
        }
    }

    /** The API's base URL, for Branch.setAPIUrl. */
    public String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    /** Sockets that trust this service's certificate: what a device with it installed uses. */
    public SSLSocketFactory clientSockets() {
        return clientSockets;
    }

    void stop() {
        https.stop(0);
    }

    /** Makes a link that carries this data; answers its short link. */
    String link(JsonObject data) {
        synchronized (store) {
            String key = store.randomToken().substring(0, 12);
            store.add("links", Json.of("key", key, "url", url() + key, "data", data));
            return url() + key;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("GET".equals(ex.getRequestMethod()) && linkOf(path) != null) {
            // A browser on a phone with the app is sent on to it with the click id.
            ex.getResponseHeaders().set("Location", APP_URI + "?link_click_id=" + path);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        int status = 200;
        JsonObject answer;
        try {
            answer = answer(ex.getRequestMethod() + " " + path, Json.parse(body).getAsJsonObject());
        } catch (RuntimeException e) {
            status = e instanceof ApiError ? ((ApiError) e).status : 400;
            answer = Json.of("error", Json.of("code", status, "message", String.valueOf(e.getMessage())));
        }
        byte[] raw = Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, raw.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw);
        }
    }

    private JsonObject answer(String request, JsonObject in) {
        synchronized (store) {
            switch (request) {
                case "POST v1/install":
                    return session(in, store.add("branchIdentities", new JsonObject()), true);
                case "POST v1/open":
                    return session(in, identity(in), false);
                case "POST v1/url":
                    JsonObject data = Json.obj(in, "data");
                    return Json.of("url", link(data == null ? new JsonObject() : data));
                case "POST v1/profile":
                    JsonObject identity = identity(in);
                    identity.addProperty("identity", Json.str(in, "identity"));
                    return Json.of("identity_id", Json.str(in, "identity_id"), "link", userLink(in, identity));
                case "POST v1/logout":
                case "POST v1/close":
                    return new JsonObject();
                case "POST v2/event/standard":
                case "POST v2/event/custom":
                    store.add("branchEvents", in);
                    return new JsonObject();
                default:
                    throw new ApiError(404, "No such path: " + request);
            }
        }
    }

    /** The identity an install gave this device (its identity_id). */
    private JsonObject identity(JsonObject in) {
        JsonObject identity = store.get("branchIdentities", Long.parseLong(Json.str(in, "identity_id")));
        if (identity == null) {
            throw new ApiError(400, "Unknown identity_id");
        }
        return identity;
    }

    /**
     * An install or open: a new session of the identity. With a click id (link_identifier) the
     * session's data is the link's, marked as clicked.
     */
    private JsonObject session(JsonObject in, JsonObject identity, boolean install) {
        String clickId = Json.str(in, "link_identifier");
        JsonObject link = clickId == null ? null : linkOf(clickId);
        JsonObject data = link == null ? new JsonObject() : Json.obj(link, "data").deepCopy();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", install);
        if (link != null) {
            data.addProperty("~referring_link", Json.str(link, "url"));
        }
        JsonObject answer = Json.of("session_id", store.randomToken(), "identity_id", String.valueOf(Json.lng(identity, "id")),
                "device_fingerprint_id", String.valueOf(Json.lng(identity, "id")), "link", userLink(in, identity),
                "data", Json.GSON.toJson(data));
        if (link != null) {
            answer.addProperty("link_click_id", clickId);
        }
        return answer;
    }

    /** The identity's own long link, the base the SDK builds links on when it can't reach this service. */
    private String userLink(JsonObject in, JsonObject identity) {
        return url() + "a/" + Json.str(in, "branch_key") + "?%24identity_id=" + Json.lng(identity, "id");
    }

    private JsonObject linkOf(String key) {
        synchronized (store) {
            for (JsonObject l : store.all("links")) {
                if (key.equals(Json.str(l, "key"))) {
                    return l;
                }
            }
            return null;
        }
    }
}
