package com.allator.pro.coverWallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.CWQuoteVo;
import com.allator.pro.utilities.StaticInfo;

/**
 * Start of the CoverWallet general-liability quote. "Get started" begins a new shared quote in
 * GeneralLiabilityActivity.cwQuoteVo, filled with what the profile already knows, and opens
 * CompanyDetailsActivity. The quote then goes on through IndustryTypeActivity to
 * GeneralLiabilityActivity.
 */
public class GetStartedCWActivity extends AppCompatActivity {

    ImageButton backBtn;
    Button getStartedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started_cw);

        backBtn = findViewById(R.id.backBtn);
        getStartedButton = findViewById(R.id.startBtn);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWQuoteVo cwQuoteVo = new CWQuoteVo();
                if (StaticInfo.user != null) {
                    cwQuoteVo.setFirst_name(StaticInfo.user.getFirstName());
                    cwQuoteVo.setLast_name(StaticInfo.user.getLastName());
                    cwQuoteVo.setEmail(StaticInfo.user.getEmail());
                    cwQuoteVo.setContact_phone(StaticInfo.user.getMobileNumber());
                    if (StaticInfo.user.getCompany() != null) {
                        cwQuoteVo.setCompany_name(StaticInfo.user.getCompany().getName());
                        cwQuoteVo.setBusiness_website(StaticInfo.user.getCompany().getWebsite());
                    }
                }
                GeneralLiabilityActivity.cwQuoteVo = cwQuoteVo;
                Intent intent = new Intent(GetStartedCWActivity.this, CompanyDetailsActivity.class);
                startActivity(intent);
                // The flow ends on the quote list, so this start page is not kept underneath.
                finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
