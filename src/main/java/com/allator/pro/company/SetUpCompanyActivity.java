/*
 * Collects a new company's name, primary service, service address, description and optional logo,
 * then registers it with the backend. An address picked through Places autocomplete supplies
 * coordinates, which getAddressFromLocation reverse-geocodes into addressVo before opening the
 * description screen; onResume copies any description on the static companyVo back into the form.
 * A logo goes through permission checks, camera or gallery capture, a local JPEG copy, the photo
 * editor (results with request code 200), and then a two-step upload: uploadPicture gets an upload
 * URL, and uploadImageTask PUTs the bytes and records the returned physical filename in
 * companyLogo. Submitting validates the form, then chains companyExist, registerCompany,
 * updateServiceArea and ping, and ping's success replaces StaticInfo.user and moves on to template
 * selection.
 */
package com.allator.pro.company;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.CompanyVo;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.ServiceAreaVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.more.ChatWithUsWebActivity;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUpCompanyActivity extends AppCompatActivity {

    /**
     * signupFinal submits the form; descriptionText, addressText and selectedService hold
     * placeholder text until filled, and the validation in onCreate detects an unfilled field by
     * checking whether its text still contains that placeholder.
     */
    private TextView signupFinal,descriptionText,addressText,selectedService;
    private ImageButton   backBtn;
    /**
     * Public and static, so code outside this activity can reach the company being built. onCreate
     * replaces it with an empty CompanyVo each time the activity is created, so anything set on it
     * earlier is dropped.
     */
    public static CompanyVo companyVo;
    private LinearLayout addressLayout;
    private LinearLayout servicesLayout;
    private EditText companyNameEditText, no_of_empEditText;
    /**
     * Set by uploadPicture from the upload-URL response; uploadImageTask.onPostExecute later reads
     * its physical filename to request the download URL, so it must be set before the task
     * finishes.
     */
    private AttachmentVo uploadVo;
    /**
     * Records which option was last chosen in the picture source dialog built by selectFile.
     */
    private String userChoosenTask;
    private RelativeLayout company_pic_edit;
    private ImageView companyImageView;
    private Uri fileUri;



    public static final int MEDIA_TYPE_IMAGE = 10;

    /**
     * Snapshot of the company name taken when the description screen is opened. While it is
     * non-null, the description is assumed to contain this name, and both the description tap and
     * the submit handler replace it with the current name once and then reset it to null.
     */
    private String companyName;
    /**
     * Request code for the Places overlay. It is distinct from REQUEST_CAMERA (1), SELECT_FILE (2)
     * and the 200 handled in onActivityResult, so each result reaches only its own branch.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1001;
    private static final String TAG = "Google Places API";
    private String addressLine1 ;
    private String addressLine2 ;
    /**
     * City, state and zip are filled by getAddressFromLocation and are not cleared between calls,
     * so a geocoder result lacking one of them keeps the value found for an earlier address.
     */
    private String cityLocality;
    private String stateAdminArea;
    /**
     * Name sent with the upload-URL request. The gallery handler takes it from the picked
     * document's display name, and the camera handler uses the written file's name.
     */
    private String fileName;
    private String pinCode;
    /**
     * A single instance, mutated in place by getAddressFromLocation and attached to companyVo.
     * Repeated description taps overwrite its fields rather than create a new address.
     */
    private AddressVo addressVo = new AddressVo();
    /**
     * Set only from a successful Places result. Until then both are 0.0, and
     * getAddressFromLocation would geocode that point.
     */
    private double latitude,longitude;
    /**
     * Request codes for the camera and gallery intents; dispatched in onActivityResult.
     */
    private int REQUEST_CAMERA = 1, SELECT_FILE = 2;
    /**
     * Local JPEG copy of the chosen logo. It is uploaded as-is if the photo editor returns
     * RESULT_CANCELED.
     */
    private File filetoUpload;
    /**
     * Physical filename of the uploaded logo, set only after the download-URL call succeeds. It
     * stays null when no logo was uploaded, and registerCompany then leaves the logo fields unset.
     */
    private String companyLogo = null;
    private LinearLayout descriptionLayout;
    /**
     * Content type used both in the upload-URL request and as the PUT's content-type header. Both
     * image handlers reset it to JPEG because they re-encode the picture as JPEG.
     */
    private String mimeType = "image/jpeg";
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Re-read on every resume so that a primary trade chosen on the service selection screen
        // appears here without a result callback. The null chain keeps the placeholder when no
        // trade is set.
        if (StaticInfo.user != null && StaticInfo.user.getPrimaryTrade()!=null && StaticInfo.user.getPrimaryTrade().getName() != null) {
            selectedService.setText(StaticInfo.user.getPrimaryTrade().getName());
        }
        // Same idea for the description: whatever is on the shared companyVo when this screen
        // resumes replaces the text shown.
        if (companyVo!=null && companyVo.getDescription()!=null){
            descriptionText.setText(companyVo.getDescription());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_company);

        //Initialize Places.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));

        // Screen-view hit through the application's default tracker; the Firebase instance is kept
        // for the COMPANY_SETUP event logged after registration.
        Tracker mTracker = ((AllaTorApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Setup Company Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // Fresh company object for this setup; the later steps write name, address, description,
        // logo and id into it.
        companyVo = new CompanyVo();
        signupFinal =  findViewById(R.id.signupfinal);
        companyNameEditText           =   findViewById(R.id.companyName);
        descriptionText           =   findViewById(R.id.description);
        addressText           =   findViewById(R.id.addressText);
        company_pic_edit            =   findViewById(R.id.company_pic_edit);
        companyImageView            =   findViewById(R.id.companyView);
        backBtn            =   findViewById(R.id.backBtn);
        selectedService            =   findViewById(R.id.selectedService);
        addressLayout  = findViewById(R.id.addressLayout);
        servicesLayout  = findViewById(R.id.servicesLayout);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        no_of_empEditText =  findViewById(R.id.no_of_emp);


        Utility.setupUI(findViewById(R.id.parent),SetUpCompanyActivity.this);

        companyNameEditText.requestFocus();


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //signUpFinal
        signupFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order, and the first failure produces the only
                // message. The name must have at least two characters after trimming, so "Ab"
                // passes and " A " (trimmed to "A") fails. Service, address and description pass
                // only when their text no longer contains the placeholder string.
                if (companyNameEditText.getText().toString().trim().length() >= 2) {
                    if (!selectedService.getText().toString().contains(getString(R.string.select_the_services_your_provide))) {
                        if (!addressText.getText().toString().contains(getString(R.string.enter_primary_city_or_region_you_serve))) {
                            if (!descriptionText.getText().toString().contains(getString(R.string.tap_here_to_edit_your_company_description))) {
                                // If the description screen was opened with an older company name
                                // and the name has been edited since, the old name is swapped for
                                // the new one before submitting. For example, snapshot "Acme" and
                                // edited name "Acme Roofing" turn "Acme installs roofs" into "Acme
                                // Roofing installs roofs". Text still containing "Tap" is left
                                // alone.
                                if (!descriptionText.getText().toString().contains("Tap") && companyName!=null) {
                                    descriptionText.setText(  descriptionText.getText().toString().replace(companyName, companyNameEditText.getText().toString()));
                                    companyVo.setDescription(descriptionText.getText().toString());
                                    companyName = null;

                                }
                                // Submission continues only through companyExist, which calls
                                // registerCompany when the server reports the name as free.
                                if(Utility.checkInternetConenction(SetUpCompanyActivity.this)){
                                    companyExist();
                                }else{
                                    Snackbar.make(companyNameEditText,Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SetUpCompanyActivity.this, getString(R.string.please_select_your_company_description), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SetUpCompanyActivity.this, getString(R.string.primary_service_area_select), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SetUpCompanyActivity.this, getString(R.string.please_select_service), Toast.LENGTH_LONG).show();
                    }
                } else {
                    companyNameEditText.requestFocus();
                    companyNameEditText.setError(getString(R.string.please_enter_valid_companyname));
                }
            }
        });


        // Each edit to the name triggers a server lookup when online. companyExistFocusChange
        // drops responses for text that has since changed, so fast typing only shows the result
        // for the current name.
        companyNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(Utility.checkInternetConenction(SetUpCompanyActivity.this)){
                    companyExistFocusChange();
                }
            }
        });

        // Opens the Places overlay restricted to US results, asking for ID, name, coordinates and
        // address. The result arrives in onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
        // Any exception while building or starting the intent is swallowed, leaving the screen
        // unchanged.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Set the fields to specify which types of place data to return.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountry("US").build(SetUpCompanyActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                } catch (Exception e) {
                }

            }
        });

        // Same autocomplete launch as addressLayout, so tapping either the row or its text opens
        // the picker.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Set the fields to specify which types of place data to return.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountry("US").build(SetUpCompanyActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                } catch (Exception e) {
                }

            }
        });

        company_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPicturePopup();
            }
        });

        // The gotoPrimary extra is passed to the primary service screen; the chosen trade is read
        // back from StaticInfo.user in onResume.
        servicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SetUpCompanyActivity.this, SetUpPrimaryServiceActivity.class);
                i.putExtra("gotoPrimary",true);
                startActivity(i);
            }
        });

        // Requires a name, a primary trade, and an address whose text no longer contains the
        // tap_here placeholder. Then any pending name swap is applied first, because the snapshot
        // is overwritten right after; reversing the order would lose the old name and leave it in
        // the description.
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!companyNameEditText.getText().toString().isEmpty()) {
                    if (StaticInfo.user != null && StaticInfo.user.getPrimaryTrade()!=null && StaticInfo.user.getPrimaryTrade().getName() != null) {
                        if (!addressText.getText().toString().contains(getString(R.string.tap_here))) {
                            if (!descriptionText.getText().toString().contains(getString(R.string.tap_here)) && companyName!=null) {

                                descriptionText.setText(descriptionText.getText().toString().replace(companyName, companyNameEditText.getText().toString()));
                                companyVo.setDescription(descriptionText.getText().toString());
                                companyName = null;


                            }
                                    // Snapshot of the name that the description will be written
                                    // for; the submit handler or the next tap uses it to rewrite
                                    // the description if the name changes.
                                    companyName = companyNameEditText.getText().toString();
                            if(Utility.checkInternetConenction(SetUpCompanyActivity.this)){
                                // Geocodes the chosen coordinates; on success it fills companyVo's
                                // name and address and opens the description screen.
                                getAddressFromLocation();
                            }else{
                                Snackbar.make(companyNameEditText,Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SetUpCompanyActivity.this, R.string.please_enter_your_business_address, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SetUpCompanyActivity.this, R.string.please_select_the_services_you_provide, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SetUpCompanyActivity.this, R.string.please_enter_your_company_name, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Clears any earlier error first, so the error is shown only when the latest response says the
     * name exists. The trimmed name is captured for the staleness check in the callback.
     */
    private void companyExistFocusChange() {
        companyNameEditText.setError(null);
        final String checkedName = companyNameEditText.getText().toString().trim();
        Call<ResponseWrapper<Map<String,Boolean>>> call = ApiClient.getClient(this).create(ApiInterface.class).checkCompanyExist(checkedName);
        call.enqueue(new Callback<ResponseWrapper<Map<String,Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String,Boolean>>> call, Response<ResponseWrapper<Map<String,Boolean>>> response) {
             // Drops the response if the field changed after the request was sent. For example,
             // the reply for "Ac" is ignored once the field reads "Acm", so it cannot flag the
             // newer name.
             if (!checkedName.equals(companyNameEditText.getText().toString().trim())) return;
             if(response.isSuccessful()){
                if(response.body()!=null && response.body().getData()!=null){
                    try {
                        // The map value is a Boolean. If "exist" is missing, unboxing null throws
                        // NullPointerException, the catch below prints it, and no error is shown.
                        if (response.body().getData().get("exist")) {
                            companyNameEditText.setError("Company name already exist!");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                }else{
                    // A non-2xx reply shows a generic snackbar; a successful reply with no body or
                    // data does nothing.
                    Snackbar.make(companyNameEditText,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String,Boolean>>> call, Throwable e) {
                Log.e("Error", e.toString());
                Snackbar.make(companyNameEditText, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog offering to upload a logo or skip. Skip dismisses it and
     * continues submission through companyExist when online; upload dismisses it and opens the
     * picture flow. Any exception while building the dialog is printed and no dialog appears.
     */
    private void checkCompanyLogo() {
        try {
            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
            requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            requestDialog.setCancelable(false);
            requestDialog.getWindow().setGravity(Gravity.CENTER);
            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView titleView = requestDialog.findViewById(R.id.tilltle);
            TextView descriptionView = requestDialog.findViewById(R.id.description);
            Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
            Button negativeButton =requestDialog.findViewById(R.id.negativebutton);
            titleView.setText(R.string.upload_your_logo);
            descriptionView.setText(R.string.People_recognize_toast_text);
            negativeButton.setText(R.string.skip);
            positiveButton.setText(R.string.upload);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.dismissProgressDialog(requestDialog);
                    if(Utility.checkInternetConenction(SetUpCompanyActivity.this)){
                        companyExist();
                    }else{
                        Snackbar.make(companyNameEditText,Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.dismissProgressDialog(requestDialog);
                    showAddPicturePopup();
                }
            });

            requestDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Lets the user pick a time zone from every ID the JVM knows, saves it on StaticInfo.user and
     * sends the whole user object through updateUser. The dialog stays open until the server
     * returns data, so the user can retry after an error.
     */
    private void getTimeZone(){
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.timezone_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final NumberPicker myNumberPicker = requestDialog.findViewById(R.id.np_string);
        Button button = (Button)requestDialog.findViewById(R.id.positivebutton);

        // Every available zone ID, in the same order as the labels built below, so a picker
        // position indexes both arrays.
        final String[] values=TimeZone.getAvailableIDs();
        ArrayList<String> list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (String s : values) {
            // Labels take the form "ID (short standard-time name)"; getDisplayName(false, ...)
            // requests the name without daylight saving.
            list.add(s + " (" + TimeZone.getTimeZone(s).getDisplayName(false, TimeZone.SHORT) + ")");
        }
        // Starts at 6 and is kept when no label contains the device's zone ID.
        int index = 6;
        for (String item : list){
            // Substring matching means any label containing the device ID matches, and later
            // matches overwrite earlier ones, so the last match wins. With a device ID of "GMT",
            // every label containing "GMT" qualifies and the last of them is preselected.
            if (item.contains(calendar.getTimeZone().getID())) {
                index = list.indexOf(item);
            }
        }
        String[] displayedValues = new String[list.size()];
        list.toArray(displayedValues);

        myNumberPicker.setMinValue(0);
        // The maximum is values.length - 1 because each ID produced exactly one label, so
        // displayedValues has the same length.
        myNumberPicker.setMaxValue(values.length-1);
        myNumberPicker.setWrapSelectorWheel(true);
        myNumberPicker.setDisplayedValues(displayedValues);
        myNumberPicker.setValue(index);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value is a direct index into values, which keeps the raw ID without
                // the appended display name.
                String userTimeZone = values[myNumberPicker.getValue()];
                StaticInfo.user.setTimezone(userTimeZone);
                final Dialog loadingDialog = Utility.loadingDialog(SetUpCompanyActivity.this);
                ApiClient.getClient(SetUpCompanyActivity.this).create(ApiInterface.class).updateUser(StaticInfo.user.getId(),StaticInfo.user).enqueue(new Callback<ResponseWrapper<UserVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if(response.isSuccessful()){
                            if (response.body()!=null) {
                                if (response.body().getData()!=null) {
                                    // Only a successful reply carrying data closes the picker. A
                                    // successful reply with a null body closes the loading dialog
                                    // and shows nothing.
                                    Utility.dismissProgressDialog(requestDialog);
                                }else {
                                    Toast.makeText(SetUpCompanyActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                                }
                            }
                        }else {
                            Toast.makeText(SetUpCompanyActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                        Toast.makeText(SetUpCompanyActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        requestDialog.show();
    }

    /**
     * From Android M onward, asks for read storage (after an explanatory dialog), then write
     * storage, then camera (after a second dialog), and opens the source chooser once all three
     * are granted. Older versions skip the checks because permissions are granted at install. A
     * denial ends the chain until the user taps again.
     */
    private void showAddPicturePopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(SetUpCompanyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final Dialog dialog = new Dialog(SetUpCompanyActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.allowlocation);
                dialog.setCancelable(false);
                Window window1 = dialog.getWindow();
                window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window1.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView imageview = dialog.findViewById(R.id.imageView3);
                TextView titleView = dialog.findViewById(R.id.tittle);
                TextView textView = dialog.findViewById(R.id.textView);
                TextView skipView = dialog.findViewById(R.id.skip);
                Button okButton = dialog.findViewById(R.id.ok);
                titleView.setText(R.string.upload_your_logo);
                textView.setText(R.string.your_logo_will_be_on_your);
                okButton.setText(R.string.ok);
                imageview.setBackgroundResource(R.mipmap.photos);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.dismissProgressDialog(dialog);
                        // Request code 1 is shared with the write-storage request below;
                        // onRequestPermissionsResult continues the chain from there.
                        ActivityCompat.requestPermissions(SetUpCompanyActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                });
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.dismissProgressDialog(dialog);
                    }
                });
                dialog.show();

            } else if (ContextCompat.checkSelfPermission(SetUpCompanyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SetUpCompanyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                if (ContextCompat.checkSelfPermission(SetUpCompanyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    final Dialog dialog = new Dialog(SetUpCompanyActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.allowlocation);
                    dialog.setCancelable(false);
                    Window window1 = dialog.getWindow();
                    window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window1.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView imageview = dialog.findViewById(R.id.imageView3);
                    TextView titleView = dialog.findViewById(R.id.tittle);
                    TextView textView = dialog.findViewById(R.id.textView);
                    TextView skipView = dialog.findViewById(R.id.skip);
                    Button okButton = dialog.findViewById(R.id.ok);
                    titleView.setText(R.string.upload);
                    textView.setText(R.string.your_logo_will_be_on_your);
                    okButton.setText(R.string.ok);
                    imageview.setBackgroundResource(R.mipmap.add_images_and_videos);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.dismissProgressDialog(dialog);
                            // Code 2 sends a grant back into showAddPicturePopup, which re-checks
                            // all three permissions before opening the chooser.
                            ActivityCompat.requestPermissions(SetUpCompanyActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    });
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.dismissProgressDialog(dialog);
                        }
                    });
                    dialog.show();

                } else {
                    selectFile();
                }
            }
        }

        else {
            selectFile();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes are permission request codes and are separate from the activity result codes
        // of the same values. Only the first result is inspected because each request asks for a
        // single permission.
        switch (requestCode) {
            case 1: {
                // After a storage grant, only the camera permission is checked here, so the
                // chooser opens as soon as the camera is granted, even when one storage permission
                // is still missing. Denials fall through and do nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(SetUpCompanyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SetUpCompanyActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        } else {
                            selectFile();
                        }
                    } else {
                        selectFile();
                    }
                }
                break;
            }
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPicturePopup();
                }
                break;
        }
    }

    /**
     * Options are matched by their label text, so renaming an entry in items also requires
     * changing the matching literal below. "No Thanks" only dismisses the dialog.
     */
    private void selectFile() {
        final CharSequence[] items = {"Open Camera and Take Picture", "Choose from Library", "No Thanks"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.alert_dialogue_custom_tittle, null);
        TextView tittle = convertView.findViewById(R.id.tittle);
        tittle.setText(R.string.take_a_picture_of_company_logo);
        builder.setCustomTitle(convertView);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Open Camera and Take Picture")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("No Thanks")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Without EXTRA_OUTPUT, the capture intent returns only a small thumbnail in the "data" extra,
     * which onCaptureImageResult reads.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Decodes the picked image, re-encodes it as JPEG at quality 90, and writes it to the external
     * storage root as "<current millis>.jpg", so each pick makes a new file. The file then goes to
     * the photo editor and is previewed as a circle. An exception not caught by the inner blocks
     * shows the "unable to fetch image" toast.
     */
    @SuppressLint("Recycle")
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        try {
            if (data != null) {
                try {

                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // When decoding fails or data is null, bytes stays empty and an empty file is still
            // created and used below.
            if (bm != null) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            }

            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

            FileOutputStream fo;
            try {
                destination.createNewFile();
                fo = new FileOutputStream(destination);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The display name comes from the picked URI, and the type is JPEG to match the
            // re-encoded file. If the lookup throws, including when data is null, the upload is
            // named "Company Logo".
            try {
                Uri uri = data.getData();
                mimeType="image/jpeg";

                Cursor returnCursor =
                        getContentResolver().query(uri, null, null, null, null);
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                fileName = returnCursor.getString(nameIndex);
                returnCursor.close();

            } catch (Exception e ){
                e.printStackTrace();
                fileName ="Company Logo";
            }
            // Set even if writing the copy failed, so later steps may receive an empty or missing
            // file.
            filetoUpload= destination;
            // The editor's result appears to return under request code 200 in onActivityResult,
            // where either the edited file or this copy is uploaded.
            Utility.gotoDsPhotoEditor(SetUpCompanyActivity.this, filetoUpload.getAbsolutePath());

            // Shows the local copy at once as a center-cropped circular image; the uploaded
            // version replaces it after the download URL comes back.
            Glide.with(SetUpCompanyActivity.this)
                    .load(filetoUpload.getPath())
                    .asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(companyImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            companyImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.uanble_to_fetch_image_please_select_another_image,           Toast.LENGTH_LONG).show();
        }
    }

    private void onCaptureImageResult(Intent data) {
        // A result without extras makes requireNonNull throw NullPointerException, which is not
        // caught in this method.
        Bitmap thumbnail = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (thumbnail != null) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        }
        // A fixed name, "logo.jpg", so every capture overwrites the previous capture file.
        File destination = new File(Environment.getExternalStorageDirectory(), "logo" + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mimeType ="image/jpeg";
        fileName =destination.getName();
        filetoUpload = destination;
        Utility.gotoDsPhotoEditor(SetUpCompanyActivity.this, filetoUpload.getAbsolutePath());
        Glide.with(SetUpCompanyActivity.this)
                .load(filetoUpload.getPath())
                .asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(companyImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        companyImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * First step of the logo upload. The server returns an AttachmentVo holding an upload URL and
     * a physical filename; it is kept in uploadVo and the bytes are sent by uploadImageTask. A
     * null file skips everything. This loading dialog closes before the task opens its own.
     */
    private void uploadPicture(final File filetoUpload, String fileName, String mimeType) {
        if (filetoUpload != null) {
            final Dialog loadingDialog = Utility.loadingDialog(this);
            ApiInterface apiService = ApiClient.getClient(SetUpCompanyActivity.this).create(ApiInterface.class);
            Call<ResponseWrapper<AttachmentVo>> call = apiService.getUploadUrl(UploadType.PROFILE_PIC, fileName, mimeType, StaticInfo.user.getId());
            call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            try {
                                uploadVo = response.body().getData();
                                new uploadImageTask().execute(uploadVo.getUrl(), filetoUpload);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Snackbar.make(companyImageView,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Places results are checked first regardless of resultCode, then camera and gallery results
     * on RESULT_OK only. The remaining branches handle request code 200 by resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                // LAT_LNG was requested in the field list, so requireNonNull expects the
                // coordinates to be present. Setting the address text removes the placeholder that
                // the validation checks look for.
                latitude = Objects.requireNonNull(place.getLatLng()).latitude;
                longitude = place.getLatLng().longitude;
                    addressText.setText(place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());

            }
        }

        else if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK)
                onSelectFromGalleryResult(data);
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK)
                onCaptureImageResult(data);

        } else if (resultCode == RESULT_OK) {
            // The returned URI's path is treated as a local file path and uploaded with the
            // fileName and mimeType from the original pick, then previewed as a circle.
            if (requestCode == 200) {
                Uri uri = data.getData();
                if (uri != null) {
                    String uriString = uri.getPath();
                    if (uriString != null) {
                        uploadPicture(new File(uriString), fileName, mimeType);
                    }
                    Glide.with(SetUpCompanyActivity.this).load(uriString).asBitmap().centerCrop().into(new BitmapImageViewTarget(companyImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            companyImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // If the editor is cancelled, the unedited local copy is uploaded instead, so a logo
            // is still sent.
            if (requestCode == 200)
                uploadPicture(filetoUpload, fileName, mimeType);
        }
    }

    /**
     * Takes two parameters: the upload URL as a String and the File to send. It PUTs the bytes,
     * returns the HTTP status or 0 on any exception, and on exactly 200 fetches a download URL to
     * preview and record the logo. The loading dialog opened in onPreExecute is dismissed on every
     * path of onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class uploadImageTask extends AsyncTask<Object, Integer, Integer> {
        Dialog loadingDialog;
        @Override
        protected void onPreExecute() {
            loadingDialog = Utility.loadingDialog(SetUpCompanyActivity.this);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            DataOutputStream dos = null;
            String url = (String) params[0];
            int serverResponseCode = 0;
            final int maxBufferSize = 1024 * 1024;
            try {
                // The URL from the server is percent-decoded as UTF-8 before it is opened.
                url = URLDecoder.decode(url, "UTF-8");
                File file = (File) params[1];
                URL obj = new URL(url);
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance records the request.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("content-type", mimeType);
                // The ACL header asks the storage endpoint to make the object publicly readable,
                // so the download URL can be loaded without credentials.
                connection.setRequestProperty("x-amz-acl", "public-read");
                dos = new DataOutputStream(connection.getOutputStream());
                FileInputStream fileInputStream = new FileInputStream(file);
                // Reads in chunks capped at 1 MiB (1024 * 1024 = 1,048,576 bytes), sized by
                // available(). For a 2.5 MiB file the reads are 1 MiB, 1 MiB and 0.5 MiB; then
                // available() is 0, a zero-length read returns 0, and the loop ends. The buffer is
                // allocated once at the first size, and later sizes never exceed it.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                fileInputStream.close();
                dos.flush();
                dos.close();
                // Reading the response code completes the exchange after the body stream is
                // closed; any exception before this leaves the result at 0.
                serverResponseCode = connection.getResponseCode();
                System.out.println("Service returned response code " + serverResponseCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return serverResponseCode;

        }

        @Override
        protected void onPostExecute(Integer result) {
            //result 200 = SUCCESS, 0 = FAILURE
            if (result.equals(200)) {
                ApiInterface apiService = ApiClient.getClient(SetUpCompanyActivity.this).create(ApiInterface.class);
                // Asks for a download URL for the physical filename returned with the upload URL,
                // which is why uploadVo must be set before this task runs.
                Call<ResponseWrapper<AttachmentVo>> call = apiService.getDownloadUrl(UploadType.PROFILE_PIC, uploadVo.getPhysicalFilename(), mimeType, StaticInfo.user.getId());
                call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getData() != null) {
                                try {
                                    AttachmentVo attachmentVo = response.body().getData();
                                    String itemPhotoUrl = URLDecoder.decode(attachmentVo.getUrl(), "UTF-8");
                                    Log.d("DownloadUrl", itemPhotoUrl);

                                    Glide.with(SetUpCompanyActivity.this)
                                            .load(itemPhotoUrl)
                                            .asBitmap().centerCrop()
                                            .into(new BitmapImageViewTarget(companyImageView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                            RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    companyImageView.setImageDrawable(circularBitmapDrawable);
                                                }
                                            });
                                    // Recorded only after a successful download-URL reply;
                                    // registerCompany sends it as the logo.
                                    companyLogo = attachmentVo.getPhysicalFilename();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Snackbar.make(companyImageView,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                        Snackbar.make(companyImageView,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

                    }
                });


            } else {
                Utility.dismissProgressDialog(loadingDialog);
                Snackbar.make(companyImageView,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reverse-geocodes the picked coordinates, asking for up to 5 results, and stops at the first
     * address whose processing completes without an exception. It then writes name and address
     * onto companyVo and opens CompanyDescriptionActivity. A null or empty result list, or a
     * geocoder exception, shows the fetch_address snackbar and stays on this screen.
     */
    private void getAddressFromLocation() {
        Geocoder geocoder = new Geocoder(getApplicationContext());
        try {
            ArrayList<Address> addressList = (ArrayList<Address>) geocoder.getFromLocation(latitude, longitude, 5);
            if (addressList != null && addressList.size()!=0) {
                for (Address address : addressList) {
                    try {

                    if (address.getLocality() != null && address.getLocality().trim().length() != 0) {
                        cityLocality = address.getLocality();
                    }
                    if (address.getAdminArea() != null && address.getAdminArea().trim().length() != 0) {
                        stateAdminArea = address.getAdminArea();
                    }
                    // Maps a full state name to its abbreviation using the stateList array in
                    // Utility.state_code. Matching is exact and case-sensitive, so a name with no
                    // entry keeps the text the geocoder returned.
                    if (stateAdminArea != null) {
                        try {
                            String loadSTATE = Utility.state_code;
                            JSONObject obj = new JSONObject(loadSTATE);
                            JSONArray jsonArray = obj.getJSONArray("stateList");

                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(j);
                                String name = jsonObj.getString("name");

                                if (name.equals(stateAdminArea)) {
                                    stateAdminArea = jsonObj.getString("abbreviation");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (address.getPostalCode() != null && address.getPostalCode().trim().length() != 0) {
                        pinCode = address.getPostalCode();
                    }
                    addressVo.setCity(cityLocality);
                    addressVo.setState(stateAdminArea);
                    addressVo.setZipCode(pinCode);
                    // The display address is the text from the Places pick, not text built from
                    // the geocoder fields.
                    addressVo.setDisplayAddress(addressText.getText().toString().trim());
                    LocationVo locationVo = new LocationVo();
                    // Coordinates are stored as strings, converted with String.valueOf.
                    locationVo.setLng(String.valueOf(longitude));
                    locationVo.setLat(String.valueOf(latitude));
                    addressVo.setLocation(locationVo);
                        // The break sits inside the try, so an address that throws is skipped and
                        // the next one is tried. If all of them throw, the code after the loop
                        // still runs with whatever values addressVo already held.
                        break;
                }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                companyVo.setName(companyNameEditText.getText().toString().trim());
                companyVo.setAddress(addressVo);
                Intent i = new Intent(SetUpCompanyActivity.this,CompanyDescriptionActivity.class);
                startActivity(i);
            }else {
                Snackbar.make(companyNameEditText, R.string.fetch_address, Snackbar.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(companyNameEditText, R.string.fetch_address, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Final server check before registering. Both the submit button and the skip option of the
     * logo dialog call it. A free name proceeds to registerCompany when online; a taken name shows
     * a bottom dialog whose only button refocuses the name field. A missing "exist" key throws on
     * unboxing, and the catch prints it, so nothing else happens.
     */
    private void companyExist() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        Call<ResponseWrapper<Map<String,Boolean>>> call = ApiClient.getClient(this).create(ApiInterface.class).checkCompanyExist(companyNameEditText.getText().toString().trim());
        call.enqueue(new Callback<ResponseWrapper<Map<String,Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String,Boolean>>> call, Response<ResponseWrapper<Map<String,Boolean>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if(response.isSuccessful()){
                    if(response.body()!=null && response.body().getData()!=null){
                        try {
                            if (!response.body().getData().get("exist")) {
                                if(Utility.checkInternetConenction(SetUpCompanyActivity.this)){
                                    registerCompany();
                                }else{
                                    Snackbar.make(companyNameEditText,Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(SetUpCompanyActivity.this, R.style.dialogAnimation));
                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                // setCancelable(false) together with the hidden negative button
                                // leaves the okay button as the only way to close the dialog.
                                requestDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                requestDialog.setCancelable(false);
                                requestDialog.getWindow().setGravity(Gravity.BOTTOM);
                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                TextView titleView = requestDialog.findViewById(R.id.tilltle);
                                TextView descriptionView = requestDialog.findViewById(R.id.description);
                                Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
                                Button negativeButton =requestDialog.findViewById(R.id.negativebutton);
                                titleView.setText(R.string.company_already_exists);
                                descriptionView.setText(R.string.company_exist_try_different_name);

                                negativeButton.setVisibility(View.GONE);
                                positiveButton.setText(R.string.okay);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestDialog.dismiss();
                                        companyNameEditText.requestFocus();


                                    }
                                });
                                requestDialog.show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();

                    }
                }
                }else{
                    Snackbar.make(companyNameEditText,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String,Boolean>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(companyNameEditText,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Copies the uploaded logo name into both logo fields and writes the current name and
     * description, so edits made after the description tap are included. Success requires an "id"
     * in the reply. It then sets the id, attaches the company to StaticInfo.user, logs
     * COMPANY_SETUP, tags OneSignal, and starts updateServiceArea and ping, which run
     * independently of each other.
     */
    private void registerCompany() {
        if(companyLogo!=null){
            companyVo.setCompanyLogo(companyLogo);
            companyVo.setLogoPhysicalFileName(companyLogo);
        }
        companyVo.setName(companyNameEditText.getText().toString().trim());
        companyVo.setDescription(descriptionText.getText().toString());

        final Dialog loadingDialog = Utility.loadingDialog(this);
        Call<ResponseWrapper<Map<String,Long>>> call = ApiClient.getClient(this).create(ApiInterface.class).registerCompany(companyVo);
        call.enqueue(new Callback<ResponseWrapper<Map<String,Long>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String,Long>>> call, Response<ResponseWrapper<Map<String,Long>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if(response.isSuccessful()){
                    if(response.body()!=null && response.body().getData()!=null && response.body().getData().get("id")!=null){
                        companyVo.setId(response.body().getData().get("id"));
                        StaticInfo.user.setCompany(companyVo);
                        Bundle params = new Bundle();
                        params.putString("email", StaticInfo.user.getEmail());
                        mFirebaseAnalytics.logEvent("COMPANY_SETUP", params);
                        //tagging the company in oneSignal
                        try {
                            JSONObject tags = new JSONObject();
                            tags.put("COMPANY",response.body().getData().get("id"));
                            tags.put("COMPANY_NAME",companyVo.getName());
                            tags.put("COMPANY_ADDRESS",companyVo.getAddress().getDisplayAddress());
                            tags.put("COMPANY_LOGO",companyLogo);
                            OneSignal.sendTags(tags);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        updateServiceArea(companyVo.getAddress());
                        ping();
                    }
                }else{
                    Snackbar.make(companyNameEditText,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String,Long>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(companyNameEditText,Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the company address as a service area for the user, sending a UserVo that carries only
     * the id. The reply is read but not acted on, and failures only dismiss the loading dialog, so
     * the flow does not wait for this call.
     */
    private void updateServiceArea(AddressVo addressVo) {
        ServiceAreaVo serviceAreaVo = new ServiceAreaVo();
        serviceAreaVo.setAddress(addressVo);
        UserVo userVo = new UserVo();
        userVo.setId(StaticInfo.user.getId());
        serviceAreaVo.setUser(userVo);

        final Dialog loadingDialog = Utility.loadingDialog(this);
        Call<ResponseWrapper<Long>> call = ApiClient.getClient(this).create(ApiInterface.class).saveServiceArea(serviceAreaVo);
        call.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if(response.isSuccessful()){
                    if(response.body()!=null && response.body().getData()!=null) {
                        try {
                            Long id = response.body().getData();


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
            }
        });

    }

    /**
     * Sends device info and replaces StaticInfo.user with the user the server returns, including
     * the company attached on registration. Only success opens template selection with fromMore
     * set to false and finishes this activity, so back does not return here. Any other outcome
     * closes the loading dialog and stays on this screen with no message.
     */
    private void ping() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        DeviceInfoVo deviceInfoVo = Utility.getDeviceInfo(this);
        Call<ResponseWrapper<UserVo>> call = ApiClient.getClient(this).create(ApiInterface.class).ping(deviceInfoVo);
        call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful() && response.body() != null && response.body().getData()!=null) {
                    StaticInfo.user = response.body().getData();
                    Intent i = new Intent(SetUpCompanyActivity.this, TemplateSelectionActivity.class);
                    i.putExtra("fromMore",false);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Public and taking a View, the form a layout's onClick attribute requires; it opens the chat
     * screen from the view's context.
     */
    public void onChatClick(View view) {
        Intent i = new Intent(view.getContext(), ChatWithUsWebActivity.class);
        view.getContext().startActivity(i);
    }
}
