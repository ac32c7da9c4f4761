/*
 * Collects a payee's bank account, representative, address and one identity image, then registers
 * them with the server. On start it loads any saved details. If it finds them, it fills the form,
 * locks the account fields and labels the action button "EDIT". On submit the form is checked
 * field by field, copied into bankDetail, and pushed through a chain of asynchronous steps:
 * getUploadUrl, then uploadImageTask's PUT, then a download-URL lookup, then addDocument, and
 * finally addBankDetail. The fields bankDetail, filetoUpload, mimeType, fileName and uploadVo
 * carry data between those steps. Picking the image first asks for storage and then camera
 * permission, and the flow resumes in onRequestPermissionsResult.
 */
package com.allator.pro.payments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.BankDetail;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentTypeVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.utilities.SSNFormattingTextWatcher;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.widget.Toast.LENGTH_SHORT;
import static com.allator.pro.utilities.Utility.NO_INTERNET;
import static com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG;
import static com.allator.pro.utilities.Utility.checkInternetConenction;
import static com.allator.pro.utilities.Utility.dismissProgressDialog;
import static com.allator.pro.utilities.Utility.loadingDialog;

/**
 * Screen for adding or replacing the user's payout bank details; all network work goes through
 * ApiClient with Retrofit callbacks delivered back to this activity.
 */
public class LinkBankAccountActivity extends AppCompatActivity {
    /**
     * Holds the record being built or shown. getBankDetail replaces the whole object with the
     * server copy, submit overwrites its fields from the form, and addDocument sets its document
     * id list before it is sent.
     */
    BankDetail bankDetail = new BankDetail();
    EditText routingEditText, acNumberEditText, bankNameEditText, taxIdEditText, fNameEditText, lNameEditText, dobEditText, ssnEditText, nameEditText, businessNameEditText, streetEditText, cityEditText, zipcodeEditText;
    AutoCompleteTextView stateEditText;
    RadioGroup radioGroup;
    RadioButton individualRadioButton, corporateRadioButton;
    /**
     * Request code for the image selector; onActivityResult reacts only to this value.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Both are set only in onActivityResult. mimeType is always "image/jpeg" there, and the same
     * value feeds the upload-URL request, the PUT content-type header and the document attachment,
     * so the three stay consistent.
     */
    private String mimeType, fileName;
    /**
     * Stays null until an image is picked; submit refuses to continue while it is null, which is
     * what lets addDocument read its name without a check.
     */
    private File          filetoUpload = null;
    /**
     * Replaced by the getUploadUrl response; its physical filename is read again after the PUT
     * succeeds, so it must not be reset between those two steps.
     */
    private AttachmentVo uploadVo      = new AttachmentVo();
    /**
     * Paths returned by the selector; passed back to it as the initial selection so a reopened
     * picker shows the current choice.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    TextView addressTittle, addButton, uploadButton;
    ImageButton backBtn;
    LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_bank_account);
        backBtn = findViewById(R.id.backBtn);
        addButton = findViewById(R.id.done);
        routingEditText = findViewById(R.id.editText2);
        acNumberEditText = findViewById(R.id.acNo);
        bankNameEditText = findViewById(R.id.bankName);
        nameEditText = findViewById(R.id.name);
        taxIdEditText = findViewById(R.id.taxId);
        fNameEditText = findViewById(R.id.firstname);
        lNameEditText = findViewById(R.id.lastname);
        dobEditText = findViewById(R.id.dob);
        ssnEditText = findViewById(R.id.ssn);
        businessNameEditText = findViewById(R.id.businessName);
        streetEditText = findViewById(R.id.street);
        cityEditText = findViewById(R.id.city);
        stateEditText = findViewById(R.id.state);
        linearLayout = findViewById(R.id.layout);
        UserX.addSensitiveView(linearLayout);
        Utility.setupUI(findViewById(R.id.relativeLayout), this);
        SSNFormattingTextWatcher ssnTextWatcher = new SSNFormattingTextWatcher(ssnEditText);
        ssnTextWatcher.afterTextChanged(ssnEditText.getEditableText());
        // State names come from the JSON in Utility.state_code, an object whose "stateList" array
        // holds entries with "name" (and, as used at submit, "abbreviation"). If parsing fails
        // partway, the list keeps whatever was read so far and the screen still opens with fewer
        // or no suggestions.
        List<String> states = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(Utility.state_code);
            JSONArray jsonArray = jsonObject.getJSONArray("stateList");
            for (int i = 0; i < jsonArray.length(); i++) {
                states.add(jsonArray.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_list_item_1, states);
        stateEditText.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        stateEditText.setThreshold(1);
        zipcodeEditText = findViewById(R.id.zipcode);
        radioGroup = findViewById(R.id.radioGroup);
        individualRadioButton = findViewById(R.id.individualRadioButton);
        corporateRadioButton = findViewById(R.id.corporateRadioButton);
        addressTittle = findViewById(R.id.addressTittle);
        uploadButton = findViewById(R.id.uploadingTextView);
        // Shared by the date listener and both picker launchers, so a reopened picker starts at
        // the last chosen date; before any choice it starts at today.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The same pattern is used to parse the field at submit, so the two must change
                // together; for example, 7 March 1990 is shown as "Mar 07, 1990".
                String myFormat = "MMM dd, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                dobEditText.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // The focus listener covers the tap that first moves focus into the field; the click
        // listener below covers later taps while it already has focus, so either way the picker
        // opens.
        dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    DatePickerDialog dialog = new DatePickerDialog(LinkBankAccountActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The latest selectable moment is one second before now, so future birth dates
                    // cannot be picked while today still can.
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    dialog.show();
                }
            }
        });

        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(LinkBankAccountActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // Inside the radio group, checking one button unchecks the other, so both listeners fire
        // on every switch. Each one applies the same result for its case: individual shows the
        // address title and hides business name and tax id, while corporate shows the business
        // title and both fields.
        individualRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressTittle.setText(R.string.address_caps);
                    businessNameEditText.setVisibility(View.GONE);
                    taxIdEditText.setVisibility(View.GONE);

                } else {
                    addressTittle.setText(R.string.business_info_caps);
                    businessNameEditText.setVisibility(View.VISIBLE);
                    taxIdEditText.setVisibility(View.VISIBLE);

                }
            }
        });

        corporateRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressTittle.setText(R.string.business_info_caps);
                    businessNameEditText.setVisibility(View.VISIBLE);
                    taxIdEditText.setVisibility(View.VISIBLE);

                } else {
                    addressTittle.setText(R.string.address_caps);
                    businessNameEditText.setVisibility(View.GONE);
                    taxIdEditText.setVisibility(View.GONE);

                }
            }
        });

        // On API 23 and later, storage permission is settled first and then camera permission,
        // each behind an explanatory dialog. "ok" asks the system with request code 1 (storage) or
        // 2 (camera), and onRequestPermissionsResult carries on from there; "skip" just closes the
        // dialog. Earlier versions grant permissions at install, so the picker opens directly.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        final Dialog dialog = new Dialog(LinkBankAccountActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.allowlocation);
                        // Not cancelable, so the dialog closes only through "ok" or "skip".
                        dialog.setCancelable(false);
                        Window window = dialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        // The dialog fills the screen with a transparent background and no
                        // dimming, so the custom layout alone decides what is drawn.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView image = dialog.findViewById(R.id.imageView3);
                        TextView tittle = dialog.findViewById(R.id.tittle);
                        TextView textView = dialog.findViewById(R.id.textView);
                        TextView skipButton = dialog.findViewById(R.id.skip);
                        Button ok = dialog.findViewById(R.id.ok);
                        tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                        textView.setText(Utility.PERMISSION_IMAGE_TEXT);
                        image.setBackgroundResource(R.mipmap.photos);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(LinkBankAccountActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                            }
                        });

                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        final Dialog dialog = new Dialog(LinkBankAccountActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.allowlocation);
                        dialog.setCancelable(false);
                        Window window = dialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView image = dialog.findViewById(R.id.imageView3);
                        TextView tittle = dialog.findViewById(R.id.tittle);
                        TextView textView = dialog.findViewById(R.id.textView);
                        TextView skipButton = dialog.findViewById(R.id.skip);
                        Button ok = dialog.findViewById(R.id.ok);
                        tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                        textView.setText(Utility.PERMISSION_IMAGE_TEXT);
                        image.setBackgroundResource(R.mipmap.add_images_and_videos);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(LinkBankAccountActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 2);

                            }
                        });

                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    } else {
                        selectFile();
                    }
                } else {
                    selectFile();
                }
            }
        });

        // The button works in two modes chosen by its label. "EDIT", set after a successful load,
        // unlocks the form. Any other label runs the submit checks in a fixed order: account type,
        // the four account fields, a 9-character routing number, the representative fields, a
        // 9-character SSN, a chosen image, the four address fields, then a 5-character zip code.
        // The first failing check shows its message and stops.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The loaded account number and tax id are shown masked, so the account fields
                    // are cleared for fresh entry rather than edited. Relabeling the button means
                    // the next tap submits.
                    if (addButton.getText().toString().contains("EDIT")) {
                        addButton.setText(R.string.update_caps);
                        routingEditText.setText("");
                        acNumberEditText.setText("");
                        bankNameEditText.setText("");
                        nameEditText.setText("");
                        taxIdEditText.setText("");
                        routingEditText.setEnabled(true);
                        acNumberEditText.setEnabled(true);
                        bankNameEditText.setEnabled(true);
                        nameEditText.setEnabled(true);
                        taxIdEditText.setEnabled(true);
                        ssnEditText.setEnabled(true);
                    } else {
                        if (individualRadioButton.isChecked() || corporateRadioButton.isChecked()) {
                            if (routingEditText.getText().toString().trim().isEmpty() || acNumberEditText.getText().toString().trim().isEmpty() || bankNameEditText.getText().toString().trim().isEmpty() || nameEditText.getText().toString().trim().isEmpty()) {
                                Snackbar.make(addButton, R.string.please_enter_account_details, LENGTH_SHORT).show();
                            } else {
                                // Only the trimmed length is checked, not whether the characters
                                // are digits.
                                if (routingEditText.getText().toString().trim().length() == 9) {
                                    if (fNameEditText.getText().toString().trim().isEmpty() || lNameEditText.getText().toString().trim().isEmpty() || dobEditText.getText().toString().trim().isEmpty() || nameEditText.getText().toString().trim().isEmpty()) {
                                        Snackbar.make(addButton, R.string.please_enter_representative_details, LENGTH_SHORT).show();
                                    } else {
                                        // The dashes are removed from the field itself, so
                                        // "111-22-3333" becomes "111223333" (9 characters) and
                                        // passes. The field stays without dashes even if a later
                                        // check fails.
                                        ssnEditText.setText(ssnEditText.getText().toString().replace("-", ""));
                                        if (ssnEditText.getText().toString().trim().length() == 9) {
                                            // An image is required on every submit, including
                                            // updates of an account that already has a document on
                                            // file.
                                            if (filetoUpload != null) {
                                                if (streetEditText.getText().toString().trim().isEmpty() || cityEditText.getText().toString().trim().isEmpty() || stateEditText.getText().toString().trim().isEmpty() || zipcodeEditText.getText().toString().trim().isEmpty()) {
                                                    Snackbar.make(addButton, R.string.enter_address_details, LENGTH_SHORT).show();
                                                } else {
                                                    if (zipcodeEditText.getText().toString().trim().length() == 5) {
                                                        bankDetail.setRoutingNumber(routingEditText.getText().toString().trim());
                                                        bankDetail.setAccountNumber(acNumberEditText.getText().toString().trim());
                                                        // Account type and company type always get the same
                                                        // literal, "Individual" or "Company".
                                                        if (individualRadioButton.isChecked()) {
                                                            bankDetail.setAccountType("Individual");
                                                            bankDetail.setCompanyType("Individual");
                                                        } else {
                                                            bankDetail.setAccountType("Company");
                                                            bankDetail.setCompanyType("Company");
                                                        }
                                                        bankDetail.setBankName(bankNameEditText.getText().toString().trim());
                                                        bankDetail.setNameOnAccount(nameEditText.getText().toString().trim());
                                                        // Tax id is copied even for individuals, whose tax
                                                        // field is hidden; it carries whatever text the
                                                        // field holds.
                                                        bankDetail.setTaxId(taxIdEditText.getText().toString().trim());
                                                        bankDetail.setFirstName(fNameEditText.getText().toString().trim());
                                                        bankDetail.setLastName(lNameEditText.getText().toString().trim());
                                                        String myFormat = "MMM dd, yyyy";
                                                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                                                        try {
                                                            // Parses with the display pattern. If the text does
                                                            // not match, the exception is logged and dob keeps
                                                            // its earlier value, which may be the one loaded
                                                            // from the server, and submission goes on.
                                                            Date date = sdf.parse(String.valueOf(dobEditText.getText().toString()));
                                                            Long longDate = date.getTime();
                                                            bankDetail.setDob(longDate);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        bankDetail.setSsn(ssnEditText.getText().toString());
                                                        bankDetail.setName(businessNameEditText.getText().toString());
                                                        bankDetail.setStreet(streetEditText.getText().toString());
                                                        bankDetail.setCity(cityEditText.getText().toString());
                                                        bankDetail.setState(stateEditText.getText().toString().trim());
                                                        // Replace the state name with its abbreviation when it is known
                                                        try {
                                                            // Matching is exact and case-sensitive against
                                                            // "name". For a hit, the abbreviation replaces the
                                                            // name set just above; with no hit, or if the JSON
                                                            // fails, the typed text stays as the state.
                                                            JSONObject jsonObject = new JSONObject(Utility.state_code);
                                                            JSONArray jsonArray = jsonObject.getJSONArray("stateList");
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                                                if (jsonObject1.getString("name").equals(stateEditText.getText().toString().trim())) {
                                                                    bankDetail.setState(jsonObject1.getString("abbreviation"));
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            bankDetail.setState(stateEditText.getText().toString().trim());
                                                        }

                                                        bankDetail.setZipcode(zipcodeEditText.getText().toString());
                                                        // With an image chosen, the upload chain runs first,
                                                        // and addBankDetail is reached later from
                                                        // addDocument once the new document id has been
                                                        // attached.
                                                        if (checkInternetConenction(LinkBankAccountActivity.this)) {
                                                            if (filetoUpload != null) {
                                                                getUploadUrl();
                                                            } else {
                                                                addBankDetail(bankDetail);
                                                            }
                                                        } else {
                                                            Snackbar.make(addButton, NO_INTERNET, LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Snackbar.make(addButton, R.string.enter_valid_zipcode, LENGTH_SHORT).show();
                                                    }

                                                }
                                            } else {
                                                Snackbar.make(addButton, "Please upload Drivers License!", LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Snackbar.make(addButton, R.string.please_enter_valid_ssn, LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Snackbar.make(addButton, R.string.please_enter_valid_routing_number, LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Snackbar.make(addButton, R.string.please_select_account_type, LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads saved details on every creation; without a connection the form simply stays empty
        // and editable.
        if (checkInternetConenction(LinkBankAccountActivity.this)) {
            getBankDetail();
        } else {
            Snackbar.make(addButton, NO_INTERNET, LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a place to store the chosen image, passing fileName, mimeType and the signed-in
     * user's id from StaticInfo.user, which must be set. The returned AttachmentVo is kept in
     * uploadVo, and its URL starts uploadImageTask. A successful response with no body or no data
     * only dismisses the progress dialog and shows nothing.
     */
    private void getUploadUrl() {
        final Dialog dialog = Utility.loadingDialog(LinkBankAccountActivity.this);
        Call<ResponseWrapper<AttachmentVo>> call = ApiClient.getClient(LinkBankAccountActivity.this).create(ApiInterface.class).getUploadUrl(UploadType.STRIPE_DOCUMENTS, fileName, mimeType, StaticInfo.user.getId());
        call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                uploadVo = response.body().getData();
                                new uploadImageTask().execute(uploadVo.getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Snackbar.make(findViewById(R.id.relativeLayout), SOMETHING_WENT_WRONG, LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Snackbar.make(findViewById(R.id.relativeLayout), SOMETHING_WENT_WRONG, LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes a stream if present and only logs a close failure, so the finally block of the upload
     * cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Raw AsyncTask that PUTs the chosen file to the URL from getUploadUrl. onPreExecute shows a
     * progress dialog on the UI thread, doInBackground does the transfer and returns the HTTP
     * status, and onPostExecute continues the chain only on 200.
     */
    private class uploadImageTask extends AsyncTask {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = loadingDialog(LinkBankAccountActivity.this);
        }

        @Override
        protected Integer doInBackground(Object[] args) {
            // Stays 0 if anything throws, and 0 is later treated as a failure because it is not
            // 200.
            int response = 0;
            String url = null;
            HttpURLConnection con = null;
            DataOutputStream out = null;
            FileInputStream fileInputStream = null;
            try {
                // The URL string is percent-decoded as UTF-8 before use, so an encoded "%2F" in
                // the address is sent as "/".
                url = URLDecoder.decode((String) args[0], "UTF-8");
                URL object = new URL(url);
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // recorded; it is still used as a plain HttpURLConnection.
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(object.openConnection());
                con.setDoOutput(true);
                con.setRequestMethod("PUT");
                // The declared content type comes from the same mimeType that was sent when asking
                // for the URL.
                con.setRequestProperty("content-type", mimeType);
                out = new DataOutputStream(con.getOutputStream());
                fileInputStream = new FileInputStream(filetoUpload);
                // The chunk size is the bytes still available, capped at 1 MiB (1048576). A
                // 2621440-byte file goes out as 1048576, 1048576 and 524288. Then available() is
                // 0, a read of length 0 returns 0, and the loop ends.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                // Allocated once at the first chunk size; later sizes never exceed it because
                // available() only shrinks and the cap is the same.
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    out.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // flush output Stream and close it
                out.flush();
                out.close();
                // Reading the status waits for the server to answer the completed request body.
                response = con.getResponseCode();
                System.out.println("Service returned response code " + response);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(out);
                if (con != null) {
                    con.disconnect();
                }
            }

            return response;
        }

        /**
         * The raw AsyncTask calls this Object overload; it casts and forwards to the typed version
         * below.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPostExecute(Integer responseCode) {
            dismissProgressDialog(dialog);
            // Only exactly 200 continues; any other status, including 0 from a failed transfer,
            // shows the generic error.
            if (responseCode.equals(200)) {
                ApiInterface apiInterface = ApiClient.getClient(LinkBankAccountActivity.this).create(ApiInterface.class);
                // Asks for a download URL for the server-side name from uploadVo. The response
                // data is only checked for presence, then the same physical filename is registered
                // as a document.
                Call<ResponseWrapper<AttachmentVo>> call = apiInterface.getDownloadUrl(UploadType.STRIPE_DOCUMENTS, uploadVo.getPhysicalFilename(), mimeType, StaticInfo.user.getId());
                call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getData() != null) {
                                    try {
                                        Log.d("DownloadUrl", "Download URL received");
                                        addDocument(uploadVo.getPhysicalFilename());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            Snackbar.make(findViewById(R.id.relativeLayout), SOMETHING_WENT_WRONG, LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                        Log.e("Error", t.toString());
                        Snackbar.make(findViewById(R.id.relativeLayout), SOMETHING_WENT_WRONG, LENGTH_SHORT).show();

                    }
                });
            } else {
                Snackbar.make(findViewById(R.id.relativeLayout), SOMETHING_WENT_WRONG, LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Registers the uploaded image as a document whose type and name are both "STRIPE_DOCUMENTS",
     * with a single attachment. The original filename comes from the local file and the physical
     * filename from the server. On success the new document id becomes bankDetail's only doc id
     * and addBankDetail sends the whole record.
     */
    private void addDocument(String physicalFilename) {
        DocumentVo documentVo = new DocumentVo();
        List<DocAttachmentVo> attachments = new ArrayList<>();
        DocAttachmentVo docAttachmentVo = new DocAttachmentVo();
        // filetoUpload is non-null here because submit refuses to run without it.
        docAttachmentVo.setFilename(filetoUpload.getName());
        docAttachmentVo.setPhysicalFilename(physicalFilename);
        docAttachmentVo.setMimeType(mimeType);
        docAttachmentVo.setName(filetoUpload.getName());
        attachments.add(docAttachmentVo);
        documentVo.setDocAttachmentList(attachments);
        try {
            DocumentTypeVo documentTypeVo = new DocumentTypeVo();
            documentTypeVo.setName("STRIPE_DOCUMENTS");
            documentVo.setDocumentType(documentTypeVo);
            documentVo.setName("STRIPE_DOCUMENTS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = loadingDialog(LinkBankAccountActivity.this);
        ApiInterface apiInterface = ApiClient.getClient(LinkBankAccountActivity.this).create(ApiInterface.class);

        Call<ResponseWrapper<DocumentVo>> call = apiInterface.addDocument(documentVo);
        call.enqueue(new Callback<ResponseWrapper<DocumentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DocumentVo>> call, Response<ResponseWrapper<DocumentVo>> response) {
                dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                DocumentVo documentVo1 = response.body().getData();
                                List<Long> longList = new ArrayList<>();
                                longList.add(documentVo1.getId());
                                // Replaces any earlier doc id list, so the record points only at
                                // the document just created.
                                bankDetail.setDocIds(longList);
                                addBankDetail(bankDetail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (response.body().getError() != null) {
                            {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    String message = jsonObject.getJSONObject("error").getString("message");
                                    Toast.makeText(LinkBankAccountActivity.this, message, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                                }
                            }

                        } else {

                            Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocumentVo>> call, Throwable t) {
                dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Opens the image selector for one image, with a minimum size of 100000 and the camera option
     * on, preselecting the current choice. Its result returns through onActivityResult with
     * REQUEST_CODE.
     */
    private void selectFile() {
        Intent intent = new Intent(LinkBankAccountActivity.this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);

        startActivityForResult(intent, REQUEST_CODE);
    }




    /**
     * Continues the permission flow started by the upload button. Code 1 (storage) moves on to the
     * camera check or opens the picker; code 2 (camera) opens the picker. A denial, or an empty
     * result array from a cancelled request, does nothing, and the user must tap upload again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Storage was just granted, so only the camera is left; the same
                        // explanatory dialog as in the upload handler asks for it with code 2.
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            final Dialog dialog = new Dialog(LinkBankAccountActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.allowlocation);
                            dialog.setCancelable(false);
                            Window window = dialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageView image = dialog.findViewById(R.id.imageView3);
                            TextView tittle = dialog.findViewById(R.id.tittle);
                            TextView textView = dialog.findViewById(R.id.textView);
                            TextView skipButton = dialog.findViewById(R.id.skip);
                            Button ok = dialog.findViewById(R.id.ok);
                            tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                            textView.setText(Utility.PERMISSION_IMAGE_TEXT);
                            image.setBackgroundResource(R.mipmap.add_images_and_videos);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(LinkBankAccountActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, 2);

                                }
                            });

                            skipButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        } else {
                            selectFile();
                        }
                    } else {
                        selectFile();
                    }

                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                }
                break;
        }


    }

    /**
     * Takes the selector's "selector_results" paths when it returns RESULT_OK. Each path
     * overwrites the file fields, so with several paths the last one wins; the selector is limited
     * to one. The button text shows the chosen file name, and a cancelled pick keeps any earlier
     * choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");

                StringBuffer sb = new StringBuffer();
                sb.append(String.format("Totally %d images selected:", mResults.size())).append("\n");
                for (String result : mResults) {
                    sb.append(result).append("\n");
                }
                if (!mResults.isEmpty()) {
                    for (String path : mResults) {
                        File file = new File(path);
                        // The type is fixed to JPEG whatever the picked file is.
                        mimeType = "image/jpeg";
                        fileName = file.getName();
                        filetoUpload = file;
                        uploadButton.setText(fileName);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches saved bank details. If data comes back, it replaces bankDetail, checks the matching
     * radio button, fills every field and locks the account fields, and sets the button label to
     * "EDIT", which the submit handler tests. A missing body, missing data or HTTP error shows the
     * generic message; a network failure shows the no-internet message.
     */
    private void getBankDetail() {
        final Dialog dialog = Utility.loadingDialog(this);
        Call<ResponseWrapper<BankDetail>> call = ApiClient.getClient(this).create(ApiInterface.class).getBankDetail();
        call.enqueue(new Callback<ResponseWrapper<BankDetail>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<BankDetail>> call, Response<ResponseWrapper<BankDetail>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                bankDetail = response.body().getData();
                                // Compared case-insensitively with "INDIVIDUAL"; any other value
                                // selects corporate. A null account type throws here, and the
                                // catch leaves every later field unfilled.
                                if (bankDetail.getAccountType().equalsIgnoreCase("INDIVIDUAL")) {
                                    individualRadioButton.setChecked(true);
                                    addressTittle.setText(R.string.address_caps);
                                } else {
                                    corporateRadioButton.setChecked(true);
                                    addressTittle.setText(R.string.business_info_caps);
                                }
                                routingEditText.setText(bankDetail.getRoutingNumber());
                                // Only the server's account number value is shown, behind a fixed
                                // "XXXXXXXX" prefix; the tax id is shown as a mask only, so the
                                // real value never reaches the form.
                                acNumberEditText.setText("XXXXXXXX" + bankDetail.getAccountNumber());
                                bankNameEditText.setText(bankDetail.getBankName());
                                nameEditText.setText(bankDetail.getNameOnAccount());
                                taxIdEditText.setText("XXXXXXXXX");
                                routingEditText.setEnabled(false);
                                acNumberEditText.setEnabled(false);
                                bankNameEditText.setEnabled(false);
                                nameEditText.setEnabled(false);
                                taxIdEditText.setEnabled(false);
                                ssnEditText.setEnabled(false);
                                addButton.setText("EDIT");
                                fNameEditText.setText(bankDetail.getFirstName());
                                lNameEditText.setText(bankDetail.getLastName());
                                dobEditText.setText(Utility.getDateOnly(bankDetail.getDob()));
                                ssnEditText.setText(bankDetail.getSsn());
                                businessNameEditText.setText(bankDetail.getName());
                                streetEditText.setText(bankDetail.getStreet());
                                cityEditText.setText(bankDetail.getCity());
                                stateEditText.setText(bankDetail.getState());
                                zipcodeEditText.setText(bankDetail.getZipcode());
                                // A saved document is shown only by the button text; filetoUpload
                                // stays null, so a later submit needs a new image.
                                if (bankDetail.getDocIds() != null && !bankDetail.getDocIds().isEmpty()) {
                                    uploadButton.setText(R.string.verfication_doc);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Snackbar.make(addButton, SOMETHING_WENT_WRONG, LENGTH_SHORT).show();
                        }

                    } else {
                        Snackbar.make(addButton, SOMETHING_WENT_WRONG, LENGTH_SHORT).show();


                    }
                } else {
                    Snackbar.make(addButton, SOMETHING_WENT_WRONG, LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<BankDetail>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Snackbar.make(addButton, NO_INTERNET, LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the full record. Any response with a body and non-null data counts as success and
     * shows a non-cancelable dialog whose "Okay" button closes this screen. Without a body, the
     * message inside the error body's "error" object is shown as a toast, and any exception along
     * the way shows the generic toast.
     */
    private void addBankDetail(BankDetail bankDetail) {
        final Dialog dialog = loadingDialog(LinkBankAccountActivity.this);
        Call<ResponseWrapper<Map<String, Boolean>>> wrapperCall = ApiClient.getClient(this).create(ApiInterface.class).addBankDetail(bankDetail);
        wrapperCall.enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, Boolean>>> call, Response<ResponseWrapper<Map<String, Boolean>>> response) {
                dismissProgressDialog(dialog);
                try {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(LinkBankAccountActivity.this, R.style.dialogAnimation));
                            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                            requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            requestDialog.setCancelable(false);
                            requestDialog.getWindow().setGravity(Gravity.CENTER);
                            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView tittleTextView = requestDialog.findViewById(R.id.tilltle);
                            TextView descriptionTexView = requestDialog.findViewById(R.id.description);
                            Button positivebutton = requestDialog.findViewById(R.id.positivebutton);
                            Button negativebutton = requestDialog.findViewById(R.id.negativebutton);
                            // InvoiceAdapter.invoiceViewItem is static state set elsewhere; when
                            // an invoice is pending, the message tells the user to send it now,
                            // otherwise it mentions that more verification is needed.
                            if (InvoiceAdapter.invoiceViewItem != null) {
                                tittleTextView.setText(R.string.account_added);
                                descriptionTexView.setText(R.string.your_bank_detail_added_now_click_send_your_invoice);
                            } else {
                                tittleTextView.setText(R.string.account_added);
                                descriptionTexView.setText(R.string.additional_verification_required);
                            }

                            // Single-button dialog: the negative button is hidden and the positive
                            // one is relabeled.
                            negativebutton.setVisibility(View.GONE);
                            positivebutton.setText("Okay");

                            positivebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestDialog.dismiss();
                                    finish();
                                }
                            });

                            requestDialog.show();

                        }
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(LinkBankAccountActivity.this, message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LinkBankAccountActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, Boolean>>> call, Throwable t) {
                dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Sends the invoice held in the static InvoiceAdapter.invoiceViewItem to its receiver, so that
     * item must be non-null. Only a body whose data is TRUE counts as success and opens the done
     * dialog; other outcomes show a short generic toast.
     */
    private void sendInvoice() {
        CustomerVo customerVo = InvoiceAdapter.invoiceViewItem.getReceiver();
        customerVo.setEmail(customerVo.getEmail());
        customerVo.setMobileNumber(customerVo.getMobileNumber());
        final Dialog dialog = loadingDialog(LinkBankAccountActivity.this);
        ApiInterface apiService = ApiClient.getClient(LinkBankAccountActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<Boolean>> call = apiService.sendInvoice(InvoiceAdapter.invoiceViewItem.getId(), InvoiceAdapter.invoiceViewItem.getReceiver());
        call.enqueue(new Callback<ResponseWrapper<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (Boolean.TRUE.equals(response.body().getData())) {
                            showDonePopUp();
                        } else {
                            Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(LinkBankAccountActivity.this, SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Non-cancelable confirmation for a sent invoice or quote. "Okay" starts MainActivity in a
     * cleared task and finishes every activity in this affinity, so the user cannot navigate back
     * into this flow.
     */
    private void showDonePopUp() {

        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(LinkBankAccountActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittleTextView = requestDialog.findViewById(R.id.tilltle);
        TextView descriptionTexView = requestDialog.findViewById(R.id.description);
        Button positivebutton = requestDialog.findViewById(R.id.positivebutton);
        Button negativebutton = requestDialog.findViewById(R.id.negativebutton);
        try {
            // The invoice type picks the invoice wording and any other type the quote wording. If
            // reading the type throws, the title and description are left as they are.
            if (InvoiceAdapter.invoiceViewItem.getType().equals(QuoteType.INVOICE)) {
                tittleTextView.setText(R.string.invoice_sent);
                descriptionTexView.setText(R.string.invoice_success_message);
            } else {
                tittleTextView.setText(R.string.quote_sent);
                descriptionTexView.setText(R.string.quote_sent_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        negativebutton.setVisibility(View.GONE);
        positivebutton.setText(R.string.okay);

        positivebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                Intent intent = new Intent(LinkBankAccountActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing back stack before MainActivity
                // starts, and NO_ANIMATION skips the transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finishAffinity();
            }
        });

        requestDialog.show();


    }
}
