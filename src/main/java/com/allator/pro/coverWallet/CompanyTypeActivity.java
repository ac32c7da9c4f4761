/*
 * Lets the user pick one business type from a radio group. When Done is tapped, the checked
 * button's label is stored in GeneralLiabilityActivity.cwQuoteVo as business_type and the screen
 * closes. CompanyDetailsActivity reads the value back in its onResume, and no result is passed
 * through an Intent. Back leaves without changing the quote.
 */
package com.allator.pro.coverWallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;

public class CompanyTypeActivity extends AppCompatActivity {
    TextView tittleText;
    ImageButton backBtn;
    LinearLayout header;
    LinearLayout sub_heading;
    RadioGroup radiocompanytype;
    RadioButton individual_radio;
    RadioButton corporation_radio;
    RadioButton limited_liability_radio;
    RadioButton limited_partnership_radio;
    RadioButton non_profit_radio;
    RadioButton partnership_radio;
    RadioButton trust_radio;
    RadioButton other_radio;
    TextView doneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_type);

        tittleText = (TextView) findViewById(R.id.tittleText);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        doneText = findViewById(R.id.done);
        header = (LinearLayout) findViewById(R.id.header);
        sub_heading = (LinearLayout) findViewById(R.id.sub_heading);
        radiocompanytype = (RadioGroup) findViewById(R.id.radiocompanytype);
        individual_radio = (RadioButton) findViewById(R.id.individual_radio);
        corporation_radio = (RadioButton) findViewById(R.id.corporation_radio);
        limited_liability_radio = (RadioButton) findViewById(R.id.limited_liability_radio);
        limited_partnership_radio = (RadioButton) findViewById(R.id.limited_partnership_radio);
        non_profit_radio = (RadioButton) findViewById(R.id.non_profit_radio);
        partnership_radio = (RadioButton) findViewById(R.id.partnership_radio);
        trust_radio = (RadioButton) findViewById(R.id.trust_radio);
        other_radio = (RadioButton) findViewById(R.id.other_radio);

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getCheckedRadioButtonId() returns -1 when nothing is checked
                    if (radiocompanytype.getCheckedRadioButtonId() != -1) {
                        // The checked id is looked up in this activity's layout to reach the
                        // button itself.
                        RadioButton radioButton = (RadioButton) findViewById(radiocompanytype.getCheckedRadioButtonId());
                        // The stored value is the button's visible text, so it matches whatever
                        // the label shows on this device, including a translated label.
                        GeneralLiabilityActivity.cwQuoteVo.setBusiness_type(radioButton.getText().toString());
                        // The screen closes only after storing, so the previous screen's onResume
                        // already sees the new type.
                        finish();
                    } else {
                        Snackbar.make(radiocompanytype, "Please select one!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    Snackbar.make(radiocompanytype, "Please select one!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // Back leaves the shared quote's business type as it was.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
