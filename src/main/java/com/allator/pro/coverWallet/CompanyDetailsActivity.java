/*
 * First form step of a quote. It collects company type, founding year, years of experience and
 * annual revenue into the shared static GeneralLiabilityActivity.cwQuoteVo. onCreate prefills the
 * name and address from StaticInfo.user and turns the company address into the quote's only
 * location. Tapping the type opens CompanyTypeActivity, which writes business_type into the same
 * shared quote; onResume copies it to the label when this screen returns. Save checks the type and
 * the three numbers, stores them, and opens IndustryTypeActivity.
 */
package com.allator.pro.coverWallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CWLocationVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class CompanyDetailsActivity extends AppCompatActivity {
    TextView tittleText;
    ImageButton backBtn;
    LinearLayout header;
    LinearLayout sub_heading;
    LinearLayout select1;
    LinearLayout select2;
    LinearLayout select3;

    EditText companyNameEditText;
    EditText yearEditText;
    EditText experienceEditText;
    EditText revenueEditText;
    TextView companyTypeTextView;
    TextView addressTextView;
    TextView saveText;
    LinearLayout select4;
    LinearLayout select5;
    LinearLayout select6;
    /**
     * Points at the live instance from onCreate and is cleared on destroy only while it still
     * names this one.
     */
    public static CompanyDetailsActivity companyDetailsActivity;

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate and again whenever CompanyTypeActivity finishes. A null business
        // type leaves the label's current text.
        if (GeneralLiabilityActivity.cwQuoteVo != null
                && GeneralLiabilityActivity.cwQuoteVo.getBusiness_type() != null) {
            companyTypeTextView.setText(GeneralLiabilityActivity.cwQuoteVo.getBusiness_type());
        }
    }

    @Override
    protected void onDestroy() {
        if (companyDetailsActivity == this) {
            companyDetailsActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);

        companyDetailsActivity = CompanyDetailsActivity.this;

        tittleText = (TextView) findViewById(R.id.tittleText);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        saveText = findViewById(R.id.save);
        header = (LinearLayout) findViewById(R.id.header);
        sub_heading = (LinearLayout) findViewById(R.id.sub_heading);
        select1 = (LinearLayout) findViewById(R.id.select1);
        select2 = (LinearLayout) findViewById(R.id.select2);
        select3 = (LinearLayout) findViewById(R.id.select3);
        select4 = (LinearLayout) findViewById(R.id.select4);
        select5 = (LinearLayout) findViewById(R.id.select5);
        select6 = (LinearLayout) findViewById(R.id.select6);
        companyNameEditText = findViewById(R.id.companyName);
        yearEditText = findViewById(R.id.year);
        experienceEditText = findViewById(R.id.experience);
        revenueEditText = findViewById(R.id.revenue);
        companyTypeTextView = findViewById(R.id.companyType);
        addressTextView = findViewById(R.id.address);
        Utility.setupUI(findViewById(R.id.parent), CompanyDetailsActivity.this);

        // The address is considered only when the company has a name, so a company with an address
        // but no name leaves both fields as laid out.
        if (StaticInfo.user != null &&
                StaticInfo.user.getCompany() != null &&
                StaticInfo.user.getCompany().getName() != null) {
            companyNameEditText.setText(StaticInfo.user.getCompany().getName());
            if (StaticInfo.user.getCompany().getAddress() != null &&
                    StaticInfo.user.getCompany().getAddress().getDisplayAddress() != null) {
                addressTextView.setText(StaticInfo.user.getCompany().getAddress().getDisplayAddress());
                AddressVo addressVo = StaticInfo.user.getCompany().getAddress();
                // Only non-null parts are copied; any missing part stays at CWLocationVo's
                // default.
                CWLocationVo cwLocationVo = new CWLocationVo();
                if (addressVo.getCity() != null)
                    cwLocationVo.setCity(addressVo.getCity());
                if (addressVo.getZipCode() != null)
                    cwLocationVo.setZip_code(addressVo.getZipCode());
                if (addressVo.getState() != null)
                    cwLocationVo.setState(addressVo.getState());
                if (addressVo.getLine1() != null)
                    cwLocationVo.setStreet_line1(addressVo.getLine1());
                if (addressVo.getLine2() != null)
                    cwLocationVo.setStreet_line2(addressVo.getLine2());
                // Replaces any existing locations on the quote with this one-element list.
                List<CWLocationVo> cwLocationVos = new ArrayList<>();
                cwLocationVos.add(cwLocationVo);
                // GeneralLiabilityActivity.cwQuoteVo must already exist before this screen opens,
                // because it is dereferenced here without a check.
                GeneralLiabilityActivity.cwQuoteVo.setLocations(cwLocationVos);
            }
        }
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type counts as not chosen while its label contains the "select" string
                // resource; any picked type whose text lacks it passes.
                if (!companyTypeTextView.getText().toString().contains(getString(R.string.select))) {
                    // Emptiness is checked here. Text that isn't a whole number in range is
                    // reported below and nothing is saved.
                    if (!yearEditText.getText().toString().isEmpty()
                            && !experienceEditText.getText().toString().isEmpty()
                            && !revenueEditText.getText().toString().isEmpty()) {
                        // Example: year "2015", experience "8" and revenue "250000" parse to 2015,
                        // 8 and 250000. Revenue "3000000000" is beyond int range and is rejected.
                        int experience, year, revenue;
                        try {
                            experience = Integer.parseInt(experienceEditText.getText().toString());
                            year = Integer.parseInt(yearEditText.getText().toString());
                            revenue = Integer.parseInt(revenueEditText.getText().toString());
                        } catch (NumberFormatException e) {
                            Snackbar.make(companyTypeTextView, R.string.please_fill_all_fields, Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        // The setters run only after all three values parse, so a rejected entry
                        // leaves the quote unchanged.
                        GeneralLiabilityActivity.cwQuoteVo.setYears_experience(experience);
                        GeneralLiabilityActivity.cwQuoteVo.setYears_business_started(year);
                        GeneralLiabilityActivity.cwQuoteVo.setAnnual_revenue(revenue);
                        // This screen stays on the back stack, so back returns to it with the
                        // fields still filled.
                        Intent intent = new Intent(CompanyDetailsActivity.this, IndustryTypeActivity.class);
                        startActivity(intent);
                    } else {
                        Snackbar.make(companyTypeTextView, R.string.please_fill_all_fields, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(companyTypeTextView, R.string.please_select_company_type, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        companyTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice comes back through the shared quote, not an activity result, and
                // onResume reads it.
                Intent intent = new Intent(CompanyDetailsActivity.this, CompanyTypeActivity.class);
                startActivity(intent);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
