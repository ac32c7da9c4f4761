/*
 * Shows the signed-in user's working-hours entries in a list and reloads them from the server each
 * time the screen resumes. onResume checks connectivity, then requests entries for the current
 * user id. A successful reply carrying a list replaces the contents of workingHoursVos, and
 * setAdapter then shows them. Because loading happens in onResume, returning from the time editor
 * shows the updated entry. A network failure shows a snackbar, and with no connection no request
 * is made.
 */
package com.allator.pro.appointments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.WorkingHoursVo;
import com.allator.pro.appointments.adapters.WorkingHoursAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkingHoursActivity extends AppCompatActivity {


    LinearLayout headerlayout;
    ImageButton backBtn;
    TextView saveText;
    RecyclerView recyclerView;
    /**
     * This list is cleared and refilled in place, and the adapter is given this same list
     * instance.
     */
    List<WorkingHoursVo> workingHoursVos = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // With no connection only a snackbar appears; the list keeps whatever rows it last showed.
        if (Utility.checkInternetConenction(this))
            getWorkingHours();
        else
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
    }

    private void getWorkingHours() {

        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).
                getWorkingHours(StaticInfo.user.getId()).enqueue(new Callback<ResponseWrapper<WorkingHoursVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<WorkingHoursVo>> call, Response<ResponseWrapper<WorkingHoursVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // A reply without a list leaves the current rows unchanged and shows no
                    // message.
                    if (response.body().getList() != null) {
                        workingHoursVos.clear();
                        workingHoursVos.addAll(response.body().getList());
                        setAdapter();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<WorkingHoursVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void setAdapter() {
        // An empty result only refreshes any existing adapter so earlier rows are cleared. Its
        // visibility stays whatever the layout or an earlier load set.
        if (workingHoursVos.size() > 0) {
            // A new adapter is built on each non-empty load instead of notifying the old one.
            WorkingHoursAdapter workingHoursAdapter = new WorkingHoursAdapter(workingHoursVos);
            recyclerView.setAdapter(workingHoursAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working_hours);

        headerlayout = (LinearLayout) findViewById(R.id.header);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        saveText = (TextView) findViewById(R.id.save);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out no rows.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(WorkingHoursActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setUpListeners();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clicking back pops this screen and returns to the previous one.
     */
    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }
}
