// Stand-in for ca.mimic.oauth2library.OAuthResponseCallback (ca.mimic:oauth2library, not served
// by any registry). Receives the answer of OAuth2Client.requestAccessToken.
package ca.mimic.oauth2library;

public interface OAuthResponseCallback {
    void onResponse(OAuthResponse response);
}
