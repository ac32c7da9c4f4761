/*
 * Lets the user write the company description, starting from prewritten templates offered in a
 * spinner. onCreate fills the spinner with two built-in templates. Each onResume, when a
 * connection is available, fetches templates from the server, fills their tokens from
 * SetUpCompanyActivity.companyVo, StaticInfo.user and SetUpPrimaryServiceActivity.userServiceVos,
 * and replaces the spinner's adapter and selection listener. Picking a template copies its body
 * into the text field. Done writes the text and the switch state into companyVo and raises the
 * static editedDescription flag, which the next template load's first spinner callback reads to
 * restore that saved text instead of a template.
 */
package com.allator.pro.company;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CompanyTemplateVo;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyDescriptionActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity. Done sets it to true just before finish, and the first
     * selection callback after the next template load clears it and shows the saved description
     * instead.
     */
    public static Boolean editedDescription = false;
    private Spinner spinner;
    private ImageButton backBtn;
    private EditText descriptionEditText;
    private TextView doneTextView;
    private Switch editDescriptionSwitch;


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the templates and installs a
        // new adapter and listener. Without a connection the built-in templates from onCreate
        // stay, and they have no selection listener, so picking one does not change the text.
        if (com.allator.pro.utilities.Utility.checkInternetConenction(this)) {
            getTemplates();
        }
    }

    private void getTemplates() {
        // The loading dialog is dismissed in both onResponse and onFailure, so it closes however
        // the call ends.
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this)
                .create(ApiInterface.class);

        Call<ResponseWrapper<CompanyTemplateVo>> call = apiService.getCompanyDescriptionTemplates();
        call.enqueue(new Callback<ResponseWrapper<CompanyTemplateVo>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<CompanyTemplateVo>> call,
                                   @NonNull Response<ResponseWrapper<CompanyTemplateVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                try {
                    // A failed response, a null body or a null list leaves the spinner unchanged,
                    // while an empty list still installs an empty adapter.
                    if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                        List<CompanyTemplateVo> list = new ArrayList<>();
                        for (CompanyTemplateVo vo : response.body().getList()) {
                            // An exception here, such as from a null body or a null replacement
                            // name, skips the remaining replacements for this template only. The
                            // template is still added with whatever tokens are left.
                            try {
                                // Each token is the template's own placeholder string wrapped
                                // around a fixed word: if getPlaceHolder() returned "#", the
                                // company name would replace "#CompanyName#". With no companyVo
                                // the body is left untouched.
                                if (SetUpCompanyActivity.companyVo != null) {
                                    vo.setBody(vo.getBody().replace(vo.getPlaceHolder() + "CompanyName" + vo.getPlaceHolder(), SetUpCompanyActivity.companyVo.getName()));
                                    if (SetUpCompanyActivity.companyVo.getAddress() != null && SetUpCompanyActivity.companyVo.getAddress().getCity() != null) {
                                        vo.setBody(vo.getBody().replace(vo.getPlaceHolder() + "City" + vo.getPlaceHolder(), SetUpCompanyActivity.companyVo.getAddress().getCity()));
                                    }
                                    if (StaticInfo.user != null && StaticInfo.user.getPrimaryTrade() != null && StaticInfo.user.getPrimaryTrade().getName() != null) {
                                        vo.setBody(vo.getBody().replace(vo.getPlaceHolder() + "PrimaryService" + vo.getPlaceHolder(), StaticInfo.user.getPrimaryTrade().getName()));
                                    }
                                    // Only the first entry of userServiceVos fills the
                                    // SecondaryServices token, even when more are listed.
                                    if (SetUpPrimaryServiceActivity.userServiceVos != null && !SetUpPrimaryServiceActivity.userServiceVos.isEmpty()) {
                                        vo.setBody(vo.getBody().replace(vo.getPlaceHolder() + "SecondaryServices" + vo.getPlaceHolder(), SetUpPrimaryServiceActivity.userServiceVos.get(0).getName()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.add(vo);
                        }
                        ArrayAdapter<CompanyTemplateVo> arrayAdapter = new ArrayAdapter<>(CompanyDescriptionActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                        spinner.setAdapter(arrayAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // One flag per listener instance. Each resume builds a new listener,
                            // so the rule for keeping typed text applies again after every
                            // refetch.
                            private boolean initialSelection = true;

                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Setting an adapter makes the spinner report its first item;
                                // that first call keeps text already typed. After a save, that
                                // first call restores the saved description and clears the flag,
                                // and later picks load templates again.
                                boolean keepText = initialSelection && !descriptionEditText.getText().toString().isEmpty();
                                initialSelection = false;
                                // Unless a save is pending, a template pick overwrites the field.
                                // keepText skips only the first callback, so typed text survives a
                                // refetch but not a deliberate pick.
                                if (!editedDescription) {
                                    if (!keepText) {
                                        CompanyTemplateVo vo = (CompanyTemplateVo) adapterView.getSelectedItem();
                                        descriptionEditText.setText(vo.getBody());
                                    }
                                } else {
                                    editedDescription = false;
                                    // If companyVo or its description is missing, the flag is
                                    // still cleared and the field keeps its current text.
                                    if (SetUpCompanyActivity.companyVo != null && SetUpCompanyActivity.companyVo.getDescription() != null) {
                                        descriptionEditText.setText(SetUpCompanyActivity.companyVo.getDescription());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }


            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<CompanyTemplateVo>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_description);

        Utility.setupUI(findViewById(R.id.parent), this);
        spinner = findViewById(R.id.spinner);
        backBtn = findViewById(R.id.backBtn);
        descriptionEditText = findViewById(R.id.description);
        doneTextView = findViewById(R.id.doneTextView);
        editDescriptionSwitch = findViewById(R.id.editDescriptionSwitch);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These built-in bodies use brace tokens such as {CompanyName} that no code here fills.
        // They show only until a successful server load replaces the adapter.
        List<CompanyTemplateVo> list = new ArrayList<>();
        list.add(new CompanyTemplateVo("Template 1", "{CompanyName} is a full service {PrimaryService} provider, proudly serving customers in the {City} and surrounding areas. Unlike most {PrimaryService} companies, we seek to develop relationships with our customers in order to service ongoing and future {PrimaryService} needs with a trusted Pro. Our simple goal at {CompanyName} is to complete your project to perfection. Please enter your information and click \u2018Contact PRO\u2019 on this screen to get started. We look forward to working with you!"));
        list.add(new CompanyTemplateVo("Template 2", "{CompanyName} is a family owned {PrimaryService} business proudly serving customers in the {City} area.  With over {Yearsinbusiness} of experience, we offer a wide array of services. In addition to {PrimaryService}, we provide exceptional {SecondaryServices}. We treat your needs as if they were our own, so that we can take pride in what we do. Please enter your contact information and click \u2018Contact PRO\u2019 on this screen to get started."));

        ArrayAdapter<CompanyTemplateVo> arrayAdapter = new ArrayAdapter<>(CompanyDescriptionActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(arrayAdapter);

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field blocks saving with a toast, but whitespace-only text passes this
                // check.
                if (!descriptionEditText.getText().toString().isEmpty()) {
                    // Without companyVo nothing is stored and the flag stays false, but the screen
                    // still closes.
                    if (SetUpCompanyActivity.companyVo != null) {
                        editedDescription = true;
                        SetUpCompanyActivity.companyVo.setDescription(descriptionEditText.getText().toString());
                        SetUpCompanyActivity.companyVo.setAllowMarketTeamToChange(editDescriptionSwitch.isChecked());
                    }
                    finish();
                } else {
                    Toast.makeText(CompanyDescriptionActivity.this, R.string.Description_cannot_be_empty, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Public with a View parameter, the signature an XML onClick attribute needs. It only empties
     * the field and leaves the spinner selection as it is.
     */
    public void onClearTextClicked(View view) {
        descriptionEditText.setText("");
    }
}
