/*
 * Collects a new employee's first name, last name, optional US mobile number and email, optionally
 * prefilled from a contact picked in the device contacts app. On invite, the fields are checked
 * and the mobile number is reduced to ten digits, then a first request asks the server whether the
 * email or mobile already belongs to an account. Only when neither is taken and a connection is
 * available does a second request send an employee invite for the signed-in user. A taken email or
 * mobile gets a bottom alert and leaves the form open; a successful invite shows a confirmation
 * that closes the screen when dismissed.
 */
package com.allator.pro.employees;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.InviteType;
import com.allator.pro.apiManager.vo.InviteVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewEmployeeActivity extends AppCompatActivity {
    /**
     * Request code that ties the contact picker result back to onActivityResult; results with any
     * other code are ignored there.
     */
    private static final int PICK_CONTACT_REQUEST = 1;
    private EditText firstNameEditText,lastNameEditText,mobileEditText,emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_employee);

        firstNameEditText = (EditText)findViewById(R.id.f_name);
        lastNameEditText = (EditText)findViewById(R.id.l_name);
        mobileEditText = (EditText)findViewById(R.id.mobile);
        // Formats digits as the user types using US conventions, so the field can hold spaces,
        // dashes and parentheses that onInviteClick strips later.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        emailEditText = (EditText)findViewById(R.id.email);
    }

    public void onLoadFromContactClick(View view) {
        try{
            // The picker is limited to phone-number entries, so the returned URI points at a
            // single phone row whose number, display name and contact id can be queried.
            Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(i, PICK_CONTACT_REQUEST);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == PICK_CONTACT_REQUEST) {
            // A cancelled pick, or any result other than RESULT_OK, leaves the fields untouched.
            if (resultCode == RESULT_OK) {
                Cursor cursor = null;
                try{
                    Uri contactUri = data.getData();
                    // Column order matters: the contact id is later read by its position, index 2,
                    // in this projection.
                    String[] projection = { Phone.NUMBER,Phone.DISPLAY_NAME, Phone.CONTACT_ID };
                    cursor =  getContentResolver().query(contactUri, projection, null, null, null);
                    cursor.moveToFirst();
                    // The number is copied as stored in contacts, prefixes and punctuation
                    // included; onInviteClick normalises it before use.
                    String mobileno = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mobileEditText.setText(mobileno);
                    List<String> emails = new ArrayList<String>();
                    HashSet<String> emlRecsHS = new HashSet<String>();
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        // Only the first two space-separated parts are used, so "Ann Marie Lee"
                        // gives first name "Ann" and last name "Marie"; a single word leaves the
                        // last name empty.
                        if(name.contains(" ")){
                            String[] names = name.split(" ");
                            firstNameEditText.setText(names[0]);
                            lastNameEditText.setText(names[1]);
                        }else{
                            firstNameEditText.setText(name);
                            lastNameEditText.setText("");
                        }
                        // Collect distinct email addresses of the picked contact, ignoring case
                        Cursor emailCursor = getContentResolver().query(Email.CONTENT_URI, new String[]{ Email.DATA }, Email.CONTACT_ID + "=?", new String[]{ cursor.getString(2) }, null);
                        try{
                            // A null cursor from the provider simply yields no addresses.
                            while (emailCursor != null && emailCursor.moveToNext()){
                                String email = emailCursor.getString(0);
                                if(emlRecsHS.add(email.toLowerCase())){
                                    emails.add(email);
                                }
                            }
                        }finally{
                            // Closed in finally so the email cursor is released even when reading
                            // a row throws.
                            if(emailCursor != null){
                                emailCursor.close();
                            }
                        }
                        // Only the first collected address is used, and only if it contains "@";
                        // otherwise the field is cleared so an address from an earlier pick does
                        // not linger.
                        if(!emails.isEmpty()&&emails.get(0)!=null&&emails.get(0).contains("@")){
                            emailEditText.setText(emails.get(0));
                        }else{
                            emailEditText.setText("");
                        }

                    }
                }catch (Exception e){
                    // Any failure while reading the picked contact is printed; fields set before
                    // the failure keep their new values.
                    e.printStackTrace();
                }finally{
                    // The phone cursor is released on every path, including when the query or a
                    // read throws.
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
        }
    }

    public void onInviteClick(View view) {
        // Mobile is optional; first name, last name and email must all be non-empty.
        if(firstNameEditText.getText().toString().isEmpty()||lastNameEditText.getText().toString().isEmpty()||emailEditText.getText().toString().isEmpty()){
            Snackbar.make(firstNameEditText,R.string.please_enter_mandatory_fields,Snackbar.LENGTH_LONG).show();
        }else{
            if(Utility.isValidEmail(emailEditText.getText().toString().trim())){
                if(!mobileEditText.getText().toString().isEmpty()){
                    // Normalisation rewrites the visible field itself: "+1 (555) 123-4567" loses
                    // "+1", then every non-digit, leaving "5551234567". Every occurrence of "+1"
                    // is removed, not only a leading one.
                    mobileEditText.setText(mobileEditText.getText().toString().replace("+1",""));
                    mobileEditText.setText(mobileEditText.getText().toString().trim().replaceAll("[^0-9]",""));
                    // Any other length is rejected, e.g. "1 555 123 4567" typed without a plus
                    // becomes "15551234567", eleven digits, and shows the snackbar.
                    if(mobileEditText.getText().toString().length()==10){
                        checkUserExist(emailEditText.getText().toString().trim(),mobileEditText.getText().toString().trim());
                    }else{
                        Snackbar.make(firstNameEditText,R.string.enter_valid_mobilenumber,Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    // With no mobile entered, the existence check sends an empty string for the
                    // number.
                    checkUserExist(emailEditText.getText().toString().trim(),"");
                }
            }else{
                Snackbar.make(firstNameEditText,R.string.enter_valid_email,Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a loading dialog, then asks the server asynchronously whether the email or mobile
     * already has an account; both callbacks dismiss the loader before doing anything else.
     */
    private void checkUserExist(String email,String mobileNumber) {
        final Dialog lodingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // The service takes the mobile number first and the email second, the reverse of this
        // method's parameter order.
        Call<ResponseWrapper<Map<String,Boolean>>> call = apiService.checkUserExist(mobileNumber,email);
        call.enqueue(new Callback<ResponseWrapper<Map<String,Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String,Boolean>>> call, Response<ResponseWrapper<Map<String,Boolean>>> response) {
                Utility.dismissProgressDialog(lodingDialog);
                if (response.isSuccessful()) {
                    // A successful response with no body or no data only closes the loader, with
                    // no message.
                    if (response.body() != null&&response.body().getData() != null) {
                        try
                        {
                            Map<String,Boolean> resultMap = response.body().getData();
                            // Both flags default to false, so a key missing from the map counts as
                            // not existing.
                            Boolean isEmailExist = false;
                            Boolean isMobileNumberExist = false;
                            if(resultMap.containsKey("email")){
                                isEmailExist = resultMap.get("email");
                            }  if(resultMap.containsKey("mobileNumber")){
                                isMobileNumberExist = resultMap.get("mobileNumber");
                            }
                            // Either flag being true blocks the invite, e.g. {"email": false,
                            // "mobileNumber": true} shows the alert.
                            if(isEmailExist||isMobileNumberExist){
                                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddNewEmployeeActivity.this, R.style.dialogAnimation));
                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                requestDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                requestDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Not cancelable, so only the OK button closes it, leaving the
                                // user on the form to change the details.
                                requestDialog.setCancelable(false);
                                requestDialog.getWindow().setGravity(Gravity.BOTTOM);
                                TextView tilltle = (TextView)requestDialog.findViewById(R.id.tilltle);
                                TextView description = (TextView)requestDialog.findViewById(R.id.description);
                                Button positivebutton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                tilltle.setText(R.string.account_already_exists);
                                description.setText(R.string.an_account_with_this_email_or_mobile_exists);
                                negativebutton.setVisibility(View.GONE);
                                positivebutton.setText(R.string.ok);
                                positivebutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utility.dismissProgressDialog(requestDialog);
                                    }
                                });
                                requestDialog.show();
                            }else{
                                // Connectivity is checked here because invite() starts a second
                                // network request.
                                if(Utility.checkInternetConenction(AddNewEmployeeActivity.this)){
                                    invite();
                                }else{
                                    Snackbar.make(firstNameEditText,Utility.NO_INTERNET,Snackbar.LENGTH_LONG).show();
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else {
                    // A non-2xx reply shows a generic error snackbar and nothing is sent.
                    Snackbar.make(firstNameEditText,Utility.SOMETHING_WENT_WRONG,Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String,Boolean>>> call, Throwable t) {
                // Log error here since request failed
                Utility.dismissProgressDialog(lodingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(firstNameEditText,Utility.SOMETHING_WENT_WRONG,Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the invite from the current field text; by now the mobile field holds only digits or
     * is empty, because onInviteClick rewrote it. The loader is shown only after the invite object
     * is built.
     */
    private void invite() {
        InviteVo inviteVo = new InviteVo();
        inviteVo.setFirstName(firstNameEditText.getText().toString());
        inviteVo.setLastName(lastNameEditText.getText().toString());
        inviteVo.setEmail(emailEditText.getText().toString());
        inviteVo.setMobileNumber(mobileEditText.getText().toString());
        inviteVo.setInviteType(InviteType.EMPLOYEE);
        final Dialog lodingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // StaticInfo.user must already be set; its id is sent along with the invite.
        Call<ResponseWrapper<Long>> call = apiService.saveInviteEmployee(StaticInfo.user.getId(),inviteVo);
        call.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                Utility.dismissProgressDialog(lodingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a non-null data value counts as success; the other two failure
                        // branches show the same toast.
                        if(response.body().getData() != null){
                            try{
                                Long id = response.body().getData();
                                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddNewEmployeeActivity.this, R.style.dialogAnimation));
                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                requestDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                requestDialog.setCancelable(false);
                                requestDialog.getWindow().setGravity(Gravity.CENTER);
                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView tilltle = (TextView)requestDialog.findViewById(R.id.tilltle);
                                TextView description = (TextView)requestDialog.findViewById(R.id.description);
                                Button positivebutton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                tilltle.setText(R.string.invite_sent);
                                description.setText(R.string.we_have_sent_an_email);
                                negativebutton.setVisibility(View.GONE);
                                positivebutton.setText(R.string.got_it);
                                positivebutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestDialog.dismiss();
                                        // Closing the confirmation also finishes this activity,
                                        // returning to the previous screen.
                                        finish();
                                    }
                                });
                                requestDialog.show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(AddNewEmployeeActivity.this,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(AddNewEmployeeActivity.this,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddNewEmployeeActivity.this,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                // Log error here since request failed
                Utility.dismissProgressDialog(lodingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(AddNewEmployeeActivity.this,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }
}
