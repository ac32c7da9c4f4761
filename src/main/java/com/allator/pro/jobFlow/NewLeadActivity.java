/*
 * Collects the details of a new lead and submits it, in order: create the job, upload any
 * pictures, record them as attachments, then accept the job. Other screens supply the customer,
 * the service and the picture paths through static fields, which onResume reads back into the form
 * and onDestroy clears. The location comes either from the customer's saved address or from a
 * place chosen in the Places autocomplete overlay; a chosen place is geocoded into address parts
 * before the job is created. Pictures go up in parallel, each to its own presigned URL. A
 * main-thread poll waits for all of them, or for a failure flag, before it attaches them and
 * accepts the job.
 */
package com.allator.pro.jobFlow;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AccessKey;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.AttributeType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.PreferredTime;
import com.allator.pro.apiManager.enums.RequestedFrom;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.AttributeVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.pictures.AddJobPicturesActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewLeadActivity extends AppCompatActivity {

    /**
     * The job being built for submission. It is replaced in onCreate, filled in by createLead,
     * read again by the success dialog, and set to null in onDestroy.
     */
    public static JobVo jobVoInput;
    private ImageButton backBtn;
    private LinearLayout serviceView, customerView, accessKeyView, locationView, preferredTimeView, photosView;
    private TextView serviceTxt, locationTxt, customerTxt, accessKeyTxt, preferredTimeTxt,doneTextView, createdDateTextView, photoCountText;

    private static final String TAG = "Google Places API";
    /**
     * Attachment records for pictures whose PUT returned 200, in completion order.
     * addDocAttachmentList sends this whole list.
     */
    public List<DocAttachmentVo> attachmentVoList = new ArrayList<>();
    /**
     * Paths of pictures that finished uploading. waitForUpload compares its size with the number
     * of selected pictures to decide when every upload is done.
     */
    public ArrayList<String> countList = new ArrayList<>();
    /** Set when a URL request or an upload fails; polling then stops. */
    boolean uploadFailed;
    private EditText commentText;

    /**
     * Request code that lets onActivityResult tell the autocomplete result apart from other
     * results.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1001;

    /**
     * Coordinates of the place picked in autocomplete. getAddressFromLocation passes them to the
     * geocoder.
     */
    private double latitude,longitude;

    /**
     * Holds the geocoded address. createLead reads only its display address, and only when the
     * customer has no saved address.
     */
    AddressVo addressVo = new AddressVo();
    private String addressLine1, addressLine2, cityLocality, stateAdminArea, pinCode;

    /**
     * selectedDate is set by the date picker and selectedTime by the time picker. They are joined
     * into the text shown for the preferred time.
     */
    String selectedTime,selectedDate,slectedDateTime;
    /**
     * Kept in a field so the time listener can hide the dialog after a time is chosen.
     */
    TimePickerDialog timePickDialogTime = null;
    /**
     * Takes the picked date first and then the picked time. Its milliseconds are sent when the
     * preferred time is a specific date.
     */
    Calendar preferredTimeCalendar = Calendar.getInstance();
    /**
     * The "uploading" dialog. It is kept as a field so repeated polls reuse one dialog instead of
     * stacking new ones.
     */
    Dialog loadingDialog = null;
    private Long jobId;
    /**
     * Starts true, so the form is usable until the permission check answers. It stays unchanged if
     * the response has no list.
     */
    private boolean hasCreatePermission=true;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so selections made on the customer, service and
        // pictures screens appear once those screens close.
        Utility.checkInstance(this);

        if (StaticInfo.selectedService != null) {
            serviceTxt.setText(StaticInfo.selectedService.getName());
        }

        if (AddNewCustomerActivity.customerVo != null) {

            customerTxt.setText(AddNewCustomerActivity.customerVo.getFirstName() + " " + AddNewCustomerActivity.customerVo.getLastName());

            // The customer's saved display address replaces the location text only when it is
            // non-empty. Otherwise an autocomplete pick stays in place.
            if (AddNewCustomerActivity.customerVo.getAddress()!=null && AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress()!=null && !AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress().isEmpty()) {
                locationTxt.setText(AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress());
            }
        }

        if (AddJobPicturesActivity.imagePathsResult != null && !AddJobPicturesActivity.imagePathsResult.isEmpty()) {
            photoCountText.setText(AddJobPicturesActivity.imagePathsResult.size() + " Image(s)");
        }

        // Permission is checked again on every resume, not just once at creation.
        checkAccessPermission();
    }

    /**
     * Asks the server which JOB permissions the account holds. The flag is true only if some entry
     * is named CREATE, compared without case. The result goes to the upgrade popup, which receives
     * the flag whether it is true or false.
     */
    private void checkAccessPermission() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        // A company owner is checked under its own auth user id, and any other user under its
        // owner's id.
        ApiClient.getClient(this).create(ApiInterface.class).checkAccessPermission(StaticInfo.isCompanyOwner()?StaticInfo.user.getAuthUserId(): StaticInfo.user.getOwnerUserId(),"JOB","Job").enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    if(response.body().getList()!=null) {
                        // Cleared before the scan, so that a list without CREATE leaves the flag
                        // false.
                        hasCreatePermission = false;
                        for (PermissionVo permissionVo : response.body().getList()) {
                            if(permissionVo.getName().equalsIgnoreCase("CREATE")){
                                hasCreatePermission = true;
                                break;
                            }
                        }

                        Utility.showUpgradePopUp(hasCreatePermission,NewLeadActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_lead);

        // Places must be initialised before the autocomplete intent in the location listener is
        // built.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));

        backBtn = (ImageButton) findViewById(R.id.backBtn);

        serviceView = (LinearLayout) findViewById(R.id.serviceView);
        customerView = (LinearLayout) findViewById(R.id.customerView);
        accessKeyView = (LinearLayout) findViewById(R.id.accessKeyView);
        locationView = (LinearLayout) findViewById(R.id.locationView);
        preferredTimeView = (LinearLayout) findViewById(R.id.preferredTimeView);
        photosView = (LinearLayout) findViewById(R.id.photosView);

        serviceTxt = (TextView) findViewById(R.id.serviceTxt);
        locationTxt = (TextView) findViewById(R.id.locationTxt);
        customerTxt = (TextView) findViewById(R.id.customerTxt);
        accessKeyTxt = (TextView) findViewById(R.id.accessKeyTxt);
        preferredTimeTxt = (TextView) findViewById(R.id.preferredTimeTxt);
        doneTextView = (TextView) findViewById(R.id.done);
        createdDateTextView = (TextView) findViewById(R.id.createdDate);
        photoCountText = (TextView) findViewById(R.id.photoCountText);

        createdDateTextView.setText(Utility.getDate(new Date().getTime()));

        commentText = (EditText) findViewById(R.id.popupComment);

        Utility.setupUI(findViewById(R.id.parent), NewLeadActivity.this);

        // A service chosen on an earlier visit is cleared, so the done check requires a fresh
        // choice.
        StaticInfo.selectedService = null;

        // Each visit starts from an empty job, which createLead fills in.
        jobVoInput = new JobVo();

        setupListeners();
    }

    private void setupListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        customerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewLeadActivity.this, AddNewCustomerActivity.class);
                startActivity(intent);
            }
        });

        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewLeadActivity.this, JobServiceSelectionActivity.class);
                // The false flag is passed to the service picker under the "updateMyServices" key.
                intent.putExtra("updateMyServices", false);
                startActivity(intent);
            }
        });

        accessKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen menu title is written straight into accessKeyTxt. createLead later
                // maps that text to an AccessKey value.
                PopupMenu popup = new PopupMenu(NewLeadActivity.this, accessKeyTxt);

                (popup.getMenuInflater()).inflate(R.menu.accesskey_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        accessKeyTxt.setText(item.getTitle());
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Stores the picked date, formatted as "MMM dd, yyyy" in US locale, then opens a 12-hour
        // time picker preset to 7:00. The preferred time is complete only after the time is also
        // set.
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                preferredTimeCalendar.set(Calendar.YEAR, year);
                preferredTimeCalendar.set(Calendar.MONTH, monthOfYear);
                preferredTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "MMM dd, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                selectedDate = sdf.format(preferredTimeCalendar.getTime());

                timePickDialogTime = new TimePickerDialog(NewLeadActivity.this, new TimePickHandlerTime(), 7, 0, false);
                timePickDialogTime.show();
            }

        };

        preferredTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(NewLeadActivity.this, preferredTimeTxt);

                (popup.getMenuInflater()).inflate(R.menu.time_to_complete_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // "By Date" opens the date picker. The menu title is still written below
                        // right away, so if the pickers are dismissed the text stays "By Date" and
                        // createLead treats it as Flexible.
                        if (item.getTitle().toString().contains("By Date")) {
                            DatePickerDialog dateDialog = new DatePickerDialog(NewLeadActivity.this, date1, preferredTimeCalendar
                                    .get(Calendar.YEAR), preferredTimeCalendar.get(Calendar.MONTH),
                                    preferredTimeCalendar.get(Calendar.DAY_OF_MONTH));
                            // The minimum is set a second before now, so days in the past cannot
                            // be picked.
                            dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                            dateDialog.show();
                        }

                        preferredTimeTxt.setText(item.getTitle());
                        return true;
                    }
                });
                popup.show();
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay returns the id, name, coordinates and address of the place, limited
                // to US results. The result arrives in onActivityResult.
                try {

                    // Set the fields to specify which types of place data to return after the user has made a selection.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .setCountry("US")
                            .build(NewLeadActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                } catch (Exception e) {

                }


            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: location text present, service chosen, network available,
                // customer chosen. The first one that fails shows its own message and stops.
                if (locationTxt.getText().toString().isEmpty()) {
                    Toast.makeText(NewLeadActivity.this, R.string.please_select_your_customers_address, Toast.LENGTH_SHORT).show();
                } else if (StaticInfo.selectedService == null) {
                    Toast.makeText(NewLeadActivity.this, R.string.please_select_your_service, Toast.LENGTH_SHORT).show();
                } else if (Utility.checkInternetConenction(NewLeadActivity.this)) {
                    if (AddNewCustomerActivity.customerVo != null) {
                        // A customer with a saved address is submitted directly. Otherwise the
                        // shown text must be the customer-address placeholder, or the picked place
                        // is geocoded first.
                        if (AddNewCustomerActivity.customerVo.getAddress() != null) {

                            if (Utility.checkInternetConenction(NewLeadActivity.this)) {
                                createLead();
                            } else {
                                Toast.makeText(NewLeadActivity.this, Utility.NO_INTERNET, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            if (locationTxt.getText().toString().contains(getString(R.string.customer_address))) {
                                if (Utility.checkInternetConenction(NewLeadActivity.this)) {
                                    createLead();
                                } else {
                                    Toast.makeText(NewLeadActivity.this, Utility.NO_INTERNET, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Geocoding calls createLead itself once it has the address parts.
                                getAddressFromLocation();
                            }
                        }
                    } else {
                        Toast.makeText(NewLeadActivity.this, R.string.please_select_your_customer, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewLeadActivity.this, Utility.NO_INTERNET, Toast.LENGTH_LONG).show();
                }
            }
        });

        photosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddJobPicturesActivity.class);
                // The pictures screen is opened with status "Request". Its chosen paths come back
                // through AddJobPicturesActivity.imagePathsResult.
                intent.putExtra("status", "Request");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Reverse-geocodes the autocomplete coordinates into up to five candidate addresses. It fills
     * addressVo from the first candidate that parses without an exception, then creates the lead.
     * A null or empty result, or an exception from the geocoder itself, shows the unable-to-fetch
     * message and creates nothing.
     */
    private void getAddressFromLocation() {

        Geocoder geocoder = new Geocoder(getApplicationContext());
        List<Address> addresslist = null;
        try {
            addresslist = geocoder.getFromLocation(latitude,
                    longitude, 5);

            if (addresslist == null || addresslist.size() == 0) {
                Toast.makeText(NewLeadActivity.this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
            } else {

                Iterator<Address> iterator = addresslist.iterator();

                // use the first address that can be read without error
                while (iterator.hasNext()) {
                    try {
                        Address address = iterator.next();
                        addressLine1 = addressLine2 = cityLocality = stateAdminArea = pinCode = null;
                        String streetNumber = address.getSubThoroughfare();
                        if (streetNumber != null) {
                            if (address.getThoroughfare() != null) {
                                addressLine1 = address.getSubThoroughfare() + " " + address.getThoroughfare();
                            } else
                                addressLine1 = address.getSubThoroughfare();
                        } else {
                            if (address.getThoroughfare() != null) {
                                if (address.getSubThoroughfare() != null) {
                                    addressLine1 = address.getSubThoroughfare() + " " + address.getThoroughfare();
                                } else
                                    addressLine1 = address.getThoroughfare();
                            }
                        }

                        // Each part is assigned only when non-blank. A blank part stays null, as
                        // the fields are cleared for each candidate.
                        if (address.getSubLocality() != null && address.getSubLocality().trim().length() != 0) {
                            addressLine2 = address.getSubLocality();
                        }

                        if (address.getLocality() != null && address.getLocality().trim().length() != 0) {
                            cityLocality = address.getLocality();
                        }

                        if (address.getAdminArea() != null && address.getAdminArea().trim().length() != 0) {
                            stateAdminArea = address.getAdminArea();
                        }

                        // Turns a full state name into its abbreviation by a lookup in the
                        // stateList array of Utility.state_code, matching names exactly. If
                        // nothing matches or parsing fails, the full name is kept.
                        if (stateAdminArea != null) {
                            try {
                                JSONObject obj = new JSONObject(
                                        Utility.state_code);
                                JSONArray m_jArry = obj
                                        .getJSONArray("stateList");
                                for (int i = 0; i < m_jArry.length(); i++) {
                                    JSONObject jo_inside = m_jArry
                                            .getJSONObject(i);
                                    if (jo_inside.getString("name").equals(
                                            stateAdminArea)) {
                                        stateAdminArea = jo_inside.getString("abbreviation");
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

                        addressVo.setLine1(addressLine1);
                        addressVo.setLine2(addressLine2);
                        addressVo.setCity(cityLocality);
                        addressVo.setState(stateAdminArea);
                        addressVo.setZipCode(pinCode);
                        // The display address is the text shown on screen, not one built from the
                        // parts.
                        addressVo.setDisplayAddress(locationTxt.getText().toString().trim());

                        LocationVo locationVo = new LocationVo();
                        locationVo.setLng(String.valueOf(latitude));
                        locationVo.setLat(String.valueOf(latitude));

                        // Stops at the first candidate that reached this point. A candidate that
                        // throws is skipped, and the loop moves on to the next one.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached even if every candidate threw. In that case addressVo keeps whatever
                // values it held before.
                if (Utility.checkInternetConenction(this)) {
                    createLead();
                } else {
                    Toast.makeText(this, Utility.NO_INTERNET, Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(NewLeadActivity.this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the form and the shared selections into jobVoInput and posts it as a LEAD with app
     * type SELF. The response carries the new job's id under "id". That id drives either the
     * picture upload chain or a direct accept.
     */
    private void createLead() {
        jobVoInput.setRequestedFrom(RequestedFrom.PRO);
        jobVoInput.setDescription(commentText.getText().toString());
        jobVoInput.setUser(StaticInfo.user);

        // Any text that contains the contact-home-owner string asks for the access key. Everything
        // else is NOT_APPLICABLE.
        if (accessKeyTxt.getText().toString().contains(getString(R.string.contact_home_owner))) {
            jobVoInput.setAccessKey(AccessKey.CONTACT_ME_FOR_ACCESS_KEY);
        } else {
            jobVoInput.setAccessKey(AccessKey.NOT_APPLICABLE);
        }

        // The placeholder, "Immediate", "Flexible" and a bare "By Date" are checked first.
        // Anything else must be the date-time text from the time picker, so it is sent as Date
        // along with the calendar's milliseconds.
        if (preferredTimeTxt.getText().toString().contains(getString(R.string.select))) {
            jobVoInput.setPreferredTime(PreferredTime.Flexible);
        } else if (preferredTimeTxt.getText().toString().contains("Immediate")) {
            jobVoInput.setPreferredTime(PreferredTime.Immediate);
        } else if (preferredTimeTxt.getText().toString().contains("Flexible")) {
            jobVoInput.setPreferredTime(PreferredTime.Flexible);
        } else if (preferredTimeTxt.getText().toString().contains("By Date")) {
            jobVoInput.setPreferredTime(PreferredTime.Flexible);
        } else {
            jobVoInput.setPreferredTime(PreferredTime.Date);
            jobVoInput.setPreferredTimeValue(preferredTimeCalendar.getTimeInMillis());
        }

        if (AddNewCustomerActivity.customerVo != null) {
            jobVoInput.setHomeOwnerEmail(AddNewCustomerActivity.customerVo.getEmail());
            jobVoInput.setHomeOwnerMobile(AddNewCustomerActivity.customerVo.getMobileNumber());
            jobVoInput.setHomeOwnerFirstName(AddNewCustomerActivity.customerVo.getFirstName());
            jobVoInput.setHomeOwnerLastName(AddNewCustomerActivity.customerVo.getLastName());

            // The customer id is sent twice, as a string home-owner id and as the numeric customer
            // id, and only when the customer already has an id.
            if(AddNewCustomerActivity.customerVo.getId()!=null){
                jobVoInput.setHomeOwnerId(AddNewCustomerActivity.customerVo.getId().toString());
                jobVoInput.setCustomerId(AddNewCustomerActivity.customerVo.getId());
            }
        }

        // The done check has already ensured selectedService is non-null before any path reaches
        // this call.
        jobVoInput.setService(StaticInfo.selectedService.getName());

        // The customer's saved address takes priority. Otherwise the geocoded display address is
        // used.
        if(AddNewCustomerActivity.customerVo!=null && AddNewCustomerActivity.customerVo.getAddress()!=null) {
            jobVoInput.setPropertyDisplayAddress(AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress());
        }else {
            jobVoInput.setPropertyDisplayAddress(addressVo.getDisplayAddress());
        }

        jobVoInput.setAppType(AppType.SELF);
        jobVoInput.setStatus(JobStatus.LEAD);
        // Make, model and serial number are read straight from their fields. An empty field is
        // sent as an empty string.
        jobVoInput.setProductMake(((EditText) findViewById(R.id.make)).getText().toString());
        jobVoInput.setProductModel(((EditText) findViewById(R.id.model)).getText().toString());
        jobVoInput.setProductSerialNo(((EditText) findViewById(R.id.serialNo)).getText().toString());

        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).addNewJob(jobVoInput).enqueue(new Callback<ResponseWrapper<Map<String, Long>>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, Long>>> call, Response<ResponseWrapper<Map<String, Long>>> response) {

                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Map<String, Long> map = response.body().getData();
                        jobId = map.get("id");
                        if (AddJobPicturesActivity.imagePathsResult != null && !AddJobPicturesActivity.imagePathsResult.isEmpty()) {
                            // Each new job counts its own uploads.
                            countList.clear();
                            attachmentVoList.clear();
                            uploadFailed = false;
                            // One upload URL is requested per picture. All of them run at once,
                            // and progress is tracked only through countList and uploadFailed.
                            for (String path : AddJobPicturesActivity.imagePathsResult) {
                                getUploadUrl(path, jobId);
                            }

                            waitForUpload(jobId);

                        } else {
                            // With no pictures, the job is accepted straight away.
                            acceptJob(jobId);
                        }

                    }
                } else {
                    Toast.makeText(NewLeadActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, Long>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(NewLeadActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Polls every 3000 ms on the thread that created the Handler. Here that is the main thread,
     * since Retrofit delivers callbacks there on Android. onPostExecute also runs there, so the
     * two lists and the flag are read and written on one thread. Each poll either reschedules
     * itself or ends the chain.
     */
    private void waitForUpload(final Long jobId) {

        if (loadingDialog == null) {
            loadingDialog = Utility.loadingDialogWithMessage(this, "Uploading pictures... Please wait...");
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The chain stops once the activity is destroyed. onDestroy sets imagePathsResult
                // to null, so the size check below would otherwise fail.
                if (isDestroyed()) {
                    return;
                }
                // poll again until every picture has been uploaded, or one has failed; the job is
                // then left unaccepted
                if (uploadFailed) {
                    Utility.dismissProgressDialog(loadingDialog);
                    loadingDialog = null;
                    Toast.makeText(NewLeadActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                } else if (AddJobPicturesActivity.imagePathsResult.size() != countList.size()) {
                    waitForUpload(jobId);
                } else {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.d("Uploaded images count", String.valueOf(attachmentVoList.size()));
                    addDocAttachmentList(jobId);
                }

            }
        }, 3000);
    }

    /**
     * Registers every uploaded picture as an attachment of the job in a single call. Only a
     * response with data goes on to accept the job. A failure or an empty body leaves the job
     * unaccepted.
     */
    private void addDocAttachmentList(final Long jobId) {

        ListData<List<DocAttachmentVo>> listObject = new ListData<List<DocAttachmentVo>>();
        listObject.setList(attachmentVoList);

        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).createDocumentAttachement(jobId, listObject).enqueue(new Callback<ResponseWrapper<DocumentVo>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<DocumentVo>> call, Response<ResponseWrapper<DocumentVo>> response) {

                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        // The picture selection is emptied, so these paths are not uploaded again
                        // for another job.
                        AddJobPicturesActivity.imagePathsResult = new ArrayList<String>();
                        acceptJob(jobId);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocumentVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Requests a presigned upload URL for one picture, typed as image/jpeg, then starts a
     * background PUT of the file. A failed call or an error response sets uploadFailed, which ends
     * the polling.
     */
    private void getUploadUrl(final String imagePath, final Long jobId) {

        final File file = new File(imagePath);
        // Spaces in the file name become hyphens, so "my photo.jpg" is requested as
        // "my-photo.jpg".
        String filename = file.getName().replace(" ", "-");

        ApiClient.getClient(this).create(ApiInterface.class).getUploadUrl(UploadType.REQUEST, filename, "image/jpeg", jobId).enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                AttachmentVo uploadVo = response.body().getData();
                                Log.e("uploadUrl", uploadVo.getUrl());
                                // The argument positions are fixed: URL, attachment data, file,
                                // MIME type, path. doInBackground reads them back by index.
                                new uploadImageTask().execute(uploadVo.getUrl(), uploadVo, file, "image/jpeg", imagePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadFailed = true;
                            }
                        }
                    }
                } else {
                    uploadFailed = true;
                }

            }

            @Override
            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                uploadFailed = true;
            }
        });
    }


    /**
     * This task uploads one file to a presigned URL with an HTTP PUT, then records the attachment
     * or the failure.
     */
    private class uploadImageTask extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute. Each task instance handles exactly one
         * file.
         */
        AttachmentVo uploadVo = new AttachmentVo();
        String mimeType, imagePath;
        File file;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Object[] params) {

            uploadVo = (AttachmentVo) params[1];
            mimeType = (String) params[3];
            imagePath = (String) params[4];
            file = (File) params[2];

            HttpURLConnection conn = null;
            DataOutputStream dos = null;

            // This stays 0 when the request throws, so onPostExecute takes the failure branch.
            int serverResponseCode = 0;

            String urlEncoded = null;
            try {
                // The presigned URL is percent-decoded before the connection is opened.
                urlEncoded = URLDecoder.decode((String) params[0], "UTF-8");
                URL url = new URL(urlEncoded);
                // The connection is wrapped by Firebase Performance, so the request is recorded as
                // a network trace.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                conn.setDoOutput(true);

                conn.setRequestMethod("PUT");

                // The content type must match the type named when the URL was requested.
                conn.setRequestProperty("content-type", (String) params[3]);

                // Asks that the stored object be publicly readable.
                conn.setRequestProperty("x-amz-acl", "public-read");

                dos = new DataOutputStream(conn.getOutputStream());

                FileInputStream fileInputStream = new FileInputStream((File) params[2]);

                // Chunk size is what the stream reports as available, capped at 1048576 bytes (1
                // MiB). A 2.5 MiB file is read as 1 MiB, 1 MiB, then the remaining 0.5 MiB.
                int bytesAvailable = fileInputStream.available();

                int bufferSize = Math.min(bytesAvailable, 1048576);
                byte[] buffer = new byte[bufferSize];

                // read file and write it to the connection
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // The loop ends when a read returns 0 or -1, which happens once available()
                // reports nothing left.
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, 1048576);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                }

                fileInputStream.close();
                // flush output
                dos.flush();
                dos.close();

                // Response code from the server
                serverResponseCode = conn.getResponseCode();

                System.out.println("Service returned response code " + serverResponseCode);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return serverResponseCode;
        }

        /**
         * The task is declared with a raw type, so the framework calls this Object overload. It
         * casts the result and forwards it to the Integer version.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPostExecute(Integer result) {

            // On 200 the upload becomes an attachment record tagged with a REQUEST attribute. Its
            // path is also added to countList, and that counts as one finished picture for the
            // poll.
            if (result.equals(200)) {

                DocAttachmentVo docAttachmentVo = new DocAttachmentVo();
                docAttachmentVo.setFilename(uploadVo.getFilename());
                docAttachmentVo.setMimeType(uploadVo.getMimeType());
                docAttachmentVo.setName(uploadVo.getFilename());
                docAttachmentVo.setPhysicalFilename(uploadVo.getPhysicalFilename());
                docAttachmentVo.setUrl(uploadVo.getUrl());

                List<AttributeVo> attributeVo = new ArrayList<AttributeVo>();

                AttributeVo vo = new AttributeVo();
                vo.setType(AttributeType.NUMERIC);
                vo.setName("REQUEST");
                vo.setValue("REQUEST");
                // Uploads finish in whatever order their URLs come back, so this order reflects
                // completion order rather than the order the pictures were picked.
                vo.setOrder(attachmentVoList.size()); // order follows the position in the attachment list
                attributeVo.add(vo);

                docAttachmentVo.setAttributes(attributeVo);
                attachmentVoList.add(docAttachmentVo);

                countList.add(imagePath);
            } else {
                // Any result other than 200 fails the upload. This includes 0, which means an
                // exception was thrown.
                uploadFailed = true;
            }

        }
    }

    /**
     * Marks the job ACCEPTED through a history entry whose job carries only the id. On success it
     * shows a modal dialog with two choices, manage the job or close. If there is no network,
     * nothing is sent and no message is shown.
     */
    void acceptJob(Long jobId) {
        JobHistoryVo jobHistoryVo = new JobHistoryVo();
        JobVo jobVo = new JobVo();
        jobVo.setId(jobId);
        jobHistoryVo.setJob(jobVo);
        jobHistoryVo.setStatus(JobStatus.ACCEPTED);

        if (Utility.checkInternetConenction(this)) {
            final Dialog loadingDialog = Utility.loadingDialog(this);
            ApiClient.getClient(this).create(ApiInterface.class).acceptJob(jobHistoryVo).enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // A successful response without data shows nothing, and the screen stays open.
                    if (response.isSuccessful() && response.body().getData() != null) {

                        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(NewLeadActivity.this, R.style.dialogAnimation));
                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        requestDialog.setCancelable(false);
                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
                        TextView smsTextView = (TextView) requestDialog.findViewById(R.id.description);
                        Button okButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                        Button skipButton = (Button) requestDialog.findViewById(R.id.negativebutton);

                        // The title and message are built by putting the service name in front of
                        // fixed strings.
                        title.setText(jobVoInput.getService() + getString(R.string.job_added));
                        smsTextView.setText(jobVoInput.getService() + getString(R.string.job_has_been_added_successfully));
                        skipButton.setText(R.string.close);
                        okButton.setText(R.string.manage_job);

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDialog.dismiss();
                                Intent intent = new Intent(v.getContext(), JobDetailActivity.class);

                                // The job id goes both into the intent and into the static
                                // StaticInfo.job, together with the rest of the submitted fields.
                                intent.putExtra("jobId", jobId);

                                jobVoInput.setId(jobId);

                                StaticInfo.job = jobVoInput;

                                startActivity(intent);
                                // Finishing runs onDestroy, which clears the shared selections for
                                // the next lead.
                                finish();
                            }
                        });

                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDialog.dismiss();
                                finish();
                            }
                        });

                        requestDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Toast.makeText(NewLeadActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Converts a 24-hour time to 12-hour text and stores it with the picked date. For example,
     * 0:05 shows as "12:05 am" and 13:30 as "01:30 pm". Hour and minute are also written into
     * preferredTimeCalendar, which already holds the date.
     */
    private class TimePickHandlerTime implements TimePickerDialog.OnTimeSetListener {

        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int displayHour = hourOfDay % 12;
            if (displayHour == 0) {
                displayHour = 12;
            }

            selectedTime = String.format("%02d:%02d %s", displayHour, minute, hourOfDay < 12 ? "am" : "pm", Locale.US);
            // The date is joined with the time, separated by a space. createLead sends this text
            // as a Date because it matches none of the fixed menu titles.
            slectedDateTime = selectedDate + " " + selectedTime;
            timePickDialogTime.hide();

            preferredTimeTxt.setText(slectedDateTime);
            preferredTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            preferredTimeCalendar.set(Calendar.MINUTE, minute);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                // The coordinates are kept so that getAddressFromLocation can break the place into
                // street, city, state and zip.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                // The shown address also becomes the display address if the place is later
                // geocoded.
                locationTxt.setText(place.getAddress());

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);

            }
        }
    }

    /**
     * Clears every shared selection, so the next new lead starts without an old customer, service,
     * picture list or job.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NewLeadActivity.jobVoInput = null;
        AddNewCustomerActivity.customerVo = null;
        AddJobPicturesActivity.imagePathsResult = null;
        StaticInfo.selectedService = null;
        AddNewCustomerActivity.customerVo = null;
    }

}
