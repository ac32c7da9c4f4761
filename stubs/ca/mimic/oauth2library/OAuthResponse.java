// Stand-in for ca.mimic.oauth2library.OAuthResponse (ca.mimic:oauth2library, not served by any
// registry). The token endpoint's answer: the HTTP outcome plus the parsed JSON token fields.
package ca.mimic.oauth2library;

import com.google.gson.annotations.SerializedName;

public class OAuthResponse {
    private final boolean successful;
    private final Token token;
    /**
     * Epoch milliseconds, computed from expires_in when the answer arrived; null without it.
     */
    private final Long expiresAt;

    OAuthResponse(boolean successful, Token token) {
        this.successful = successful;
        this.token = token == null ? new Token() : token;
        this.expiresAt = this.token.expiresIn == null ? null
                : System.currentTimeMillis() + this.token.expiresIn * 1000L;
    }

    /**
     * True for a 2xx answer that carries an access token; false for any other answer and for a
     * request that could not be made.
     */
    public boolean isSuccessful() {
        return successful && token.accessToken != null;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getRefreshToken() {
        return token.refreshToken;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    /**
     * The JSON body of the token endpoint (RFC 6749, section 5.1).
     */
    static class Token {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("refresh_token")
        String refreshToken;
        @SerializedName("expires_in")
        Long expiresIn;
    }
}
