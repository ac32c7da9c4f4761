/*
 * Lists the employees invited by the signed-in user and gates adding more against the plan's
 * employee allowance. Each time the screen resumes with a connection, it fetches the invites,
 * shows them through EmployeeAdapter or an empty-state label, and recounts the invites whose
 * status is JOINED. Tapping add compares that count with StaticInfo.getNoOfEmployees() and either
 * opens AddNewEmployeeActivity or an upgrade dialog that leads to the plans screen. Because the
 * count changes only when a fetch succeeds, the add check always uses the last fetched value.
 */
package com.allator.pro.employees;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.InviteStatus;
import com.allator.pro.apiManager.vo.InviteVo;
import com.allator.pro.employees.adapters.EmployeeAdapter;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The add check depends on employeesCount, which is filled only by getEmployees, so it needs at
 * least one successful fetch to reflect the server.
 */
public class EmployeesListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView empty_view;

    /**
     * Number of JOINED invites from the latest successful fetch; it stays 0 until the first
     * response arrives, and invites with other statuses are never counted.
     */
    private int employeesCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employees_list);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        empty_view = (TextView)findViewById(R.id.empty_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    public void onAddNewEmployeeClick(View view) {
        // Strictly greater: with an allowance of 5 and 5 joined employees the upgrade dialog
        // appears, while with 4 joined the add screen opens.
        if(StaticInfo.getNoOfEmployees()>employeesCount){
            startActivity(new Intent(EmployeesListActivity.this,AddNewEmployeeActivity.class));
        }else{
            showUpgradePopUp();
        }
    }
    /**
     * Centered, transparent-backed alert that cannot be dismissed by tapping outside or pressing
     * back, so the user must pick one of its two buttons.
     */
    private void showUpgradePopUp() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(EmployeesListActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tilltle = (TextView)requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView)requestDialog.findViewById(R.id.description);
        Button positivebutton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
        tilltle.setText(R.string.grow_your_business_caps);
        description.setText(R.string.subscribe_to_be_like_PRO);
        negativebutton.setText(R.string.cancel);
        positivebutton.setText(R.string.subscribe);
        negativebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                // Cancelling closes the list screen as well, not only the dialog.
                finish();
            }
        });
        positivebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing leaves this activity open, so coming back from the plans screen runs
                // onResume and a fresh fetch.
                requestDialog.dismiss();
                Intent intent = new Intent(EmployeesListActivity.this, PlansActivity.class);
                startActivity(intent);
            }
        });
        requestDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the list and count after returning from the add or plans
        // screen; without a connection the previous list and count stay as they were.
        if(Utility.checkInternetConenction(EmployeesListActivity.this)){
            getEmployees();
        }
    }

    private void getEmployees() {
        final Dialog lodingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<InviteVo>> call = apiService.getEmployees(StaticInfo.user.getId());
        call.enqueue(new Callback<ResponseWrapper<InviteVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<InviteVo>> call, Response<ResponseWrapper<InviteVo>> response) {
                Utility.dismissProgressDialog(lodingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Reset on every successful response with a body, so a fetch returning an
                        // empty list leaves the count at 0.
                        employeesCount=0;
                        if(response.body().getList() != null&&!response.body().getList().isEmpty()){
                            try
                            {
                                empty_view.setVisibility(View.GONE);
                                EmployeeAdapter employeeAdapter = new EmployeeAdapter(response.body().getList(),EmployeesListActivity.this);
                                recyclerView.setAdapter(employeeAdapter);
                                // Only JOINED invites use up the allowance; other statuses are
                                // listed but not counted.
                                for(InviteVo inviteVo:response.body().getList()){
                                    if(inviteVo.getInviteStatus().equals(InviteStatus.JOINED)){
                                        employeesCount=employeesCount+1;
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            // Clearing the adapter removes rows left from an earlier fetch before
                            // the empty label is shown.
                            recyclerView.setAdapter(null);
                            empty_view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // On a failed request only the loader is closed and the error logged; the list and
            // count keep their previous values.
            @Override
            public void onFailure(Call<ResponseWrapper<InviteVo>> call, Throwable t) {
                // Log error here since request failed
                Utility.dismissProgressDialog(lodingDialog);
                Log.e("Error", t.toString());
            }
        });
    }
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }
}
