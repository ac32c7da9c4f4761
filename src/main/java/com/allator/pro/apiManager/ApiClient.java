/*
 * Builds one shared Retrofit instance with a single OkHttp client. That client logs each call and
 * attaches a bearer token to every request that is not on an exempt path list. Before attaching
 * it, the client refreshes the token through an OAuth2 token request if the expiry stored in the
 * login preferences has passed. setToken feeds the static token field, and the refresh path also
 * updates that field and saves the new tokens through Utility. The first context passed to
 * getClient supplies the preferences for the life of the process, because later calls return the
 * cached instance.
 */
package com.allator.pro.apiManager;

import android.content.Context;
import android.content.SharedPreferences;

import ca.mimic.oauth2library.OAuth2Client;
import ca.mimic.oauth2library.OAuthResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allator.pro.utilities.Utility;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String API_PATH = "/services/";
    // The backend's address is a setting: the system properties allator.scheme and allator.host
    // (the start command and the tests point them at the backend stand-in).
    public static final String SCHEME = System.getProperty("allator.scheme", "https");
    public static final String HOST = System.getProperty("allator.host", "www.service-portal.example");
    /**
     * The trailing slash is required because Retrofit needs a base URL that ends in "/", and the
     * relative endpoint paths are appended after "/services/".
     */
    public static String BASE_URL = SCHEME+
            "://"+HOST+
            API_PATH;
    public  static String WEB_BASE_URL = SCHEME+
            "://"+HOST;
    // The OAuth2 client the app signs in and refreshes tokens as is a setting too
    // (allator.clientId, allator.clientSecret).
    public static final String CLIENT_ID = System.getProperty("allator.clientId", "YOUR_CLIENT_ID");
    public static final String CLIENT_SECRET = System.getProperty("allator.clientSecret", "YOUR_CLIENT_SECRET");
    /**
     * This is built once, when the class loads, so a later reassignment of BASE_URL does not
     * change the token endpoint.
     */
    public static final String TOKEN_URL = BASE_URL + "auth/oauth/token";
    private static Retrofit retrofit = null;
    private static String authToken;
    /**
     * This is one shared builder, and every interceptor added to it stays on it, which is why
     * getClient configures it only on the first call.
     */
    private static OkHttpClient.Builder defaultHttpClient = new OkHttpClient().newBuilder();

    public static Retrofit getClient(final Context context) {
        // The cached instance is returned as it is, so the context argument of any later call is
        // ignored.
        if (retrofit != null) return retrofit;
        // Mode 0 is Context.MODE_PRIVATE, and the interceptor reads the expiry and the refresh
        // token from these preferences on each request.
        final SharedPreferences pref = context.getSharedPreferences(Utility.LOGIN_PREF_NAME, 0);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, with size and timing, and no headers or
        // bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        defaultHttpClient
                .addInterceptor(httpLoggingInterceptor)
                .build();

        // This interceptor is added after the logging one, so the logged request is the one seen
        // before the Authorization header is set.
        defaultHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Each check is a substring test on the whole URL, taken in order, and the first
                // match wins; pro/api/v1/register, for example, matches "/register" and goes out
                // with no header. Because "/authenticate/ping" also contains "/auth", ping would
                // skip the token without its exclusion in the next branch. An excluded /auth URL
                // drops out of the chain and gets the token below.
                if(request.url().toString().contains("/signin")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/auth")) {
                    // Auth endpoints go without a token, except ping, customer, plan and template
                    if(!request.url().toString().contains("/authenticate/ping")
                            &&!request.url().toString().contains("/customer")
                            &&!request.url().toString().contains("/plan")
                            &&!request.url().toString().contains("/template")
                            )
                        return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/signup")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/forgotPassword")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/userExist")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/register")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/invite/join")) {
                    return  chain.proceed(request);
                }
                else
                if(request.url().toString().contains("/appSettings")) {
                    return  chain.proceed(request);
                }
                // The token is read on every request, so a token set by setToken or by an earlier
                // refresh takes effect at once.
                String token = ApiClient.authToken;
                Request newRequest = request.newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .build();
                try {
                    // The expiry is compared with System.currentTimeMillis, so it is an epoch time
                    // in milliseconds. With no stored value the default 0 makes every request
                    // attempt a refresh.
                    long expires = pref.getLong(Utility.EXPIRES_AT, 0l);
                    if (expires <= (System.currentTimeMillis())) {
                        // A new OAuth2 client is built for each refresh, using the configured
                        // client id, secret and token URL.
                        OAuth2Client oAuth2Client = new OAuth2Client.Builder(ApiClient.CLIENT_ID, ApiClient.CLIENT_SECRET, ApiClient.TOKEN_URL)
                                .build();

                        // Refresh access token
                        OAuthResponse refreshResponse = oAuth2Client.refreshAccessToken(pref.getString(Utility.REFRESH_TOKEN, ""));
                        // If the refresh fails, the user is logged out, but the request still goes
                        // ahead with the old header.
                        if (refreshResponse.isSuccessful()) {
                            String newToken = refreshResponse.getAccessToken();
                            ApiClient.setToken(newToken);
                            // Saves the new access token, refresh token and expiry, so that the
                            // next request's expiry check passes until the new time.
                            Utility.setIsLoggedin(context,true,newToken,refreshResponse.getRefreshToken(),refreshResponse.getExpiresAt());
                            newRequest = request.newBuilder()
                                    .header("Authorization", "Bearer " + newToken)
                                    .build();
                        }else
                            Utility.logOut(context);
                    }
                }catch (Exception e){e.printStackTrace();}
                // Any exception during the refresh is printed and swallowed, so the request still
                // goes out with whatever header newRequest holds at that point.
                return chain.proceed(newRequest);
            }
        });


        // Dates are read and written in this pattern, with a literal T and no time zone or
        // fractional seconds.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        if (retrofit == null) {
            // The instance is built on the first call only, after the logging and auth
            // interceptors are already on the client.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(defaultHttpClient.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Sets the access token that the interceptor sends, and the refresh path also calls this after
     * a successful refresh.
     */
    public static void setToken(String token) {
        authToken = token;
    }

}
