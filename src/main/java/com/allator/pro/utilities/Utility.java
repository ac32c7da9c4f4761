package com.allator.pro.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.enums.AccessKey;
import com.allator.pro.apiManager.enums.DeviceType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.PreferredTime;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.subscription.PlansActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dsphotoeditor.DsPhotoEditorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared helpers: preference keys and the login session, user-facing messages, the
 * loading dialogs, validators, formatting, the deep-link flags set by SplashActivity, and a small
 * preferences helper reached through getInstance.
 */
public class Utility {

    // Session preferences. ApiClient and SplashActivity read these keys from LOGIN_PREF_NAME.
    public static final String LOGIN_PREF_NAME = "allator_login";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String EXPIRES_AT = "expires_at";
    private static final String IS_LOGGED_IN = "is_logged_in";

    // App state preferences: the broadcast state and the first-time flag.
    public static final String COMMON_PREF_NAME = "allator_common";
    public static final String BROADCASTED_LAT = "broadcasted_lat";
    public static final String BROADCASTED_LNG = "broadcasted_lng";
    private static final String IS_BROADCASTED = "is_broadcasted";
    private static final String BROADCAST_DURATION = "broadcast_duration";
    private static final String BROADCAST_TIME = "broadcast_time";
    private static final String FIRST_TIME = "first_time";

    // Preferences behind getInstance(context).getString/setString.
    private static final String APP_PREF_NAME = "allator_app";

    public static final String NO_INTERNET = "No internet connection. Please check your connection and try again.";
    public static final String SOMETHING_WENT_WRONG = "Something went wrong. Please try again.";
    public static final String SERVER_MAINTENANCE = "We are making some improvements. Please try again in a little while.";
    public static final String PERMISSION_IMAGE_TITTLE = "Allow access to your photos";
    public static final String PERMISSION_IMAGE_TEXT = "Allator Pro needs access to your camera and photos so you can add pictures of your work.";
    public static final String PERMISSION_LOCATION_TITTLE = "Allow access to your location";
    public static final String PERMISSION_LOCATION_TEXT = "Allator Pro needs your location to show your neighbourhood and broadcast where you work.";

    /**
     * How long the splash screen shows before it moves on, in milliseconds.
     */
    public static final long SPLASH_TIME_OUT = 2000;

    /**
     * The US states: each "stateList" entry has the full "name" and its two-letter "abbreviation".
     */
    public static final String state_code = "{\"stateList\":["
            + "{\"name\":\"Alabama\",\"abbreviation\":\"AL\"},"
            + "{\"name\":\"Alaska\",\"abbreviation\":\"AK\"},"
            + "{\"name\":\"Arizona\",\"abbreviation\":\"AZ\"},"
            + "{\"name\":\"Arkansas\",\"abbreviation\":\"AR\"},"
            + "{\"name\":\"California\",\"abbreviation\":\"CA\"},"
            + "{\"name\":\"Colorado\",\"abbreviation\":\"CO\"},"
            + "{\"name\":\"Connecticut\",\"abbreviation\":\"CT\"},"
            + "{\"name\":\"Delaware\",\"abbreviation\":\"DE\"},"
            + "{\"name\":\"District of Columbia\",\"abbreviation\":\"DC\"},"
            + "{\"name\":\"Florida\",\"abbreviation\":\"FL\"},"
            + "{\"name\":\"Georgia\",\"abbreviation\":\"GA\"},"
            + "{\"name\":\"Hawaii\",\"abbreviation\":\"HI\"},"
            + "{\"name\":\"Idaho\",\"abbreviation\":\"ID\"},"
            + "{\"name\":\"Illinois\",\"abbreviation\":\"IL\"},"
            + "{\"name\":\"Indiana\",\"abbreviation\":\"IN\"},"
            + "{\"name\":\"Iowa\",\"abbreviation\":\"IA\"},"
            + "{\"name\":\"Kansas\",\"abbreviation\":\"KS\"},"
            + "{\"name\":\"Kentucky\",\"abbreviation\":\"KY\"},"
            + "{\"name\":\"Louisiana\",\"abbreviation\":\"LA\"},"
            + "{\"name\":\"Maine\",\"abbreviation\":\"ME\"},"
            + "{\"name\":\"Maryland\",\"abbreviation\":\"MD\"},"
            + "{\"name\":\"Massachusetts\",\"abbreviation\":\"MA\"},"
            + "{\"name\":\"Michigan\",\"abbreviation\":\"MI\"},"
            + "{\"name\":\"Minnesota\",\"abbreviation\":\"MN\"},"
            + "{\"name\":\"Mississippi\",\"abbreviation\":\"MS\"},"
            + "{\"name\":\"Missouri\",\"abbreviation\":\"MO\"},"
            + "{\"name\":\"Montana\",\"abbreviation\":\"MT\"},"
            + "{\"name\":\"Nebraska\",\"abbreviation\":\"NE\"},"
            + "{\"name\":\"Nevada\",\"abbreviation\":\"NV\"},"
            + "{\"name\":\"New Hampshire\",\"abbreviation\":\"NH\"},"
            + "{\"name\":\"New Jersey\",\"abbreviation\":\"NJ\"},"
            + "{\"name\":\"New Mexico\",\"abbreviation\":\"NM\"},"
            + "{\"name\":\"New York\",\"abbreviation\":\"NY\"},"
            + "{\"name\":\"North Carolina\",\"abbreviation\":\"NC\"},"
            + "{\"name\":\"North Dakota\",\"abbreviation\":\"ND\"},"
            + "{\"name\":\"Ohio\",\"abbreviation\":\"OH\"},"
            + "{\"name\":\"Oklahoma\",\"abbreviation\":\"OK\"},"
            + "{\"name\":\"Oregon\",\"abbreviation\":\"OR\"},"
            + "{\"name\":\"Pennsylvania\",\"abbreviation\":\"PA\"},"
            + "{\"name\":\"Rhode Island\",\"abbreviation\":\"RI\"},"
            + "{\"name\":\"South Carolina\",\"abbreviation\":\"SC\"},"
            + "{\"name\":\"South Dakota\",\"abbreviation\":\"SD\"},"
            + "{\"name\":\"Tennessee\",\"abbreviation\":\"TN\"},"
            + "{\"name\":\"Texas\",\"abbreviation\":\"TX\"},"
            + "{\"name\":\"Utah\",\"abbreviation\":\"UT\"},"
            + "{\"name\":\"Vermont\",\"abbreviation\":\"VT\"},"
            + "{\"name\":\"Virginia\",\"abbreviation\":\"VA\"},"
            + "{\"name\":\"Washington\",\"abbreviation\":\"WA\"},"
            + "{\"name\":\"West Virginia\",\"abbreviation\":\"WV\"},"
            + "{\"name\":\"Wisconsin\",\"abbreviation\":\"WI\"},"
            + "{\"name\":\"Wyoming\",\"abbreviation\":\"WY\"}"
            + "]}";

    // Deep-link flags: SplashActivity sets them from the Branch link, MainActivity and
    // BroadcastFragment open the matching screen.
    public static boolean gotoPlans = false;
    public static boolean gotoAddPhotos = false;
    public static boolean gotoProfile = false;
    public static boolean gotoGetInsurance = false;
    public static boolean gotoTemplateSelection = false;
    public static boolean gotoShortUrl = false;
    public static boolean gotoReferral = false;
    public static boolean gotoAddReview = false;
    public static boolean gotoSEP = false;
    public static boolean gotoJobs = false;

    /**
     * Request code the photo editor's result comes back with.
     */
    private static final int PHOTO_EDITOR_REQUEST_CODE = 200;

    /**
     * The one progress dialog loadingDialog shows. A new call replaces the one still showing.
     */
    private static Dialog progressDialog;

    private static Utility instance;
    private final SharedPreferences preferences;

    private Utility(Context context) {
        preferences = context.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The preferences helper: getString returns "" for a key that was never set.
     */
    public static synchronized Utility getInstance(Context context) {
        if (instance == null) {
            instance = new Utility(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    // ---- Session ----

    /**
     * Stores the login state and the tokens in LOGIN_PREF_NAME, and hands the access token to
     * ApiClient. expiresAt is in epoch milliseconds; null is stored as 0, which ApiClient treats
     * as expired.
     */
    public static void setIsLoggedin(Context context, boolean isLoggedIn, String accessToken, String refreshToken, Long expiresAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(REFRESH_TOKEN, refreshToken);
        editor.putLong(EXPIRES_AT, expiresAt != null ? expiresAt : 0L);
        editor.apply();
        ApiClient.setToken(accessToken);
    }

    public static boolean getIsLoggedin(Context context) {
        return context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_LOGGED_IN, false);
    }

    /**
     * Clears the stored session and the in-memory user, then restarts the app at SplashActivity
     * in a new task, which routes a logged-out user to the landing screen. ApiClient calls this
     * from its network thread when a token refresh fails.
     */
    public static void logOut(Context context) {
        context.getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        ApiClient.setToken(null);
        StaticInfo.user = null;
        StaticInfo.job = null;
        StaticInfo.selectedService = null;
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The in-memory user is lost when the process is recreated. A screen that finds it missing
     * sends the app back through SplashActivity, which pings and loads it again.
     */
    public static void checkInstance(FragmentActivity activity) {
        if (activity != null && StaticInfo.user == null) {
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static boolean checkInternetConenction(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    // ---- App state ----

    /**
     * Saves the broadcast state. durationSeconds counts from timeInMillis; isBroadcasted reports
     * true only until it runs out. The location, when given, is kept for the map marker.
     */
    public static void setBroadcast(Context context, boolean isBroadcasted, int durationSeconds, long timeInMillis, LocationVo locationVo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_BROADCASTED, isBroadcasted);
        editor.putInt(BROADCAST_DURATION, durationSeconds);
        editor.putLong(BROADCAST_TIME, timeInMillis);
        if (locationVo != null) {
            // LocationVo has no getters, so its two fields are read from its JSON form.
            JsonObject location = new Gson().toJsonTree(locationVo).getAsJsonObject();
            editor.putString(BROADCASTED_LAT, location.has("lat") ? location.get("lat").getAsString() : "");
            editor.putString(BROADCASTED_LNG, location.has("lng") ? location.get("lng").getAsString() : "");
        }
        editor.apply();
    }

    public static boolean isBroadcasted(Context context) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE);
        long endsAt = pref.getLong(BROADCAST_TIME, 0L) + pref.getInt(BROADCAST_DURATION, 0) * 1000L;
        return pref.getBoolean(IS_BROADCASTED, false) && System.currentTimeMillis() < endsAt;
    }

    /**
     * True until setFirstTime(context, false) is called.
     */
    public static boolean isFirstTime(Context context) {
        return context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_TIME, isFirstTime).apply();
    }

    // ---- Dialogs ----

    /**
     * Shows the shared, non-cancellable spinner. One still showing from an earlier call is closed
     * first, so at most one is on screen.
     */
    public static Dialog loadingDialog(Context context) {
        dismissProgressDialog(progressDialog);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    public static Dialog loadingDialogWithMessage(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A progress dialog reading, e.g., "Uploading pictures... 2 of 5".
     */
    public static Dialog uploadingImagesDialogWithMessage(Context context, int uploaded, int total) {
        return loadingDialogWithMessage(context, "Uploading pictures... " + uploaded + " of " + total);
    }

    /**
     * Closes any dialog. Null, a dialog already closed, or one whose window is gone is ignored.
     */
    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already removed with its activity.
                e.printStackTrace();
            }
        }
        if (dialog == progressDialog) {
            progressDialog = null;
        }
    }

    /**
     * The popup shown when the plan lacks a permission; with the permission nothing is shown.
     * Owners are offered the plans screen, employees are told to ask their owner.
     */
    public static void showUpgradePopUp(boolean hasCreatePermission, final AppCompatActivity activity) {
        if (hasCreatePermission) {
            return;
        }
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittle = requestDialog.findViewById(R.id.tilltle);
        TextView description = requestDialog.findViewById(R.id.description);
        Button positive = requestDialog.findViewById(R.id.positivebutton);
        Button negative = requestDialog.findViewById(R.id.negativebutton);
        if (StaticInfo.isCompanyOwner()) {
            tittle.setText(R.string.grow_your_bussiness);
            description.setText(R.string.subscribe_now);
            negative.setText(R.string.cancel);
            positive.setText(R.string.subscribe);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                    activity.startActivity(new Intent(activity, PlansActivity.class));
                }
            });
        } else {
            tittle.setText(R.string.your_subscription);
            description.setText(R.string.employee_sub_message);
            positive.setText(R.string.okay);
            negative.setVisibility(View.GONE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                }
            });
        }
        requestDialog.show();
    }

    // ---- Keyboard ----

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard when any view under root other than a text field is touched. Touches
     * still reach the views.
     */
    public static void setupUI(View view, final AppCompatActivity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupUI(viewGroup.getChildAt(i), activity);
            }
        }
    }

    // ---- Validators ----

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMail(String email) {
        return isValidEmail(email);
    }

    /**
     * A phone number with exactly 10 digits; separators such as "(555) 123-4567" are allowed.
     */
    public static boolean isValidMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && Patterns.PHONE.matcher(mobile).matches()
                && mobile.replaceAll("[^0-9]", "").length() == 10;
    }

    /**
     * A sign-in user name is an email address or a 10-digit mobile number.
     */
    public static boolean isValidUsername(String username) {
        if (username == null) {
            return false;
        }
        String trimmed = username.trim();
        return isValidEmail(trimmed) || (trimmed.length() == 10 && TextUtils.isDigitsOnly(trimmed));
    }

    /**
     * Any text that is not blank. It does not check that the text is a number.
     */
    public static boolean isValidString(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Puts errorMessage on an empty field and returns false; clears the error otherwise.
     */
    public static boolean hasText(EditText editText, String errorMessage) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(errorMessage);
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean isPhoneNumber(EditText editText, String errorMessage) {
        if (!Patterns.PHONE.matcher(editText.getText().toString().trim()).matches()) {
            editText.setError(errorMessage);
            return false;
        }
        editText.setError(null);
        return true;
    }

    // ---- Formatting ----

    /**
     * Two decimals with a dot and no grouping, e.g. 1234.5 gives "1234.50", so the text can be put
     * back into a field that is read with Double.parseDouble.
     */
    public static String getFormattedNumber(Double number) {
        return String.format(Locale.US, "%.2f", number);
    }

    /**
     * Date and time, e.g. "Mar 05, 2024 02:30 PM".
     */
    public static String getDate(long timeInMillis) {
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date(timeInMillis));
    }

    /**
     * The date alone, in the pattern the date pickers write, e.g. "Mar 05, 2024".
     */
    public static String getDateOnly(long timeInMillis) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(timeInMillis));
    }

    /**
     * The clock time, e.g. "09:30 AM", in the user's time zone: the screens that save times parse
     * this text back in that zone.
     */
    public static String getTime(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        if (StaticInfo.user != null && StaticInfo.user.getTimezone() != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(StaticInfo.user.getTimezone()));
        }
        return sdf.format(new Date(timeInMillis));
    }

    public static String getPreferredTimeValue(PreferredTime preferredTime) {
        switch (preferredTime) {
            case Immediate:
                return "Immediate";
            case Date:
                return "By Date";
            default:
                return "Flexible";
        }
    }

    public static String getAccessKeyValue(AccessKey accessKey) {
        switch (accessKey) {
            case CONTACT_ME_FOR_ACCESS_KEY:
                return "Contact home owner";
            case CONTACT_MASTER_CONCIERGE:
                return "Contact master concierge";
            default:
                return "Not applicable";
        }
    }

    /**
     * Fills a job-history request for the current job: the job carries only its id.
     */
    public static void setHistoryValues(JobVo jobVo, JobHistoryVo jobHistoryVo, JobStatus status) {
        jobVo.setId(StaticInfo.job.getId());
        jobHistoryVo.setJob(jobVo);
        jobHistoryVo.setStatus(status);
    }

    // ---- Device and analytics ----

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The device details sent with sign-up, sign-in and ping. The push token is the one stored
     * under "regId" in the "ah_firebase" preferences, or null.
     */
    public static DeviceInfoVo getDeviceInfo(Context context) {
        DeviceInfoVo deviceInfoVo = new DeviceInfoVo();
        deviceInfoVo.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        deviceInfoVo.setHeight(outMetrics.heightPixels);
        deviceInfoVo.setWidth(outMetrics.widthPixels);
        deviceInfoVo.setPixels(outMetrics.densityDpi);
        deviceInfoVo.setDeviceType(DeviceType.ANDROID);
        deviceInfoVo.setDeviceToken(context.getApplicationContext().getSharedPreferences("ah_firebase", 0).getString("regId", null));
        deviceInfoVo.setName(getDeviceName());
        deviceInfoVo.setMake(Build.MANUFACTURER);
        deviceInfoVo.setModel(Build.MODEL);
        deviceInfoVo.setOsVersion("" + Build.VERSION.SDK_INT);
        return deviceInfoVo;
    }

    public static Bundle getFireBaseParams() {
        Bundle bundle = new Bundle();
        bundle.putString("email", StaticInfo.user.getEmail());
        return bundle;
    }

    // ---- Facebook page and photo editor ----

    /**
     * Posts message and link to the Facebook page connected through the sep screens (their stored
     * page id and page token). Without a connected page nothing is posted.
     */
    public static void postToPage(Context context, String message, String link) {
        String pageId = getInstance(context).getString("pref_page_id");
        String pageToken = getInstance(context).getString("pref_page_access_token");
        if (pageId.equals("") || pageToken.equals("")) {
            Log.e("Utility", "postToPage: no Facebook page connected");
            return;
        }
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", link);
        params.putString("access_token", pageToken);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + pageId + "/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.e("Utility", "postToPage response " + response.getRawResponse());
            }
        }).executeAsync();
    }

    /**
     * Opens the image in the DS Photo Editor for result (request code 200); it hands the edited
     * image's Uri back as the result's data.
     */
    public static void gotoDsPhotoEditor(final Activity activity, String absolutePath) {
        activity.startActivityForResult(photoEditorIntent(activity, absolutePath), PHOTO_EDITOR_REQUEST_CODE);
    }

    /** The same from a fragment: the editor's result comes back to that fragment. */
    public static void gotoDsPhotoEditor(Fragment fragment, String absolutePath) {
        fragment.startActivityForResult(photoEditorIntent(fragment.getContext(), absolutePath), PHOTO_EDITOR_REQUEST_CODE);
    }

    private static Intent photoEditorIntent(Context context, String absolutePath) {
        Uri uri = absolutePath.startsWith("http") ? Uri.parse(absolutePath) : Uri.fromFile(new File(absolutePath));
        return new Intent(context, DsPhotoEditorActivity.class).setData(uri);
    }

    /**
     * Keeps a percentage field between 0 and 100: a larger value becomes "100". Added before the
     * field's recalculation watcher, which then runs again with the corrected text.
     */
    public static class CheckPercentage implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                double value = Double.parseDouble(editable.toString());
                if (value > 100) {
                    editable.replace(0, editable.length(), "100");
                } else if (value < 0) {
                    editable.replace(0, editable.length(), "0");
                }
            } catch (NumberFormatException e) {
                // Empty or partial input such as "." is left as typed.
            }
        }
    }
}
