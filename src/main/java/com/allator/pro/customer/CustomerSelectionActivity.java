/*
 * Shows the signed-in user's customers in a vertical list and loads them from the server on each
 * resume when a connection is available. onCreate looks up the views and configures the list.
 * onResume calls getCustomers, whose callback refills extCustomersList and passes control to
 * processCustomers, which shows either the list or an empty-state label. When the screen is
 * started with the "viewOnly" extra, the title changes and an action button appears that opens
 * AddNewCustomerActivity with "viewOnly" and "saveOnly" set.
 */
package com.allator.pro.customer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ContentWrapper;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.jobFlow.NewLeadActivity;
import com.allator.pro.jobFlow.adapters.CustomerAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSelectionActivity extends AppCompatActivity {
    ImageButton backImageButton;
    /**
     * This list backs the adapter built in processCustomers. getCustomers clears and refills it in
     * place, so its contents carry over between resumes. If a fetch brings no data, the previous
     * contents are shown again.
     */
    public List<CustomerVo> extCustomersList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView tittleTextView;
    /**
     * This button is made visible only when the "viewOnly" extra is true. Otherwise it keeps the
     * visibility set in the layout.
     */
    Button actionButton;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_customer_selection);
        backImageButton = (ImageButton) findViewById(R.id.backBtn);
        tittleTextView=(TextView)findViewById(R.id.tittleTextView);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        emptyView=(TextView)findViewById(R.id.empty_view);
        // The empty label stays hidden until processCustomers runs after the first fetch response.
        emptyView.setVisibility(View.GONE);
        actionButton=(Button)findViewById(R.id.actionButton);
        // getExtras returns null when the intent carries no extras, so it is checked first. A
        // missing "viewOnly" key reads as false, which leaves the button and title as the layout
        // sets them.
        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().getBoolean("viewOnly", false)) {
                actionButton.setVisibility(View.VISIBLE);
                tittleTextView.setText("Customers");
            }
        }
        // This must run after actionButton is looked up, because setupListeners attaches its click
        // listener to that field.
        setupListeners();
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells the RecyclerView that adapter changes do not change its own bounds, so
        // it can skip measuring itself again. The cache of 20 keeps up to 20 off-screen rows
        // bound, ready for reuse.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));


    }


    /**
     * Fetching here rather than in onCreate reloads the list every time the screen returns to the
     * front, for example after coming back from AddNewCustomerActivity. When offline, only a
     * snackbar appears and the list keeps what it last showed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        if (Utility.checkInternetConenction(CustomerSelectionActivity.this)) {
            getCustomers();
        } else {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a loading dialog and asks the server for the customers of StaticInfo.user's auth id.
     * Retrofit's enqueue runs the call in the background and delivers the callback on the main
     * thread. Every onResponse path dismisses the dialog and ends in processCustomers. onFailure
     * only dismisses the dialog and logs, so the views stay as they were.
     */
    private void getCustomers() {
        final Dialog loadingDialog = Utility.loadingDialog(CustomerSelectionActivity.this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<ContentWrapper<CustomerVo>>> call = apiInterface.getCustomers(StaticInfo.user.getAuthUserId());

        call.enqueue(new Callback<ResponseWrapper<ContentWrapper<CustomerVo>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ContentWrapper<CustomerVo>>> call, Response<ResponseWrapper<ContentWrapper<CustomerVo>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        // Clearing before addAll replaces the list instead of appending to it.
                        // Without this, each resume would add a second copy of every customer.
                        extCustomersList.clear();
                        extCustomersList.addAll(response.body().getData().getContent());
                        processCustomers();
                    } else {
                        // With null data or an unsuccessful status the list is not cleared.
                        // processCustomers then renders whatever the last fetch left: on a first
                        // load that is nothing, so the empty label shows.
                        processCustomers();

                    }
                } else {
                    processCustomers();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ContentWrapper<CustomerVo>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });

    }

    /**
     * Chooses between list and empty label from the list size. For example, 3 customers build an
     * adapter, show the list and hide the label; 0 customers hide the list and show the label.
     */
    private void processCustomers() {
        if (extCustomersList.size() > 0) {
            // A new adapter is built on each call instead of notifying the old one, so every row
            // is bound again from extCustomersList.
            CustomerAdapter customerAdapter = new CustomerAdapter(extCustomersList, CustomerSelectionActivity.this);
            recyclerView.setAdapter(customerAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are passed as true. The screen's "viewOnly" mode is the only one in
                // which this button is shown.
                Intent intent = new Intent(CustomerSelectionActivity.this, AddNewCustomerActivity.class);
                intent.putExtra("viewOnly", true);
                intent.putExtra("saveOnly", true);
                startActivity(intent);
            }
        });
    }

    private void addCustomerPopUp() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.add_customer_form);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        final EditText firstNameEditText = (EditText) dialog.findViewById(R.id.f_name);
        final EditText lastNameEditText = (EditText) dialog.findViewById(R.id.l_name);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.email);
        final EditText mobileEditText = (EditText) dialog.findViewById(R.id.mobile);
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        Button addButton = (Button) dialog.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.checkInternetConenction(CustomerSelectionActivity.this)) {
                    if (firstNameEditText.getText().toString().trim().length() >= 2) {
                        if (lastNameEditText.getText().toString().trim().length() >= 2) {
                            if (Utility.isValidEmail(emailEditText.getText().toString().trim())) {
                                mobileEditText.setText(mobileEditText.getText().toString().trim().replaceAll("[^0-9]", ""));
                                if (mobileEditText.getText().toString().trim().length() == 10) {
                                    NewLeadActivity.jobVoInput.setHomeOwnerEmail(emailEditText.getText().toString().trim());
                                    NewLeadActivity.jobVoInput.setHomeOwnerMobile(mobileEditText.getText().toString().trim());
                                    NewLeadActivity.jobVoInput.setHomeOwnerFirstName(firstNameEditText.getText().toString().trim());
                                    NewLeadActivity.jobVoInput.setHomeOwnerLastName(lastNameEditText.getText().toString().trim());
                                    finish();
                                } else {
                                    Toast.makeText(CustomerSelectionActivity.this, R.string.Enter_valid_mobile, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CustomerSelectionActivity.this, R.string.Enter_valid_email, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CustomerSelectionActivity.this, R.string.Enter_valid_last_name, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(CustomerSelectionActivity.this, R.string.Enter_valid_first_name, Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();

                }
            }
        });
        dialog.show();
    }


}
