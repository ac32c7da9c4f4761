/*
 * Lists the signed-in user's appointments and opens NewAppointmentActivity from a floating button.
 * onCreate sets up views and listeners once, while onResume fetches again each time the screen
 * returns to the foreground, so an appointment created on the next screen shows up on coming back.
 * getAppointments calls the API asynchronously behind a loading dialog and refills the shared
 * eventVos list. setAdapter then shows either the list or the empty view, depending on whether any
 * events came back.
 */
package com.allator.pro.appointments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aniket.mutativefloatingactionbutton.MutativeFab;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ContentWrapper;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.appointments.adapters.AppointmentAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentsListActivity extends AppCompatActivity {

	ImageButton backButton;
	RecyclerView recyclerView;
	TextView emptyTextView;
	/**
	 * Shared by the fetch callback and the adapter; it is cleared and refilled in place on each
	 * response that carries data.
	 */
	List<EventVo> eventVos = new ArrayList<>();
	MutativeFab mutativeFab;

	@Override
	protected void onResume() {
		super.onResume();
		Utility.checkInstance(this);
		// With no connection, no request is sent and a long Snackbar appears; the list keeps
		// whatever it showed before.
		if (Utility.checkInternetConenction(this)){
				getAppointments();
		}else {
			Snackbar.make(recyclerView,Utility.NO_INTERNET,Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointments_list);

		backButton = findViewById(R.id.backBtn);
		recyclerView = findViewById(R.id.recyclerView);
		emptyTextView = findViewById(R.id.empty_view);
		// Hidden at start, so neither the empty message nor a stale state shows until a response
		// decides which view is visible.
		emptyTextView.setVisibility(View.GONE);
		mutativeFab = findViewById(R.id.fab);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(20);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		setUpListeners();
	}

	private void setUpListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mutativeFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AppointmentsListActivity.this, NewAppointmentActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getAppointments() {
        Dialog loadingdialog   = Utility.loadingDialog(this);
		ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
		// Requests PRO appointments for the current user's id as a string; StaticInfo.user must
		// already be set when this screen resumes, or getId cannot be called.
		Call<ResponseWrapper<ContentWrapper<EventVo>>> appointmentList = apiInterface.getAppointments(AppType.PRO,String.valueOf(StaticInfo.user.getId()));
		// enqueue runs the call off the main thread, and Retrofit on Android delivers these
		// callbacks on the main thread, so they may change views directly.
		appointmentList.enqueue(new Callback<ResponseWrapper<ContentWrapper<EventVo>>>() {
			@Override
			public void onResponse(Call<ResponseWrapper<ContentWrapper<EventVo>>> call, Response<ResponseWrapper<ContentWrapper<EventVo>>> response) {
				// Dismissed first in both callbacks, so the dialog never stays on screen after the
				// call ends.
				Utility.dismissProgressDialog(loadingdialog);
				mutativeFab.setFabTextVisibility(View.VISIBLE);
				if(response.isSuccessful()){
					// Three outcomes: a success with data refills the list, a success with null
					// data shows the empty view, and a non-success status such as 404 also shows
					// the empty view.
					if(response.body().getData()!=null){
						eventVos.clear();
						// Clearing first keeps repeated onResume fetches from adding duplicate
						// rows.
						eventVos.addAll(response.body().getData().getContent());
                        setAdapter();
					}else{
						recyclerView.setVisibility(View.GONE);
						emptyTextView.setVisibility(View.VISIBLE);
					}
				}else{
					recyclerView.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Call<ResponseWrapper<ContentWrapper<EventVo>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingdialog);
                Log.e("Error", t.toString());
                Snackbar.make(emptyTextView,Utility.SOMETHING_WENT_WRONG,Snackbar.LENGTH_LONG).show();
			}
		});
	}

    private void setAdapter() {
        // For example, 3 fetched events create a new adapter and show the list, while 0 events
        // hide the list and show the empty message.
        if(eventVos.size() >0){
            // A new adapter is built on each fetch rather than the old one being notified of the
            // change.
            AppointmentAdapter adapter = new AppointmentAdapter(eventVos);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }
}
