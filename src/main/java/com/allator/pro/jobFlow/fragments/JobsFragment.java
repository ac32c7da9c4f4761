/*
 * Lists the signed-in user's jobs and lets the user start a new lead. Jobs are fetched for
 * StaticInfo.user's id on every resume and on pull-to-refresh, behind a loading dialog. A
 * successful response replaces the jobs field, and processJobs then shows either the list, through
 * a new JobsAdapter, or the empty view. The action button opens NewLeadActivity. Coming back from
 * it resumes the fragment, which fetches the jobs again.
 */
package com.allator.pro.jobFlow.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.jobFlow.NewLeadActivity;
import com.allator.pro.jobFlow.adapters.JobsAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobsFragment extends Fragment {

    /**
     * Replaced as a whole by each successful response. The adapter shares this list, so deletions
     * made through the adapter remove items here too.
     */
    List<JobVo> jobs = new ArrayList<>();
    JobsAdapter jobsAdaptor;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyView;
    private RecyclerView recyclerView;
    private Button actionButton;


    public static JobsFragment newInstance() {
        JobsFragment fragment = new JobsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jobs, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // The empty view and the list both start hidden, and the first successful response decides
        // which one shows.
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        actionButton = view.findViewById(R.id.actionButton);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size means a change in row count does not make the RecyclerView re-measure itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setVisibility(View.GONE);

        // Online, the spinner is stopped in the request callbacks. Offline, it is stopped here at
        // once and a snackbar explains why.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.checkInternetConenction(getContext())) {
                    getJobs();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        setupListeners();
        return view;
    }

    private void setupListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NewLeadActivity.class);
                view.getContext().startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so a lead created in NewLeadActivity or a change made in
        // JobDetailActivity shows up after returning.
        getJobs();
    }

    void getJobs() {
        // Offline, no dialog is shown and no request is sent. Unlike pull-to-refresh, this path
        // shows no message.
        if (Utility.checkInternetConenction(getContext())) {
            final Dialog loadingDialog = Utility.loadingDialog(getContext());
            ApiClient.getClient(getContext())
                    .create(ApiInterface.class)
                    .getJobs(StaticInfo.user.getId())
                    .enqueue(new Callback<ResponseWrapper<JobVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                            // The dialog and the refresh spinner are stopped first, whatever the
                            // outcome of the response.
                            Utility.dismissProgressDialog(loadingDialog);
                            swipeRefreshLayout.setRefreshing(false);
                            if (response.isSuccessful()) {
                                // A null list keeps the previous jobs and view state, and an
                                // unsuccessful response is ignored without a message.
                                if (response.body().getList() != null) {
                                    jobs = response.body().getList();
                                    processJobs();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                            swipeRefreshLayout.setRefreshing(false);
                            Utility.dismissProgressDialog(loadingDialog);
                            Log.e("Error", t.toString());
                        }
                    });
        }
    }

    void processJobs() {
        Log.e("INFO", jobs.size() + "");
        // The list or the empty view is chosen by count. For example, 3 jobs show the list with 3
        // rows, and 0 jobs hide the list and show the empty view.
        if (jobs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is made for each load over the freshly assigned list, so no row from
            // an earlier response survives.
            jobsAdaptor = new JobsAdapter(jobs, getActivity());
            recyclerView.setAdapter(jobsAdaptor);
            jobsAdaptor.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
