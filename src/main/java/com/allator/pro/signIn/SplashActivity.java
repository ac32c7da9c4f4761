/*
 * Decides the first screen after launch. onCreate starts analytics, session recording and crash
 * reporting. If a connection is present, it then asks the server for app settings and compares the
 * installed version with the minimum and recommended versions. A required or suggested update
 * shows a popup. Otherwise a logged-in user is pinged and routed by the launching URI or
 * notification extras, and a logged-out user goes to the landing screen after a delay. Meanwhile
 * onStart opens a Branch session whose link data is kept in fields and in static Utility flags
 * that the routing steps read, and a transport failure shows a retry dialog that resumes at the
 * version check or at the login step.
 */
package com.allator.pro.signIn;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.company.ProfileLinkSelectionActivity;
import com.allator.pro.company.TemplateSelectionActivity;
import com.allator.pro.coverWallet.CWListActivity;
import com.allator.pro.landing.NewLandingActivity;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.LocaleHelper;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.Map;

import org.json.JSONObject;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Login preferences, opened in onCreate before any request is enqueued; every later read of
     * the access token goes through it, so each callback below depends on onCreate having run
     * first.
     */
    SharedPreferences pref;
    /**
     * Set by checkAppVersion when the installed version is below ANDROID_MIN_VERSION; when true,
     * showUpdatePopUp hides the Later button, so the popup can only be left through the store.
     */
    private boolean mandatoryUpdate = false;
    /**
     * Set when the installed version is below ANDROID_RECOMMAND_VERSION; both flags can be true at
     * once, and then the mandatory texts win because showUpdatePopUp applies them second.
     */
    private boolean optionalUpdate = false;
    /**
     * True only when the Branch link type is exactly "empsignup"; on the logged-out path it
     * decides whether the Branch data is passed to NewLandingActivity.
     */
    private boolean gotoEmpSignUp=false;
    /**
     * Becomes true once the settings reply carried data, even if parsing the versions failed; the
     * retry button in connectionLostDialogue uses it to choose between repeating the version check
     * and going on to the login step.
     */
    private boolean versionChecked = false;

    /**
     * Referrer value from a Branch link of type "REFERRAL"; it is public and static, so it can be
     * read without this activity instance, and nothing in this class clears it.
     */
    public static String referredBy;
    /**
     * Last successful Branch link data; it stays null until onInitFinished succeeds, and the
     * routing steps attach its JSON text as the "referringParams" extra only when it is non-null.
     */
    private JSONObject referringParams1;


    @Override
    public void onStart() {
        super.onStart();

        // Branch init
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());
                    referringParams1 = referringParams;

                    // referringParams contains the link data returned by Branch; the keys decide where to go next.
                    String type = referringParams.optString("type", "");
                    // Types are compared case-sensitively. Any other type, including the empty
                    // default for a missing key, falls through to the deepLink checks.
                    if (type.equals("empsignup")) {
                        gotoEmpSignUp = true;

                    } else if (type.equals("REFERRAL")) {
                        referredBy = referringParams.optString("referredBy", "");
                    }else {
                        // The substring tests below run in this order and the first hit wins: a
                        // deepLink that contains both "gotoProfile" and "gotoReferral" sets only
                        // Utility.gotoProfile. A missing key gives "", which matches none of them.
                        // This class only sets these static flags and never clears them.
                        String deepLink = referringParams.optString("deepLink", "");
                        if(deepLink.contains("gotoPlans")){
                            Utility.gotoPlans=true;
                        }else if(deepLink.contains("gotoAddPhotos")){
                            Utility.gotoAddPhotos=true;
                        }else  if(deepLink.contains("gotoProfile")) {
                            Utility.gotoProfile = true;
                        }else  if(deepLink.contains("getinsurance")) {
                            Utility.gotoGetInsurance = true;
                        }else  if(deepLink.contains("templateSelection")) {
                            Utility.gotoTemplateSelection = true;
                        }else  if(deepLink.contains("createShortUrl")) {
                            Utility.gotoShortUrl = true;
                        }else  if(deepLink.contains("gotoReferral")) {
                            Utility.gotoReferral = true;
                        }else  if(deepLink.contains("gotoAddReview")) {
                            Utility.gotoAddReview = true;
                        }else  if(deepLink.contains("gotoSEP")) {
                            Utility.gotoSEP = true;
                        }
                    }

                } else {
                    // Only the message is logged; referringParams1, gotoEmpSignUp and the Utility
                    // flags keep whatever values they held before.
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that a relaunch delivered to this existing activity is
        // used by the next Branch session in onStart, which passes getIntent().getData(), and by
        // ping, which reads both extras and data from getIntent().
        this.setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Tracking Screen
        Tracker t = ((AllaTorApplication) getApplication()).getDefaultTracker();
        // One screen view is sent per onCreate, so a recreated activity is counted again.
        t.setScreenName("Splash Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        UserX.init(getString(R.string.userX_key));
        UserX.setScrollRenderingEnabled(false);

        Fabric.with(this, new Crashlytics());
        pref = getSharedPreferences(Utility.LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        LocaleHelper.onAttach(this, LocaleHelper.getLanguage(getBaseContext()));
        // With no connection no request is made at all; the dialog's retry button then calls
        // checkAppVersion, because versionChecked is still false.
        if (Utility.checkInternetConenction(this)) {
            checkAppVersion();
        } else {
            connectionLostDialogue();
        }
    }

    /**
     * Fetches the server settings as a string map and gates the rest of startup on them. The
     * result is the update popup, ping for a saved login, or a delayed move to the landing screen.
     */
    private void checkAppVersion() {
        ApiClient.getClient(this).create(ApiInterface.class).getAppSettings().enqueue(new Callback<ResponseWrapper<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, String>>> call, Response<ResponseWrapper<Map<String, String>>> response) {
                if (response.isSuccessful() && response.body().getData() != null) {
                    Map<String, String> data = response.body().getData();

                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // Versions are compared as decimals. For example, installed "2.5", minimum
                        // "2.4" and recommended "2.6" give mandatoryUpdate false and optionalUpdate
                        // true, which shows the dismissible popup. A version that is missing or
                        // does not parse as a plain number asks for no update.
                        try {
                            Double currentVersion = Double.valueOf(pInfo.versionName);
                            Double minVersion = Double.valueOf(data.get("ANDROID_MIN_VERSION"));
                            // If the minimum version fails to parse, the recommended one is never
                            // read and optionalUpdate keeps its old value. For example, installed
                            // 2.3, minimum 2.4 and recommended 2.6 make both flags true, so the
                            // popup shows the required-update texts.
                            mandatoryUpdate = currentVersion < minVersion;
                            Double recommendedVersion = Double.valueOf(data.get("ANDROID_RECOMMAND_VERSION"));
                            optionalUpdate = currentVersion < recommendedVersion;
                        } catch (NumberFormatException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        versionChecked = true;

                        if (mandatoryUpdate || optionalUpdate) {
                            // Once the popup is shown it takes over navigation: its buttons either
                            // continue startup or open the store.
                            showUpdatePopUp();
                        } else {
                            // Logged-in users go to ping, which chooses the screen from the
                            // server's reply. Everyone else waits SPLASH_TIME_OUT and then opens
                            // the landing screen.
                            if (Utility.getIsLoggedin(SplashActivity.this)) {
                                // Puts the saved access token, or "" if none is saved, into
                                // ApiClient before ping builds its client.
                                ApiClient.setToken(pref.getString(Utility.ACCESS_TOKEN, ""));
                                ping();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(SplashActivity.this, NewLandingActivity.class);
                                        // gotoEmpSignUp and referringParams1 are read when the
                                        // runnable fires, not when it is posted, so they hold
                                        // whatever the Branch callback has stored by then.
                                        if(gotoEmpSignUp && referringParams1!=null) {
                                            i.putExtra("referringParams", referringParams1.toString());
                                        }
                                        startActivity(i);
                                        finish();
                                    }
                                }, Utility.SPLASH_TIME_OUT);
                            }
                        }

                    } catch (Exception e) {
                        // This covers the package lookup's NameNotFoundException and anything
                        // thrown while deciding the next screen; the error is only printed.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, String>>> call, Throwable t) {
                Log.e("Error",t.toString());
                // Transport failures show the retry dialog. versionChecked is still false here, so
                // its retry repeats this same settings request.
                connectionLostDialogue();
            }
        });
    }

    /**
     * Builds the update dialog from the shared alert layout, centred and not cancelable, so the
     * back key leaves it open and only the two buttons close it.
     */
    private void showUpdatePopUp() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(SplashActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestDialog.setCancelable(false);
        TextView title, description;
        Button negativeButton, positiveButton;
        title = (TextView) requestDialog.findViewById(R.id.tilltle);
        description = (TextView) requestDialog.findViewById(R.id.description);
        positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);

        // The optional texts go first and the mandatory ones after, so when both flags are true
        // the popup reads as required and shows no Later button.
        if (optionalUpdate) {
            title.setText(R.string.new_version_available);
            description.setText(R.string.new_version_available_with_enhancements);
            negativeButton.setText(R.string.later);
            positiveButton.setText(R.string.update_now);
        }
        if (mandatoryUpdate) {
            title.setText(R.string.new_update_required);
            description.setText(R.string.you_need_to_update_to_latest_version);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(R.string.update_now);
        }

        // Later continues startup exactly as it would have run if no update had been offered,
        // including the same Branch data rule for the landing screen.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                if (Utility.getIsLoggedin(SplashActivity.this)) {
                    ApiClient.setToken(pref.getString(Utility.ACCESS_TOKEN, ""));
                    ping();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SplashActivity.this, NewLandingActivity.class);
                            if(gotoEmpSignUp && referringParams1!=null) {
                                i.putExtra("referringParams", referringParams1.toString());
                            }
                            startActivity(i);
                            finish();
                        }
                    }, Utility.SPLASH_TIME_OUT);
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                try {
                    // The market: URI opens an installed store app for this package id. If no app
                    // can handle it, ActivityNotFoundException switches to the web page for the
                    // same id. This activity finishes either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName())));
                    finish();
                }

            }
        });
        requestDialog.show();
    }

    /**
     * Sends device info and receives the current user. How the reply is handled depends on its
     * kind: user data, a missing body or data, an HTTP error status, or a transport failure each
     * lead to a different next step below.
     */
    private void ping() {
        DeviceInfoVo vo = Utility.getDeviceInfo(this);
        ApiClient.getClient(this).create(ApiInterface.class).ping(vo).enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // The user is stored in StaticInfo before routing, so it is already
                            // set by the time the next activity starts.
                            StaticInfo.user = response.body().getData();
                            Log.e("Info",response.body().getData().toString());
                            String type = null;
                            // Because of onNewIntent, this is the latest intent delivered, not
                            // necessarily the one that first created the activity.
                            Intent intent = getIntent();
                            if (intent.getExtras() != null) {
                                // type comes from the launching intent's extras, such as a
                                // notification payload, and it is used only when the intent
                                // carries no data URI.
                                if (intent.getExtras().containsKey("type")) {
                                    type = intent.getExtras().getString("type");
                                }
                            }
                            Uri data = intent.getData();
                            if(data!=null) {
                                // Routing uses only URIs with the "allator" scheme, matched on
                                // the exact host. An unknown host or any other scheme falls
                                // through to MainActivity with the Branch data.
                                if ("allator".equals(data.getScheme())
                                        && "myplan".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this,PlansActivity.class);
                                    startActivity(i);
                                    finish();
                                } else  if ("allator".equals(data.getScheme())
                                        && "addphotos".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this,AddPhotosActivity.class);
                                    i.putExtra("fromJob",false);
                                    startActivity(i);
                                    finish();
                                }
                                else  if ("allator".equals(data.getScheme())
                                        && "myprofile".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this,ProfileActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                                else  if ("allator".equals(data.getScheme())
                                        && "getinsurance".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this,CWListActivity.class);
                                    startActivity(i);
                                    finish();
                                }else  if ("allator".equals(data.getScheme())
                                        && "templateSelection".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this, TemplateSelectionActivity.class);
                                    startActivity(i);
                                    finish();
                                }else  if ("allator".equals(data.getScheme())
                                        && "createShortUrl".equals(data.getHost())) {
                                    Intent i=new Intent(SplashActivity.this, ProfileLinkSelectionActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // Any other URI, such as an https link, ends up here. The
                                    // Branch data is attached when a session succeeded, but the
                                    // launching intent's extras are not copied on this path.
                                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                    if (referringParams1 != null) {
                                        i.putExtra("referringParams", referringParams1.toString());
                                    }
                                    startActivity(i);
                                    finish();
                                }
                            }else {
                                if(type != null) {
                                    // This is a substring match, so any type containing
                                    // JOB_LEAD_FROM_WEB sets the static jobs flag before
                                    // MainActivity starts.
                                    if (type.contains("JOB_LEAD_FROM_WEB")) {
                                        Utility.gotoJobs=true;
                                    }
                                }

                                // The Branch data is added first and the launching intent's extras
                                // are copied after it, so an extra named "referringParams" in the
                                // launch would replace it.
                                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                if (referringParams1 != null) {
                                    i.putExtra("referringParams", referringParams1.toString());
                                }
                                // A push notification's payload goes on to the main screen.
                                i.putExtras(intent);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            // A successful reply without user data is polled again after
                            // SPLASH_TIME_OUT, and this repeats with no cap on attempts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ping();
                                }
                            }, Utility.SPLASH_TIME_OUT);
                        }
                    } else {
                        // A successful status with no body takes the same delayed retry as a reply
                        // without data.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ping();
                            }
                        }, Utility.SPLASH_TIME_OUT);
                    }
                } else {
                    // Any unsuccessful HTTP status sends the user to the landing screen, without
                    // Branch data even when gotoEmpSignUp is set.
                    Intent i = new Intent(SplashActivity.this, NewLandingActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                Log.e("Error",t.toString());
                // Because versionChecked is already true by the time ping runs, the retry in this
                // dialog calls ping again rather than the version check.
                connectionLostDialogue();
            }
        });
    }

    /**
     * Shows a non-cancelable "connection lost" dialog at the bottom of the screen with a single
     * Try again button. Any exception while building or showing it is printed, and then no dialog
     * appears.
     */
    private void connectionLostDialogue() {
        try {
            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(SplashActivity.this, R.style.dialogAnimation));
            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
            requestDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
            requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            requestDialog.setCancelable(false);
            requestDialog.getWindow().setGravity(Gravity.BOTTOM);
            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView title, description;
            Button negativeButton, positiveButton;
            title = (TextView) requestDialog.findViewById(R.id.tilltle);
            description = (TextView) requestDialog.findViewById(R.id.description);
            positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
            negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
            title.setText(R.string.connection_lost);
            description.setText(Utility.NO_INTERNET);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(R.string.try_again);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();
                    // Retry calls checkAppVersion again until the version gate has been passed
                    // once, and only then repeats the login branch.
                    if (!versionChecked) {
                        checkAppVersion();
                    } else if (Utility.getIsLoggedin(SplashActivity.this)) {
                        ApiClient.setToken(pref.getString(Utility.ACCESS_TOKEN, ""));
                        ping();
                    } else {
                        // The logged-out retry repeats the delayed move to the landing screen,
                        // with the same rule for passing Branch data as in checkAppVersion.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(SplashActivity.this, NewLandingActivity.class);
                                if(gotoEmpSignUp && referringParams1!=null) {
                                    i.putExtra("referringParams", referringParams1.toString());
                                }
                                startActivity(i);
                                finish();
                            }
                        }, Utility.SPLASH_TIME_OUT);
                    }
                }
            });
            requestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout and retry button as connectionLostDialogue, but with maintenance texts.
     * Its retry always skips the version check and never passes Branch data to the landing screen.
     */
    private void serverDownDialogue() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(SplashActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.BOTTOM);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title, description;
        Button negativeButton, positiveButton;
        title = (TextView) requestDialog.findViewById(R.id.tilltle);
        description = (TextView) requestDialog.findViewById(R.id.description);
        positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
        title.setText(R.string.server_under_maintenance);
        description.setText(Utility.SERVER_MAINTENANCE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.try_again);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                // A logged-in retry restores the saved token and pings. Any other retry waits
                // SPLASH_TIME_OUT before opening the landing screen.
                if (Utility.getIsLoggedin(SplashActivity.this)) {
                    ApiClient.setToken(pref.getString(Utility.ACCESS_TOKEN, ""));
                    ping();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SplashActivity.this, NewLandingActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }, Utility.SPLASH_TIME_OUT);
                }
            }
        });
        requestDialog.show();
    }

}
