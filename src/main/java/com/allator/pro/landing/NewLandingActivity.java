/*
 * Landing screen where a new user enters an email and password to create an account, or moves on
 * to sign-in, another landing screen or a language restart. A sign-up tap first checks the form.
 * It then either redeems an employee invitation passed in the launching intent, or asks the server
 * whether the email is taken and registers it. Both branches end in signIn, which gets OAuth
 * tokens, and ping, which loads the user and opens MainActivity. One loadingDialog field is shared
 * along that chain: the step that starts the chain creates it, and whichever step ends it, by
 * success or error, dismisses it.
 */
package com.allator.pro.landing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ca.mimic.oauth2library.OAuth2Client;
import ca.mimic.oauth2library.OAuthResponse;
import ca.mimic.oauth2library.OAuthResponseCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.Role;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.signIn.ForgetPasswordActivity;
import com.allator.pro.signIn.LoginActivity;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.utilities.LocaleHelper;
import com.allator.pro.utilities.OnSwipeTouchListener;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.validators.IntegrationValidator;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound in onCreate, and all behaviour hangs off the listeners from setUpListeners.
 * isEmployeeSignUp and referringParams, both set by the invitation popup, decide which server
 * branch a sign-up tap takes.
 */
public class NewLandingActivity extends AppCompatActivity {

    Button signIn;
    Button signUp;
    EditText emailEditText;
    EditText passwordEditText;
    /**
     * Language labels: the active language is tinted blueButton and the other white, both in
     * onCreate and in their own click handlers.
     */
    TextView langEnglish, langSpanish;
    TextView termsAndContitionsTextView;
    TextView swipeTextView;
    /**
     * Progress dialog created only by userExist or acceptInvitation and then reused by register,
     * signIn and ping; every branch that ends the chain dismisses this same instance, so a new
     * ending branch must dismiss it too.
     */
    Dialog loadingDialog;
    /**
     * Whether the saved language is Spanish: onCreate takes it from LocaleHelper (a new process
     * starts with false) and colours the two language labels by it.
     */
    public static boolean isSpanish = false;
    /**
     * Invitation payload kept by showEmpSignUpPopup; acceptInvitation reads the names, mobile
     * number and inviteId from it and sends nothing while it is null.
     */
    JSONObject referringParams;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only by the popup's Create Account button and never reset, so after that tap every
     * sign-up goes to acceptInvitation instead of userExist.
     */
    private boolean isEmployeeSignUp = false;

    /**
     * Shows the invitation greeting built from the payload; missing keys read as empty strings
     * through optString, so a payload without names still renders. With cancel disabled and the
     * negative button gone, Create Account is the only way to close the dialog.
     */
    private void showEmpSignUpPopup(JSONObject jsObj) {
        referringParams = jsObj;
        String firstName = jsObj.optString("firstName", "");
        String lastName = jsObj.optString("lastName", "");
        String email = jsObj.optString("email", "");
        String orgName = jsObj.optString("company", "");

        // Only a non-empty invite email is prefilled; otherwise the field keeps whatever the user
        // types.
        if (!email.isEmpty()) {
            emailEditText.setText(email);
        }

        Dialog tncdialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        tncdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tncdialog.setContentView(R.layout.custom_alrert_dialogue);
        // requireNonNull throws here if the dialog has no window, before the later getWindow calls
        // use it.
        Objects.requireNonNull(tncdialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tncdialog.setCancelable(false);
        tncdialog.getWindow().setGravity(Gravity.CENTER);
        tncdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tittle = (TextView) tncdialog.findViewById(R.id.tilltle);
        TextView description = (TextView) tncdialog.findViewById(R.id.description);
        Button positiveButton = (Button) tncdialog.findViewById(R.id.positivebutton);
        Button negativeButton = (Button) tncdialog.findViewById(R.id.negativebutton);

        // Title, message and button text are literal English here, while the account-exists dialog
        // in userExist uses string resources.
        tittle.setText("Accept Invitation");
        description.setText("Hi, " + firstName + " " + lastName + ", \nYou have been invited to join " + orgName + ". Please enter your password to proceed.");
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText("Create Account");

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tncdialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the email field fixes whatever it holds now (the invite email when one
                // was given) as the address acceptInvitation sends; the user only has to supply a
                // password.
                isEmployeeSignUp = true;
                emailEditText.setEnabled(false);
                passwordEditText.requestFocus();
                tncdialog.dismiss();
            }
        });

        tncdialog.show();
    }

    /**
     * Binds views, builds the linked terms text, applies the saved language, wires listeners and
     * then, if the intent carries a non-empty referringParams string, opens the invitation popup.
     * A string that is not valid JSON is only printed, and the screen stays in normal sign-up
     * mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_landing);

        signIn = findViewById(R.id.signin);
        signUp = findViewById(R.id.signup);
        emailEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        termsAndContitionsTextView = findViewById(R.id.terms);
        swipeTextView = findViewById(R.id.swipeText);

        Utility.setupUI(findViewById(R.id.parent), this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Registers the password field with the UserX library as a sensitive view before it can
        // take any input.
        UserX.addSensitiveView(passwordEditText);

        langEnglish = findViewById(R.id.langEnglish);
        langSpanish = findViewById(R.id.langSpanish);

        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen decorations, so
        // the content can run under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // The span offsets below are fixed character positions in this exact sentence. Range 37 to
        // 53 covers "Terms of Service" (16 characters), and 58 to 85 covers the last 27
        // characters, ending at the string's length of 85. Any change to the wording must move
        // them, or the wrong text is linked, or setSpan throws for an end past the length.
        SpannableString ss = new SpannableString("By creating account you agree to the Terms of Service and Stripe's Terms & Conditions");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://www.serviceapp.example/terms/"));
                startActivity(intent);
            }
        };
        ClickableSpan stripeTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://stripe.com/us/legal"));
                startActivity(intent);
            }
        };

        // Each clickable range gets a white ForegroundColorSpan over the same offsets so the two
        // linked phrases stand out from the rest of the sentence.
        ss.setSpan(clickableSpan, 37, 53, 0);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 37, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(stripeTerms, 58, 85, 0);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 58, 85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod turns taps on the ClickableSpans into their onClick calls; without it
        // the phrases are coloured but do nothing.
        termsAndContitionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndContitionsTextView.setText(ss, TextView.BufferType.SPANNABLE);

        // The stored language is applied before isSpanish is read, so the label colours match the
        // locale; only "es" counts as Spanish, and any other value is treated as English.
        LocaleHelper.onAttach(this, LocaleHelper.getLanguage(getBaseContext()));
        isSpanish = LocaleHelper.getLanguage(this).equals("es");

        if (isSpanish) {
            langEnglish.setTextColor(getResources().getColor(R.color.white));
            langSpanish.setTextColor(getResources().getColor(R.color.blueButton));
        } else {
            langEnglish.setTextColor(getResources().getColor(R.color.blueButton));
            langSpanish.setTextColor(getResources().getColor(R.color.white));
        }
        // Listeners are attached after isSpanish is set because the language handlers compare
        // against it.
        setUpListeners();

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("referringParams") != null
                && !getIntent().getExtras().getString("referringParams").isEmpty()) {
            try {
                // The payload arrives as a string extra; fields such as firstName, email, company
                // and inviteId are read later with opt getters, so absent keys do not throw.
                JSONObject jsObj = new JSONObject(getIntent().getExtras().getString("referringParams"));
                showEmpSignUpPopup(jsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires every control: sign-in, sign-up, the blinking swipe hint and left swipes, live tinting
     * of the sign-up button, and the two language labels. The lint suppression covers the swipe
     * touch listeners, which handle touches without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpListeners() {
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewLandingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValidForm shows its own field errors. Only a valid form moves on, and each
                // branch checks connectivity first, so when offline no loading dialog is created
                // and only a Snackbar appears.
                if (isValidForm()) {
                    if (!isEmployeeSignUp) {
                        if (Utility.checkInternetConenction(NewLandingActivity.this)) {
                            userExist(emailEditText.getText().toString().trim());
                        } else {
                            Snackbar.make(signUp, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        if (Utility.checkInternetConenction(NewLandingActivity.this)) {
                            acceptInvitation();
                        } else {
                            Snackbar.make(signUp, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Alpha from 0 to 1 over 500 ms, reversed and repeated forever, makes the hint fade in and
        // out once a second after a 50 ms start delay.
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(500); //You can manage the blinking time with this parameter
        animation1.setStartOffset(50);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setRepeatCount(Animation.INFINITE);
        swipeTextView.startAnimation(animation1);

        // A tap on the hint and a left swipe on either the screen or the hint all open
        // LandingActivity; slide_in_anim is passed as both the enter and the exit animation.
        swipeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewLandingActivity.this, LandingActivity.class);
                startActivity(intent);
                overridePendingTransition(com.allator.pro.R.anim.slide_in_anim, com.allator.pro.R.anim.slide_in_anim);
            }
        });

        // Only onSwipeLeft acts; the other three directions are empty so those gestures are
        // ignored.
        findViewById(R.id.parent).setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(NewLandingActivity.this, LandingActivity.class);
                startActivity(intent);
                overridePendingTransition(com.allator.pro.R.anim.slide_in_anim, com.allator.pro.R.anim.slide_in_anim);
            }

            public void onSwipeBottom() {
            }
        });

        // The hint needs its own swipe listener because, being clickable, it consumes the touches
        // that start on it, and those never reach the parent's listener.
        swipeTextView.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(NewLandingActivity.this, LandingActivity.class);
                startActivity(intent);
                overridePendingTransition(com.allator.pro.R.anim.slide_in_anim, com.allator.pro.R.anim.slide_in_anim);
            }

            public void onSwipeBottom() {
            }
        });

        // Both watchers run the silent check isValid on each change and tint the sign-up button
        // blue when the form would pass and dark gray otherwise. The button stays enabled either
        // way; isValidForm decides on the tap.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (isValid()) {
                    signUp.setBackgroundTintList(ContextCompat.getColorStateList(NewLandingActivity.this, R.color.blueButton));
                } else {
                    signUp.setBackgroundTintList(ContextCompat.getColorStateList(NewLandingActivity.this, R.color.grayDark));
                }
            }
        });

        // Same tinting as the email watcher, so editing either field updates the button.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (isValid()) {
                    signUp.setBackgroundTintList(ContextCompat.getColorStateList(NewLandingActivity.this, R.color.blueButton));
                } else {
                    signUp.setBackgroundTintList(ContextCompat.getColorStateList(NewLandingActivity.this, R.color.grayDark));
                }
            }
        });

        // Acts only when switching away from Spanish. It flips isSpanish, recolours the labels,
        // stores "en" through LocaleHelper, then starts SplashActivity and finishes this screen so
        // the app comes back up in the new locale. A tap on the language already active does
        // nothing.
        langEnglish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isSpanish) {
                    isSpanish = false;
                    langEnglish.setTextColor(getResources().getColor(R.color.blueButton));
                    langSpanish.setTextColor(getResources().getColor(R.color.white));
                    LocaleHelper.setLocale(NewLandingActivity.this, "en");
                    Intent intent = new Intent(NewLandingActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Mirror of the English handler: acts only when not already Spanish, stores "es", then
        // restarts through SplashActivity.
        langSpanish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isSpanish) {
                    isSpanish = true;
                    langEnglish.setTextColor(getResources().getColor(R.color.white));
                    langSpanish.setTextColor(getResources().getColor(R.color.blueButton));
                    LocaleHelper.setLocale(NewLandingActivity.this, "es");
                    Intent intent = new Intent(NewLandingActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the invite sign-up from referringParams for the names and mobile number, and from the
     * fields for the email and password; the trimmed password is sent in the token field. A
     * missing inviteId is sent as 0 because optLong defaults to 0. On success the dialog stays up,
     * and signIn uses the same email and password.
     */
    private void acceptInvitation() {
        if (referringParams != null) {
            UserVo userVo = new UserVo();
            userVo.setFirstName(referringParams.optString("firstName", ""));
            userVo.setLastName(referringParams.optString("lastName", ""));
            userVo.setMobileNumber(referringParams.optString("mobileNumber", ""));
            userVo.setEmail(emailEditText.getText().toString().trim());
            userVo.setToken(passwordEditText.getText().toString().trim());
            // The device's current time-zone ID is sent as the account's timezone, as in register.
            userVo.setTimezone(Calendar.getInstance().getTimeZone().getID());
            userVo.setDeviceInfo(Utility.getDeviceInfo(this));
            // Created after the connectivity check in the click handler, so this dialog exists
            // only when a request is actually sent.
            loadingDialog = Utility.loadingDialog(this);
            ApiClient.getClient(this).create(ApiInterface.class).acceptEmpInvite(referringParams.optLong("inviteId"), userVo).enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseWrapper<UserVo>> call, @NonNull Response<ResponseWrapper<UserVo>> response) {
                    if (response.isSuccessful()) {
                        signIn();
                    } else {
                        Utility.dismissProgressDialog(loadingDialog);
                        Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseWrapper<UserVo>> call, @NonNull Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Asks the server whether the email is taken, with an empty string as the first argument, and
     * reads the reply's data map at the key email. False leads to register; true dismisses the
     * dialog and offers Log In or Forgot Password. An HTTP error or network failure dismisses the
     * dialog and shows a message. A missing body or missing data only dismisses it.
     */
    private void userExist(String email) {
        loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).checkUserExist("", email).enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<Map<String, Boolean>>> call, @NonNull Response<ResponseWrapper<Map<String, Boolean>>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                // get returns a Boolean; if the map has no email entry, unboxing
                                // it throws, and the catch below only prints it and dismisses the
                                // dialog.
                                if (!response.body().getData().get("email")) {
                                    if (Utility.checkInternetConenction(NewLandingActivity.this)) {
                                        // register leaves the dialog open; signIn or ping
                                        // dismisses it later in the chain.
                                        register();
                                    } else {
                                        Utility.dismissProgressDialog(loadingDialog);
                                        Snackbar.make(signUp, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                                    }
                                } else {
                                    // This branch ends the sign-up chain, so the progress dialog
                                    // is closed before the account-exists dialog opens.
                                    Utility.dismissProgressDialog(loadingDialog);
                                    Dialog tncdialog = new Dialog(new ContextThemeWrapper(NewLandingActivity.this, com.allator.pro.R.style.dialogAnimation));
                                    tncdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    tncdialog.setContentView(R.layout.custom_alrert_dialogue);
                                    tncdialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                    tncdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Cancelable and anchored at the bottom, unlike the invitation
                                    // popup, so the user can dismiss it and change the email.
                                    tncdialog.setCancelable(true);
                                    tncdialog.getWindow().setGravity(Gravity.BOTTOM);
                                    tncdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView tittle = (TextView) tncdialog.findViewById(R.id.tilltle);
                                    TextView description = (TextView) tncdialog.findViewById(R.id.description);
                                    Button positiveButton = (Button) tncdialog.findViewById(R.id.positivebutton);
                                    Button negativeButton = (Button) tncdialog.findViewById(R.id.negativebutton);

                                    tittle.setText(R.string.account_exist_tittle);
                                    description.setText(R.string.account_exist_message_body);
                                    negativeButton.setText("Forgot Password");
                                    positiveButton.setText("Log In");

                                    // Forgot Password passes the typed email, untrimmed, as the
                                    // email extra.
                                    negativeButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            tncdialog.dismiss();
                                            Intent intent = new Intent(NewLandingActivity.this, ForgetPasswordActivity.class);
                                            intent.putExtra("email", emailEditText.getText().toString());
                                            startActivity(intent);
                                        }
                                    });

                                    // Log In passes the typed email and password, untrimmed, as
                                    // extras named email and password.
                                    positiveButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            tncdialog.dismiss();
                                            Intent intent = new Intent(NewLandingActivity.this, LoginActivity.class);
                                            intent.putExtra("email", emailEditText.getText().toString());
                                            intent.putExtra("password", passwordEditText.getText().toString());
                                            startActivity(intent);
                                        }
                                    });
                                    tncdialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utility.dismissProgressDialog(loadingDialog);
                            }
                        } else {
                            Utility.dismissProgressDialog(loadingDialog);
                        }
                    } else {
                        Utility.dismissProgressDialog(loadingDialog);
                    }
                } else {
                    Utility.dismissProgressDialog(loadingDialog);
                    Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<Map<String, Boolean>>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Registers the typed email and trimmed password with empty first and last names and the
     * single role Role.SP, plus the timezone and device info. The referral code stored on
     * SplashActivity is attached only when it is non-null and non-empty. The Long in the reply
     * body is not read; a successful response moves on to signIn.
     */
    private void register() {
        UserVo userVo = new UserVo();
        userVo.setFirstName("");
        userVo.setLastName("");
        userVo.setEmail(emailEditText.getText().toString().trim());
        userVo.setToken(passwordEditText.getText().toString().trim());
        Role role = Role.SP;
        Set<Role> roles = new HashSet<Role>();
        roles.add(role);

        userVo.setRoles(roles);
        userVo.setTimezone(Calendar.getInstance().getTimeZone().getID());
        userVo.setDeviceInfo(Utility.getDeviceInfo(this));


        if (SplashActivity.referredBy != null && !SplashActivity.referredBy.isEmpty()) {
            userVo.setReferredBy(SplashActivity.referredBy);
        }

        ApiClient.getClient(this).create(ApiInterface.class).signUp(userVo).enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Response<ResponseWrapper<Long>> response) {
                if (response.isSuccessful()) {
                    if (response.headers() != null) {
                        signIn();
                    } else {
                        Utility.dismissProgressDialog(loadingDialog);
                    }
                } else {
                    // An HTTP error ends the chain here, so the dialog opened by userExist is
                    // dismissed.
                    Utility.dismissProgressDialog(loadingDialog);
                    Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests an OAuth2 password-grant token at ApiClient.TOKEN_URL, with the typed email as
     * username, the trimmed password and the client id android_sp. On success the access token,
     * refresh token and expiry are set on ApiClient and saved through Utility.setIsLoggedin, then
     * ping runs. On failure the dialog is dismissed and a toast reports invalid credentials.
     */
    private void signIn() {
        OAuth2Client client;

        if (Utility.checkInternetConenction(this)) {
            Log.d("authUrl", ApiClient.BASE_URL + "auth/oauth/token");
            if (Utility.checkInternetConenction(this)) {
                client = new OAuth2Client.Builder(
                        emailEditText.getText().toString().trim(),
                        passwordEditText.getText().toString().trim(),
                        "android_sp",
                        "password",
                        ApiClient.TOKEN_URL)
                        .build();
                client.requestAccessToken(new OAuthResponseCallback() {
                    @Override
                    public void onResponse(OAuthResponse oAuthResponse) {
                        // The tokens are stored before ping is posted, so ping's request is made
                        // after ApiClient already holds the new access token.
                        if (oAuthResponse.isSuccessful()) {
                            String accessToken = oAuthResponse.getAccessToken();
                            String refreshToken = oAuthResponse.getRefreshToken();
                            Long expiresIn = oAuthResponse.getExpiresAt();
                            ApiClient.setToken(accessToken);
                            Utility.setIsLoggedin(NewLandingActivity.this, true, accessToken, refreshToken, expiresIn);
                            // Posting to the main looper runs ping, and the dialog and Snackbar
                            // work it leads to, on the UI thread whatever thread this callback
                            // arrives on; the failure branch uses runOnUiThread for the same
                            // reason.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ping();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.dismissProgressDialog(loadingDialog);
                                    Toast.makeText(NewLandingActivity.this, "Invalid Credentials!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            } else {
                // Both offline branches end the chain here, so each dismisses the dialog opened
                // earlier in the chain.
                Utility.dismissProgressDialog(loadingDialog);
                Snackbar.make(emailEditText, R.string.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            }
        } else {
            Utility.dismissProgressDialog(loadingDialog);
            Snackbar.make(emailEditText, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Last step of both sign-up branches. It sends the device info, and a reply carrying a user
     * logs SIGNED_UP with the email to Firebase Analytics and keeps the user in StaticInfo.user.
     * It also sets the Branch identity and a COMPLETE_REGISTRATION event to the user's auth id,
     * runs Branch's IntegrationValidator, and replaces this screen with MainActivity. An HTTP
     * error or empty body leaves the user here with a message, although signIn has already saved
     * the tokens.
     */
    void ping() {
        if (Utility.checkInternetConenction(this)) {
            DeviceInfoVo dvInfo = Utility.getDeviceInfo(this);
            ApiClient.getClient(this).create(ApiInterface.class).ping(dvInfo).enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseWrapper<UserVo>> call, @NonNull Response<ResponseWrapper<UserVo>> response) {
                    // Dismissed before the body is checked, so every onResponse outcome closes the
                    // dialog.
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        Bundle params = new Bundle();
                        params.putString("email", emailEditText.getText().toString());
                        mFirebaseAnalytics.logEvent("SIGNED_UP", params);
                        StaticInfo.user = response.body().getData();

                        // The auth id is turned into a string once for the identity and again for
                        // the event property, so both carry the same value.
                        Branch.getInstance().setIdentity(String.valueOf(StaticInfo.user.getAuthUserId()));
                        BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION);
                        event.addCustomDataProperty("userAuthId", String.valueOf(StaticInfo.user.getAuthUserId()));
                        event.logEvent(NewLandingActivity.this);

                        IntegrationValidator.validate(NewLandingActivity.this);
                        Intent intent = new Intent(NewLandingActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the landing screen, so Back from MainActivity does not
                        // return to sign-up.
                        finish();
                    } else {
                        Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseWrapper<UserVo>> call, @NonNull Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar.make(signUp, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            });
        } else {
            // Offline at this point ends the chain, so the dialog from the earlier steps is closed
            // here.
            Utility.dismissProgressDialog(loadingDialog);
            Snackbar.make(signUp, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the sign-up tap. A bad email gets an error and focus, and the password is then not
     * checked. Otherwise an empty password, or one with a trimmed length of 6 or less, gets
     * password_too_short. For example "abc123" (6) fails, "abc1234" (7) passes, and " abc123 "
     * still fails because the spaces are dropped first. Returns true only when both checks pass,
     * after clearing both errors.
     */
    private Boolean isValidForm() {
        String email = emailEditText.getText().toString();
        if (Utility.isValidMail(email)) {
            emailEditText.setError(null);
            String password = passwordEditText.getText().toString();
            // Empty and too-short passwords share one message and both move focus to the password
            // field.
            if (password.isEmpty()) {
                passwordEditText.requestFocus();
                passwordEditText.setError(getString(R.string.password_too_short));
            } else {
                if (password.trim().length() > 6) {
                    passwordEditText.setError(null);
                    return true;
                } else {
                    passwordEditText.requestFocus();
                    passwordEditText.setError(getString(R.string.password_too_short));
                }
            }
        } else {
            emailEditText.requestFocus();
            emailEditText.setError(getString(R.string.Enter_valid_email));
        }
        return false;
    }

    /**
     * Same rules as isValidForm but without setting errors or moving focus, so it can run on every
     * keystroke. It does clear the error of each field that passes, removing messages left by an
     * earlier tap.
     */
    private Boolean isValid() {
        String email = emailEditText.getText().toString();
        if (Utility.isValidMail(email)) {
            emailEditText.setError(null);
            String password = passwordEditText.getText().toString();
            if (!password.isEmpty()) {
                if (password.trim().length() > 6) {
                    passwordEditText.setError(null);
                    return true;
                }
            }
        }
        return false;
    }
}
