/*
 * Collects the contact and payroll details for a CoverWallet quote, then sends it in two steps.
 * onCreate fills the inputs from the shared static quote, the submit listener validates them and
 * writes them back into that quote, sendCWQuote posts it, and only on success does saveCWQuote
 * store a record for the user, after which showQuotes clears the flow's screens and opens the
 * quote list. The static quote and the static activity references of the other screens are the
 * state this class shares with them.
 */
package com.allator.pro.coverWallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CWQuoteVo;
import com.allator.pro.apiManager.vo.CoverWalletQuoteVo;
import com.allator.pro.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of the CoverWallet general-liability quote. It holds the quote that
 * GetStartedCWActivity starts and CompanyDetailsActivity, CompanyTypeActivity and
 * IndustryTypeActivity fill, takes the contact and liability inputs, sends the quote (sendCWQuote)
 * and saves it for the user (saveCWQuote), then shows the quote list.
 */
public class GeneralLiabilityActivity extends AppCompatActivity {

    /**
     * The quote being built, shared by the screens of this flow. GetStartedCWActivity replaces it
     * with a new one for every new quote.
     */
    public static CWQuoteVo cwQuoteVo = new CWQuoteVo();

    /**
     * Views are looked up once in onCreate and used by the listeners below.
     */
    ImageButton backBtn;
    EditText firstNameEditText, lastNameEditText, emailEditText, mobileEditText, websiteEditText;
    EditText payrollEditText, fullTimeEditText, partTimeEditText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_liability);

        backBtn = findViewById(R.id.backBtn);
        firstNameEditText = findViewById(R.id.firstname);
        lastNameEditText = findViewById(R.id.lastname);
        emailEditText = findViewById(R.id.email);
        mobileEditText = findViewById(R.id.mobile);
        websiteEditText = findViewById(R.id.website);
        payrollEditText = findViewById(R.id.payroll);
        fullTimeEditText = findViewById(R.id.fulltimeEmployees);
        partTimeEditText = findViewById(R.id.parttimeEmployees);
        submitButton = findViewById(R.id.submit);
        Utility.setupUI(findViewById(R.id.parent), GeneralLiabilityActivity.this);

        // Inputs start from whatever the shared quote already holds, such as the profile details
        // copied in when the flow began; payroll and employee counts start empty.
        firstNameEditText.setText(cwQuoteVo.getFirst_name());
        lastNameEditText.setText(cwQuoteVo.getLast_name());
        emailEditText.setText(cwQuoteVo.getEmail());
        mobileEditText.setText(cwQuoteVo.getContact_phone());
        websiteEditText.setText(cwQuoteVo.getBusiness_website());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The website is optional; every other field is needed for a quote.
                if (firstNameEditText.getText().toString().trim().isEmpty()
                        || lastNameEditText.getText().toString().trim().isEmpty()
                        || emailEditText.getText().toString().trim().isEmpty()
                        || mobileEditText.getText().toString().trim().isEmpty()
                        || payrollEditText.getText().toString().trim().isEmpty()
                        || fullTimeEditText.getText().toString().trim().isEmpty()
                        || partTimeEditText.getText().toString().trim().isEmpty()) {
                    Snackbar.make(submitButton, R.string.please_fill_all_fields, Snackbar.LENGTH_LONG).show();
                } else if (!Utility.isValidEmail(emailEditText.getText().toString().trim())) {
                    // Checked only once every required field is non-empty, so a blank form shows
                    // the fill-all message, not this one.
                    Snackbar.make(submitButton, R.string.enter_valid_email, Snackbar.LENGTH_LONG).show();
                } else {
                    // Setters run in order, so if a number fails to parse, the names, email, phone
                    // and website are already written into the shared quote before the message
                    // shows.
                    try {
                        cwQuoteVo.setFirst_name(firstNameEditText.getText().toString().trim());
                        cwQuoteVo.setLast_name(lastNameEditText.getText().toString().trim());
                        cwQuoteVo.setEmail(emailEditText.getText().toString().trim());
                        // Keeps digits only, e.g. "(555) 123-4567" becomes "5551234567".
                        cwQuoteVo.setContact_phone(mobileEditText.getText().toString().trim().replaceAll("[^0-9]", ""));
                        cwQuoteVo.setBusiness_website(websiteEditText.getText().toString().trim());
                        // Integer.parseInt throws NumberFormatException for text such as "50,000"
                        // or for values above 2147483647; that lands in the catch below and shows
                        // the same fill-all message.
                        cwQuoteVo.setAnnual_payroll(Integer.parseInt(payrollEditText.getText().toString().trim()));
                        cwQuoteVo.setFulltime_employees(Integer.parseInt(fullTimeEditText.getText().toString().trim()));
                        // Part-time employees are stored as the trimmed text, without parsing.
                        cwQuoteVo.setParttime_employees(partTimeEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Snackbar.make(submitButton, R.string.please_fill_all_fields, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // Nothing is sent when offline; the quote keeps the values written above, so a
                    // later tap sends them.
                    if (Utility.checkInternetConenction(GeneralLiabilityActivity.this)) {
                        sendCWQuote();
                    } else {
                        Snackbar.make(submitButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends the quote's fields, under their snake_case names, as one JSON object.
     */
    private void sendCWQuote() {
        // Gson turns the quote into a JSON tree whose keys are the field names; fields left null
        // are dropped, since Gson skips nulls by default. Each value stays a JsonElement in the
        // map.
        Map<String, Object> quotes = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : new Gson().toJsonTree(cwQuoteVo).getAsJsonObject().entrySet()) {
            quotes.put(entry.getKey(), entry.getValue());
        }
        // The dialog is dismissed in both callbacks, so it closes whether the call succeeds, fails
        // or errors.
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).sendCWQuote(quotes).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // Saving runs only after the send succeeds, so the user's list holds only
                    // quotes that were sent.
                    saveCWQuote();
                } else {
                    Toast.makeText(GeneralLiabilityActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(GeneralLiabilityActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Keeps the sent quote for the user, with the contact it was sent for, as CWListActivity
     * lists them.
     */
    private void saveCWQuote() {
        // Only the email and the digits-only phone number go into the saved record; the rest of
        // the quote is not copied.
        CoverWalletQuoteVo coverWalletQuoteVo = new CoverWalletQuoteVo();
        coverWalletQuoteVo.setEmail(cwQuoteVo.getEmail());
        coverWalletQuoteVo.setPhoneNumber(cwQuoteVo.getContact_phone());
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).saveCWQuote(coverWalletQuoteVo).enqueue(new Callback<ResponseWrapper<CoverWalletQuoteVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CoverWalletQuoteVo>> call, Response<ResponseWrapper<CoverWalletQuoteVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // A successful status is not enough: the body and its data must also be present,
                // otherwise the generic error shows and the screen stays open.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Toast.makeText(GeneralLiabilityActivity.this, R.string.quote_request_sent, Toast.LENGTH_LONG).show();
                    showQuotes();
                } else {
                    Toast.makeText(GeneralLiabilityActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CoverWalletQuoteVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(GeneralLiabilityActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the screens of this flow that stay open underneath (industry, company details, an
     * older quote list) and opens a fresh quote list on top of the rest.
     */
    private void showQuotes() {
        // Each screen is finished and its static reference cleared, so no finished activity stays
        // held by a static field.
        if (IndustryTypeActivity.industryTypeActivity != null) {
            IndustryTypeActivity.industryTypeActivity.finish();
            IndustryTypeActivity.industryTypeActivity = null;
        }
        if (CompanyDetailsActivity.companyDetailsActivity != null) {
            CompanyDetailsActivity.companyDetailsActivity.finish();
            CompanyDetailsActivity.companyDetailsActivity = null;
        }
        // An older quote list is closed first, so the new one is the only one open.
        if (CWListActivity.cwListActivity != null) {
            CWListActivity.cwListActivity.finish();
            CWListActivity.cwListActivity = null;
        }
        Intent intent = new Intent(GeneralLiabilityActivity.this, CWListActivity.class);
        startActivity(intent);
        // This screen closes too, leaving the fresh quote list on top.
        finish();
    }
}
