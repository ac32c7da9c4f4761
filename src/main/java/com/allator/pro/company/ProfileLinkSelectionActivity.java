/*
 * Lets a company user choose, check and save a short address for their company. Both buttons
 * reject blank trimmed text and then send a CompanyVo through getUpdateCompany; the check sends
 * availabilityCheck true, and the save sends false. A save first fetches the "WEB"/"SHORT_URL"
 * permissions and needs a "CREATE" entry. After a successful save, ping refreshes the global
 * StaticInfo.user in the background while donePopup offers to open the page and then closes the
 * activity. Results and errors share the single availabilityTxt label.
 */
package com.allator.pro.company;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CompanyVo;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileLinkSelectionActivity extends AppCompatActivity {

    EditText urlEditText;
    TextView availabilityTxt;
    /**
     * Each successful permission response overwrites this flag, and the upgrade popup receives it,
     * so its starting value only matters before the first check.
     */
    private boolean hasCreatePermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_link_selection);

        urlEditText = findViewById(R.id.urlEditText);
        availabilityTxt = findViewById(R.id.availabilityTxt);
        // Starts the field empty, so the save and check buttons both show the blank-input toast
        // until the user types.
        urlEditText.setText( "" );
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();

    }

    /**
     * Public with a View parameter, the signature a layout click handler needs.
     */
    public void onSaveClick(View view) {
        // Input is trimmed before the length test, so whitespace such as "   " gives length 0 and
        // shows the toast without any network call.
        if (urlEditText.getText().toString().trim().length() != 0) {

            checkAccessPermission();

        } else {
            Toast.makeText(this, "Please enter a valid name for your company address!",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void checkAccessPermission() {
        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(this).create(ApiInterface.class);
        // Owners ask with their own auth id and everyone else asks with the owner's id, so the
        // permission list is always the company owner's.
        Long userId = StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId();
        Call<ResponseWrapper<PermissionVo>> call = apiService.checkAccessPermission(userId, "WEB", "SHORT_URL");
        call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @Override
            public void onResponse(final Call<ResponseWrapper<PermissionVo>> call, final Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);

                // If the call fails or the list is null, the loading dialog closes and a message
                // is shown: no save, and hasCreatePermission keeps its previous value.
                if (response.isSuccessful() && response.body().getList() != null) {
                    // Reset to false so that only a "CREATE" entry, in any letter case, grants
                    // saving. An empty list leaves it false and leads to the upgrade popup.
                    hasCreatePermission = false;
                    for (PermissionVo permission : response.body().getList()) {
                        if (permission.getName().equalsIgnoreCase("CREATE")) {
                            hasCreatePermission = true;
                            break;
                        }
                    }
                    if (hasCreatePermission) {
                        // If the user or company is missing, nothing happens after the loading
                        // dialog closes: no save and no message.
                        if (StaticInfo.user != null && StaticInfo.user.getCompany() != null) {

                            CompanyVo companyVo = new CompanyVo();
                            companyVo.setId(StaticInfo.user.getCompany().getId());
                            // The field is read again when the permission response arrives, so
                            // text edited during the wait is what gets saved.
                            companyVo.setShortUri(urlEditText.getText().toString().trim());
                            // False marks a real update, while the availability check sends the
                            // same request with true.
                            companyVo.setAvailabilityCheck(false);
                            updateCompany(companyVo);
                        }
                    } else
                        Utility.showUpgradePopUp(hasCreatePermission, ProfileLinkSelectionActivity.this);

                } else {
                    Toast.makeText(ProfileLinkSelectionActivity.this, "Could not check your permissions. Please try again!",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Toast.makeText(ProfileLinkSelectionActivity.this, "Could not check your permissions. Please try again!",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Counts as a success only with a 2xx response, a body and non-null data. Any other outcome,
     * including a network failure, shows the "already taken" message, so server errors look the
     * same as a taken name.
     */
    private void updateCompany(CompanyVo companyVo) {

        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<CompanyVo>> call = apiService.getUpdateCompany(companyVo);
        call.enqueue(new Callback<ResponseWrapper<CompanyVo>>() {
            @Override
            public void onResponse(final Call<ResponseWrapper<CompanyVo>> call, final Response<ResponseWrapper<CompanyVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    if(response.body()!= null){
                        if(response.body().getData() != null){
                            // The local copy is updated from the field text, not from the
                            // response. The ping below may later replace the whole user object.
                            StaticInfo.user.getCompany().setShortUri(urlEditText.getText().toString().trim());
                            // donePopup does not wait for ping. StaticInfo.user is replaced only
                            // when the ping response arrives, which may be before or after the
                            // popup button is pressed.
                            ping();
                            donePopup();
                        }else {
                            showErrorUrl();
                        }
                    }else {
                        showErrorUrl();
                    }


                } else {
                    showErrorUrl();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CompanyVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                showErrorUrl();
            }
        });
    }

    /**
     * Sends the device info and, on a response with data, swaps the global user for the returned
     * one. Failures are only logged and show nothing to the user.
     */
    private void ping() {
        DeviceInfoVo deviceInfoVo = Utility.getDeviceInfo(ProfileLinkSelectionActivity.this);
        ApiInterface apiService =
                ApiClient.getClient(ProfileLinkSelectionActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<UserVo>> call = apiService.ping(deviceInfoVo);
        call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(final Call<ResponseWrapper<UserVo>> call, final Response<ResponseWrapper<UserVo>> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null && response.body().getData() != null){
                        // Replaces the object itself, so a reference to the previous
                        // StaticInfo.user still points at the old data.
                        StaticInfo.user = response.body().getData();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Used for every failure of a check or a save, so the label always reads "already taken" in
     * red, whatever the cause.
     */
    private void showErrorUrl() {

        availabilityTxt.setVisibility(View.VISIBLE);
        availabilityTxt.setText(R.string.already_taken_error);
        // The label stays visible afterwards. Only another check or save changes its text or
        // colour.
        availabilityTxt.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * The dialog cannot be cancelled and its negative button is hidden, so the positive button is
     * the only way out, and it always ends the activity.
     */
    private void donePopup() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        // Set after setContentView so the window spans the full width and wraps the layout's
        // height.
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tilltle = requestDialog.findViewById(R.id.tilltle);
        TextView description = requestDialog.findViewById(R.id.description);
        Button positivebutton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
        tilltle.setText(R.string.search_friendly_tittle);
        description.setText(R.string.smart_website_ready_message);
        negativebutton.setVisibility(View.GONE);
        positivebutton.setText(R.string.view_website_button);
        positivebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();

                // Any exception from parsing or launching the URL is printed and swallowed, so
                // finish() below still runs even if no page opens.
                try {
                    // Reads the page URL from whichever user object is global at click time.
                    Uri uri = Uri.parse(StaticInfo.user.getProPageUrl());
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(ProfileLinkSelectionActivity.this, R.color.colorPrimary));
                    builder.setSecondaryToolbarColor(ContextCompat.getColor(ProfileLinkSelectionActivity.this, R.color.colorPrimaryDark));
                    builder.setStartAnimations(ProfileLinkSelectionActivity.this, R.anim.enter, R.anim.exit);
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(ProfileLinkSelectionActivity.this, uri);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Closes the activity whether or not the tab opened.
                finish();
            }
        });

        requestDialog.show();
    }

    /**
     * Unlike saving, checking asks for no permissions first. As with saving, a missing user or
     * company makes the click do nothing.
     */
    public void onCheckAvailabilityClick(View view) {
        if (urlEditText.getText().toString().trim().length() != 0) {

            if (StaticInfo.user != null && StaticInfo.user.getCompany() != null) {

                CompanyVo companyVo = new CompanyVo();
                companyVo.setId(StaticInfo.user.getCompany().getId());
                // The same trimmed text is sent as on save. For example, " shop " is checked as
                // "shop".
                companyVo.setShortUri(urlEditText.getText().toString().trim());
                companyVo.setAvailabilityCheck(true);
                checkAvailability(companyVo);
            }

        } else {
            Toast.makeText(this, "Please enter a valid name for your company address!",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls the same update endpoint as a save, with availabilityCheck true. Non-null data in the
     * reply is taken to mean the address is free and shows a blue message. Every other outcome
     * shows the red error.
     */
    private void checkAvailability(CompanyVo companyVo) {
        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<CompanyVo>> call = apiService.getUpdateCompany(companyVo);
        call.enqueue(new Callback<ResponseWrapper<CompanyVo>>() {
            @Override
            public void onResponse(final Call<ResponseWrapper<CompanyVo>> call, final Response<ResponseWrapper<CompanyVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    if(response.body()!= null){
                        if(response.body().getData() != null){
                            // The label is reused, so this message replaces any earlier error
                            // until the next check or save.
                            availabilityTxt.setVisibility(View.VISIBLE);
                            availabilityTxt.setText(R.string.url_available_message);
                            availabilityTxt.setTextColor(getResources().getColor(R.color.blueButton));
                        }else {
                            showErrorUrl();
                        }
                    }else {
                        showErrorUrl();
                    }


                } else {
                    showErrorUrl();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CompanyVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                showErrorUrl();
            }
        });
    }

}
