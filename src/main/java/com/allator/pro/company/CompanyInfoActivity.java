/*
 * Shows the company's employees and lets the user invite new ones. onCreate shows an empty-state
 * hint and, when online, loads the invitation list for StaticInfo.user into a RecyclerView. The
 * floating button opens a bottom form; a valid entry goes first to checkUserExist, which either
 * shows an account-exists notice or calls addEmployee. A successful invite closes the form kept in
 * addEmployeeDialog and calls getEmployees again, so the list is rebuilt from the server rather
 * than edited locally.
 */
package com.allator.pro.company;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aniket.mutativefloatingactionbutton.MutativeFab;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.InviteType;
import com.allator.pro.apiManager.enums.Role;
import com.allator.pro.apiManager.vo.AuthenticateVo;
import com.allator.pro.apiManager.vo.InviteVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.company.adapters.EmployeeAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyInfoActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView assignToSelf;
    ImageButton backImageButton;
    MutativeFab floatingActionButton;
    /**
     * Holds the most recently opened add-employee form so addEmployee can close it after a
     * successful save. Each press of the floating button builds a fresh dialog and overwrites this
     * field.
     */
    private Dialog addEmployeeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_company);

        backImageButton = findViewById(R.id.backBtn);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        floatingActionButton = findViewById(R.id.fab);
        setupListeners();

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The list starts hidden with the invitation hint showing. Only a non-empty server
        // response swaps them, so an empty or failed load leaves the hint in place.
        recyclerView.setVisibility(View.GONE);
        emptyView.setText(R.string.you_can_add_your_employees_by_clicking_the_plus_button_at_the_bottom);
        emptyView.setVisibility(View.VISIBLE);

        // Offline, no load is attempted and the Snackbar is the only feedback, while the hint
        // stays visible.
        if (com.allator.pro.utilities.Utility.checkInternetConenction(this)) {
            getEmployees();
        } else {
            Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the company's employee invitations (pending and joined) and lists them as users: the
     * joined user, or the invited person's details while the invitation is pending.
     */
    private void getEmployees() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // Requires StaticInfo.user to be set, since its id is read before the request is sent.
        Call<ResponseWrapper<InviteVo>> call = apiService.getEmployees(StaticInfo.user.getId());
        call.enqueue(new Callback<ResponseWrapper<InviteVo>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<InviteVo>> call, @NonNull Response<ResponseWrapper<InviteVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // A successful but empty list changes nothing, so on a reload the adapter and
                    // visibility already shown stay as they were.
                    if (response.body() != null && response.body().getList() != null && !response.body().getList().isEmpty()) {
                        List<UserVo> userVos = new ArrayList<>();
                        for (InviteVo inviteVo : response.body().getList()) {
                            UserVo userVo = inviteVo.getUser();
                            // Pending invitations carry no user, so the row shows a UserVo built
                            // from the invite's own name, email and mobile fields; its other
                            // fields stay unset.
                            if (userVo == null) {
                                userVo = new UserVo();
                                userVo.setFirstName(inviteVo.getFirstName());
                                userVo.setLastName(inviteVo.getLastName());
                                userVo.setEmail(inviteVo.getEmail());
                                userVo.setMobileNumber(inviteVo.getMobileNumber());
                            }
                            userVos.add(userVo);
                        }
                        // A new adapter replaces the old one on every load, so the rows always
                        // match the latest response rather than a merge.
                        recyclerView.setAdapter(new EmployeeAdapter(userVos, CompanyInfoActivity.this));
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-success status shows a generic error, and the hint or the previous
                    // list stays on screen.
                    Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<InviteVo>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }


    private void setupListeners() {
        floatingActionButton.setFabTextVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmployeePopUP();
            }
        });
    }

    /**
     * Builds a new form dialog on each call, shown at full width from the bottom and cancellable
     * with back. Cancelling leaves addEmployeeDialog pointing at the closed dialog.
     */
    private void addEmployeePopUP() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this,
                R.style.dialogAnimation));
        addEmployeeDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_employee_form);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final EditText firstNameEditText = (EditText) dialog.findViewById(R.id.f_name);
        final EditText lastNameEditText = (EditText) dialog.findViewById(R.id.l_name);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.email);
        final EditText mobileEditText = (EditText) dialog.findViewById(R.id.mobile);
        Button addEmployeeButton = (Button) dialog.findViewById(R.id.add);
        addEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: connection, first name, last name, email, then
                // mobile. Only the first failure is reported, and the form stays open for
                // correction.
                if (com.allator.pro.utilities.Utility.checkInternetConenction(CompanyInfoActivity.this)) {
                    // Names need at least two characters after trimming, so " A " fails although
                    // its raw text is three characters long.
                    if (firstNameEditText.getText().toString().trim().length() >= 2) {
                        if (lastNameEditText.getText().toString().trim().length() >= 2) {
                            if (com.allator.pro.utilities.Utility.isValidEmail(emailEditText.getText().toString().trim())) {
                                // Only the length is checked: exactly 10 characters after
                                // trimming. "555 123 4567" (12 characters) fails, and no digit
                                // check is made here.
                                if (mobileEditText.getText().toString().trim().length() == 10) {

                                    AuthenticateVo authenticateVo = new AuthenticateVo();
                                    authenticateVo.setFirstName(firstNameEditText.getText().toString().trim());
                                    authenticateVo.setLastName(lastNameEditText.getText().toString().trim());
                                    authenticateVo.setEmail(emailEditText.getText().toString().trim());
                                    // The names, email and mobile number are all stored
                                    // trimmed.
                                    authenticateVo.setMobileNumber(mobileEditText.getText().toString().trim());
                                    List<Role> roles = new ArrayList<>();
                                    roles.add(Role.SP);
                                    authenticateVo.setRoles(new HashSet<>(roles));

                                    // The existence check receives the trimmed values stored
                                    // in authenticateVo.
                                    checkUserExist(authenticateVo.getEmail(), authenticateVo.getMobileNumber(), authenticateVo);
                                } else {
                                    Toast.makeText(CompanyInfoActivity.this, R.string.Enter_valid_mobile, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CompanyInfoActivity.this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CompanyInfoActivity.this, R.string.Enter_valid_last_name, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CompanyInfoActivity.this, R.string.Enter_valid_first_name, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                }

            }
        });
        dialog.show();
    }


    /**
     * Asks the server whether the email or mobile already belongs to an account before any invite
     * is sent. The form stays open throughout, and authenticateVo is only passed on to
     * addEmployee.
     */
    private void checkUserExist(String email, String mobileNumber, AuthenticateVo authenticateVo) {

        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this)
                .create(ApiInterface.class);
        // The service takes the mobile number before the email, the reverse of this method's
        // parameter order.
        Call<ResponseWrapper<Map<String, Boolean>>> call = apiService.checkUserExist(mobileNumber, email);
        call.enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<Map<String, Boolean>>> call, @NonNull Response<ResponseWrapper<Map<String, Boolean>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // A successful response with no body or data does nothing: no notice, no
                    // invite and no message.
                    if (response.body() != null && response.body().getData() != null) {
                        try {

                            Map<String, Boolean> data = response.body().getData();
                            Boolean existEmail = data.get("email");
                            Boolean existMobileNumber = data.get("mobileNumber");
                            // Both values are unboxed here, so a response missing either key
                            // throws. The catch below only logs it, and the user sees neither the
                            // notice nor an invite.
                            if (existEmail || existMobileNumber) {
                                // The notice cannot be cancelled with back, and its negative
                                // button is hidden, so OK is the only way to close it. The add
                                // form stays open underneath for editing.
                                final Dialog rebootDialog = new Dialog(new ContextThemeWrapper(CompanyInfoActivity.this, R.style.dialogAnimation));
                                rebootDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                rebootDialog.setContentView(R.layout.custom_alrert_dialogue);
                                rebootDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
                                rebootDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                rebootDialog.setCancelable(false);
                                rebootDialog.getWindow().setGravity(Gravity.BOTTOM);

                                TextView customAlertTitleTextView = rebootDialog.findViewById(R.id.tilltle);
                                TextView customAlertDescriptionTextView = rebootDialog.findViewById(R.id.description);
                                Button positiveButton = rebootDialog.findViewById(R.id.positivebutton);
                                Button negativeButton = rebootDialog.findViewById(R.id.negativebutton);

                                customAlertTitleTextView.setText(R.string.account_already_exists);
                                customAlertDescriptionTextView.setText(R.string.an_account_with_this_email_or_mobile_exists);
                                negativeButton.setVisibility(View.GONE);
                                positiveButton.setText(R.string.ok);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utility.dismissProgressDialog(rebootDialog);
                                    }
                                });
                                rebootDialog.show();
                            } else {
                                // Connectivity is checked again before the second request;
                                // offline, nothing is saved and the form stays open.
                                if (com.allator.pro.utilities.Utility.checkInternetConenction(CompanyInfoActivity.this)) {
                                    addEmployee(authenticateVo);
                                } else {
                                    Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } else {
                    Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<Map<String, Boolean>>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Invites the person as an employee of the company, then reloads the list.
     */
    private void addEmployee(AuthenticateVo authenticateVo) {
        // Only the names, email and mobile are carried over from authenticateVo; the roles set in
        // the form handler are not copied into the invite.
        InviteVo inviteVo = new InviteVo();
        inviteVo.setFirstName(authenticateVo.getFirstName());
        inviteVo.setLastName(authenticateVo.getLastName());
        inviteVo.setEmail(authenticateVo.getEmail());
        inviteVo.setMobileNumber(authenticateVo.getMobileNumber());
        inviteVo.setInviteType(InviteType.EMPLOYEE);
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // Sent under StaticInfo.user's id, the same id getEmployees uses for the reload below. The
        // returned Long is checked only for presence.
        Call<ResponseWrapper<Long>> call = apiService.saveInviteEmployee(StaticInfo.user.getId(), inviteVo);
        call.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Response<ResponseWrapper<Long>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // Success needs non-null data in the body. Anything else keeps the form open with
                // an error Snackbar, so the user can retry without retyping.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // The field may point at a form already closed with back, hence the isShowing
                    // check before dismissing.
                    if (addEmployeeDialog != null && addEmployeeDialog.isShowing()) {
                        addEmployeeDialog.dismiss();
                    }
                    // The list is refetched rather than appended locally. For the first employee
                    // this also swaps the hint for the list.
                    getEmployees();
                } else {
                    Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, com.allator.pro.utilities.Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }


}
