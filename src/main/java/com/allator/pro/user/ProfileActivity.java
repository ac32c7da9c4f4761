/*
 * Runs the profile screen: it shows the signed-in user and company held in StaticInfo.user, lets
 * the user edit their details, company description, time zone, language and pictures, and saves
 * the changes to the server. Every save goes through updateUser, which sends the whole
 * StaticInfo.user; on success ping fetches the user again, replaces StaticInfo.user, refreshes the
 * views and closes the screen. A picture change is a chain: permission checks, the camera or
 * gallery, a JPEG written to external storage, the photo editor, then a signed-URL upload, a
 * download-URL lookup and a final updateUser. The isCompanyLogo flag, filetoUpload, fileName,
 * mimeType and uploadVo are shared across these asynchronous steps. Each step reads the values
 * that an earlier step left in those fields.
 */
package com.allator.pro.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.CompanyVo;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.company.SetUpCompanyActivity;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.utilities.LocaleHelper;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Most of the state lives in the static StaticInfo.user, which this activity reads and changes
 * directly. The instance fields mainly carry one picture change from step to step.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Response from getUploadUrl. Its URL is used for the PUT upload, and onPostExecute later
     * reads its physical file name to ask for the download URL, so it must stay set until the
     * upload chain ends.
     */
    AttachmentVo uploadVo;
    TextView usernameTextView;
    TextView mobileTextView;
    TextView emailTextView;
    String userChoosenTask;
    ImageButton backBtn;
    RelativeLayout profile_pic_edit,company_pic_edit;
    ImageView profileImageView,companyImageView;
    private TextView personalInfoEdit,companyInfoEdit,timeZoneTextView;
    /**
     * Chooses the target of the current picture flow: true for the company logo and company image
     * view, false for the user's avatar. Each click handler sets it before the flow starts, and
     * later callbacks read it again when the picture is previewed and saved.
     */
    Boolean isCompanyLogo = false;
    TextView companyName,companyDescription,companyAddress,profileUrl;
    TextView langEnglish,langSpanish;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult to route the result to
     * onCaptureImageResult (1) or onSelectFromGalleryResult (2).
     */
    int REQUEST_CAMERA = 1;
    int SELECT_FILE = 2;
    /**
     * The JPEG written by the gallery or camera handler. onActivityResult uploads it unchanged
     * when the editor step comes back as cancelled.
     */
    private File filetoUpload;
    /**
     * Set only after a successful upload, to the physical file name the server reports. It is then
     * stored on the company or the user before the save.
     */
    private String uploadedImagePhysicalFileName  = null;
    /**
     * Always JPEG, because gallery picks and captures are both re-encoded as JPEG. It is sent as
     * the upload content-type.
     */
    private String mimeType = "image/jpeg";
    /**
     * Name sent to getUploadUrl: the gallery item's display name, "logo" when that lookup fails,
     * or "logo.jpg" for camera captures.
     */
    private String fileName;
    public static final int MEDIA_TYPE_IMAGE = 10;
    private Uri fileUri;
    CardView addDocument;
    CardView showBankDetailsCardView;
    CardView showCreditCardDetailsCardView;

    /**
     * Binds the views, applies the saved locale and highlights the active language. It then fills
     * the views from StaticInfo.user, wires the listeners, and may prompt the user to finish
     * setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        usernameTextView = (TextView)findViewById(R.id.username);
        mobileTextView = (TextView)findViewById(R.id.mobile);
        emailTextView = (TextView)findViewById(R.id.email);
        backBtn = (ImageButton)findViewById(R.id.backBtn);
        company_pic_edit = (RelativeLayout)findViewById(R.id.company_pic_edit);
        profile_pic_edit = (RelativeLayout)findViewById(R.id.profile_pic_edit);
        profileImageView = (ImageView) findViewById(R.id.profileView);
        companyImageView = (ImageView) findViewById(R.id.companyView);
        companyName = (TextView) findViewById(R.id.companyName);
        companyDescription = (TextView) findViewById(R.id.companyDescription);
        companyAddress = (TextView) findViewById(R.id.companyAddress);
        profileUrl = (TextView) findViewById(R.id.profileUrl);
        timeZoneTextView = (TextView) findViewById(R.id.timeZone);
        companyInfoEdit = (TextView) findViewById(R.id.companyInfoEdit);
        personalInfoEdit = (TextView) findViewById(R.id.personalInfoEdit);
        langEnglish = (TextView) findViewById(R.id.langEnglish);
        langSpanish = (TextView) findViewById(R.id.langSpanish);
        // Applies the stored language to this activity before any text colour is chosen. The
        // highlight below reads the same stored value.
        LocaleHelper.onAttach(this,LocaleHelper.getLanguage(getBaseContext()));
        // The active language label is drawn in the button colour and the other in the plain text
        // colour. Any stored value other than "es" is treated as English.
        if(LocaleHelper.getLanguage(this).equals("es"))
        {
            langEnglish.setTextColor(getResources().getColor(R.color.textColor));
            langSpanish.setTextColor(getResources().getColor(R.color.blueButton));
        }else {
            langEnglish.setTextColor(getResources().getColor(R.color.blueButton));
            langSpanish.setTextColor(getResources().getColor(R.color.textColor));
        }
        // updateDetails runs before the listeners are attached. It may open the personal info
        // dialog itself, and that dialog's buttons are wired inside showPersonalInfoPopup, so they
        // do not depend on setUpListeners.
        updateDetails();
        setUpListeners();
        // At most one setup prompt appears. A missing company takes priority, and the primary
        // service prompt shows only when a company exists but no primary trade is set.
        if (StaticInfo.user.getCompany() == null)
            showSetUpProfilePopup();
        else if (StaticInfo.user.getPrimaryTrade() == null){
            showSetUpServicePopup();
        }
    }

    /**
     * Non-cancellable prompt that either dismisses (skip) or opens SetUpPrimaryServiceActivity.
     * This activity stays open underneath, so coming back returns here.
     */
    private void showSetUpServicePopup() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside taps cannot close the prompt. The user has to choose one of the two
        // buttons.
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleTextView = (TextView)requestDialog.findViewById(R.id.tilltle);
        TextView descriptionTextView = (TextView)requestDialog.findViewById(R.id.description);
        Button positiveButton = (Button)requestDialog.findViewById(R.id.positivebutton);
        Button negativeButton = (Button)requestDialog.findViewById(R.id.negativebutton);
        titleTextView.setText(R.string.setup_your_primary_service);
        descriptionTextView.setText(R.string.setup_primary_service_for_customer);
        negativeButton.setText(R.string.skip);
        positiveButton.setText(R.string.Continue);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
                Intent intent = new Intent(ProfileActivity.this, SetUpPrimaryServiceActivity.class);
                startActivity(intent);
            }
        });
        requestDialog.show();
    }

    /**
     * Same pattern as the service prompt, using the company setup layout. The setup button opens
     * SetUpCompanyActivity and the other button only dismisses.
     */
    private void showSetUpProfilePopup() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.company_setup_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button setupButton = (Button)requestDialog.findViewById(R.id.setupButton);
        Button negativeButton = (Button)requestDialog.findViewById(R.id.negativebutton);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
                Intent intent = new Intent(ProfileActivity.this, SetUpCompanyActivity.class);
                startActivity(intent);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        requestDialog.show();
    }

    /**
     * Attaches every click handler on the screen. The picture handlers set isCompanyLogo first,
     * because the later asynchronous steps use it to pick the image view and the field to update.
     */
    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        profile_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset to false so a flag left over from an earlier logo change cannot send this
                // avatar to the company.
                isCompanyLogo = false;
                showAddPicturePopup();
            }
        });
       company_pic_edit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Only company owners may start a logo change. Everyone else gets a toast and
               // isCompanyLogo is left unchanged.
               if (StaticInfo.isCompanyOwner()){
                   isCompanyLogo = true;
                   showAddPicturePopup();
               }else {
                   Toast.makeText(ProfileActivity.this, R.string.dont_have_access_to_logo_change, Toast.LENGTH_SHORT).show();
               }

           }
       });

        personalInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also cleared here, although this dialog does not touch pictures, so any later
                // picture step defaults to the avatar.
                isCompanyLogo = false;
                showPersonalInfoPopup();
            }
        });
        companyDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description editor opens only for owners. It is built inline and is
                // cancellable, unlike the setup prompts.
                if (StaticInfo.isCompanyOwner()){

                    Dialog requestDialog = new Dialog(new ContextThemeWrapper(ProfileActivity.this, R.style.dialogAnimation));
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.company_description_popup);
                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    requestDialog.setCancelable(true);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final EditText descriptionEditText = (EditText)requestDialog.findViewById(R.id.description);
                    Button cancelButton = (Button)requestDialog.findViewById(R.id.cancelButton);
                    Button updateButton = (Button)requestDialog.findViewById(R.id.updateButton);
                    final Switch editDescriptionSwitch = (Switch)requestDialog.findViewById(R.id.editDescriptionSwitch);
                    // Boolean.TRUE.equals keeps a null flag from throwing and shows it as
                    // unchecked.
                    if (StaticInfo.user.getCompany() != null)
                        editDescriptionSwitch.setChecked(Boolean.TRUE.equals(StaticInfo.user.getCompany().getAllowMarketTeamToChange()));
                    if (StaticInfo.user.getCompany() != null)
                        if (StaticInfo.user.getCompany().getDescription() != null)
                            descriptionEditText.setText(StaticInfo.user.getCompany().getDescription());

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDialog.dismiss();
                        }
                    });
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty description is ignored silently and the dialog stays open.
                            // Otherwise the text and switch state are set on the CompanyVo
                            // returned by getCompany, and the whole user is saved.
                            if (descriptionEditText.getText().toString().length() != 0){
                                requestDialog.dismiss();
                                // updateUser sends StaticInfo.user, so this edit reaches the
                                // server only through the CompanyVo that getCompany returns.
                                CompanyVo updatedComapnyVo = StaticInfo.user.getCompany();
                                updatedComapnyVo.setDescription(descriptionEditText.getText().toString());
                                updatedComapnyVo.setAllowMarketTeamToChange(editDescriptionSwitch.isChecked());
                                updateUser();
                            }
                        }
                    });
                    requestDialog.show();
                }else {
                    Toast.makeText(ProfileActivity.this, R.string.dont_have_access_to_edit_des, Toast.LENGTH_SHORT).show();
                }
            }
        });
        timeZoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTimeZone();
            }
        });
        langEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the current language is Spanish, so tapping the active label does
                // nothing. After saving the locale, the app restarts from SplashActivity and this
                // activity finishes, so every screen is rebuilt in the new language.
                if (LocaleHelper.getLanguage(ProfileActivity.this).equals("es")) {
                    langEnglish.setTextColor(getResources().getColor(R.color.blueButton));
                    langSpanish.setTextColor(getResources().getColor(R.color.textColor));
                    LocaleHelper.setLocale(ProfileActivity.this, "en");
                    Intent i = new Intent(ProfileActivity.this, SplashActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        langSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mirror of the English handler. It acts whenever the stored language is not
                // "es".
                if (!LocaleHelper.getLanguage(ProfileActivity.this).equals("es")) {
                    langEnglish.setTextColor(getResources().getColor(R.color.textColor));
                    langSpanish.setTextColor(getResources().getColor(R.color.blueButton));
                    LocaleHelper.setLocale(ProfileActivity.this, "es");
                    Intent i = new Intent(ProfileActivity.this, SplashActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }
    /**
     * Edits the first name, last name and mobile number. Fields that already have a value are
     * filled in, and an existing email or mobile number is made read-only. Saving either calls
     * updateUser directly or first checks that a newly entered mobile number is not taken.
     */
    private void showPersonalInfoPopup() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(ProfileActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.personal_info_setup_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText firstNameEditText = (EditText)requestDialog.findViewById(R.id.f_name);
        final EditText lastNameEditText = (EditText)requestDialog.findViewById(R.id.l_name);
        final EditText mobileEditText = (EditText)requestDialog.findViewById(R.id.mobile);
        final EditText emailEditText = (EditText)requestDialog.findViewById(R.id.email);
        Button cancelButton = (Button)requestDialog.findViewById(R.id.cancelButton);
        Button updateButton = (Button)requestDialog.findViewById(R.id.updateButton);
        // Formats the digits with US grouping as they are typed, so the text read on save can
        // contain spaces, brackets and dashes.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        if (StaticInfo.user.getFirstName() != null  && StaticInfo.user.getFirstName().length() !=0 )
            firstNameEditText.setText(StaticInfo.user.getFirstName());
        if (StaticInfo.user.getLastName() != null  && StaticInfo.user.getLastName().length() !=0 )
            lastNameEditText.setText(StaticInfo.user.getLastName());
        // Clearing the key listener, focus and enabled state together makes the field read-only.
        // The existing email can be seen but not edited.
        if (StaticInfo.user.getEmail() != null  && StaticInfo.user.getEmail().length() !=0 ) {
            emailEditText.setText(StaticInfo.user.getEmail());
            emailEditText.setKeyListener(null);
            emailEditText.setFocusable(false);
            emailEditText.setEnabled(false);
        }
        // An existing mobile number is locked the same way, so only users without one can enter it
        // here.
        if (StaticInfo.user.getMobileNumber() != null  && StaticInfo.user.getMobileNumber().length() !=0 ){
            mobileEditText.setText(StaticInfo.user.getMobileNumber());
            mobileEditText.setKeyListener(null);
            mobileEditText.setFocusable(false);
            mobileEditText.setEnabled(false);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes a leading "+1" country prefix from the text before it is checked. Only
                // the exact substring "+1" is removed.
                mobileEditText.setText(mobileEditText.getText().toString().replace("+1",""));
                // All three fields are required. If any is empty a toast is shown, the dialog
                // stays open and nothing is changed on StaticInfo.user.
                if (firstNameEditText.getText().toString().length() == 0
                        || lastNameEditText.getText().toString().length() == 0
                        || mobileEditText.getText().toString().length() == 0) {
                    Toast.makeText(ProfileActivity.this, R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
                }else {
                    StaticInfo.user.setFirstName(firstNameEditText.getText().toString());
                    StaticInfo.user.setLastName(lastNameEditText.getText().toString());
                    // With a mobile number already on file, the names are saved directly and the
                    // existence check is skipped, because the number cannot have changed.
                    if (StaticInfo.user.getMobileNumber() != null && StaticInfo.user.getMobileNumber().length() != 0)
                        updateUser();
                    else {
                        // A new number must pass Utility.isValidMobile. It is then reduced to
                        // digits only before the server check; for example "(555) 123-4567"
                        // becomes "5551234567".
                        if (Utility.isValidMobile(mobileEditText.getText().toString().trim())) {
                            requestDialog.dismiss();

                            // Checking User exist or not
                            userExist(mobileEditText.getText().toString().trim().replaceAll("[^0-9]",""));

                            } else {
                            Toast.makeText(ProfileActivity.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        requestDialog.show();
    }

    /**
     * Asks the server whether the mobile number is already registered. Only when it is free is the
     * number put on StaticInfo.user and the user saved. A taken number shows a non-cancellable
     * notice, and the stored number stays empty.
     */
    private void userExist(final String mobile) {
        final Dialog loadingDialog = Utility.loadingDialog(ProfileActivity.this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<Map<String,Boolean>>> userCall = apiService.checkUserExist(mobile,"");
        userCall.enqueue(new Callback<ResponseWrapper<Map<String,Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String,Boolean>>> call, Response<ResponseWrapper<Map<String,Boolean>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()){
                    if (response.body() != null){
                        if (response.body().getData() != null){
                            // If the map has no "mobileNumber" key, get returns null and unboxing
                            // it throws a NullPointerException. The catch below takes it, so
                            // nothing is saved and nothing is shown.
                            try {
                                // The map value is true when an account already uses the number,
                                // so false is the path that saves it.
                                if (!response.body().getData().get("mobileNumber")){
                                    StaticInfo.user.setMobileNumber(mobile);
                                    // The connection is checked again before saving. Without a
                                    // connection only a snackbar appears, while the number is
                                    // already set on StaticInfo.user and will be sent with the
                                    // next successful save.
                                    if (Utility.checkInternetConenction(ProfileActivity.this))
                                        updateUser();
                                    else
                                        Snackbar.make(personalInfoEdit, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();

                                }else {
                                    // This notice is pinned to the bottom and has only an OK
                                    // button. The negative button is hidden, so dismissing it is
                                    // the only action.
                                    Dialog requestDialog = new Dialog(new ContextThemeWrapper(ProfileActivity.this, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.BOTTOM);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView titleTextView = (TextView)requestDialog.findViewById(R.id.tilltle);
                                    TextView descriptionTextView = (TextView)requestDialog.findViewById(R.id.description);
                                    Button positiveButton = (Button)requestDialog.findViewById(R.id.positivebutton);
                                    Button negativeButton = (Button)requestDialog.findViewById(R.id.negativebutton);
                                    titleTextView.setText(R.string.account_exist_tittle);
                                    descriptionTextView.setText(R.string.an_account_with_this_mobile_alreeady_exists);
                                    negativeButton.setVisibility(View.GONE);
                                    positiveButton.setText(R.string.okay);
                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestDialog.dismiss();
                                        }
                                    });
                                    requestDialog.show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    // A non-2xx response shows a generic snackbar. A 2xx response with an empty
                    // body or data falls through without any message.
                    Snackbar.make(personalInfoEdit, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, Boolean>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error",t.toString());
                Snackbar.make(personalInfoEdit, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Copies StaticInfo.user into the views, resolving stored picture references into loadable
     * URLs. It does nothing when the user is null. ping calls it again after the user object is
     * replaced.
     */
    private void updateDetails() {
        if (StaticInfo.user != null){
            usernameTextView.setText(StaticInfo.getUserName());
            // When the displayed name contains this fixed literal, the personal info dialog opens
            // straight away so the user can enter real names.
            if (usernameTextView.getText().toString().contains("iTrust"))
                showPersonalInfoPopup();
            if (StaticInfo.user.getMobileNumber() != null)
                mobileTextView.setText(PhoneNumberUtils.formatNumber(StaticInfo.user.getMobileNumber()));
            emailTextView.setText(StaticInfo.user.getEmail());
            // The pro page URL is shown first and then replaced by the company short URI when one
            // exists, so the short URI wins.
            profileUrl.setText(StaticInfo.user.getProPageUrl());
            if (StaticInfo.user.getCompany() != null)
                if (StaticInfo.user.getCompany().getShortUri() != null)
                    profileUrl.setText(StaticInfo.user.getCompany().getShortUri());
            // The time zone row is hidden when none is set, so it cannot be tapped to open the
            // picker until a value exists.
            if (StaticInfo.user.getTimezone() != null){
                timeZoneTextView.setVisibility(View.VISIBLE);
                timeZoneTextView.setText(StaticInfo.user.getTimezone());
            }else
                timeZoneTextView.setVisibility(View.GONE);

            if (StaticInfo.user.getCompany() != null) {
                companyName.setText(StaticInfo.user.getCompany().getName());
                companyDescription.setText(StaticInfo.user.getCompany().getDescription());
                // The address reads getAddress() with no null check, so a company on this path is
                // expected to carry an address.
                companyAddress.setText(StaticInfo.user.getCompany().getAddress().getDisplayAddress());
                if (StaticInfo.user.getCompany().getCompanyLogo() != null) {
                    // A logo value without "http" is a physical file name from an earlier upload
                    // and needs a download URL from the server. A value containing "http" is
                    // already a URL and is decoded and loaded directly.
                    if (!StaticInfo.user.getCompany().getCompanyLogo().contains("http")) {
                        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                        // Asks for a download URL for the stored logo name, always as JPEG under
                        // UploadType.PROFILE_PIC, the same type the upload uses.
                        Call<ResponseWrapper<AttachmentVo>> urlCall = apiService.getDownloadUrl(UploadType.PROFILE_PIC,StaticInfo.user.getCompany().getCompanyLogo(),"image/jpeg",StaticInfo.user.getId());
                        urlCall.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                                if (response.isSuccessful()){
                                    if (response.body() != null){
                                        if (response.body().getData() != null){
                                            try {
                                                AttachmentVo vo   = response.body().getData();
                                                // The server URL is percent-decoded before Glide
                                                // loads it, so an encoded value such as "a%2Fb"
                                                // becomes "a/b".
                                                String downloadUrl =   URLDecoder.decode(vo.getUrl(), "UTF-8");

                                                Log.d("DownloadUrl",downloadUrl);
                                                // Glide centre-crops the bitmap and setResource
                                                // wraps it in a circular RoundedBitmapDrawable, so
                                                // each picture on this screen is drawn as a circle.
                                                Glide.with(ProfileActivity.this)
                                                        .load(downloadUrl)
                                                        .asBitmap()
                                                        .centerCrop()
                                                        .into(new BitmapImageViewTarget(companyImageView) {
                                                            @Override
                                                            protected void setResource(Bitmap resource) {
                                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                                        RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                                                                circularBitmapDrawable.setCircular(true);
                                                                companyImageView.setImageDrawable(circularBitmapDrawable);
                                                            }
                                                        });
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }else {
                                    Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                                Log.e("Error",t.toString());
                                Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }else {
                        // If decoding throws, downloadUrl stays null and is still passed to Log.d
                        // and Glide.
                        String downloadUrl = null;
                        try {
                            downloadUrl =  URLDecoder.decode(StaticInfo.user.getCompany().getCompanyLogo(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.d("DownloadUrl",downloadUrl);
                        Glide.with(this).load(downloadUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(companyImageView) {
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
            }



            // The avatar follows the same two paths as the logo: a physical name is resolved
            // through getDownloadUrl, and an http value is decoded and loaded directly.
            if (StaticInfo.user.getProfileImage() != null) {
                if (!StaticInfo.user.getProfileImage().contains("http")){
                    ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                    Call<ResponseWrapper<AttachmentVo>> urlCall = apiService.getDownloadUrl(UploadType.PROFILE_PIC,StaticInfo.user.getProfileImage(),"image/jpeg",StaticInfo.user.getId());
                    urlCall.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                            if (response.isSuccessful()){
                                if (response.body() != null){
                                    if (response.body().getData() != null){
                                        try {
                                            AttachmentVo vo   = response.body().getData();
                                            String downloadUrl =   URLDecoder.decode(vo.getUrl(), "UTF-8");

                                            Log.d("DownloadUrl",downloadUrl);
                                            Glide.with(ProfileActivity.this)
                                                    .load(downloadUrl)
                                                    .asBitmap()
                                                    .centerCrop()
                                                    .into(new BitmapImageViewTarget(profileImageView) {
                                                        @Override
                                                        protected void setResource(Bitmap resource) {
                                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                                    RoundedBitmapDrawableFactory.create(profileImageView.getContext().getResources(), resource);
                                                            circularBitmapDrawable.setCircular(true);
                                                            profileImageView.setImageDrawable(circularBitmapDrawable);
                                                        }
                                                    });
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }else {
                                // Avatar errors are also anchored to companyImageView. Snackbar
                                // only needs a view in this window to find its parent.
                                Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                            Log.e("Error",t.toString());
                            Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        }
                    });
                }else {
                    String downloadUrl = null;
                    try {
                        downloadUrl =  URLDecoder.decode(StaticInfo.user.getProfileImage(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Glide.with(this).load(downloadUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(profileImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profileImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            }

        }
    }

    /**
     * Shows a wheel of every Java time zone ID, starts on the device's current zone, and on
     * confirm saves the chosen ID to the server. After a successful save it calls ping, which
     * refreshes and closes the screen.
     */
    private void getTimeZone() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(ProfileActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.timezone_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final NumberPicker myNumberPicker = (NumberPicker)requestDialog.findViewById(R.id.np_string);
        Button positiveButton = (Button)requestDialog.findViewById(R.id.positivebutton);
        // The raw IDs are kept so the confirm handler can map the wheel index straight back to an
        // ID. The labels shown are built from them one for one.
        final String[] values = TimeZone.getAvailableIDs();
        // Starting index used only when no label matches the device's zone. The scan below
        // replaces it on a match.
        int selectedTimeZone = 6;
        ArrayList<String> valueList = new ArrayList<String>();
        Calendar c = Calendar.getInstance();

        // Each label is the ID plus its short standard-time name, for example "America/Chicago
        // (CST)". Labels keep the same order as values, so label index i stands for values[i].
        for (String id : values) {
            valueList.add(id+" ("+TimeZone.getTimeZone(id).getDisplayName(false, TimeZone.SHORT)+")");
        }
        // Matching requires the entry to start with the exact ID followed by its short name.
        for (String s:valueList) {
            if (s.startsWith(c.getTimeZone().getID()+" (")){
                // indexOf returns the first equal label, and the scan keeps going, so the last
                // label that matches the prefix sets the start position.
                selectedTimeZone = valueList.indexOf(s);
            }
        }
        final String[] distributionVenuesArray = new String[ valueList.size()];
        valueList.toArray( distributionVenuesArray);
        myNumberPicker.setMinValue(0);
        // The maximum is one less than the number of IDs, which equals the label count, so every
        // label can be reached and setDisplayedValues has enough entries.
        myNumberPicker.setMaxValue( values.length-1);
        myNumberPicker.setWrapSelectorWheel(true);
        myNumberPicker.setDisplayedValues( distributionVenuesArray);
        myNumberPicker.setValue(selectedTimeZone);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is the bare ID, such as "America/Chicago", not the label with
                // its short name.
                final String timezone  = values[myNumberPicker.getValue()];
                timeZoneTextView.setText(timezone);
                // The new zone is written to StaticInfo.user and the row before the request. A
                // failed save leaves both changed locally and the picker still open.
                StaticInfo.user.setTimezone(timezone);
                Dialog loadingDialog = Utility.loadingDialog(ProfileActivity.this);
                ApiInterface apiService = ApiClient.getClient(ProfileActivity.this).create(ApiInterface.class);
                Call<ResponseWrapper<UserVo>> callUserVo = apiService.updateUser(StaticInfo.user.getId(),StaticInfo.user);
                callUserVo.enqueue(new Callback<ResponseWrapper<UserVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()) {
                            if (response.body() != null)
                                if (response.body().getData() != null) {
                                    // The picker closes only when the server returns user data. An
                                    // empty body or data keeps it open after the loading dialog
                                    // goes away.
                                    requestDialog.dismiss();
                                    ping();
                                } else
                                    Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                        Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        requestDialog.show();
    }

    /**
     * Checks in turn for read storage, write storage and camera permission, asking for the first
     * one missing, and opens the source chooser only when all are granted. Below Android M
     * permissions are granted at install, so the chooser opens at once.
     */
    private void showAddPicturePopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = checkSelfPermission(READ_EXTERNAL_STORAGE);
            // A missing read permission first shows a full-screen explanation. Only its OK button
            // asks the system, with request code 1; Skip ends the flow.
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                final Dialog permissionDialog = new Dialog(this);
                permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permissionDialog.setContentView(R.layout.allowlocation);
                permissionDialog.setCancelable(false);
                Window window = permissionDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView imageView = (ImageView) permissionDialog.findViewById(R.id.imageView3);
                TextView title = (TextView) permissionDialog.findViewById(R.id.tittle);
                TextView allowText = (TextView) permissionDialog.findViewById(R.id.textView);
                TextView skipText = (TextView) permissionDialog.findViewById(R.id.skip);
                Button ok = (Button) permissionDialog.findViewById(R.id.ok);
                title.setText(Utility.PERMISSION_IMAGE_TITTLE);
                allowText.setText(Utility.PERMISSION_IMAGE_TEXT);
                imageView.setBackgroundResource(R.mipmap.photos);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{READ_EXTERNAL_STORAGE}, 1);
                    }
                });
                skipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                });
                permissionDialog.show();
            } else {
                int writePermission = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    // Write permission is requested directly with code 1, with no explanation
                    // dialog, and its result is handled like the read result.
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    int cameraPermission = checkSelfPermission(CAMERA);
                    // The camera permission gets its own explanation with a different image and is
                    // requested with code 2, which re-runs this whole check once granted.
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        final Dialog permissionDialog = new Dialog(this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setContentView(R.layout.allowlocation);
                        permissionDialog.setCancelable(false);
                        Window window = permissionDialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView imageView = (ImageView) permissionDialog.findViewById(R.id.imageView3);
                        TextView title = (TextView) permissionDialog.findViewById(R.id.tittle);
                        TextView allowText = (TextView) permissionDialog.findViewById(R.id.textView);
                        TextView skipText = (TextView) permissionDialog.findViewById(R.id.skip);
                        Button ok = (Button) permissionDialog.findViewById(R.id.ok);
                        title.setText(Utility.PERMISSION_IMAGE_TITTLE);
                        allowText.setText(Utility.PERMISSION_IMAGE_TEXT);
                        imageView.setBackgroundResource(R.mipmap.add_images_and_videos);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionDialog.dismiss();
                                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{CAMERA}, 2);
                            }
                        });
                        skipText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.show();
                    } else {
                        // Reached only with all three permissions granted.
                        selectFile();
                    }
                }
            }
        } else {
            selectFile();
        }
    }
    /**
     * Resumes the picture flow after a permission prompt. Code 1 (storage) moves on to the camera
     * check, and code 2 (camera) restarts showAddPicturePopup so every permission is checked
     * again. A denial or an empty result ends the flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,final String[] permissions,int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 2);
                        } else {
                            selectFile();
                        }
                    } else {
                        selectFile();
                    }
                }
                break;
            }
            case 2: {
                // Restarting the full check rather than calling selectFile means a storage
                // permission revoked in the meantime is asked for again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPicturePopup();
                }
                break;
            }
        }
    }
    /**
     * Shows a list to take a photo, pick from the library or cancel, with a title chosen by
     * isCompanyLogo. The choice is matched by comparing the tapped item's text with the same
     * literals used to build the list.
     */
    private void selectFile() {

        final CharSequence[] items = {"Open Camera and Take Picture", "Choose from Library",
                "No Thanks" };
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        View titleView = getLayoutInflater().inflate(R.layout.alert_dialogue_custom_tittle, null);
        TextView tittleTextView = (TextView)titleView.findViewById(R.id.tittle);
        // The title depends on the flag set by the click that started the flow, so logo and avatar
        // share this chooser.
        if (isCompanyLogo)
            tittleTextView.setText(R.string.take_a_picture_of_company_logo);
        else
            tittleTextView.setText(R.string.take_a_profile_picture);
        builder.setCustomTitle(titleView);
        builder.setItems(items, new DialogInterface.OnClickListener() {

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
     * No output URI is given, so the camera app returns only a small bitmap in the "data" extra,
     * which onCaptureImageResult reads.
     */
    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * ACTION_GET_CONTENT inside a chooser lets any app that provides images answer. The result
     * comes back with code SELECT_FILE, and its data URI points at the chosen item.
     */
    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

    }




    /**
     * Decodes the picked image, re-encodes it as JPEG at quality 90 into a new file in external
     * storage, records a display name, previews it in the target view and hands the file path to
     * the photo editor. The upload happens only after the editor returns.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // A decode failure is only logged. bm stays null and the later steps still run on
                // an empty stream.
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With no bitmap nothing is compressed, so the file written below is empty but still
        // becomes filetoUpload.
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        }
        // The name is the current time in milliseconds plus ".jpg", so each pick makes a new file
        // and earlier ones stay on disk.
        File file =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The name comes from the original content URI, and the type is JPEG to match the
            // re-encoded file. If data is null or the query fails, the catch sets the name to
            // "logo".
            Uri selectedFileUri = data.getData();
            this.mimeType = "image/jpeg";
            // DISPLAY_NAME is the name the content provider shows for the item, such as
            // "photo.png". This name is what getUploadUrl receives, even though the bytes are now
            // JPEG.
            Cursor cursor = getContentResolver().query(selectedFileUri, null, null, null, null);
            int indexedname = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            this.fileName = cursor.getString(indexedname);
        } catch (Exception e) {
            e.printStackTrace();
            this.fileName = "logo";
        }
        // Set after the name lookup, so a failed lookup still leaves a file to upload.
        this.filetoUpload = file;
        // The local file is shown at once as a preview. After a successful upload it is replaced
        // by the server's copy.
        if (isCompanyLogo)
            Glide.with(this)
                    .load(filetoUpload.getPath())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(companyImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            companyImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        else
            Glide.with(this)
                    .load(filetoUpload.getPath())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(profileImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profileImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

        // The editor's result is expected back in onActivityResult, where code 200 starts the
        // upload.
        Utility.gotoDsPhotoEditor(ProfileActivity.this,filetoUpload.getAbsolutePath());
    }

    /**
     * Handles a camera capture the same way as a gallery pick, but with the thumbnail from the
     * intent extras and a fixed file name.
     */
    private void onCaptureImageResult(Intent data) {
        // The "data" extra holds the small bitmap the camera returns when no output URI is given.
        // A result without extras would throw here before anything is written.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (thumbnail != null) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        }
        // The fixed name "logo.jpg" means each capture overwrites the last one, for avatars as
        // well as logos.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "logo.jpg");

        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Captured images are always JPEG, so the type is set here.
        this.mimeType = "image/jpeg";
        // The upload name is the file's own name, "logo.jpg", unlike the gallery path, which uses
        // the provider's display name.
        this.fileName = file.getName();
        this.filetoUpload = file;
        if (isCompanyLogo)
            Glide.with(this)
                    .load(filetoUpload.getPath())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(companyImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            companyImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        else
            Glide.with(this)
                    .load(filetoUpload.getPath())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(profileImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profileImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        Utility.gotoDsPhotoEditor(ProfileActivity.this,filetoUpload.getAbsolutePath());
    }

    /**
     * First stage of the upload: gets a signed upload URL for the name and type, then starts
     * uploadImageTask with that URL and the file. A null file returns at once with no message.
     */
    private void uploadPicture(final File filetoUpload, String photoName, String type) {
        if (filetoUpload != null) {
            final Dialog loadingDialog = Utility.loadingDialog(ProfileActivity.this);
            ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
            // The user ID and UploadType.PROFILE_PIC go with the request for logos as well. Only
            // the later save decides whether the company or the user gets the file.
            Call<ResponseWrapper<AttachmentVo>> request = apiService.getUploadUrl(UploadType.PROFILE_PIC,photoName,type,StaticInfo.user.getId());
            request.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                    // This loading dialog closes before the upload starts, and uploadImageTask
                    // opens its own in onPreExecute.
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()){
                        if (response.body() != null){
                            if (response.body().getData() != null){
                                try {
                                    uploadVo = response.body().getData();
                                    // The response is stored in uploadVo because the task's
                                    // onPostExecute needs its physical file name after the PUT
                                    // finishes.
                                    new uploadImageTask().execute(uploadVo.getUrl(),filetoUpload);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else {
                        Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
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
     * Raw AsyncTask that PUTs the file to the signed URL off the main thread and passes the HTTP
     * status to onPostExecute. The loading dialog created in onPreExecute is closed on each result
     * path.
     */
    private class uploadImageTask extends AsyncTask{
        Dialog loadingDialog;
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so creating a dialog here is allowed.
            loadingDialog = Utility.loadingDialog(ProfileActivity.this);
        }

        /**
         * Returns the HTTP status of the PUT, or 0 when any step throws before a status is read.
         */
        @Override
        protected Integer doInBackground(Object[] objects) {
            int responseCode = 0;
            HttpURLConnection conn = null;
            DataOutputStream output = null;
            FileInputStream fis = null;
            try {
                // The URL comes back percent-encoded from the server and is decoded before
                // java.net.URL parses it.
                String uploadUrl =  URLDecoder.decode((String) objects[0], "UTF-8");
                URL url;

                url = new URL(uploadUrl);
                // The connection is wrapped by Firebase Performance so the request is measured.
                // The wrapper still behaves as an HttpURLConnection.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(  url.openConnection()); //Setup the query
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("content-type", mimeType); //Specify the content-type of the request.
                // Adds an x-amz-acl header asking for public-read, so the stored object can later
                // be fetched through a plain download URL.
                conn.setRequestProperty("x-amz-acl", "public-read");
                output = new DataOutputStream(conn.getOutputStream()); //Write the file to the signed URL through the request body.
                fis = new FileInputStream((File) objects[1]); //Read the file to be uploaded as input stream.
                // The buffer is sized from available() and capped at 1 MB; a 300 KB file, for
                // example, gives a 300 KB buffer.
                int bytesAvailable = Math.min(fis.available(), 1024*1024);
                byte[] bb = new byte[bytesAvailable]; //Create a buffer to hold the read chunks.
                // The file is sent in chunks of at most 1 MB.
                for(int bytesRead = fis.read(bb, 0, bytesAvailable); bytesRead > 0; bytesRead = fis.read(bb, 0, bytesAvailable))
                {
                    output.write(bb, 0, bytesAvailable);
                    // At end of file available() returns 0, so the next read asks for 0 bytes and
                    // returns 0, which ends the loop. An empty file makes a zero-length buffer and
                    // ends it at once.
                    bytesAvailable = Math.min(fis.available(), 1024*1024);
                }

                output.flush();
                output.close();
                // getResponseCode sends the request and waits for the server's status. It is read
                // only after the body stream is closed.
                responseCode = conn.getResponseCode();
                System.out.println("Service returned response code " + responseCode);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close is guarded on its own, so a failure closing the input cannot skip
                // closing the output or disconnecting.
                try { if (fis != null) fis.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (output != null) output.close(); } catch (IOException e) { e.printStackTrace(); }
                if (conn != null) conn.disconnect();
            }
            return responseCode;
        }

        /**
         * The raw AsyncTask only calls onPostExecute(Object). This override passes it on to the
         * Integer version below.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }
        /**
         * Runs with the response code from doInBackground. Only exactly 200 counts as success. A
         * code of 0 means an exception was thrown before any response was read, and it falls into
         * the error branch. On success the order is fixed: get a download URL for the stored file,
         * show it, write the file name into the company (logo) or the user (avatar), then save the
         * user.
         */
        protected void onPostExecute(final Integer result) {

            if (result.equals(200)){
                ApiInterface apiService = ApiClient.getClient(ProfileActivity.this).create(ApiInterface.class);
                // The download URL is requested with the physical file name from uploadVo, which
                // the server assigned to the stored object, and the same mimeType the upload sent.
                Call<ResponseWrapper<AttachmentVo>> request = apiService.getDownloadUrl(UploadType.PROFILE_PIC,uploadVo.getPhysicalFilename(),mimeType, StaticInfo.user.getId());
                request.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                        // The task's loading dialog closes here on a response, or in the failure
                        // and non-200 branches, so it never stays open after the chain ends.
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()){
                            if (response.body() != null){
                                if (response.body().getData() != null){
                                    try {
                                        AttachmentVo vo   = response.body().getData();
                                        String downloadUrl =   URLDecoder.decode(vo.getUrl(), "UTF-8");

                                        Log.d("DownloadUrl",downloadUrl);
                                        // isCompanyLogo still holds the value from the click that
                                        // began the flow, so the server copy replaces the local
                                        // preview in the same view.
                                        if (isCompanyLogo)
                                            Glide.with(ProfileActivity.this)
                                                .load(downloadUrl)
                                                .asBitmap()
                                                .centerCrop()
                                                    .into(new BitmapImageViewTarget(companyImageView) {
                                                        @Override
                                                        protected void setResource(Bitmap resource) {
                                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                                    RoundedBitmapDrawableFactory.create(companyImageView.getContext().getResources(), resource);
                                                            circularBitmapDrawable.setCircular(true);
                                                            companyImageView.setImageDrawable(circularBitmapDrawable);
                                                        }
                                                    });
                                        else
                                            Glide.with(ProfileActivity.this)
                                                    .load(downloadUrl)
                                                    .asBitmap()
                                                    .centerCrop()
                                                    .into(new BitmapImageViewTarget(profileImageView) {
                                                        @Override
                                                        protected void setResource(Bitmap resource) {
                                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                                    RoundedBitmapDrawableFactory.create(profileImageView.getContext().getResources(), resource);
                                                            circularBitmapDrawable.setCircular(true);
                                                            profileImageView.setImageDrawable(circularBitmapDrawable);
                                                        }
                                                    });
                                        // The physical file name returned by the server is the
                                        // value stored on the company (logo) or the user (avatar),
                                        // not the download URL.
                                        // updateDetails resolves it back to a URL because it does
                                        // not contain "http".
                                        uploadedImagePhysicalFileName = vo.getPhysicalFilename();
                                        //Calling update user service upload pic
                                        if (isCompanyLogo) {
                                            // The company object gets the same physical name as
                                            // both its logo and its logo file name. It is then set
                                            // back on the user so the saved user carries it.
                                            CompanyVo updatedVo = StaticInfo.user.getCompany();
                                            updatedVo.setCompanyLogo(uploadedImagePhysicalFileName);
                                            updatedVo.setLogoPhysicalFileName(uploadedImagePhysicalFileName);
                                            StaticInfo.user.setCompany(updatedVo);
                                        } else
                                            StaticInfo.user.setProfileImage(uploadedImagePhysicalFileName);
                                        // Saves the whole user. A successful save ends in ping,
                                        // which reloads the user and closes the screen.
                                        updateUser();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }else {
                            Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error",t.toString());
                        Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                });
            }else {
                // Any status other than 200, including the 0 used for an exception, closes the
                // dialog and shows a generic error. The picture then stays only as the local
                // preview.
                Utility.dismissProgressDialog(loadingDialog);
                Snackbar.make(companyImageView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Sends the whole StaticInfo.user to the server. On success it calls ping instead of using the
     * returned user, so the reloaded copy becomes the single source. Every error path only shows a
     * toast.
     */
    private void updateUser() {
        final Dialog loadingDialog = Utility.loadingDialog(ProfileActivity.this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // Every edit before this call changed StaticInfo.user in place, so this one request
        // carries all of them.
        Call<ResponseWrapper<UserVo>> callUserVo = apiService.updateUser(StaticInfo.user.getId(),StaticInfo.user);
        callUserVo.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()){
                    if (response.body() != null)
                        if (response.body().getData() != null){
                            // A success with null data shows a toast. A 2xx response with a null
                            // body shows nothing.
                            ping();
                        }else
                            Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error",t.toString());
                Toast.makeText(ProfileActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends the device info and, when the server answers with a user, replaces StaticInfo.user,
     * refreshes the views and closes the activity. Each successful save on this screen ends here.
     */
    private void ping (){
        DeviceInfoVo vo = Utility.getDeviceInfo(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<UserVo>> request = apiService.ping(vo);
        request.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null && response.body().getData() != null){
                        // The whole user object is replaced, so any reference to the old object or
                        // its CompanyVo goes stale.
                        StaticInfo.user = response.body().getData();
                        updateDetails();
                        // The views are refreshed just before finish, so the screen closes with
                        // the new data already shown.
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                // A failed ping is only logged. The save has already happened, and the screen
                // stays open with the old views.
                Log.e("Error",t.toString());
            }
        });
    }
    /**
     * Routes activity results: gallery picks and camera captures are turned into a JPEG and sent
     * to the editor, and request code 200 starts the upload. Code 200 is not used by any
     * startActivityForResult call in this class; it arrives after Utility.gotoDsPhotoEditor.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick or capture that does not return RESULT_OK is ignored, and no file or name
        // fields are changed.
        if (requestCode == SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK)
                onSelectFromGalleryResult(data);
        } else {
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == Activity.RESULT_OK)
                    onCaptureImageResult(data);
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK for code 200, the returned URI's path is uploaded. fileName
                    // and mimeType still come from the pick or capture that started the flow.
                    if (requestCode == 200) {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            // getPath is read as a local file system path, so the returned URI is
                            // expected to be a file URI.
                            String pp  = imageUri.getPath();
                            if (pp != null){
                                File fileToUpload = new File(pp);
                                // The upload starts before the preview, and both run at the same
                                // time. The preview shows the returned file while the upload is in
                                // progress.
                                uploadPicture(fileToUpload,fileName,mimeType);
                            }

                            // This preview goes into the view chosen by isCompanyLogo.
                            final ImageView previewView = isCompanyLogo ? companyImageView : profileImageView;
                            Glide.with(this)
                                    .load(pp)
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new BitmapImageViewTarget(previewView) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(previewView.getContext().getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            previewView.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });

                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // If this step is cancelled with code 200, the JPEG written before it is
                    // uploaded unchanged. Cancelling here does not cancel the picture change.
                    if (requestCode == 200)
                        uploadPicture(filetoUpload,fileName,mimeType);
                }
            }
        }
    }
}
