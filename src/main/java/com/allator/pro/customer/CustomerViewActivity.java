/*
 * Shows the homeowner details stored on the shared StaticInfo.job and offers a save action when
 * that job has no homeowner id yet. onCreate copies the job's non-null fields into read-only text
 * views and shows or hides the save view based on the homeowner id. A save click checks
 * connectivity and calls saveCustomer, which posts the shown values as a new customer. On success
 * the returned id is written back to StaticInfo.job and a non-cancellable confirmation dialog
 * finishes the activity.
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

public class CustomerViewActivity extends AppCompatActivity {
    ImageButton backBtn;
    /**
     * A TextView used as the save control. Its visibility depends on whether the job already has a
     * homeowner id.
     */
    TextView save;

    TextView firstNameTextView;
    TextView lastNameTextView;
    TextView emailTextView;
    TextView mobileTextView;
    TextView addressTxt;


    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_customer_view);
        save = (TextView) findViewById(R.id.save);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        addressTxt = (TextView) findViewById(R.id.addressTxt);
        firstNameTextView = (TextView) findViewById(R.id.firstname);
        lastNameTextView = (TextView) findViewById(R.id.lastname);
        emailTextView = (TextView) findViewById(R.id.email);
        mobileTextView = (TextView) findViewById(R.id.mobile);
        // When StaticInfo.job is null, every field keeps its layout text and the save view keeps
        // its layout visibility.
        if (StaticInfo.job != null) {
            // Each value is copied only when non-null, so a missing value leaves the layout's text
            // in place.
            if (StaticInfo.job.getHomeOwnerFirstName() != null)
                firstNameTextView.setText(StaticInfo.job.getHomeOwnerFirstName());
            if (StaticInfo.job.getHomeOwnerLastName() != null)
                lastNameTextView.setText(StaticInfo.job.getHomeOwnerLastName());
            if (StaticInfo.job.getHomeOwnerEmail() != null)
                emailTextView.setText(StaticInfo.job.getHomeOwnerEmail());
            if (StaticInfo.job.getHomeOwnerMobile() != null)
                mobileTextView.setText(StaticInfo.job.getHomeOwnerMobile());
            if (StaticInfo.job.getPropertyDisplayAddress() != null)
                addressTxt.setText(StaticInfo.job.getPropertyDisplayAddress());
            // A job that already carries a homeowner id is linked to a stored customer. The save
            // view is hidden so the customer cannot be posted twice.
            if (StaticInfo.job.getHomeOwnerId() != null) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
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
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is checked again at click time, so no request is sent once the job has an
                // id.
                if (StaticInfo.job.getHomeOwnerId() == null) {
                    if (Utility.checkInternetConenction(CustomerViewActivity.this)) {
                        saveCustomer();
                    } else {
                        Snackbar.make(addressTxt, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Builds a CustomerVo from the displayed text, trims every field except the address, and sets
     * the subject to the current user's auth id. It then shows a loading dialog and posts the
     * customer with saveCustomer.
     */
    private void saveCustomer() {
        final CustomerVo customerVo = new CustomerVo();
        customerVo.setEmail(emailTextView.getText().toString().trim());
        customerVo.setMobileNumber(mobileTextView.getText().toString().trim());
        customerVo.setFirstName(firstNameTextView.getText().toString().trim());
        customerVo.setLastName(lastNameTextView.getText().toString().trim());
        AddressVo address = new AddressVo();
        // The address is sent exactly as displayed, without trimming.
        address.setDisplayAddress(addressTxt.getText().toString());
        customerVo.setAddress(address);
        customerVo.setSubject(StaticInfo.user.getAuthUserId());
        final Dialog loadingDialog = Utility.loadingDialog(CustomerViewActivity.this);

        ApiInterface apiService = ApiClient.getClient(CustomerViewActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<CustomerVo>> call = apiService.saveCustomer(customerVo);
        call.enqueue(new Callback<ResponseWrapper<CustomerVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CustomerVo>> call, Response<ResponseWrapper<CustomerVo>> response) {
                // The loading dialog is dismissed first on every response, before any branch.
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    // A successful status with an empty body shows neither a dialog nor a toast,
                    // and the screen stays open.
                    if (response.body() != null) {
                        CustomerVo customer = response.body().getData();
                        customerVo.setId(customer.getId());

                        // Stores the new id on the shared job as text; for example, id 42 becomes
                        // "42". This is what hides the save view the next time onCreate reads the
                        // job.
                        StaticInfo.job.setHomeOwnerId(String.valueOf(customer.getId()));
                        final Dialog dialog = new Dialog(new ContextThemeWrapper(CustomerViewActivity.this, R.style.dialogAnimation));

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_alrert_dialogue);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Non-cancellable, so the OK button is the only way to close the dialog
                        // and reach finish.
                        dialog.setCancelable(false);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        // A transparent window background lets the dialog layout's own shape show,
                        // without the default window frame behind it.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tilltle = (TextView) dialog.findViewById(R.id.tilltle);
                        TextView subTitle = (TextView) dialog.findViewById(R.id.description);
                        Button okButton = (Button) dialog.findViewById(R.id.positivebutton);
                        Button cancelButton = (Button) dialog.findViewById(R.id.negativebutton);


                        tilltle.setText(R.string.customer_saved);
                        subTitle.setText(R.string.customer_has_been_saved_to_customers);
                        // Only the positive button is used, turning the two-button layout into a
                        // single confirmation.
                        cancelButton.setVisibility(View.GONE);

                        okButton.setText(R.string.ok);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // The dialog is dismissed before finish so its window is not left
                                // attached to a finishing activity.
                                finish();
                            }
                        });
                        dialog.show();

                    }
                } else {
                    // A non-success status leaves the screen open, so the user can tap save again.
                    Toast.makeText(CustomerViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CustomerVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(CustomerViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
