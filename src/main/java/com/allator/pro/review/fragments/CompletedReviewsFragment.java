/*
 * Shows the signed-in user's completed reviews in a vertical list, loaded from the review API each
 * time the fragment becomes the visible, resumed page. onCreateView builds and configures the list
 * once. Both setUserVisibleHint and the lifecycle route into onResume, which loads only when the
 * visible hint is true and a connection check passes. getReviews enqueues an asynchronous call and
 * shows a loading dialog until either callback fires. On success it installs a new adapter and
 * toggles the empty view.
 */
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
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.review.adapters.ReviewsFragmentAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompletedReviewsFragment extends Fragment {

    /**
     * Configured once in onCreateView; each successful load replaces its adapter instead of
     * updating the old one.
     */
    private RecyclerView recyclerView;
    private TextView emptyView;

    public static Fragment newInstance() {
        return new CompletedReviewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the pending reviews layout, so the recycler and empty view ids looked up below
        // must exist in that layout.
        View rootView = inflater.inflate(R.layout.fragment_pending_reviews,
                container, false);

        recyclerView = rootView.findViewById(R.id.messages_recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager the hint can turn true while the fragment is already resumed, so onResume is
        // called by hand to start a load when the page is shown; any other change turns the
        // options menu off.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resumed fragment that is not the visible page returns here, so only the page the user
        // sees sends a request.
        if (!getUserVisibleHint()) {
            return;
        }

        if (Utility.checkInternetConenction(getContext())) {
            getReviews();
        } else {
            // The snackbar is anchored to the list view, which onCreateView has already set.
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Each successful load builds a fresh adapter from the response. The empty view is hidden for
     * a non-empty list and shown for an empty one.
     */
    private void getReviews() {
        // Repeats the connection check from onResume; if it fails here, nothing is shown and no
        // request is sent.
        if (Utility.checkInternetConenction(getContext())) {
            Dialog loadingDialog;
            loadingDialog = Utility.loadingDialog(getContext());
            // Asks for the stored user's reviews, filtered to the COMPLETED status.
            Call<ResponseWrapper<ReviewVo>> call = ApiClient.getClient(getContext()).create(ApiInterface.class).getReviews(StaticInfo.user.getAuthUserId(), ReviewStatus.COMPLETED);
            call.enqueue(new Callback<ResponseWrapper<ReviewVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<ReviewVo>> call, Response<ResponseWrapper<ReviewVo>> response) {
                    // Dismissed first in both onResponse and onFailure, so the dialog closes
                    // however the call ends.
                    Utility.dismissProgressDialog(loadingDialog);
                    // An unsuccessful response or a null list leaves the current adapter and empty
                    // view as they were.
                    if (response.isSuccessful()) {
                        if (response.body().getList() != null) {
                            List<ReviewVo> reviewVos = response.body().getList();
                            // For example, three reviews hide the empty view and zero show it; an
                            // adapter is still set in both cases.
                            if (!reviewVos.isEmpty()) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            ReviewsFragmentAdapter reviewsFragmentAdapter = new ReviewsFragmentAdapter(reviewVos, getActivity());
                            recyclerView.setAdapter(reviewsFragmentAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<ReviewVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // Failures are only logged; the user sees no message.
                    Log.e("Error", t.toString());
                }
            });

        }
    }
}
