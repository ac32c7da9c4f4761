/*
 * Lets the user edit a customer passed in through intent extras and sends the changes to the
 * server as an update. onCreate fills editable fields from the "firstName", "lastName", "mobile",
 * "email" and "address" extras and keeps the Bundle. The save click checks connectivity and calls
 * saveCustomer, which rebuilds a CustomerVo from the fields plus the "id" extra. A successful
 * response shows a non-cancellable confirmation whose OK button closes the screen. An error status
 * or failure shows a toast and keeps the edits on screen.
 */
package com.allator.pro.customer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCustomerActivity extends AppCompatActivity {
    ImageButton backBtn;
    TextView save;

    EditText firstNameTextView;
    EditText lastNameTextView;
    EditText emailTextView;
    EditText mobileTextView;
    TextView addressTxt;

    /**
     * Kept so that saveCustomer can read the "id" extra at save time. It stays null when the
     * activity starts without extras.
     */
    Bundle extras;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_edit_customer);
        save = (TextView) findViewById(R.id.save);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        addressTxt = (TextView) findViewById(R.id.addressTxt);
        firstNameTextView = (EditText) findViewById(R.id.firstname);
        lastNameTextView = (EditText) findViewById(R.id.lastname);
        emailTextView = (EditText) findViewById(R.id.email);
        mobileTextView = (EditText) findViewById(R.id.mobile);
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            // getString returns null for a missing key, and the field then shows no text.
            firstNameTextView.setText(extras.getString("firstName"));
            lastNameTextView.setText(extras.getString("lastName"));
            mobileTextView.setText(extras.getString("mobile"));
            emailTextView.setText(extras.getString("email"));
            addressTxt.setText(extras.getString("address"));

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
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked only at click time. When offline, a snackbar is shown
                // and no request is sent.
                if (Utility.checkInternetConenction(EditCustomerActivity.this)) {
                    saveCustomer();
                } else {
                    Snackbar.make(addressTxt, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Copies the trimmed field text into a new CustomerVo along with the stored id and the current
     * user's auth id. It shows a loading dialog and sends the object with updateCustomer.
     */
    private void saveCustomer() {
        final CustomerVo customerVo = new CustomerVo();
        customerVo.setEmail(emailTextView.getText().toString().trim());
        customerVo.setMobileNumber(mobileTextView.getText().toString().trim());
        customerVo.setFirstName(firstNameTextView.getText().toString().trim());
        customerVo.setLastName(lastNameTextView.getText().toString().trim());
        // The "id" extra tells the server which customer to update. Bundle.getLong returns 0 when
        // the key is missing.
        customerVo.setId(extras.getLong("id"));
        AddressVo address = new AddressVo();
        // The address comes from a read-only TextView and is sent untrimmed, exactly as received
        // in the extras.
        address.setDisplayAddress(addressTxt.getText().toString());
        customerVo.setAddress(address);
        customerVo.setSubject(StaticInfo.user.getAuthUserId());
        final Dialog loadingDialog = Utility.loadingDialog(EditCustomerActivity.this);

        ApiInterface apiService = ApiClient.getClient(EditCustomerActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<CustomerVo>> call = apiService.updateCustomer(customerVo);
        call.enqueue(new Callback<ResponseWrapper<CustomerVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CustomerVo>> call, Response<ResponseWrapper<CustomerVo>> response) {
                // The loading dialog is dismissed before any outcome is handled.
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    // A successful status with an empty body gives no feedback, and the screen
                    // stays open.
                    if (response.body() != null) {
                        CustomerVo customer = response.body().getData();
                        customerVo.setId(customer.getId());

                        final Dialog dialog = new Dialog(new ContextThemeWrapper(EditCustomerActivity.this, R.style.dialogAnimation));

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_alrert_dialogue);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Non-cancellable, so OK is the only way to close the dialog and leave the
                        // screen.
                        dialog.setCancelable(false);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        // A transparent window background lets the dialog layout's own shape show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tilltle = (TextView) dialog.findViewById(R.id.tilltle);
                        TextView subTitle = (TextView) dialog.findViewById(R.id.description);
                        Button okButton = (Button) dialog.findViewById(R.id.positivebutton);
                        Button cancelButton = (Button) dialog.findViewById(R.id.negativebutton);


                        tilltle.setText("SUCCESS");
                        subTitle.setText("Customer has been updated successfully.");
                        cancelButton.setVisibility(View.GONE);

                        okButton.setText(R.string.ok);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Finishing after dismissing returns the user to the screen that
                                // started this one.
                                finish();
                            }
                        });
                        dialog.show();

                    }
                } else {
                    // A non-success status keeps the edited values on screen, so save can be
                    // tapped again.
                    Toast.makeText(EditCustomerActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CustomerVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(EditCustomerActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
