/*
 * Collects a customer's name, email, mobile, comment and address, typed by hand, picked from the
 * device contacts, or prefilled from the static customerVo. The save button runs validateCustomer.
 * For a customer without an id whose address label shows a picked place, it first reverse-geocodes
 * that place's coordinates into addressVo through getAddressFromLocation. addCustomer then copies
 * the form into customerVo. If the switch is on and the customer has no id, saveCustomer posts it
 * and stores the returned id before finishing. The place result sets latitude and longitude, which
 * getAddressFromLocation reads later. onResume reads the static customerVo to fill the form, and
 * onDestroy clears it only when the "saveOnly" extra is true.
 */
package com.allator.pro.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewCustomerActivity extends AppCompatActivity {
    EditText firstNameEditText, lastNameEditText, emailEditText, mobileEditText, commentEditText;
    CardView loadFromContacts, loadFromCustomers;
    LinearLayout address;
    TextView addressTxt, orTextView, save;
    Switch saveToMyCustomers;
    ImageButton backBtn;
    /**
     * Request code that marks contact-picker results in onActivityResult, kept apart from
     * PLACE_AUTOCOMPLETE_REQUEST_CODE (2).
     */
    private static final int PICK_CONTACT_REQUEST = 1;

    /**
     * Coordinates of the last place chosen in autocomplete. They stay 0.0 until a place is picked,
     * and getAddressFromLocation geocodes whatever they hold.
     */
    private double latitude, longitude;

    /**
     * Scratch values for one geocoder candidate. They are reset to null before each candidate is
     * read, then copied into addressVo.
     */
    private String addressLine1, addressLine2, cityLocality, stateAdminArea, pinCode;
    /**
     * Address built by reverse geocoding. addCustomer attaches it only when customerVo carries no
     * address of its own.
     */
    private AddressVo addressVo = new AddressVo();

    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;

    /**
     * Static, so it outlives this activity instance and is shared with any screen that reads or
     * assigns it. A value assigned while this screen is in the background is shown by onResume.
     */
    public static CustomerVo customerVo;


    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        try {
            // Only a customer with an id fills the form. A customerVo created by addCustomer but
            // not yet saved has a null id, so typed text is not overwritten. If getAddress()
            // returns null, the exception is caught and the comment field keeps its current text.
            if (customerVo != null && customerVo.getId() != null) {
                firstNameEditText.setText(customerVo.getFirstName());
                lastNameEditText.setText(customerVo.getLastName());
                emailEditText.setText(customerVo.getEmail());
                mobileEditText.setText(customerVo.getMobileNumber());
                addressTxt.setText(customerVo.getAddress().getDisplayAddress());
                commentEditText.setText(customerVo.getDescription());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // requireNonNull throws when the activity was started without extras, and the catch
            // then leaves customerVo as it is. Only saveOnly mode drops the shared customer. Other
            // modes keep it in the static field after finish.
            boolean isSaveOnly = Objects.requireNonNull(getIntent().getExtras()).getBoolean("saveOnly", false);
            if (isSaveOnly) {
                customerVo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_customer);
        // Places must be initialized before the address click listener builds the autocomplete
        // intent.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        firstNameEditText = findViewById(R.id.firstname);
        firstNameEditText.requestFocus();
        lastNameEditText = findViewById(R.id.lastname);
        emailEditText = findViewById(R.id.email);
        mobileEditText = findViewById(R.id.mobile);
        // Formats the number in US style while typing. validateCustomer later strips that
        // punctuation.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        commentEditText = findViewById(R.id.comment);
        loadFromContacts = findViewById(R.id.loadFromContacts);
        loadFromCustomers = findViewById(R.id.loadFromCustomers);
        address = findViewById(R.id.address);
        addressTxt = findViewById(R.id.addressTxt);
        orTextView = findViewById(R.id.orTextView);
        save = findViewById(R.id.save);
        backBtn = findViewById(R.id.backBtn);
        saveToMyCustomers = findViewById(R.id.saveToMyCustomers);
        Utility.setupUI(findViewById(R.id.parent), this);

        // viewOnly hides the option to load an existing customer, together with its "or"
        // separator.
        if (getIntent().getExtras() != null) {
            boolean isViewOnly = getIntent().getExtras().getBoolean("viewOnly", false);
            if (isViewOnly) {
                loadFromCustomers.setVisibility(View.GONE);
                orTextView.setVisibility(View.GONE);
            }
        }
        setUpListeners();
    }


    private void setUpListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadFromContacts.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("IntentReset")
            @Override
            public void onClick(View v) {
                try {
                    // Setting the type to phone entries makes the returned URI point at a phone
                    // row. That is why onActivityResult can read NUMBER, DISPLAY_NAME and
                    // CONTACT_ID from it.
                    Intent contactIntent = new Intent(Intent.ACTION_PICK,
                            Uri.parse("content://contacts"));
                    contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(contactIntent, PICK_CONTACT_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadFromCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewCustomerActivity.this, CustomerSelectionActivity.class);
                startActivity(intent);
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only these fields are requested. The result handler reads ADDRESS and
                    // LAT_LNG.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    // Opens an overlay search limited to US places. The chosen place comes back
                    // under PLACE_AUTOCOMPLETE_REQUEST_CODE.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountry("US").build(AddNewCustomerActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception ignored) {
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCustomer();
            }
        });
    }

    /**
     * Checks the first name, then the last name, then the contact details, and stops at the first
     * failure with a toast. A customer that already has an id goes straight to addCustomer and
     * keeps its stored address. Otherwise, if the address label no longer contains the "select"
     * placeholder, a place was picked and geocoding runs first, and it calls addCustomer itself.
     */
    private void validateCustomer() {
        if (firstNameEditText.getText().toString().trim().length() >= 1) {
            firstNameEditText.setError(null);
            if (lastNameEditText.getText().toString().trim().length() >= 1) {
                lastNameEditText.setError(null);

                // Rewrites the field so that only digits are stored. For example, "+1 (555)
                // 123-4567" loses "+1", then every non-digit, leaving "5551234567" (10 digits).
                mobileEditText.setText(mobileEditText.getText().toString().replace("+1", ""));
                mobileEditText.setText(mobileEditText.getText().toString().trim().replaceAll("[^0-9]", ""));
                mobileEditText.getText().toString().trim().length();
                String mobile = mobileEditText.getText().toString().trim();

                if (isValidEmailOrMobile(emailEditText.getText().toString().trim(), mobile)) {
                    emailEditText.setError(null);
                    mobileEditText.setError(null);
                    if (customerVo != null && customerVo.getId() != null) {
                        addCustomer();
                    } else {
                        if (!addressTxt.getText().toString().contains(getString(R.string.select))) {
                            getAddressFromLocation();
                        } else {
                            addCustomer();
                        }

                    }
                } else {
                    Toast.makeText(AddNewCustomerActivity.this, R.string.Enter_valid_email_or_mobile, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AddNewCustomerActivity.this, R.string.Enter_valid_last_name, Toast.LENGTH_SHORT).show();
                lastNameEditText.setError(getString(R.string.Enter_valid_last_name));
                lastNameEditText.requestFocus();
            }
        } else {
            Toast.makeText(AddNewCustomerActivity.this, R.string.Enter_valid_first_name, Toast.LENGTH_SHORT).show();
            firstNameEditText.setError(getString(R.string.Enter_valid_first_name));
            firstNameEditText.requestFocus();
        }
    }


    /**
     * At least one of email or mobile must be present, and each one present must be valid. Email
     * goes through Utility.isValidEmail, and mobile must be exactly 10 digits. For example, an
     * empty email with "5551234567" passes, while a valid email with the 9-digit "555123456"
     * fails.
     */
    private boolean isValidEmailOrMobile(String email, String mobile) {
        if (email.isEmpty() || mobile.isEmpty()) {
            if (email.isEmpty() && mobile.isEmpty()) {
                return false;
            } else if (!email.isEmpty()) {
                return Utility.isValidEmail(email);
            } else {
                return mobile.length() == 10;
            }
        } else {
            return Utility.isValidEmail(email) && mobile.length() == 10;
        }
    }

    /**
     * Needs customerVo to be non-null, which addCustomer ensures before calling. The subject is
     * set to the signed-in user's auth id. The loading dialog stays up until one of the callbacks
     * dismisses it. A successful response with a null body closes the dialog but leaves the screen
     * open with no message.
     */
    private void saveCustomer() {
        customerVo.setSubject(StaticInfo.user.getAuthUserId());
        final Dialog loadingDialog = Utility.loadingDialog(AddNewCustomerActivity.this);
        final ApiInterface apiInterface = ApiClient.getClient(AddNewCustomerActivity.this).create(ApiInterface.class);
        apiInterface.saveCustomer(customerVo).enqueue(new Callback<ResponseWrapper<CustomerVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CustomerVo>> call, Response<ResponseWrapper<CustomerVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        CustomerVo customerVoTemp = response.body().getData();
                        // Only the server-assigned id is copied back. Once it is set, onResume,
                        // validateCustomer and addCustomer all treat the customer as existing.
                        customerVo.setId(customerVoTemp.getId());
                        finish();
                    }
                } else {
                    Toast.makeText(AddNewCustomerActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CustomerVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(AddNewCustomerActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the trimmed form fields into the shared customerVo, creating it if needed. An address
     * already on customerVo is kept. Otherwise the else branch tests the address layout view, not
     * addressVo, so the field addressVo is attached even if geocoding never filled it.
     */
    private void addCustomer() {
        if (customerVo == null) {
            customerVo = new CustomerVo();
        }
        customerVo.setEmail(emailEditText.getText().toString().trim());
        customerVo.setMobileNumber(mobileEditText.getText().toString().trim());
        customerVo.setFirstName(firstNameEditText.getText().toString().trim());
        customerVo.setLastName(lastNameEditText.getText().toString().trim());
        if (customerVo != null && customerVo.getAddress() != null) {
            AddressVo addressVo = customerVo.getAddress();
            customerVo.setAddress(addressVo);
        } else if (address != null) {
            customerVo.setAddress(addressVo);
        }
        customerVo.setDescription(commentEditText.getText().toString().trim());

        // The network save happens only when the switch is on and the customer has no id. In every
        // other case the activity finishes and leaves the filled customerVo in the static field.
        if (saveToMyCustomers.isChecked()) {
            if (customerVo.getId() == null) {
                if (Utility.checkInternetConenction(this)) {
                    saveCustomer();
                } else {
                    // With no connection the screen stays open and nothing is saved.
                    Snackbar.make(emailEditText, Utility.NO_INTERNET, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the contact and place request codes are handled. Any other result is ignored.
        switch (requestCode) {
            case PICK_CONTACT_REQUEST:
                if (resultCode == RESULT_OK) {
                    Cursor cursor = null;
                    try {
                        Uri contactData = data.getData();

                        String[] proj = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                        // The picked URI is a single phone row. If it is missing or empty, the
                        // reads below throw and the catch leaves the form unchanged from that
                        // point on.
                        cursor = getContentResolver().query(contactData, proj, null, null, null);

                        cursor.moveToFirst();
                        String number = cursor.getString(cursor.getColumnIndex(proj[0]));
                        mobileEditText.setText(number);

                        ArrayList<String> emailList = new ArrayList<>();
                        HashSet<String> emailSet = new HashSet<>();


                        if (cursor.moveToFirst()) {
                            String name = cursor.getString(cursor.getColumnIndex(proj[1]));
                            // The display name is split on single spaces. The first word becomes
                            // the first name, the second word the last name, and any further words
                            // are dropped. For example, "Mary Ann Lee" gives "Mary" and "Ann".
                            if (name.contains(" ")) {
                                String[] displayNameSplit = name.split(" ");
                                firstNameEditText.setText(displayNameSplit[0]);
                                lastNameEditText.setText(displayNameSplit[1]);
                            } else {
                                firstNameEditText.setText(name);
                                lastNameEditText.setText("");
                            }
                            // Emails are looked up by the contact id in column 2, which is
                            // CONTACT_ID, the third entry in proj.
                            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{cursor.getString(2)}, null);
                            try {
                                while (emailCursor != null && emailCursor.moveToNext()) {
                                    String emailId = emailCursor.getString(0);
                                    // emailSet removes duplicates case-insensitively, while
                                    // emailList keeps the first spelling in query order. Only the
                                    // first entry is used, and only when it contains "@".
                                    // Otherwise the email field is cleared.
                                    if (emailSet.add(emailId.toLowerCase())) {
                                        emailList.add(emailId);
                                    }
                                }
                            } finally {
                                if (emailCursor != null) {
                                    emailCursor.close();
                                }
                            }

                            if (!emailList.isEmpty() && emailList.get(0) != null && emailList.get(0).contains("@")) {
                                emailEditText.setText((emailList.get(0)));
                            } else {
                                emailEditText.setText("");
                            }

                        }

                        // Closed here on the normal path. The finally block also closes it when an
                        // exception skips this line.
                        cursor.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
                break;

            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    // Replacing the label text removes the "select" placeholder, which is how
                    // validateCustomer knows a place was chosen and routes through geocoding.
                    addressTxt.setText(place.getAddress());

                    // LAT_LNG was among the requested fields, so a missing value throws here
                    // instead of leaving stale coordinates.
                    latitude = Objects.requireNonNull(place.getLatLng()).latitude;
                    longitude = place.getLatLng().longitude;


                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Autocomplete.getStatusFromIntent(data);
                }
                break;
        }

    }


    /*Reverse geocoding*/
    private void getAddressFromLocation() {

        // Geocoder.getFromLocation runs synchronously and asks for up to 5 candidates. An
        // IOException from it lands in the outer catch and shows the same toast as an empty
        // result, and the customer is not added.
        Geocoder geocoder = new Geocoder(getApplicationContext());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);

            if (addresses != null && addresses.size() != 0) {

                // Use the first address that can be read without error
                for (Address addr : addresses) {
                    try {
                        // Resetting before each candidate stops values from a candidate that threw
                        // partway through leaking into the next one.
                        addressLine1 = addressLine2 = cityLocality = stateAdminArea = pinCode = null;
                        if (addr.getSubThoroughfare() != null) {
                            if (addr.getThoroughfare() != null) {
                                addressLine1 = addr.getSubThoroughfare() + " " + addr.getThoroughfare();
                            } else {
                                addressLine1 = addr.getSubThoroughfare();
                            }
                        } else if (addr.getThoroughfare() != null) {
                            if (addr.getSubThoroughfare() != null) {
                                addressLine1 = addr.getSubThoroughfare() + " " + addr.getThoroughfare();
                            } else {
                                addressLine1 = addr.getThoroughfare();
                            }
                        }
                        if (addr.getSubLocality() != null && addr.getSubLocality().trim().length() != 0) {
                            addressLine2 = addr.getSubLocality();
                        }

                        if (addr.getLocality() != null && addr.getLocality().trim().length() != 0) {
                            cityLocality = addr.getLocality();
                        }

                        if (addr.getAdminArea() != null && addr.getAdminArea().trim().length() != 0) {
                            stateAdminArea = addr.getAdminArea();
                        }

                        try {
                            if (stateAdminArea != null) {
                                // Replaces the full state name with its abbreviation from
                                // Utility.state_code's stateList. The match is exact and
                                // case-sensitive, and a name with no match stays as the full name.
                                JSONObject json_obj = new JSONObject(Utility.state_code);
                                JSONArray stateTexa1 = json_obj.getJSONArray("stateList");
                                for (int i = 0; i < stateTexa1.length(); i++) {
                                    JSONObject stateTx1 = stateTexa1.getJSONObject(i);
                                    if (stateTx1.getString("name").equals(stateAdminArea)) {
                                        stateAdminArea = stateTx1.getString("abbreviation");
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (addr.getPostalCode() != null && addr.getPostalCode().trim().length() != 0) {
                            pinCode = addr.getPostalCode();
                        }

                        addressVo.setLine1(addressLine1);
                        addressVo.setLine2(addressLine2);
                        addressVo.setCity(cityLocality);
                        addressVo.setState(stateAdminArea);
                        addressVo.setZipCode(pinCode);
                        // The display address is the autocomplete text shown in the label, not
                        // text built from the geocoder fields.
                        addressVo.setDisplayAddress(addressTxt.getText().toString().trim());
                        LocationVo locationVo = new LocationVo();
                        locationVo.setLng(String.valueOf(longitude));
                        locationVo.setLat(String.valueOf(latitude));
                        // Stops at the first candidate read without error. If every candidate
                        // throws, the loop ends and addCustomer still runs with addressVo as it
                        // was left.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after the loop whenever the geocoder returned at least one candidate.
                addCustomer();
            } else {
                Toast.makeText(AddNewCustomerActivity.this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AddNewCustomerActivity.this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
        }
    }

}
