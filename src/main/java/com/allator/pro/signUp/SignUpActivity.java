/*
 * Runs the sign-up screen: it validates the form, asks the server whether the email or mobile
 * number is already registered, creates the account, signs in with the same credentials and
 * fetches the user before opening company setup. Each step starts the next from its network
 * callback, so the order is fixed as userExist, register, signIn, ping. They share the
 * loadingDialog field, which userExist creates and whichever step ends the chain dismisses. The
 * edit-text fields are read again at each step, so the values sent are those on screen when that
 * step runs. Intent extras can prefill and lock the personal fields.
 */
package com.allator.pro.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ca.mimic.oauth2library.OAuth2Client;
import ca.mimic.oauth2library.OAuthResponse;
import ca.mimic.oauth2library.OAuthResponseCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.DeviceType;
import com.allator.pro.apiManager.enums.Role;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.company.SetUpCompanyActivity;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity {
    /**
     * View references, bound in onCreate and read by every later step. The buttons also anchor the
     * Snackbar messages.
     */
    Button signUpButton, backButton;
    EditText firstNameEditText, lastNameEditText, passwordEditText, confirmPasswordEditText, emailEditText, mobileNumberEditText;
    TextView termsAndContitionsTextView;

    /**
     * Progress dialog created in userExist and kept across register, signIn and ping so that any
     * of their callbacks can dismiss it on failure or at the end.
     */
    Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Reports a screen view to the analytics tracker held by the application object each time
        // the activity is created.
        Tracker mTracker = ((AllaTorApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("SignUp Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getIntent().getExtras();

        signUpButton = findViewById(R.id.signupButton);
        backButton = findViewById(R.id.back);
        firstNameEditText = findViewById(R.id.f_name);

        lastNameEditText = findViewById(R.id.l_name);
        passwordEditText = findViewById(R.id.password);
        confirmPasswordEditText = findViewById(R.id.confirm_password);
        emailEditText = findViewById(R.id.email);
        mobileNumberEditText = findViewById(R.id.mobile);
        // Reformats the mobile number as it is typed, using US-style grouping, so the field can
        // hold spaces, brackets and dashes. Later steps strip these back to digits.
        mobileNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        termsAndContitionsTextView = findViewById(R.id.terms);

        Utility.setupUI(findViewById(R.id.parent), SignUpActivity.this);

        firstNameEditText.requestFocus();

        // Extras are optional. Without them the form stays empty and the first-name field keeps
        // focus.
        if (extras != null) {
            firstNameEditText.setText(extras.getString("firstName"));
            lastNameEditText.setText(extras.getString("lastName"));
            emailEditText.setText(extras.getString("email"));
            mobileNumberEditText.setText(extras.getString("mobileNumber"));

            // Focus moves to the password, since the prefilled fields may be locked below.
            passwordEditText.setFocusable(true);
            passwordEditText.requestFocus();

            // Prefilled fields are locked so only the password remains to be entered
            if (!firstNameEditText.getText().toString().isEmpty()) {
                firstNameEditText.setEnabled(false);
            }
            if (!lastNameEditText.getText().toString().isEmpty()) {
                lastNameEditText.setEnabled(false);
            }
            if (!emailEditText.getText().toString().isEmpty()) {
                emailEditText.setEnabled(false);
            }
            if (!mobileNumberEditText.getText().toString().isEmpty()) {
                mobileNumberEditText.setEnabled(false);
            }

            // Asks for the soft keyboard on the password field. SHOW_IMPLICIT lets the system
            // decline if the keyboard was not requested by the user.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and may rewrite the mobile field. The connectivity check
                // then comes before any dialog or request is created.
                if (isValidForm()) {
                    if (Utility.checkInternetConenction(SignUpActivity.this)) {
                        // Digits are stripped again here because the formatting watcher can
                        // reformat the text that isValidForm writes back. For example, "(555)
                        // 123-4567" is sent as "5551234567".
                        userExist(mobileNumberEditText.getText().toString().trim().replaceAll("[^0-9]", ""), emailEditText.getText().toString().trim());
                    } else
                        Snackbar.make(signUpButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                }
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
     * Starts the chain: it shows the loading dialog and asks the server whether the mobile number
     * or the email already belongs to an account. If neither does, it goes on to register while
     * leaving the dialog open. In every other case it dismisses the dialog.
     */
    private void userExist(String mobileNumber, String email) {

        loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<Map<String, Boolean>>> call = apiService.checkUserExist(mobileNumber, email);
        call.enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, Boolean>>> call, Response<ResponseWrapper<Map<String, Boolean>>> response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        if (response.body().getData() != null) {

                            try {

                                Map<String, Boolean> map = response.body().getData();
                                // Each flag is unboxed in the check below. If a key is absent, the
                                // null throws NullPointerException, and the catch then dismisses
                                // the dialog without a message.
                                Boolean emailExist = map.get("email");
                                Boolean mobileNumberExist = map.get("mobileNumber");

                                if (emailExist || mobileNumberExist) {

                                    // The loading dialog is closed before the alert appears so
                                    // that the two dialogs do not overlap.
                                    if (loadingDialog != null)
                                        Utility.dismissProgressDialog(loadingDialog);

                                    // Bottom-anchored alert that cannot be cancelled and shows
                                    // only an OK button. Dismissing it returns the user to the
                                    // filled form, and no account is created.
                                    Dialog dialog = new Dialog(new ContextThemeWrapper(SignUpActivity.this, R.style.dialogAnimation));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_alrert_dialogue);
                                    dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView title = (TextView) dialog.findViewById(R.id.tilltle);
                                    TextView description = (TextView) dialog.findViewById(R.id.description);

                                    Button posiBtn = (Button) dialog.findViewById(R.id.positivebutton);
                                    Button negBtn = (Button) dialog.findViewById(R.id.negativebutton);

                                    title.setText(R.string.account_exist_tittle);
                                    description.setText(R.string.account_exist_message_body);
                                    negBtn.setVisibility(View.GONE);
                                    posiBtn.setText(R.string.okay);

                                    posiBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();

                                } else {
                                    // Connectivity is checked again before the second request. The
                                    // loading dialog stays up on success because register and its
                                    // successors dismiss it.
                                    if (Utility.checkInternetConenction(SignUpActivity.this))
                                        register();
                                    else {
                                        Utility.dismissProgressDialog(loadingDialog);
                                        Snackbar.make(signUpButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                Utility.dismissProgressDialog(loadingDialog);
                            }

                        } else {
                            // A missing data map or body ends the chain silently, with no message,
                            // after the dialog is closed.
                            Utility.dismissProgressDialog(loadingDialog);
                        }

                    } else {
                        Utility.dismissProgressDialog(loadingDialog);
                    }

                } else {
                    Utility.dismissProgressDialog(loadingDialog);
                    Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, Boolean>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Builds the sign-up payload from the form plus device details and posts it. A successful
     * status leads to signIn, which logs in with the same email and password.
     */
    private void register() {

        UserVo userVo = new UserVo();

        userVo.setFirstName(firstNameEditText.getText().toString().trim());
        userVo.setLastName(lastNameEditText.getText().toString().trim());
        userVo.setEmail(emailEditText.getText().toString().trim());
        // The trimmed password is sent in the token field. signIn later trims the password the
        // same way, so both calls use identical text.
        userVo.setToken(passwordEditText.getText().toString().trim());
        userVo.setMobileNumber(mobileNumberEditText.getText().toString().trim().replaceAll("[^0-9]", ""));

        // Every account made here gets a role set holding only Role.SP.
        Role role = Role.SP;

        Set<Role> roleSet = new HashSet<>();
        roleSet.add(role);

        userVo.setRoles(roleSet);
        // The device's current time-zone ID, for example "America/New_York", is sent as the user's
        // time zone.
        userVo.setTimezone(Calendar.getInstance().getTimeZone().getID());

        DeviceInfoVo deviceInfoVo = new DeviceInfoVo();
        // ANDROID_ID identifies this device for this app signing key and user profile.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfoVo.setDeviceId(android_id);

        // Raw metrics of the default display are used. pixels holds densityDpi, not a pixel count,
        // while height and width are in pixels.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int pixels = outMetrics.densityDpi;
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;

        deviceInfoVo.setHeight(height);
        deviceInfoVo.setWidth(width);
        deviceInfoVo.setPixels(pixels);
        deviceInfoVo.setDeviceType(DeviceType.ANDROID);

        final String PREFS_NAME = "ah_firebase";

        // Mode 0 is MODE_PRIVATE. If "regId" was never stored, the device token is sent as null.
        android.content.SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);

        String firebaseregId = settings.getString("regId", null);

        deviceInfoVo.setDeviceToken(firebaseregId);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;

        deviceInfoVo.setName(Utility.getDeviceName());

        deviceInfoVo.setMake(manufacturer);
        deviceInfoVo.setModel(model);
        // The SDK level goes out as a string, for example 34 becomes "34".
        deviceInfoVo.setOsVersion("" + version);

        userVo.setDeviceInfo(deviceInfoVo);

        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<Long>> call = apiService.signUp(userVo);
        call.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {

                // Only the HTTP status matters here. The returned Long in the body is not read
                // before moving on to signIn.
                if (response.isSuccessful()) {

                    if (response != null && response.headers() != null) {

                        signIn();

                    } else {
                        Utility.dismissProgressDialog(loadingDialog);
                    }
                } else {
                    Utility.dismissProgressDialog(loadingDialog);
                    Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Exchanges the entered email and password for OAuth tokens at ApiClient.TOKEN_URL. On success
     * it stores the tokens and posts ping to the main thread. On rejection it closes the dialog
     * and shows an invalid-credentials toast.
     */
    private void signIn() {

        if (Utility.checkInternetConenction(SignUpActivity.this)) {

            Log.d("authUrl", ApiClient.BASE_URL + "auth/oauth/token");


            if (Utility.checkInternetConenction(SignUpActivity.this)) {

                // The username is the trimmed email and the password is the trimmed password,
                // matching what register sent. The two literals are fixed values passed to the
                // builder.
                OAuth2Client client = new OAuth2Client.Builder(
                        emailEditText.getText().toString().trim(),
                        passwordEditText.getText().toString().trim(),
                        "android_sp",
                        "password",
                        ApiClient.TOKEN_URL
                ).build();

                client.requestAccessToken(new OAuthResponseCallback() {
                    @Override
                    public void onResponse(OAuthResponse response) {
                        if (response.isSuccessful()) {
                            String accessToken = response.getAccessToken();
                            String refreshToken = response.getRefreshToken();
                            Long expiresAt = response.getExpiresAt();

                            // The token is stored before ping is posted, so anything ping builds
                            // through ApiClient after this point sees the new token. Utility also
                            // records the logged-in state with the refresh token and expiry.
                            ApiClient.setToken(accessToken);
                            Utility.setIsLoggedin(SignUpActivity.this, true, accessToken, refreshToken, expiresAt);

                            // The OAuth callback may arrive off the main thread
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ping();
                                }
                            });

                        } else {
                            // The failure path is also posted to the main looper because
                            // dismissing a dialog and showing a toast must run on the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.dismissProgressDialog(loadingDialog);
                                    Toast.makeText(SignUpActivity.this, R.string.invalid_credentials, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });

            } else {
                // The two no-connection branches use different message sources: a string resource
                // here and the Utility constant below.
                Utility.dismissProgressDialog(this.loadingDialog);
                Snackbar.make(emailEditText, R.string.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            }
        } else {
            Utility.dismissProgressDialog(this.loadingDialog);
            Snackbar.make(emailEditText, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Last step of the chain: it sends the current device info and expects the user record back.
     * With a user record it stores it globally and replaces this screen with company setup.
     * Otherwise the user stays here with a message.
     */
    void ping() {

        if (Utility.checkInternetConenction(SignUpActivity.this)) {

            // The device info comes from Utility, not from the object built in register, so the
            // two payloads may differ.
            DeviceInfoVo deviceInfo = Utility.getDeviceInfo(this);
            ApiInterface apiService = ApiClient.getClient(SignUpActivity.this).create(ApiInterface.class);
            Call<ResponseWrapper<UserVo>> call = apiService.ping(deviceInfo);
            call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {

                    // The dialog is dismissed before the response is examined. An unsuccessful
                    // response leaves the screen as it is and shows a message.
                    Utility.dismissProgressDialog(loadingDialog);

                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                        // StaticInfo.user is shared static state that later screens can read.
                        // finish() removes the sign-up screen so that Back does not return to it.
                        StaticInfo.user = response.body().getData();
                        Intent intent = new Intent(SignUpActivity.this, SetUpCompanyActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar.make(signUpButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            });

        } else {
            Utility.dismissProgressDialog(loadingDialog);
            Snackbar.make(signUpButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the fields in a fixed order (email, password present, confirmation present, each
     * length, then equality). Only the first failing field gets focus and an error. Names and
     * mobile number are not checked. On success it rewrites the mobile field to digits only.
     */
    private boolean isValidForm() {

        if (Utility.isValidMail(emailEditText.getText().toString())) {
            if (!passwordEditText.getText().toString().isEmpty()) {
                if (!confirmPasswordEditText.getText().toString().isEmpty()) {
                    // Lengths are taken after trimming and must be greater than 6. "abc1234" (7
                    // characters) passes, and "  abc123  " (6 after trimming) fails.
                    if (passwordEditText.getText().toString().trim().length() > 6) {
                        if (confirmPasswordEditText.getText().toString().trim().length() > 6) {
                            // Equality is also checked on trimmed text, so "secret12 " matches
                            // "secret12".
                            if (passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
                                mobileNumberEditText.setText(mobileNumberEditText.getText().toString().trim().replaceAll("[^0-9]", ""));
                                return true;
                            } else {
                                confirmPasswordEditText.requestFocus();
                                confirmPasswordEditText.setError(getString(R.string.enter_valid_password));
                            }
                        } else {
                            confirmPasswordEditText.requestFocus();
                            confirmPasswordEditText.setError(getString(R.string.password_needs_8_charcters));
                        }
                    } else {
                        passwordEditText.requestFocus();
                        passwordEditText.setError(getString(R.string.password_needs_8_charcters));
                    }
                } else {
                    confirmPasswordEditText.requestFocus();
                    confirmPasswordEditText.setError(getString(R.string.enter_valid_password));
                }
            } else {
                passwordEditText.requestFocus();
                passwordEditText.setError(getString(R.string.enter_valid_password));
            }
        } else {
            emailEditText.requestFocus();
            emailEditText.setError(getString(R.string.Enter_valid_email));
        }
        // Reached by every failing branch. Only the fully matching path returns true.
        return false;
    }

}
