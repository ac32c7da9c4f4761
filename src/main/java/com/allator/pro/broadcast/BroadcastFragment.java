/*
 * Runs the provider's home screen: a map centred on the device, the profile picture and name,
 * server statistics counters, shortcut buttons, and the broadcast and review-request flows. At
 * startup the fused location API delivers one fix. updateLocation stores it, reverse-geocodes it
 * into the address fields and may open the broadcast dialog. The dialog opens only after a server
 * permission check. It then runs in two steps and posts a BroadcastVo, and Utility.setBroadcast
 * records the result. The review flow reads the customer picked in AddNewCustomerActivity through
 * its static customerVo field and posts a ReviewVo. Callbacks share state through fields
 * (coordinates, address parts, googleMap, dialogs) and the static mGoogleApiClient and
 * alreadyOpend. onCreateView must build the client before onStart connects it.
 */
package com.allator.pro.broadcast;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.ReviewFromType;
import com.allator.pro.apiManager.enums.ReviewType;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.BroadcastVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.apiManager.vo.ReviewerVo;
import com.allator.pro.apiManager.vo.TradeVo;
import com.allator.pro.company.SetUpCompanyActivity;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.invoice.InvoiceActivity;
import com.allator.pro.jobFlow.NewLeadActivity;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.GPSTracker;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class BroadcastFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, LocationListener {

    /**
     * Request code for the Places autocomplete screen; onActivityResult handles only results that
     * carry this code.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;
    /**
     * Null until onMapReady runs. updateLocation skips all map work while it is null, and the
     * broadcast success path checks it before adding a marker.
     */
    private GoogleMap googleMap;
    /**
     * The map view's lifecycle is forwarded by hand: onCreate and onResume in onCreateView, then
     * onResume, onPause, onDestroy and onLowMemory from the matching fragment callbacks.
     */
    MapView mMapView;
    LinearLayout headerLinearLayout;
    /**
     * Its label doubles as broadcast state: the click handler and openBroadCastPopup act only
     * while the text contains the tap_to_broadcast string, so the "broadcasting" label makes taps
     * do nothing.
     */
    Button broadcast_Button = null;
    ImageView profileView = null;
    TextView userNameTextView = null;
    /**
     * Request code for the fine-location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;
    Button newJobButton = null;
    Button newInvoiceButton = null;
    Button newCustomerButton = null;
    Button reviewButton = null;
    Button stopBroadcastButton = null;
    /**
     * Holds the review dialog built in showReviewPopup. onResume treats a non-null value as proof
     * that customerTxt has been bound. Several methods declare a local variable with the same name
     * that hides this field.
     */
    Dialog requestDialog = null;
    Dialog requestDialogHD = null;
    /**
     * Bound each time the review dialog is built, so onResume and addReview always reach the views
     * of the most recent review dialog.
     */
    TextView customerTxt = null;
    EditText description = null;
    EditText popupComment = null;
    /**
     * Read for the stored broadcast coordinates. It is assigned in setUpMapAndBroadcastDetails, so
     * setupMap relies on that method having run first.
     */
    SharedPreferences pref;

    Button photosButton = null;

    /**
     * Shown together with expiryText when the user has no plan. Tapping it opens PlansActivity.
     */
    LinearLayout expiryLayout = null;
    /**
     * Shown instead of expiryLayout when the user has at least one plan; holds the counters filled
     * by getUserStatistics.
     */
    LinearLayout staticsLayout = null;
    TextView expiryText = null;
    private LinearLayout jobsLayout;
    private LinearLayout invoicesLayout;
    private LinearLayout reviewsLayout;
    private TextView jobsCountTextView;
    private TextView invoicesCountTextView;
    private TextView reviewsCountTextView;
    private TextView unsentInvoicesCountTextView;
    private TextView pendingJobsCountTextView;
    private TextView pendingReviewsCountTextView;


    /**
     * Set by the cast in onAttach, so hosting this fragment in any other activity type throws
     * ClassCastException. The review flow uses it as its dialog and toast context.
     */
    public MainActivity mActivity;
    TextView webViewText = null;
    private LinearLayout webViewTextLayout;

    /**
     * Used once in setUpMapAndBroadcastDetails for a starting fix, then stopped.
     */
    private GPSTracker gps;
    /**
     * Replaced by each fused location update or picked place; the final broadcast reads these
     * values when it builds its LocationVo.
     */
    public double latitude;
    public double longitude;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Null until getSelectedTrades succeeds. The service menu returns early while it is null, and
     * the trade-tag lookup in showBroadCastPopup throws into its catch.
     */
    private ArrayList<TradeVo> selectedTrades;
    /**
     * Null until getServiceActions succeeds; the action menu does nothing while it is null.
     */
    private ArrayList<String> serviceActions;
    private TextView leadsCountTextView;
    LinearLayout leadsLayout;


    /**
     * Returns a plain instance with no arguments bundle; all state comes from StaticInfo and
     * preferences.
     */
    public static BroadcastFragment newInstance() {
        return new BroadcastFragment();

    }

    /**
     * Inflates the layout, binds every view, then runs setup in a fixed order: listeners, map and
     * broadcast state, and finally the two background list loads. setUpMapAndBroadcastDetails
     * creates the static mGoogleApiClient that onStart connects once this method returns.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadcast, container, false);

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before any other lifecycle call or
        // getMapAsync.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume(); // needed to get the map to display immediately

        // Places must be initialised with the key before the neighbourhood field builds an
        // Autocomplete intent. The application context is taken from the Facebook SDK.
        Places.initialize(FacebookSdk.getApplicationContext(), getString(R.string.google_api_key));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        broadcast_Button = view.findViewById(R.id.broadcast_button);
        profileView = view.findViewById(R.id.view);
        userNameTextView = view.findViewById(R.id.userName);
        newJobButton = view.findViewById(R.id.lead);
        // This field is declared further down the class. It starts hidden, and every visibility
        // change in this class sets it to GONE.
        broadcastedPopUp = view.findViewById(R.id.broadcastedPopUp);
        broadcastedPopUp.setVisibility(View.GONE);
        newInvoiceButton = view.findViewById(R.id.invoice);
        newCustomerButton = view.findViewById(R.id.customer);
        reviewButton = view.findViewById(R.id.review);
        stopBroadcastButton = view.findViewById(R.id.stopbroadcast);
        photosButton = view.findViewById(R.id.photos);
        expiryLayout = view.findViewById(R.id.expiryLayout);
        staticsLayout = view.findViewById(R.id.statics_layout);
        headerLinearLayout = view.findViewById(R.id.header);
        expiryLayout.setVisibility(View.GONE);
        expiryText = view.findViewById(R.id.expiryText);
        jobsLayout = view.findViewById(R.id.jobsLayout);
        invoicesLayout = view.findViewById(R.id.invoicesLayout);
        reviewsLayout = view.findViewById(R.id.reviewsLayout);
        jobsCountTextView = view.findViewById(R.id.jobsCount);
        pendingJobsCountTextView = view.findViewById(R.id.pendingJobsCount);
        invoicesCountTextView = view.findViewById(R.id.invoicesCount);
        unsentInvoicesCountTextView = view.findViewById(R.id.unsentInvoicesCount);
        reviewsCountTextView = view.findViewById(R.id.reviewsCount);
        pendingReviewsCountTextView = view.findViewById(R.id.pendingReviewsCount);
        webViewText = view.findViewById(R.id.webViewText);
        webViewTextLayout = view.findViewById(R.id.webViewTextLayout);
        leadsLayout = view.findViewById(R.id.leadsLayout);
        leadsCountTextView = view.findViewById(R.id.leadsCount);

        // The visitor label appends the count string to the visitors text when the count is
        // non-empty; for example "12" is appended as is. A null or empty count shows the zero
        // variant.
        if (StaticInfo.user != null) {
            if (StaticInfo.user.getWebsiteViewCount() != null && !StaticInfo.user.getWebsiteViewCount().isEmpty())
                webViewText.setText(getString(R.string.visitors) + StaticInfo.user.getWebsiteViewCount());
            else
                webViewText.setText(R.string.visitors_0);

            // Runs only with a logged-in user, because setUpProfilePicture reads StaticInfo.user
            // without its own null check.
            setUpProfilePicture();
        }

        // Listeners are attached before the map setup, so a pending Utility.gotoAddReview request
        // can open the review popup from inside setUpListeners.
        setUpListeners();

        setUpMapAndBroadcastDetails();

        // Both requests are asynchronous. The broadcast dialog copes with their lists still being
        // null if it opens first.
        getSelectedTrades();
        getServiceActions();

        return view;
    }

    /**
     * Loads the company logo into profileView as a circle. A logo value without "http" is treated
     * as a stored key and traded for a download URL through getDownloadUrl. Any other value is
     * percent-decoded and loaded directly. Nothing happens without a company or a logo.
     */
    private void setUpProfilePicture() {
        if (StaticInfo.user.getCompany() !=null && StaticInfo.user.getCompany().getCompanyLogo()!=null) {

            // The test matches "http" anywhere in the value, so both http and https URLs take the
            // direct branch.
            if (!StaticInfo.user.getCompany().getCompanyLogo().contains("http")) {

                // requireNonNull throws here if the fragment has no context, before any request is
                // sent.
                ApiInterface apiService = ApiClient.getClient(Objects.requireNonNull(getContext())).create(ApiInterface.class);

                Call<ResponseWrapper<AttachmentVo>> callApi = apiService.getDownloadUrl(UploadType.PROFILE_PIC, StaticInfo.user.getCompany().getCompanyLogo(), "image/jpeg", StaticInfo.user.getId());

                callApi.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onResponse(@NotNull Call<ResponseWrapper<AttachmentVo>> call, @NotNull Response<ResponseWrapper<AttachmentVo>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getData() != null) {
                                try {
                                    // The returned URL is percent-decoded as UTF-8 before loading,
                                    // so "%2F" becomes "/". A null URL or a Glide setup error is
                                    // caught and only printed.
                                    String downloadUrl = URLDecoder.decode(response.body().getData().getUrl(), "UTF-8");
                                    Log.d("DownloadUrl",downloadUrl);
                                    // If the fragment detached before the response arrived,
                                    // getContext is null and requireNonNull throws; the
                                    // surrounding catch absorbs it.
                                    Glide.with(Objects.requireNonNull(getContext()))
                                            .load(downloadUrl)
                                            .asBitmap()
                                            .centerCrop()
                                            .into(new BitmapImageViewTarget(profileView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    // centerCrop fills the square target first, and
                                                    // setCircular then rounds it into a circle.
                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                            RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    profileView.setImageDrawable(circularBitmapDrawable);
                                                }
                                            });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // Only a non-2xx status shows the snackbar; a successful response with
                            // no body or data leaves the placeholder silently.
                            Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onFailure(@NotNull Call<ResponseWrapper<AttachmentVo>> call, @NotNull Throwable t) {
                        Log.e("Error", t.toString());
                        Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_SHORT).show();
                    }
                });
            } else {
                // If decoding fails, downloadUrl stays null and that null is still handed to
                // Glide.
                String downloadUrl = null;
                try {
                    downloadUrl = URLDecoder.decode(StaticInfo.user.getCompany().getCompanyLogo(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Glide.with(Objects.requireNonNull(getContext()))
                        .load(downloadUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(profileView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                profileView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

        }
    }

    /**
     * Prepares the map, checks location settings, seeds coordinates, builds the location request
     * and API client, restores the broadcast UI from preferences, and requests the map
     * asynchronously. It then checks Play services, switches the plan and statistics layouts,
     * fetches statistics and logs analytics. The request, client and broadcast views are set in
     * two passes, and the values from the second pass are the ones that remain.
     */
    private void setUpMapAndBroadcastDetails() {
        try {
            MapsInitializer.initialize(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records whether the settings alert was already shown, so the later re-check shows it
        // again only if location is still off and no alert was shown here.
        boolean locationAlertShown = !isLocationEnabled();
        if (locationAlertShown)
            showAlert();


        // GPSTracker gives a one-off starting position and is stopped at once. These coordinates
        // stand until a fused update or a picked place replaces them.
        gps = new GPSTracker(getContext());
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();
        gps.stopUsingGPS();
        // High accuracy with a 2000 ms interval. setNumUpdates(1) makes the fused provider deliver
        // one fix and stop, so onLocationChanged runs once per connection.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);


        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Mode 0 is Context.MODE_PRIVATE. The same file holds the stored broadcast latitude and
        // longitude.
        pref = getContext().getSharedPreferences(Utility.COMMON_PREF_NAME, 0);
        // The stored coordinates are strings. A missing value reads as "", so Double.valueOf
        // throws NumberFormatException and the catch leaves the views as set just above.
        if (Utility.isBroadcasted(getContext())) {
            try {
                broadcast_Button.setVisibility(View.VISIBLE);
                broadcast_Button.setText("YOU ARE NOW BROADCASTING...");
                broadcastedPopUp.setVisibility(View.GONE);
                Double broadcastedLat = Double.valueOf(pref.getString(Utility.BROADCASTED_LAT, ""));
                Double broadcastedLng = Double.valueOf(pref.getString(Utility.BROADCASTED_LNG, ""));

                googleMap.addMarker(new MarkerOptions().position(new LatLng(broadcastedLat, broadcastedLng)).title(getString(R.string.my_broadcast_location)));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            broadcast_Button.setVisibility(View.VISIBLE);
            broadcastedPopUp.setVisibility(View.GONE);
            broadcast_Button.setText(R.string.tap_to_broadcast);
        }
        // The map arrives later through onMapReady, and googleMap stays null until then.
        mMapView.getMapAsync(this);

        // Shows the library's resolution dialog or finishes the host activity when Play services
        // are missing; setup continues either way.
        isGooglePlayServicesAvailable();
        // broadcast code
        if (!locationAlertShown && !isLocationEnabled())
            showAlert();
        // Rebuilt with the same settings. This second client is the one left in the static field
        // and connected in onStart.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);


        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        pref = getContext().getSharedPreferences(Utility.COMMON_PREF_NAME, 0);
        // In this pass a broadcasting user has the button hidden rather than relabelled, and
        // because this pass runs last its visibility is what the screen shows.
        if (Utility.isBroadcasted(getContext())) {
            try {
                broadcast_Button.setVisibility(View.GONE);
                broadcastedPopUp.setVisibility(View.GONE);
                // As in the first pass, an empty stored value throws here and only the visibility
                // changes above stay.
                Double broadcastedLat = Double.valueOf(pref.getString(Utility.BROADCASTED_LAT, ""));
                Double broadcastedLng = Double.valueOf(pref.getString(Utility.BROADCASTED_LNG, ""));

                googleMap.addMarker(new MarkerOptions().position(new LatLng(broadcastedLat, broadcastedLng)).title(getString(R.string.my_broadcast_location)));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            broadcast_Button.setVisibility(View.VISIBLE);
            broadcast_Button.setText(R.string.tap_to_broadcast);
        }
        // The plan layouts change only for users with both a company and a primary trade; other
        // users keep the layout defaults.
        if (StaticInfo.user.getCompany() !=null && StaticInfo.user.getPrimaryTrade() !=null) {
            // Any non-empty plan list counts as active.
            if (StaticInfo.user.getPlans() != null && !StaticInfo.user.getPlans().isEmpty()) {
                //need to check if plan is active
                expiryLayout.setVisibility(View.GONE);
                staticsLayout.setVisibility(View.VISIBLE);
                // The event name is built from the first plan's name, so a plan named "GOLD" logs
                // "GOLD_USER".
                mFirebaseAnalytics.logEvent(((PlanVo) StaticInfo.user.getPlans().get(0)).getName() + "_USER", getParams());

            } else {
                //need to take subscription
                mFirebaseAnalytics.logEvent("PLAN_EXPIRED", getParams());
                expiryLayout.setVisibility(View.VISIBLE);
                staticsLayout.setVisibility(View.GONE);
                expiryText.setText(R.string.expired_text);
            }
        }
        // Statistics are fetched on every view creation; when offline the request is skipped and
        // the counters keep their layout defaults.
        getUserStatistics();
        mFirebaseAnalytics.logEvent("MAIN_SCREEN", getParams());
    }

    /**
     * Analytics parameters holding only the user's email; used by most logEvent calls in this
     * class.
     */
    Bundle getParams() {
        Bundle bundle = new Bundle();
        bundle.putString("email", StaticInfo.user.getEmail());
        return bundle;
    }

    /**
     * Returns at once when offline. On success every non-null entry of the returned map becomes a
     * OneSignal tag, and seven known keys fill the counter labels.
     */
    private void getUserStatistics() {
        if (Utility.checkInternetConenction(getContext())) {

            ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);

            Call<ResponseWrapper<Map<String, Object>>> callApi = apiService.getUserStatistics(StaticInfo.user.getAuthUserId());

            callApi.enqueue(new Callback<ResponseWrapper<Map<String, Object>>>() {
                @Override
                public void onResponse(@NotNull Call<ResponseWrapper<Map<String, Object>>> call, @NotNull Response<ResponseWrapper<Map<String, Object>>> response) {
                    if (response.isSuccessful()) {
                        // Only a successful response with data is processed; errors and empty data
                        // leave the counters unchanged, and failures are only logged.
                        if (response.body().getData() != null) {

                            JSONObject statics = new JSONObject();
                            Map<String, Object> statistics = response.body().getData();
                            for (Map.Entry<String, Object> entry : statistics.entrySet()) {
                                // Null values are dropped, so only keys with values reach the tag
                                // object.
                                if (entry.getValue() != null) {
                                    try {
                                        statics.put(entry.getKey(), entry.getValue());
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                            }
                            OneSignal.sendTags(statics);

                            try {

                                // Values arrive as Objects, so each is turned into a string,
                                // parsed as a double and truncated. A decoded 5.0 shows as "5 "
                                // plus the label; a missing key shows 0.
                                double leadsCount = statistics.get("LEADS") != null ? Double.parseDouble(String.valueOf(statistics.get("LEADS"))) : 0;

                                // One try wraps all seven counters, so a value that fails to parse
                                // stops the update of that counter and of every counter after it.
                                leadsCountTextView.setText((int) leadsCount + " " + getString(R.string.leads_conut));

                                double reviewCount = statistics.get("REVIEWS") != null ? Double.parseDouble(String.valueOf(statistics.get("REVIEWS"))) : 0;

                                reviewsCountTextView.setText((int) reviewCount + " " + getString(R.string.reviews_count));

                                double unsentInoviceCount = statistics.get("UNSENT_INVOICES") != null ? Double.parseDouble(String.valueOf(statistics.get("UNSENT_INVOICES"))) : 0;


                                unsentInvoicesCountTextView.setText((int) unsentInoviceCount + " " + getString(R.string.unsent_invoices_count));


                                double totalInovicesCount = statistics.get("TOTAL_INVOICES") != null ? Double.parseDouble(String.valueOf(statistics.get("TOTAL_INVOICES"))) : 0;

                                invoicesCountTextView.setText((int) totalInovicesCount + " " + getString(R.string.invoices_count));


                                double totalJobsCount = statistics.get("JOBS") != null ? Double.parseDouble(String.valueOf(statistics.get("JOBS"))) : 0;

                                jobsCountTextView.setText((int) totalJobsCount + " " + getString(R.string.jobs_count));

                                double pendingJobsCount = statistics.get("PENDING_JOBS") != null ? Double.parseDouble(String.valueOf(statistics.get("PENDING_JOBS"))) : 0;

                                pendingJobsCountTextView.setText((int) pendingJobsCount + " " + getString(R.string.pending_jobs_counts));

                                double pendingReviewsCount = statistics.get("PENDING_REVIEWS") != null ? Double.parseDouble(String.valueOf(statistics.get("PENDING_REVIEWS"))) : 0;

                                pendingReviewsCountTextView.setText((int) pendingReviewsCount + " " + getString(R.string.pending_reviews_count));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                @SuppressLint("CheckResult")
                @Override
                public void onFailure(@NotNull Call<ResponseWrapper<Map<String, Object>>> call, @NotNull Throwable t) {
                    Log.e("Error", t.toString());
                }
            });

        }
    }

    /**
     * Wires every click handler on the screen. The profile picture and header both open
     * ProfileActivity. The counter rows switch the static bottom navigation: index 1 for leads and
     * jobs, 2 for invoices, 3 for reviews.
     */
    private void setUpListeners() {
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        headerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        newInvoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), InvoiceActivity.class);
                // The invoice screen opens with template id 1 and the invoice flag set.
                i.putExtra("templateId", 1L);
                i.putExtra("isInvoice", true);
                startActivity(i);
            }
        });

        newJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NewLeadActivity.class);
                startActivity(intent);
            }
        });

        newCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewCustomerActivity.class);
                intent.putExtra("viewOnly", true);
                intent.putExtra("saveOnly", true);
                startActivity(intent);
            }
        });

        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddPhotosActivity.class);
                // The photos screen is told it was not opened from a job.
                intent.putExtra("fromJob", false);
                startActivity(intent);
            }
        });

        stopBroadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored broadcast with zero values and a null location, then restores
                // the tap label so the broadcast button becomes active again. googleMap.clear
                // removes every marker on the map.
                Utility.setBroadcast(getContext(), false, 0, 0L, null);
                broadcast_Button.setVisibility(View.VISIBLE);
                broadcast_Button.setText(R.string.tap_to_broadcast);
                broadcastedPopUp.setVisibility(View.GONE);
                googleMap.clear();
            }
        });

        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), PlansActivity.class);
                startActivity(intent);
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReviewPopup();
            }
        });
        // A one-shot static flag. It is reset before the popup opens, so the request is honoured
        // once even if the view is recreated.
        if (Utility.gotoAddReview) {
            Utility.gotoAddReview = false;
            showReviewPopup();
        }

        leadsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads and jobs both lead to navigation index 1.
                MainActivity.navigation.setCurrentItem(1);
            }
        });
        jobsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.navigation.setCurrentItem(1);
            }
        });

        invoicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.navigation.setCurrentItem(2);
            }
        });

        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.navigation.setCurrentItem(3);
            }
        });

        webViewTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show a dialog offering to open the pro page
                try {
                    // This dialog is local and hides the requestDialog field, so onResume's
                    // customer refresh is unaffected by it.
                    Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                            R.style.dialogAnimation));
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                    requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    requestDialog.setCancelable(true);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tittle = requestDialog.findViewById(R.id.tilltle);
                    TextView description = requestDialog.findViewById(R.id.description);
                    Button positive = requestDialog.findViewById(R.id.positivebutton);
                    Button negative = requestDialog.findViewById(R.id.negativebutton);
                    tittle.setText(R.string.get_found_online);
                    description.setText(R.string.keep_broadcasting);
                    // A single positive button is shown; the dialog can still be closed with back
                    // because it is cancelable.
                    negative.setVisibility(View.GONE);
                    positive.setText(R.string.visit_my_page);
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestDialog.dismiss();
                            try {
                                // The company's short URI wins over the pro page URL when present.
                                // A Custom Tab opens it in the app's colours with a share item,
                                // and any failure is only printed.
                                Uri websiteUri = Uri.parse(StaticInfo.user.getProPageUrl());
                                if (StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getShortUri() != null)
                                    websiteUri = Uri.parse(StaticInfo.user.getCompany().getShortUri());
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                                builder.addDefaultShareMenuItem();
                                builder.setStartAnimations(getContext(), R.anim.enter, R.anim.exit);
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getContext(), websiteUri);
                            } catch (Exception localException) {
                                localException.printStackTrace();
                            }
                        }
                    });
                    requestDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Starts the manual broadcast path: it checks the user's permission on the server and then
        // opens the first broadcast dialog or the upgrade popup.
        broadcast_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the label contains the tap_to_broadcast string; while
                // broadcasting, the label differs and taps are ignored.
                if (broadcast_Button.getText().toString().contains(Objects.requireNonNull(getContext()).getResources().getString(R.string.tap_to_broadcast))) {
                    // A user name containing the fixed marker text gets the update-profile popup
                    // instead of the permission check.
                    if(!StaticInfo.getUserName().contains("iTrust")) {
                        Dialog loadingDialog = Utility.loadingDialog(getContext());
                        ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
                        // Permissions are checked against the account owner: an owner uses their
                        // own auth id, and an employee uses the owner's user id, for the "WEB"
                        // module and the "HOME_BRODCAST" feature.
                        Call<ResponseWrapper<PermissionVo>> callApi = apiService.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "WEB", "HOME_BRODCAST");
                        callApi.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onResponse(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Response<ResponseWrapper<PermissionVo>> response) {
                                Utility.dismissProgressDialog(loadingDialog);
                                // An unsuccessful response or a missing list only dismisses the
                                // loader, so the user sees nothing further.
                                if (response.isSuccessful() && response.body().getList() != null) {


                                    // Broadcasting is allowed when any returned permission is
                                    // named CREATE, compared case-insensitively.
                                    boolean isActionSelected = false;
                                    for (PermissionVo vo : response.body().getList()) {
                                        if (vo.getName().equalsIgnoreCase("CREATE")) {
                                            isActionSelected = true;
                                            break;
                                        }
                                    }

                                    // A new dialog is built only when none exists or the previous
                                    // one is no longer showing, so taps never stack two dialogs.
                                    if (isActionSelected) {
                                        if (broadcastDialog == null)
                                            showBroadCastPopup();
                                        else if (!broadcastDialog.isShowing())
                                            showBroadCastPopup();
                                    } else {
                                        showUpgradePopUp();

                                    }
                                }
                            }

                            @SuppressLint("CheckResult")
                            @Override
                            public void onFailure(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Throwable t) {
                                Utility.dismissProgressDialog(loadingDialog);
                                Log.e("Error", t.toString());
                            }
                        });
                    }else
                    {
                        showUpdatePersonalInfoPopup();
                    }
                }
            }
        });

    }
    /**
     * Runs the same permission check and dialog choice as the broadcast button, but starts from
     * updateLocation and also logs an analytics event.
     */
    private void openBroadCastPopup(){
        if (broadcast_Button.getText().toString().contains(Objects.requireNonNull(getContext()).getResources().getString(R.string.tap_to_broadcast))) {
           // Static and set before the request is sent, so later location fixes, even in a new
           // fragment instance, do not open the dialog automatically again.
           alreadyOpend = true;
            if(!StaticInfo.getUserName().contains("iTrust")) {

                mFirebaseAnalytics.logEvent("BROADCAST_POPUP_OPENED", getParams());
                Dialog loadingDialog = Utility.loadingDialog(getContext());
                ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
                Call<ResponseWrapper<PermissionVo>> callApi = apiService.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "WEB", "HOME_BRODCAST");
                callApi.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onResponse(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Response<ResponseWrapper<PermissionVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful() && response.body().getList() != null) {


                            boolean isActionSelected = false;
                            for (PermissionVo vo : response.body().getList()) {
                                if (vo.getName().equalsIgnoreCase("CREATE")) {
                                    isActionSelected = true;
                                    break;
                                }
                            }

                            if (isActionSelected) {
                                if (broadcastDialog == null)
                                    showBroadCastPopup();
                                else if (!broadcastDialog.isShowing()) {
                                    showBroadCastPopup();
                                }
                            } else {
                                showUpgradePopUp();

                            }
                        }
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onFailure(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                    }
                });
            }else
            {
                showUpdatePersonalInfoPopup();
            }
        }
    }

    /**
     * Uses the deprecated Activity overload; the cast ties this fragment to MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    /**
     * Not cancelable, with only the update button visible, so the dialog can only be closed by
     * going to ProfileActivity.
     */
    private void showUpdatePersonalInfoPopup() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(mActivity,
                R.style.dialogAnimation));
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
        tittle.setText(R.string.personalize_your_bussiness);
        description.setText(R.string.update_your_personal_information);
        negative.setVisibility(View.GONE);
        positive.setText(R.string.update);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();

                Intent intent = new Intent(getContext(), ProfileActivity.class);
                startActivity(intent);

            }
        });


        requestDialog.show();
    }

    /**
     * Checks the "Review"/"INDEPENDENT_REVIEW" permission for the account owner. With CREATE it
     * builds the review dialog; without it, it shows the review upgrade popup. In the dialog the
     * user picks a customer in AddNewCustomerActivity (shown back by onResume), enters a
     * description, optionally picks a date, then chooses a channel before addReview posts.
     */
    private void showReviewPopup() {
        //check if user has access on this action
        Dialog loadingDialog = Utility.loadingDialog(mActivity);
        ApiInterface apiService = ApiClient.getClient(mActivity).create(ApiInterface.class);
        Call<ResponseWrapper<PermissionVo>> callApi = apiService.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "Review", "INDEPENDENT_REVIEW");
        callApi.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResponse(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // Non-2xx answers or a missing list only dismiss the loader.
                if (response.isSuccessful() && response.body().getList() != null) {

                    boolean isActionSelected = false;
                    for (PermissionVo vo : response.body().getList()) {
                        if (vo.getName().equalsIgnoreCase("CREATE")) {
                            isActionSelected = true;
                            break;
                        }
                    }

                    if (isActionSelected) {
                        // Stored in the field rather than a local, so onResume can fill
                        // customerTxt after the customer screen returns.
                        requestDialog = new Dialog(new ContextThemeWrapper(mActivity,
                                R.style.dialogAnimation));
                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        requestDialog.setContentView(R.layout.add_new_review);
                        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        requestDialog.setCancelable(true);
                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        LinearLayout customerView = requestDialog.findViewById(R.id.customerView);
                        // These fields are replaced on every build, so addReview reads the
                        // description and comment of the latest dialog.
                        customerTxt = requestDialog.findViewById(R.id.customerTxt);
                        description = requestDialog.findViewById(R.id.description);
                        LinearLayout preferredTimeView = requestDialog.findViewById(R.id.preferredTimeView);
                        popupComment = requestDialog.findViewById(R.id.popupComment);
                        Button requestReview = requestDialog.findViewById(R.id.requestReview);
                        Button closeBtn = requestDialog.findViewById(R.id.closeBtn);
                        final TextView preferredTimeTxt = requestDialog.findViewById(R.id.preferredTimeTxt);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestDialog.dismiss();
                            }
                        });

                        customerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Opened without extras. The chosen customer comes back through
                                // the static AddNewCustomerActivity.customerVo, and onResume shows
                                // it.
                                Intent intent = new Intent(view.getContext(), AddNewCustomerActivity.class);
                                startActivity(intent);
                            }
                        });


                        // Writes the picked day into the shared preferredTimeCalendar and shows it
                        // with Locale.US month names: a three-letter month, a two-digit day, a
                        // comma and the four-digit year.
                        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                preferredTimeCalendar.set(Calendar.YEAR, year);
                                preferredTimeCalendar.set(Calendar.MONTH, monthOfYear);
                                preferredTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                                String updatedDate = sdf.format(preferredTimeCalendar.getTime());
                                preferredTimeTxt.setText(updatedDate);

                            }

                        };


                        preferredTimeView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The picker opens on the last picked date, or on the creation
                                // time before any pick. setMaxDate blocks future days.
                                DatePickerDialog dpd = new DatePickerDialog(mActivity, date, preferredTimeCalendar
                                        .get(Calendar.YEAR), preferredTimeCalendar.get(Calendar.MONTH),
                                        preferredTimeCalendar.get(Calendar.DAY_OF_MONTH));
                                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                                dpd.show();

                            }

                        });

                        requestReview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checks in order: a customer must be chosen, then the description
                                // must be non-empty. Each failure shows its own toast and leaves
                                // the review dialog open.
                                if (AddNewCustomerActivity.customerVo != null) {
                                    if (!description.getText().toString().isEmpty()) {
                                        // The review dialog is closed before the channel dialog
                                        // opens. The field still refers to it, so customerTxt
                                        // stays valid for onResume.
                                        requestDialog.dismiss();
                                        //show communication options
                                        final Dialog requestDialog = new Dialog(new androidx.appcompat.view.ContextThemeWrapper(mActivity,
                                                R.style.dialogAnimation));
                                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        requestDialog.setContentView(R.layout.schedule_popup);

                                        requestDialog.getWindow().setLayout(MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                        requestDialog.setCancelable(true);
                                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        final RadioButton radioEmail = (RadioButton) requestDialog.findViewById(R.id.radioEmail);
                                        final RadioButton radioSms = (RadioButton) requestDialog.findViewById(R.id.radioSms);
                                        final RadioButton radioBoth = (RadioButton) requestDialog.findViewById(R.id.radioBoth);
                                        Button confirm = (Button) requestDialog.findViewById(R.id.positivebutton);
                                        Button cancel = (Button) requestDialog.findViewById(R.id.negativebutton);

                                        // Channels without contact data are disabled: a missing
                                        // email disables Email and Both, and a missing mobile
                                        // disables SMS and Both. With neither, no option can be
                                        // chosen and confirm only shows the toast.
                                        if (AddNewCustomerActivity.customerVo != null) {
                                            if (AddNewCustomerActivity.customerVo.getEmail() == null || AddNewCustomerActivity.customerVo.getEmail().isEmpty()) {
                                                radioBoth.setEnabled(false);
                                                radioEmail.setEnabled(false);
                                            }

                                            if (AddNewCustomerActivity.customerVo.getMobileNumber() == null || AddNewCustomerActivity.customerVo.getMobileNumber().isEmpty()) {
                                                radioBoth.setEnabled(false);
                                                radioSms.setEnabled(false);
                                            }
                                        }

                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // At least one channel must be checked before
                                                // anything is sent.
                                                if (!radioBoth.isChecked() && !radioEmail.isChecked() && !radioSms.isChecked()) {
                                                    Toast.makeText(mActivity, R.string.please_select_option, Toast.LENGTH_LONG).show();
                                                } else {
                                                    // A user name containing the marker text gets the
                                                    // profile popup instead, and the channel dialog
                                                    // stays open.
                                                    if (!StaticInfo.getUserName().contains("iTrust")) {
                                                        requestDialog.dismiss();

                                                        addReview();
                                                    } else {
                                                        showUpdatePersonalInfoPopup();
                                                    }
                                                }

                                            }
                                        });
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                requestDialog.dismiss();

                                            }
                                        });
                                        // When checked, each channel button writes both send
                                        // flags onto the shared static customer object.
                                        radioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                // The event fired when a button loses its check is
                                                // ignored, so only the newly checked button sets the
                                                // flags.
                                                if (!b) return;
                                                AddNewCustomerActivity.customerVo.setSendMail(true);
                                                AddNewCustomerActivity.customerVo.setSendSms(false);
                                            }
                                        });
                                        radioSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                if (!b) return;
                                                AddNewCustomerActivity.customerVo.setSendMail(false);
                                                AddNewCustomerActivity.customerVo.setSendSms(true);
                                            }
                                        });
                                        radioBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                if (!b) return;
                                                AddNewCustomerActivity.customerVo.setSendMail(true);
                                                AddNewCustomerActivity.customerVo.setSendSms(true);
                                            }
                                        });
                                        requestDialog.show();

                                    } else {
                                        Toast.makeText(mActivity, R.string.enter_job_description, Toast.LENGTH_LONG).show();

                                    }

                                } else {
                                    Toast.makeText(mActivity, R.string.select_customer, Toast.LENGTH_LONG).show();

                                }
                            }
                        });

                        requestDialog.show();

                    } else {

                        showUpgradePopUpForReview();
                    }
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailure(@NotNull Call<ResponseWrapper<PermissionVo>> call, @NotNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });

    }

    /**
     * Not cancelable. Owners get cancel and subscribe, and subscribe opens PlansActivity. Other
     * users get an OK-only message telling them about the owner's subscription.
     */
    private void showUpgradePopUpForReview() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                R.style.dialogAnimation));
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

                    Intent intent = new Intent(getContext(), PlansActivity.class);
                    startActivity(intent);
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

    /**
     * Starts at the fragment's creation time and is shared by the date listener and the picker's
     * initial date.
     */
    Calendar preferredTimeCalendar = Calendar.getInstance();

    /**
     * Clears the static customer choice so a later screen does not reuse it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AddNewCustomerActivity.customerVo = null;
        // The static client is dropped only when this fragment's callbacks are registered on it.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnectionCallbacksRegistered(this))
            mGoogleApiClient = null;
    }

    /**
     * Builds a ReviewVo from the static customer and the latest review dialog: a customer-sourced
     * review of type PROS, unpublished and unshared, owned by the current auth user. customerVo
     * must be non-null, which the requestReview handler checked before the channel dialog opened.
     */
    private void addReview() {
        ReviewVo reviewVo = new ReviewVo();

        ReviewerVo reviewerVo = new ReviewerVo();
        reviewerVo.setCustomerId(AddNewCustomerActivity.customerVo.getId());
        reviewerVo.setFirstName(AddNewCustomerActivity.customerVo.getFirstName());
        reviewerVo.setLastName(AddNewCustomerActivity.customerVo.getLastName());
        reviewerVo.setEmail(AddNewCustomerActivity.customerVo.getEmail());
        reviewerVo.setMobileNumber(AddNewCustomerActivity.customerVo.getMobileNumber());
        reviewVo.setReviewer(reviewerVo);
        reviewVo.setReviewFromType(ReviewFromType.CUSTOMER);
        reviewVo.setReviewType(ReviewType.PROS);
        reviewVo.setDescription(description.getText().toString());
        reviewVo.setReviewer(reviewerVo);
        reviewVo.setPublished(false);
        reviewVo.setShared(false);
        reviewVo.setReviewText(popupComment.getText().toString());
        reviewVo.setUserId(StaticInfo.user.getAuthUserId());

        Dialog loadingDialog = Utility.loadingDialog(getContext());

        ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);

        Call<ResponseWrapper<Long>> callApi = apiService.addReview(reviewVo);

        callApi.enqueue(new Callback<ResponseWrapper<Long>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResponse(@NotNull Call<ResponseWrapper<Long>> call, @NotNull Response<ResponseWrapper<Long>> response) {
                // The loader is dismissed first on every response; a non-2xx status, an empty body
                // and missing data all end in the same generic toast.
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // The selection is cleared, so the next review needs a customer picked.
                            AddNewCustomerActivity.customerVo = null;

                            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                                    R.style.dialogAnimation));
                            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                            requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            requestDialog.setCancelable(true);
                            requestDialog.getWindow().setGravity(Gravity.CENTER);
                            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView tittle = requestDialog.findViewById(R.id.tilltle);
                            TextView description = requestDialog.findViewById(R.id.description);
                            Button positive = requestDialog.findViewById(R.id.positivebutton);
                            Button negative = requestDialog.findViewById(R.id.negativebutton);
                            // This event uses Utility.getFireBaseParams rather than this class's
                            // getParams.
                            mFirebaseAnalytics.logEvent("REVIEW_REQUESTED", Utility.getFireBaseParams());
                            tittle.setText(R.string.review_requested);
                            description.setText(R.string.notified_customer);
                            negative.setVisibility(View.GONE);
                            positive.setText(R.string.okay);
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

                                    // OK sends the user to the reviews tab, index 3.
                                    MainActivity.navigation.setCurrentItem(3);
                                }
                            });


                            requestDialog.show();
                        } else {
                            Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailure(@NotNull Call<ResponseWrapper<Long>> call, @NotNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }


    private static final int GOOGLE_API_CLIENT_ID = 0;

    /**
     * Bound in onCreateView; every state change in this class keeps it GONE.
     */
    LinearLayout broadcastedPopUp;

    /**
     * Filled by getAddressForLocation and sent as the broadcast's address parts. All six are reset
     * to null at the start of each lookup, so a lookup that finds nothing leaves them null.
     */
    String displayAddress = null;
    String AddressLine1 = null;
    String AddressLine2 = null;
    String cityLocality = null;
    String stateAdminArea = null;
    String pinCode = null;


    /**
     * On a granted location permission, detaching and reattaching recreates the view. onCreateView
     * then builds a new client, and onStart connects it, so onConnected runs again and now finds
     * the permission. An empty result array throws inside the try and is absorbed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == REQUEST_LOCATION) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.detach(this).attach(this).commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both intervals are in milliseconds; with one requested update they only set how soon the
     * first fix may arrive.
     */
    private long UPDATE_INTERVAL = 2000;  /* 2 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Static and only ever set to true, at the start of openBroadCastPopup, so the automatic
     * broadcast dialog opens at most once per process.
     */
    public static boolean alreadyOpend;

    /**
     * Built in setUpMapAndBroadcastDetails and passed to requestLocationUpdates in onConnected.
     */
    LocationRequest locationRequest;

    /**
     * Static and rebuilt by every setUpMapAndBroadcastDetails, so it refers to the client of the
     * most recently created view until that fragment is destroyed.
     */
    public static GoogleApiClient mGoogleApiClient;

    /**
     * Returns true only for ConnectionResult.SUCCESS. A resolvable problem shows the library's
     * error dialog; any other problem finishes the host activity. Both cases return false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(getActivity(), status, 9000).show();
            } else {
                Log.d(TAG, getString(R.string.this_device_is_not_supported));
                getActivity().finish();
            }
            return false;
        }
        Log.d(TAG, getString(R.string.this_device_is_supported));
        return true;
    }

    /**
     * connect() is asynchronous; onConnected or onConnectionFailed follows later. mGoogleApiClient
     * must already have been built by onCreateView.
     */
    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Resumes the map, then sends incomplete accounts to setup. Without a company,
     * SetUpCompanyActivity opens on every resume; with a company but no primary trade, the service
     * popup appears each time. StaticInfo.user is read here before its null test below, so this
     * method expects a logged-in user.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (StaticInfo.user.getCompany() ==null) {
            showSetUpProfilePopup();
        } else if (StaticInfo.user.getPrimaryTrade() ==null) {
            showSetUpServicePopup();
        }

        if (StaticInfo.user != null) {

            userNameTextView.setText(StaticInfo.getUserName());
            // The name's compound drawable is removed unless the name contains the marker text, so
            // the icon shows only for that name.
            if (!userNameTextView.getText().toString().contains("iTrust")) {
                userNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // Shows the customer chosen in AddNewCustomerActivity once the user returns; a non-null
        // requestDialog means the review dialog, and so customerTxt, was built.
        if (requestDialog != null) {
            if (AddNewCustomerActivity.customerVo != null)
                customerTxt.setText(AddNewCustomerActivity.customerVo.getFirstName() + " " + AddNewCustomerActivity.customerVo.getLastName());
        }
    }

    /**
     * Pairs with the connect in onStart.
     */
    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    /**
     * Null locations are ignored; with a single requested update this usually runs once per
     * connection.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            updateLocation(location);
        }

    }

    /**
     * Always stores the coordinates, but map updates, geocoding and the automatic dialog run only
     * after onMapReady. A fix that arrives earlier only updates latitude and longitude. The
     * automatic dialog opens only when not broadcasting and not already opened once.
     */
    private void updateLocation(Location location) {

        latitude = location.getLatitude();
        longitude = location.getLongitude();


        if (googleMap != null) {
            setupMap();
            getAddressForLocation();
            if (!Utility.isBroadcasted(getContext()) && !alreadyOpend) {
                openBroadCastPopup();
            }
        }
    }


    /**
     * Centres the camera at zoom 15 on the current coordinates. When broadcasting, it adds the
     * broadcast icon marker at the stored coordinates. It needs pref from
     * setUpMapAndBroadcastDetails.
     */
    private void setupMap() {
        CameraPosition camera = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(15).build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
        // Returning true consumes every marker click, so the map shows no info window and does not
        // move the camera.
        googleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //Don't allow any Marker click
                return true;
            }
        });
        if (Utility.isBroadcasted(getContext())) {
            try {

                // An empty stored value throws NumberFormatException here; the catch skips the
                // marker and the camera move above still stands.
                Double broadcastedLat = Double.valueOf(pref.getString(Utility.BROADCASTED_LAT, ""));
                Double broadcastedLng = Double.valueOf(pref.getString(Utility.BROADCASTED_LNG, ""));

                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(broadcastedLat, broadcastedLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.s_p_icon))
                        .title("My Broadcast Location"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // From here on updateLocation and the broadcast flow can draw on the map.
        this.googleMap = googleMap;
    }


    /**
     * Acts only for users with both a company and a primary trade. On API 23 and up without fine
     * location, it shows a full-screen, non-cancelable explanation dialog: OK requests the
     * permission, and skip closes it with no location updates for this connection. Otherwise it
     * logs the last known location and requests the single update.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            if (StaticInfo.user.getCompany() !=null && StaticInfo.user.getPrimaryTrade() !=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Objects.requireNonNull(getContext()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.allowlocation);

                        // Not cancelable, so only OK or skip can close it.
                        dialog.setCancelable(false);
                        Window set_window = dialog.getWindow();
                        set_window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        set_window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        set_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        final ImageView imageView = dialog.findViewById(R.id.imageView3);
                        final TextView tittle = dialog.findViewById(R.id.tittle);
                        final TextView bodyText = dialog.findViewById(R.id.textView);
                        final TextView skipOn = dialog.findViewById(R.id.skip);
                        final Button okOn = dialog.findViewById(R.id.ok);

                        tittle.setText(Utility.PERMISSION_LOCATION_TITTLE);
                        bodyText.setText(Utility.PERMISSION_LOCATION_TEXT);
                        okOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utility.dismissProgressDialog(dialog);
                                // The answer arrives in onRequestPermissionsResult with
                                // REQUEST_LOCATION.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                            }
                        });

                        skipOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utility.dismissProgressDialog(dialog);
                            }
                        });


                        dialog.show();

                    } else {
                        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        Log.d(TAG, "LastLocation: " + (lastLocation != null ? lastLocation.toString() : "NO LastLocation"));
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                    }
                } else {
                    // Below API 23 the permission is granted at install time, so no check is made.
                    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    Log.d(TAG, "LastLocation: " + (lastLocation != null ? lastLocation.toString() : "NO LastLocation"));
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Not cancelable. "Setup Later" only closes it, and onResume shows it again on the next resume
     * while the primary trade is missing. "Setup Now" opens SetUpPrimaryServiceActivity.
     */
    private void showSetUpServicePopup() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                R.style.dialogAnimation));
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
        tittle.setText("Setup Your Primary Service");
        description.setText("Setup your primary service that you provide for your customers.");
        negative.setText("Setup Later");
        positive.setText("Setup Now");
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.dismissProgressDialog(requestDialog);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.dismissProgressDialog(requestDialog);

                Intent intent = new Intent(getContext(), SetUpPrimaryServiceActivity.class);
                startActivity(intent);
            }
        });


        requestDialog.show();
    }

    /**
     * Starts SetUpCompanyActivity directly, without a dialog.
     */
    private void showSetUpProfilePopup() {

            Intent intent = new Intent(getContext(), SetUpCompanyActivity.class);
            startActivity(intent);
    }

    /**
     * Reverse-geocodes the current coordinates, asking for up to 50 results, and uses the first
     * address processed without an exception. It builds the address lines without numeric words,
     * replaces the state name with its abbreviation from Utility.state_code, and assembles
     * displayAddress. The Geocoder call is synchronous on the calling thread, and any failure
     * leaves the fields at null.
     */
    private void getAddressForLocation() {
        displayAddress = null;
        AddressLine1 = null;
        AddressLine2 = null;
        cityLocality = null;
        stateAdminArea = null;
        pinCode = null;
        Geocoder geocoder = new Geocoder(getContext());
        try {
            ArrayList<Address> addresses = (ArrayList<Address>) geocoder.getFromLocation(latitude, longitude,
                    50);

            if (addresses != null && addresses.size() > 0) {
                for (Address addr : addresses) {
                    try {

                        // With both a house number and a street, the line joins them; with only
                        // one of them, it is used alone.
                        if (addr.getSubThoroughfare() != null)

                        {
                            if (addr.getThoroughfare() != null)
                                AddressLine1 = addr.getSubThoroughfare() + " " + addr.getThoroughfare();
                            else
                                AddressLine1 = addr.getSubThoroughfare();

                        } else if (addr.getThoroughfare() != null)

                        {
                            // This branch is reached only without a house number, so the street is
                            // used alone.
                            if (addr.getSubThoroughfare() != null)
                                AddressLine1 = addr.getSubThoroughfare() + " " + addr.getThoroughfare();
                            else
                                AddressLine1 = addr.getThoroughfare();

                        }
                        // Words that parse as numbers are dropped and each kept word gets a
                        // trailing space: "221 Baker Street" becomes "Baker Street ". "12B" stays
                        // because it does not parse.
                        if (AddressLine1 != null) {
                            StringBuilder sb = new StringBuilder();
                            for (String word : AddressLine1.split(" ")) {
                                if (!isNumeric(word)) {
                                    sb.append(word).append(" ");
                                }
                            }

                            AddressLine1 = sb.toString();
                        }


                        // Blank sub-localities are skipped; the same numeric-word filter then runs
                        // on the second line.
                        if (addr.getSubLocality() != null && addr.getSubLocality().trim().length() != 0)
                            AddressLine2 = addr.getSubLocality();
                        if (AddressLine2 != null) {
                            StringBuilder sb = new StringBuilder();
                            for (String word : AddressLine2.split(" ")) {
                                if (!isNumeric(word)) {
                                    sb.append(word).append(" ");
                                }
                            }

                            AddressLine2 = sb.toString();
                        }
                        if (addr.getLocality() != null && addr.getLocality().trim().length() != 0)
                            cityLocality = addr.getLocality();
                        if (addr.getAdminArea() != null && addr.getAdminArea().trim().length() != 0)
                            stateAdminArea = addr.getAdminArea();

                        // Scans stateList for an entry whose name equals the admin area exactly,
                        // and replaces the area with that entry's abbreviation. Without a match
                        // the full name stays, and a parse error only prints.
                        if (stateAdminArea != null) {
                            try {
                                JSONObject obj = new JSONObject(Utility.state_code);
                                JSONArray stateArray = obj.getJSONArray("stateList");
                                for (int j = 0; j < stateArray.length(); j++) {
                                    JSONObject stateObject = stateArray.getJSONObject(j);

                                    if (stateObject.getString("name").equals(stateAdminArea)) {
                                        stateAdminArea = stateObject.getString("abbreviation");
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                        // Blank postal codes are ignored. The postal code goes into the AddressVo
                        // but not into displayAddress.
                        if (addr.getPostalCode() != null && addr.getPostalCode().trim().length() != 0)
                            pinCode = addr.getPostalCode();

                        // displayAddress is reset at the start, so this always assembles it from
                        // the four parts, with missing parts as empty text: "Main Street ", null,
                        // "Springfield", "IL" gives "Main Street , , Springfield, IL".
                        if (displayAddress == null)
                            displayAddress = (AddressLine1 != null ? AddressLine1 : "") + ", " + (AddressLine2 != null ? AddressLine2 : "") + ", " + (cityLocality != null ? cityLocality : "") + ", " + (stateAdminArea != null ? stateAdminArea : "");


                        StringBuilder sb = new StringBuilder();
                        String[] displayAddressArray = displayAddress.split(" ");
                        for (String word : displayAddressArray) {
                            if (!isNumeric(word)) {
                                sb.append(word).append(" ");

                            }
                        }

                        // After the numeric filter, "Main Street , , Springfield, IL " becomes
                        // "Main Street, , Springfield, IL " and then "Main Street, Springfield, IL
                        // " once the empty part is collapsed.
                        displayAddress = sb.toString().replace(" , ", ", ").replace(", ,", ",");
                        // Null until showBroadCastPopup has run once; when set, an open broadcast
                        // dialog gets the new address.
                        if (neighbourhood != null) {
                            neighbourhood.setText(displayAddress);
                        }

                        // Stops after the first address that completes. An exception skips to the
                        // next result, but fields already set by the failed address carry over.
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * True when Double.parseDouble accepts the text: "42" and "3.5" are numeric, while "4th" and
     * an empty string are not. Surrounding whitespace is tolerated by the parse.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }

    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        assert locationManager != null;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The positive button opens the system location settings; cancel only closes the dialog.
     */
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'. Please enable location to use this feature")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }

    /**
     * Builds the first broadcast dialog and stores it in broadcastDialog, which callers check to
     * avoid stacking. It also stores the neighbourhood field in neighbourhood so geocoding and
     * place picks can update it. Service is prefilled with the primary trade, product suggestions
     * come from that trade's tags, and the neighbourhood from the last displayAddress.
     */
    private void showBroadCastPopup() {
        try {
            broadcastDialog = new Dialog(new ContextThemeWrapper(getContext(),
                    R.style.dialogAnimation));
            broadcastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            broadcastDialog.setContentView(R.layout.broadcast_popup_new);
            broadcastDialog.getWindow().setLayout(MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            broadcastDialog.setCancelable(true);
            broadcastDialog.getWindow().setGravity(Gravity.CENTER);
            broadcastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            EditText whatService = broadcastDialog.findViewById(R.id.whatService);
            EditText whatAction = broadcastDialog.findViewById(R.id.whatAction);
            final AutoCompleteTextView performingService = broadcastDialog.findViewById(R.id.performingService);
            neighbourhood = broadcastDialog.findViewById(R.id.neighbourhood);
            EditText tags = broadcastDialog.findViewById(R.id.tags);
            Button cancel = broadcastDialog.findViewById(R.id.cancel);
            Button next = broadcastDialog.findViewById(R.id.next);

            // Without a primary trade this throws, and the outer catch skips the whole dialog.
            whatService.setText(StaticInfo.user.getPrimaryTrade().getName());
            try {
                // If trades have not loaded, the loop throws into the inner catch, which also
                // skips the neighbourhood prefill below.
                for (TradeVo tradeVo : selectedTrades) {
                    if (tradeVo.getName().equals(StaticInfo.user.getPrimaryTrade().getName())) {
                        if(tradeVo.getTags()!=null)
                        {
                            // Tags split only on ", ": "tile, grout,paint" gives "tile" and
                            // "grout,paint". With threshold 1, suggestions appear after one typed
                            // character.
                            String [] autoTags = tradeVo.getTags().split(", ");
                            performingService.setHint("e.g. " + tradeVo.getTags());
                            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, autoTags);
                            performingService.setThreshold(1);
                            performingService.setAdapter(stringArrayAdapter);
                        }
                        break;
                    }
                }

                if (displayAddress != null) {
                    neighbourhood.setText(displayAddress);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            performingService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Builds hashtags from service, action and product: "Plumbing", "Fixing",
                    // "leaky faucet" gives " #Plumbing #Fixing #leaky #faucet". Collapsing double
                    // spaces first stops one empty field from producing an empty "#".
                    String notes = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                    notes = notes.replace("  ", " ");
                    String[] notesArray = notes.split(" ");
                    StringBuilder sb = new StringBuilder();
                    for (String word : notesArray) {
                        sb.append(" #").append(word);
                    }

                    tags.setText(sb.toString());
                }
            });
            whatService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until the trade list has loaded.
                    if (selectedTrades == null) {
                        return;
                    }

                    PopupMenu popup = new PopupMenu(getContext(), whatService);

                    for (TradeVo tradeVo : selectedTrades) {
                        popup.getMenu().add(tradeVo.getName());
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Choosing a trade also swaps the suggestion list to that trade's
                            // tags; a trade without tags keeps the previous suggestions.
                            whatService.setText(item.getTitle());
                            try {
                                for (TradeVo tradeVo : selectedTrades) {
                                    if (tradeVo.getName().equals(item.getTitle())) {
                                        if(tradeVo.getTags()!=null)
                                        {
                                            String [] autoTags = tradeVo.getTags().split(", ");
                                            performingService.setHint("e.g. " + tradeVo.getTags());
                                            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, autoTags);
                                            performingService.setThreshold(1);
                                            performingService.setAdapter(stringArrayAdapter);
                                        }
                                        break;
                                    }
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            return false;
                        }
                    });
                }
            });
            whatAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until the action list has loaded.
                    if (serviceActions == null) {
                        return;
                    }

                    PopupMenu popup = new PopupMenu(getContext(), whatAction);

                    for (String service : serviceActions) {
                        popup.getMenu().add(service);
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            whatAction.setText(item.getTitle());

                            return false;
                        }
                    });
                }
            });
            // Tapping the neighbourhood refreshes the tags, then opens the Places autocomplete
            // overlay asking for id, name, coordinates and address. onActivityResult handles the
            // pick, and exceptions here are ignored.
            neighbourhood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        String notes = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                        notes = notes.replace("  ", " ");
                        String[] notesArray = notes.split(" ");
                        StringBuilder sb = new StringBuilder();
                        for (String word : notesArray) {
                            sb.append(" #").append(word);
                        }

                        tags.setText(sb.toString());

                        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                                Place.Field.LAT_LNG, Place.Field.ADDRESS);

                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.OVERLAY, fieldList)
                                .build(Objects.requireNonNull(getActivity()));
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    } catch (Exception ex) {
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    broadcastDialog.dismiss();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four fields are required; an empty one only shows the toast.
                    if (whatService.getText().toString().length() == 0 || whatAction.getText().toString().length() == 0 || performingService.getText().toString().length() == 0 || neighbourhood.getText().toString().length() == 0) {
                        Toast.makeText(getContext(), "Please fill all the fields to continue!", Toast.LENGTH_LONG).show();
                    } else {

                        // Tags are rebuilt from the current inputs so the final message matches
                        // them, and every value is trimmed before the second step.
                        String notes = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                        notes = notes.replace("  ", " ");
                        String[] notesArray = notes.split(" ");
                        StringBuilder sb = new StringBuilder();
                        for (String word : notesArray) {
                            sb.append(" #").append(word);
                        }

                        tags.setText(sb.toString());
                        showFinalBroadcastPopup(whatService.getText().toString().trim(), whatAction.getText().toString().trim(), performingService.getText().toString().trim(), neighbourhood.getText().toString().trim(), tags.getText().toString().trim());
                    }
                }
            });

            // Logged each time this dialog is built, on top of the event logged in
            // openBroadCastPopup.
            mFirebaseAnalytics.logEvent("BROADCAST_POPUP_OPENED", getParams());


            broadcastDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The most recent first-step dialog; it is used to avoid opening a second one and dismissed
     * after a successful post.
     */
    Dialog broadcastDialog = null;

    /**
     * Second broadcast step with an editable message. "Next" builds a BroadcastVo from the current
     * user, the edited message, the coordinates, the address parts from the last geocoding, and
     * the service, action and product, then posts it with createBroadcast. On success it records
     * the broadcast, updates the map and shows a share dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showFinalBroadcastPopup(String service, String action, String performance, String neighbourhood, String tags) {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.broadcast_popup_final);
        requestDialog.getWindow().setLayout(MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText broadcastMessage = requestDialog.findViewById(R.id.broadcastMessage);
        Switch postToFacebook = requestDialog.findViewById(R.id.postToFacebook);
        Button cancel = requestDialog.findViewById(R.id.cancel);
        Button next = requestDialog.findViewById(R.id.next);

        // With the sample values the text reads "Helping customer with Plumbing service. Fixing
        // leaky faucet in Main Street, Springfield, IL." and, after a blank line, the hashtags.
        broadcastMessage.setText("Helping customer with " + service + " service. " + action + " " + performance + " in " + neighbourhood + ".\n\n" + tags);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BroadcastVo broadcastVo = new BroadcastVo();
                broadcastVo.setMessage(broadcastMessage.getText().toString());
                broadcastVo.setUser(StaticInfo.user);

                LocationVo locationVo = new LocationVo();
                // Coordinates are sent as strings from String.valueOf, so 40.7 is sent as "40.7".
                locationVo.setLat(String.valueOf(latitude));
                locationVo.setLng(String.valueOf(longitude));

                AddressVo addressVo = new AddressVo();
                addressVo.setLine1(AddressLine1);
                addressVo.setLine2(AddressLine2);
                addressVo.setCity(cityLocality);
                addressVo.setState(stateAdminArea);
                addressVo.setZipCode(pinCode);
                // The typed neighbourhood becomes the display address, while line, city, state and
                // zip come from the last geocoding, so after a manual edit the two can differ.
                addressVo.setDisplayAddress(neighbourhood);
                addressVo.setLocation(locationVo);

                broadcastVo.setAddress(addressVo);

                broadcastVo.setService(service);
                broadcastVo.setAction(action);
                broadcastVo.setProduct(performance);

                Dialog loadingDialog = Utility.loadingDialog(getContext());
                ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
                Call<ResponseWrapper<Map<String, Long>>> callApi = apiService.createBroadcast(broadcastVo);
                callApi.enqueue(new Callback<ResponseWrapper<Map<String, Long>>>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onResponse(@NotNull Call<ResponseWrapper<Map<String, Long>>> call, @NotNull Response<ResponseWrapper<Map<String, Long>>> response) {
                        // The loader is dismissed for every response before the body is inspected.
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getData() != null) {
                                    try {
                                        Map<String, Long> data = response.body().getData();
                                        // The id is read from the "id" key and is null if the key
                                        // is absent; it feeds the tags, the Facebook post and the
                                        // share link.
                                        broadcastId = data.get("id");
                                        // The new label disables the broadcast button's click path
                                        // until stop broadcast restores the tap text.
                                        broadcast_Button.setText("YOU ARE NOW BROADCASTING...");
                                        Utility.dismissProgressDialog(requestDialog);
                                        // Stores the on state with 600, the current time in
                                        // milliseconds and the location, so isBroadcasted is true
                                        // on later screens.
                                        Utility.setBroadcast(getContext(), true, 600, Calendar.getInstance().getTimeInMillis(), locationVo);
                                        // The map is there only once onMapReady has come.
                                        if (googleMap != null)
                                            googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.s_p_icon)).title("My Broadcast Location"));
                                        broadcast_Button.setVisibility(View.VISIBLE);
                                        broadcastedPopUp.setVisibility(View.GONE);
                                        // Tag and analytics failures are caught separately, so
                                        // they cannot stop the success dialog below.
                                        try {
                                            JSONObject properties = new JSONObject();
                                            properties.put("BROADCAST", broadcastId);
                                            properties.put("BROADCAST_MESSAGE", broadcastVo.getMessage());
                                            OneSignal.sendTags(properties);
                                            mFirebaseAnalytics.logEvent("BROADCAST_SUCCESSFUL", getParams());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // The first-step dialog is closed only after a successful
                                        // post; on failure both dialogs stay open for another try.
                                        if (broadcastDialog != null) {
                                            broadcastDialog.dismiss();
                                        }


                                        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                                                R.style.dialogAnimation));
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
                                        tittle.setText(R.string.your_broadcast_has_been_posted);
                                        description.setText(R.string.your_broadcast_has_been_posted_to_your_itrust);
                                        negative.setText(R.string.ok);
                                        positive.setText(R.string.share);

                                        // Posting to the page happens as soon as the success
                                        // dialog is built, before the user taps anything. The link
                                        // is the pro page URL plus "/broadcasts/" and the id.
                                        if(postToFacebook.isChecked())
                                        {
                                            Utility.postToPage(getContext(),broadcastVo.getMessage(),StaticInfo.user.getProPageUrl()+"/broadcasts/"+String.valueOf(broadcastId));
                                        }
                                        negative.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Utility.dismissProgressDialog(requestDialog);
                                            }
                                        });
                                        positive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Utility.dismissProgressDialog(requestDialog);
                                                // The company name is used when present, else a
                                                // fixed fallback name.
                                                String companyName = StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getName() != null ? StaticInfo.user.getCompany().getName() : "iTrust PRO";
                                                Intent sendIntent = new Intent();
                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I\u2019m in your neighborhood!");
                                                // The shared text reads "<company> is in your
                                                // neighborhood: <message>", then a line with the pro
                                                // page URL, "/broadcasts/" and the id.
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, companyName + " is in your neighborhood: " + broadcastVo.getMessage() + "\n" + StaticInfo.user.getProPageUrl() + "/broadcasts/" + String.valueOf(broadcastId));
                                                sendIntent.setType("text/plain");
                                                startActivity(sendIntent);
                                            }
                                        });

                                        requestDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Only a non-2xx status shows this toast; a successful response
                            // without body or data just closes the loader.
                            Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                        }
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onFailure(@NotNull Call<ResponseWrapper<Map<String, Long>>> call, @NotNull Throwable t) {
                        // Network failures show the generic toast and leave both broadcast dialogs
                        // open.
                        Utility.dismissProgressDialog(loadingDialog);
                        Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                    }
                });

            }
        });
        requestDialog.show();
    }


    /**
     * The id returned by the last successful post; null before any post.
     */
    private Long broadcastId = null;
    /**
     * Field of the latest first-step dialog; null until showBroadCastPopup first runs, and checked
     * before asynchronous updates write to it.
     */
    private EditText neighbourhood;


    /**
     * Loads the trade list into a new list that replaces the previous one. Failures, including an
     * empty list or a non-2xx status, are silent and leave the old value, which starts as null.
     */
    private void getSelectedTrades() {
        ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
        Call<ResponseWrapper<TradeVo>> callApi = apiService.getAdditionalTrades();
        callApi.enqueue(new Callback<ResponseWrapper<TradeVo>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResponse(@NotNull Call<ResponseWrapper<TradeVo>> call, @NotNull Response<ResponseWrapper<TradeVo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                    try {
                        selectedTrades = new ArrayList<>();
                        selectedTrades.addAll(response.body().getList());
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailure(@NotNull Call<ResponseWrapper<TradeVo>> call, @NotNull Throwable t) {
            }
        });


    }

    /**
     * Loads the action names the same way; until one call succeeds the action menu stays disabled.
     */
    private void getServiceActions() {
        ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
        Call<ResponseWrapper<String>> callApi = apiService.getServiceActions();
        callApi.enqueue(new Callback<ResponseWrapper<String>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResponse(@NotNull Call<ResponseWrapper<String>> call, @NotNull Response<ResponseWrapper<String>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                    try {
                        serviceActions = new ArrayList<>();
                        serviceActions.addAll(response.body().getList());
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailure(@NotNull Call<ResponseWrapper<String>> call, @NotNull Throwable t) {
            }
        });

    }


    /**
     * Handles only the Places request code. On success the picked place's coordinates replace the
     * current ones, and geocoding refills the address parts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Only for logging; the name and id are not kept.
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                // Both coordinates come from the place, and the parts are then filled again by
                // geocoding. When geocoding finds nothing, the picked address, with every ", USA"
                // removed, is shown instead.
                latitude = Objects.requireNonNull(place.getLatLng()).latitude;
                longitude = place.getLatLng().longitude;
                getAddressForLocation();
                // null here means geocoding found no usable address, since getAddressForLocation
                // resets displayAddress first.
                if (displayAddress == null) {
                    displayAddress = Objects.requireNonNull(place.getAddress()).replace(", USA", "");
                    if (neighbourhood != null) {
                        neighbourhood.setText(displayAddress);
                    }
                }


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // Errors are only logged; a cancelled pick falls through with no change.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Not cancelable. Owners see the broadcast subscription message with cancel and subscribe, and
     * subscribe opens PlansActivity. Other users see an OK-only message about the owner's
     * subscription.
     */
    private void showUpgradePopUp() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(),
                R.style.dialogAnimation));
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
            tittle.setText(getString(R.string.grow_your_bussiness));
            description.setText(R.string.subscribe_to_be_like_PRO);
            negative.setText(getString(R.string.cancel));
            positive.setText(getString(R.string.subscribe));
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

                    Intent intent = new Intent(getContext(), PlansActivity.class);
                    startActivity(intent);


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
}
