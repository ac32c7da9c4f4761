/*
 * Lists the invoices for the current job. On every resume it asks the server for all quotes of
 * StaticInfo.job's id, keeps only those of type INVOICE and puts them in a new JobQuotesAdapter.
 * StaticInfo.job must be set before this fragment resumes; JobsAdapter sets it when a row is
 * tapped. Failures and empty responses leave the list as it was.
 */
package com.allator.pro.jobFlow.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.jobFlow.adapters.JobQuotesAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobInvoicesFragment extends Fragment {

    private RecyclerView recyclerView;


    public static JobInvoicesFragment newInstance() {
        JobInvoicesFragment fragment = new JobInvoicesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the quotes list; only the filter in processHistories differs.
        View view = inflater.inflate(R.layout.fragment_job_quotes, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen rows bound before they go back to the shared recycle pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so invoices added on another screen show up when the user comes
        // back.
        getQuotes();
    }

    private void getQuotes() {
        // Without a connection no request is made and the current adapter, if there is one, stays.
        if (Utility.checkInternetConenction(getContext())) {
            ApiClient.getClient(getContext()).create(ApiInterface.class)
                    .getQuotesByJobId(StaticInfo.job.getId())
                    .enqueue(new Callback<ResponseWrapper<QuoteVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response) {
                            if (response.isSuccessful()) {
                                // A null list leaves the display unchanged, and an unsuccessful
                                // response is ignored without a message.
                                if (response.body().getList() != null) {
                                    List<QuoteVo> quoteList = response.body().getList();
                                    processHistories(quoteList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<QuoteVo>> call, Throwable t) {
                            // A network failure is only logged; the user sees no error.
                            Log.e("Error", t.toString());
                        }
                    });
        }
    }

    /**
     * Builds a fresh adapter on each load instead of updating the old one. For example, types
     * [QUOTE, INVOICE, INVOICE] give two rows, and no invoices give an empty list.
     */
    private void processHistories(List<QuoteVo> quoteVos) {
        List<QuoteVo> invoices = new ArrayList<>();
        for (QuoteVo vo : quoteVos) {
            if (vo.getType().equals(QuoteType.INVOICE)) {
                invoices.add(vo);
            }
        }
        JobQuotesAdapter adaptor = new JobQuotesAdapter(invoices);
        recyclerView.setAdapter(adaptor);
    }


}
