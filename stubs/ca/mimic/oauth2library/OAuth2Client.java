// Stand-in for ca.mimic.oauth2library.OAuth2Client (ca.mimic:oauth2library, not served by any
// registry). A small OAuth2 client: it POSTs a form with grant_type=password (username and
// password) or grant_type=refresh_token (refresh_token), plus client_id and client_secret, to the
// token URL given as site, over OkHttp, and parses the JSON token answer with Gson.
package ca.mimic.oauth2library;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OAuth2Client {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final String username;
    private final String password;
    private final String clientId;
    private final String clientSecret;
    private final String site;

    private OAuth2Client(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.site = builder.site;
    }

    /**
     * Password grant, run on a background thread. The callback is delivered on the main thread,
     * since callers touch views in it; a request that cannot be made gives an unsuccessful
     * response.
     */
    public void requestAccessToken(final OAuthResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthResponse response;
                try {
                    FormBody.Builder form = new FormBody.Builder()
                            .add("grant_type", "password")
                            .add("username", username)
                            .add("password", password);
                    response = post(form);
                } catch (IOException e) {
                    response = new OAuthResponse(false, null);
                }
                final OAuthResponse result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }, "OAuth2Client").start();
    }

    /**
     * Refresh-token grant, run on the calling thread (callers use it inside an OkHttp
     * interceptor).
     */
    public OAuthResponse refreshAccessToken(String refreshToken) throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken);
        return post(form);
    }

    private OAuthResponse post(FormBody.Builder form) throws IOException {
        form.add("client_id", clientId).add("client_secret", clientSecret);
        Request request = new Request.Builder()
                .url(site)
                .header("Accept", "application/json")
                .post(form.build())
                .build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            OAuthResponse.Token token = null;
            if (response.isSuccessful() && body != null) {
                try {
                    token = new Gson().fromJson(body.charStream(), OAuthResponse.Token.class);
                } catch (JsonParseException e) {
                    return new OAuthResponse(false, null);
                }
            }
            return new OAuthResponse(response.isSuccessful(), token);
        }
    }

    public static class Builder {
        private String username;
        private String password;
        private final String clientId;
        private final String clientSecret;
        private final String site;

        public Builder(String username, String password, String clientId, String clientSecret, String site) {
            this(clientId, clientSecret, site);
            this.username = username;
            this.password = password;
        }

        public Builder(String clientId, String clientSecret, String site) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.site = site;
        }

        public OAuth2Client build() {
            return new OAuth2Client(this);
        }
    }
}
