/*
 * Signs a user in with a user name and password. onCreate records an analytics screen view,
 * prefills the fields from intent extras and wires the buttons. The sign-in handler validates
 * input and calls signIn, which shows a loader and requests an OAuth access token using the
 * entered credentials plus the app's client id and secret. On success the tokens are handed to
 * ApiClient and Utility, and ping is posted to the main thread. ping sends device info, stores the
 * returned user in StaticInfo and replaces the task with MainActivity; the loadingDialog field
 * carries the loader across both calls.
 */
package com.allator.pro.signIn;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ca.mimic.oauth2library.OAuth2Client;
import ca.mimic.oauth2library.OAuthResponse;
import ca.mimic.oauth2library.OAuthResponseCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    Button signInButton, backButton;
    TextView forgotpasswordTextView;
    EditText userNameEditText, passwordEditText;
    /**
     * Created when the token request starts, then dismissed either when that request fails or when
     * ping() finishes, so it can span both network calls.
     */
    Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The cast requires the Application to be AllaTorApplication; otherwise it throws
        // ClassCastException.
        Tracker tracker = ((AllaTorApplication) getApplication()).getDefaultTracker();
//        Name the screen on google analytics
        tracker.setScreenName("Login Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        signInButton = (Button) findViewById(R.id.signin);
        forgotpasswordTextView = (TextView) findViewById(R.id.forgotpassword);
        userNameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        backButton = (Button) findViewById(R.id.back);
        Utility.setupUI(findViewById(R.id.parent), LoginActivity.this);
        userNameEditText.requestFocus();

        // Registered before the extras below can place a password in the field.
        UserX.addSensitiveView(passwordEditText);

        // Both fields can be prefilled from the "email" and "password" extras; missing keys give
        // empty text.
        if (getIntent().getExtras() != null) {
            userNameEditText.setText(getIntent().getExtras().getString("email", ""));
            passwordEditText.setText(getIntent().getExtras().getString("password", ""));

        }


        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean validation = true;
                // The keyboard is hidden before validation, so it is down whichever result
                // follows.
                Utility.hideKeyboard(v);

                // The user name is checked first; when it fails, the password isn't examined, so
                // only one error appears at a time. The password only has to be non-empty here,
                // and signIn() trims both values before sending.
                if (Utility.isValidUsername(userNameEditText.getText().toString())) {
                    if (passwordEditText.getText().toString().isEmpty()) {
                        validation = false;
                        passwordEditText.requestFocus();
                        passwordEditText.setError(getString(R.string.enter_valid_password));
                    }
                } else {
                    validation = false;
                    userNameEditText.requestFocus();
                    userNameEditText.setError(getString(R.string.enter_valid_username));
                }

                if (validation) {
                    signIn();
                }

            }
        });

        // Opens the reset screen on top of this one without passing the typed user name, so back
        // returns here.
        forgotpasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called from the click handler on the main thread. When offline, no token request is made and
     * a no-internet snackbar is shown instead.
     */
    void signIn() {
        Log.d("authUrl", ApiClient.BASE_URL + "auth/oauth/token");
        if (Utility.checkInternetConenction(LoginActivity.this)) {
            loadingDialog = Utility.loadingDialog(this);

            // The trimmed user name and password go with the app's client id and secret to the
            // token URL.
            OAuth2Client oauthClient = new OAuth2Client.Builder(userNameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(),
                    ApiClient.CLIENT_ID, ApiClient.CLIENT_SECRET, ApiClient.TOKEN_URL).build();

            oauthClient.requestAccessToken(new OAuthResponseCallback() {
                @Override
                public void onResponse(OAuthResponse response) {
                    // No thread is assumed for this callback: both branches post their work to the
                    // main looper before touching dialogs or starting ping().
                    if (response.isSuccessful()) {
                        String accessToken = response.getAccessToken();
                        String refreshToken = response.getRefreshToken();
                        Long expiresAt = response.getExpiresAt();
                        // The token is given to ApiClient and saved through Utility before ping()
                        // runs, so ping's client is created only after the token is set. The
                        // loader stays open on this path until ping() ends.
                        ApiClient.setToken(accessToken);
                        Utility.setIsLoggedin(LoginActivity.this, true, accessToken, refreshToken, expiresAt);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ping();
                            }
                        });

                    } else {
                        // Every unsuccessful token response, whatever its cause, is reported as a
                        // wrong user name or password.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utility.dismissProgressDialog(loadingDialog);
                                final Dialog dialog = new Dialog(new ContextThemeWrapper(LoginActivity.this, R.style.dialogAnimation));
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_alrert_dialogue);
                                dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(false);
                                dialog.getWindow().setGravity(Gravity.BOTTOM);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                TextView titleTextView = (TextView) dialog.findViewById(R.id.tilltle);
                                TextView msgTextView = (TextView) dialog.findViewById(R.id.description);
                                Button okButton = (Button) dialog.findViewById(R.id.positivebutton);
                                Button cApButton = (Button) dialog.findViewById(R.id.negativebutton);
                                titleTextView.setText(R.string.invalid_username_or_password);
                                msgTextView.setText(R.string.invalid_user_password_reset_your_password_if_forgotten);
                                // The negative button is reused as Try again and only dismisses;
                                // the positive button becomes Reset password.
                                cApButton.setText(R.string.try_again);
                                okButton.setText(R.string.reset_password);
                                cApButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                    }
                                });
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                                        startActivity(intent);
                                        // finish() removes the login screen, so backing out of the
                                        // reset screen does not return here.
                                        finish();

                                    }
                                });
                                dialog.show();

                            }
                        });

                    }

                }
            });
        } else {
            Utility.dismissProgressDialog(loadingDialog);
            Snackbar snackbar = Snackbar.make(signInButton, R.string.NO_INTERNET, Snackbar.LENGTH_LONG);
            snackbar.show();

        }
    }

    /**
     * Confirms the session by sending this device's info and receiving the signed-in user.
     */
    void ping() {
        if (Utility.checkInternetConenction(LoginActivity.this)) {
            ApiInterface apiInterface = ApiClient.getClient(LoginActivity.this).create(ApiInterface.class);
            DeviceInfoVo registerVo = Utility.getDeviceInfo(LoginActivity.this);
            Call<ResponseWrapper<UserVo>> call = apiInterface.ping(registerVo);
            call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // A failed status or an empty body only dismisses the loader; the user stays
                    // on this screen with no message.
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            // StaticInfo.user is a static field, so the returned user is visible
                            // app-wide from here on.
                            StaticInfo.user = response.body().getData();
                            Log.e("Info", response.body().getData().toString());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh
                            // task, and finishAffinity then finishes this activity and those below
                            // it with the same affinity, so back cannot return to the sign-in
                            // screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            ActivityCompat.finishAffinity(LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                    // Reached when ping gets no response at all; the loader is closed and a
                    // generic error is shown on the sign-in button.
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar snackbar = Snackbar.make(signInButton, R.string.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            });
        } else {
            // Reached when the connection drops between getting the token and ping(). The token
            // stays saved, and the loader opened in signIn() is dismissed on this path.
            Utility.dismissProgressDialog(loadingDialog);
            Snackbar snackbar = Snackbar.make(signInButton, R.string.NO_INTERNET, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

    }

}
