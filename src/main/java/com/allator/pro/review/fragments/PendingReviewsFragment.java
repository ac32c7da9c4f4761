package com.allator.pro.review.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.ReviewStatus;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.review.adapters.PedningReviewAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tab listing work still awaiting a review. It merges jobs that have no review attached with
 * reviews whose status is PENDING into one list of JobVo.
 */
public class PendingReviewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Held as a field so the adapter from the latest load stays reachable after the callbacks
     * return.
     */
    private PedningReviewAdapter pedningReviewAdapter;

    public static Fragment newInstance() {
        return new PendingReviewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pending_reviews,
                container, false);

        recyclerView = rootView.findViewById(R.id.messages_recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        return rootView;

    }

    /**
     * Pager tabs can stay resumed while hidden, so becoming visible triggers onResume by hand. A
     * hidden tab drops its options menu.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the tab actually on screen fetches, even if others are resumed.
        if (!getUserVisibleHint()) {
            return;
        }

        if (Utility.checkInternetConenction(getContext())) {
            findJobsWithoutReview();

        } else {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Runs two requests in sequence: the jobs call first, then the pending-reviews call from
     * inside its success path. The merged list is built only after both have answered. Jobs are
     * looked up by the user's id, reviews by the auth user id.
     */
    private void findJobsWithoutReview() {
        if (Utility.checkInternetConenction(getContext())) {
            Dialog loadingDialog;
            loadingDialog = Utility.loadingDialog(getContext());

            Call<ResponseWrapper<JobVo>> listCallable = ApiClient
                    .getClient(getContext())
                    .create(ApiInterface.class)
                    .findJobsWithoutReview(StaticInfo.user.getId());

            listCallable.enqueue(new Callback<ResponseWrapper<JobVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                    // The loading dialog covers only the first request; the second runs without
                    // it.
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body().getList() != null) {
                            List<JobVo> jobVoList = response.body().getList();
                            List<JobVo> list = new ArrayList<>();
                            for (JobVo jobVo : jobVoList) {
                                // Jobs that already carry a review id are dropped, so only
                                // unreviewed jobs enter the merged list.
                                if (jobVo.getReviewId() == null) {
                                    list.add(jobVo);
                                }
                            }

                            // The adapter is replaced only when this second call succeeds with a
                            // list. Otherwise the unreviewed jobs collected above are never shown.
                            Call<ResponseWrapper<ReviewVo>> pendingCall = ApiClient.getClient(getContext()).create(ApiInterface.class).getReviews(StaticInfo.user.getAuthUserId(), ReviewStatus.PENDING);
                            pendingCall.enqueue(new Callback<ResponseWrapper<ReviewVo>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<ReviewVo>> call, Response<ResponseWrapper<ReviewVo>> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body().getList() != null) {
                                            List<ReviewVo> reviewVos = response.body().getList();
                                            for(ReviewVo reviewVo: reviewVos) {
                                                // Each pending review is wrapped in a bare JobVo so
                                                // that one adapter can hold both kinds. Only the
                                                // review and its timestamps are set; every other job
                                                // field keeps its default.
                                                JobVo jobVo = new JobVo();
                                                jobVo.setReviewVo(reviewVo);
                                                // Null timestamps are not copied, so the new JobVo
                                                // keeps its own values for them.
                                                if(reviewVo.getCreatedOn() != null)
                                                    jobVo.setCreatedOn(reviewVo.getCreatedOn());
                                                if(reviewVo.getLastUpdatedOn() != null)
                                                    jobVo.setLastUpdatedOn(reviewVo.getLastUpdatedOn());
                                                list.add(jobVo);
                                            }
                                            if (!list.isEmpty()) {
                                                emptyView.setVisibility(View.GONE);
                                            }
                                            else {
                                                emptyView.setVisibility(View.VISIBLE);
                                                Collections.sort(list, new Comparator<JobVo>() {
                                                    @Override
                                                    public int compare(JobVo jobVo, JobVo jobVo2) {

                                                        if(jobVo.getLastUpdatedOn() != null && jobVo2.getLastUpdatedOn() != null) {
                                                            return jobVo.getLastUpdatedOn().compareTo(jobVo2.getLastUpdatedOn());

                                                        } else {
                                                            return 0;
                                                        }
                                                    }
                                                });
                                            }
                                            // Resulting order: unreviewed jobs in server order,
                                            // followed by pending reviews in server order.
                                            pedningReviewAdapter = new PedningReviewAdapter(list, getActivity());
                                            recyclerView.setAdapter(pedningReviewAdapter);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<ReviewVo>> call, Throwable t) {
                                    Log.e("Error", t.toString());
                                }
                            });                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                }
            });
        }
    }
}
