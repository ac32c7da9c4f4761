/*
 * Screen that lists the user's quotes. onCreate sets up the RecyclerView and, if the connection
 * check passes, calls getCWQuotes. That method shows a loading dialog and queues the request
 * through Retrofit. On reply it fills the list with a CWListAdapter, opens GetStartedCWActivity
 * when the list is empty, or shows a generic error toast. The static cwListActivity points at the
 * live instance from onCreate until that same instance is destroyed.
 */
package com.allator.pro.coverWallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CoverWalletQuoteVo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CWListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance that already replaced it keeps its reference.
     */
    public static CWListActivity cwListActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwlist);
        cwListActivity = CWListActivity.this;
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells RecyclerView that content changes do not resize the view itself.
        // setItemViewCacheSize(20) keeps up to 20 off-screen rows bound for quick reuse.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // With no connection nothing is requested, and the list stays empty behind the snackbar.
        // This screen has no retry.
        if (Utility.checkInternetConenction(CWListActivity.this)) {
            getCWQuotes();
        } else {
            Snackbar snackbar = Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    private void getCWQuotes() {
        // The dialog is dismissed in both callbacks, so it closes whichever way the call ends.
        final Dialog loadingDialog = Utility.loadingDialog(CWListActivity.this);
        ApiInterface apiService =ApiClient.getClient(CWListActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<CoverWalletQuoteVo>> call = apiService.getCWQuotes();
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched directly.
        call.enqueue(new Callback<ResponseWrapper<CoverWalletQuoteVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CoverWalletQuoteVo>> call, Response<ResponseWrapper<CoverWalletQuoteVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A null list counts as an error, while an empty list is a valid state
                        // that sends the user to the start screen below.
                        if (response.body().getList() == null) {
                            Toast.makeText(CWListActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                if (response.body().getList() != null && !response.body().getList().isEmpty()) {
                                    CWListAdapter cwListAdapter = new CWListAdapter(response.body().getList(), CWListActivity.this);
                                    recyclerView.setAdapter(cwListAdapter);
                                } else {
                                    // This list stays underneath on the back stack, so back
                                    // returns to it.
                                    Intent intent = new Intent(CWListActivity.this, GetStartedCWActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(CWListActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx response gets the same generic message as a missing body.
                    Toast.makeText(CWListActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CoverWalletQuoteVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(CWListActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the same start screen as the empty-list case, for adding another quote.
     */
    public void onAddCWQClick(View view) {
        Intent intent = new Intent(CWListActivity.this, GetStartedCWActivity.class);
        startActivity(intent);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Clears the static reference only if it still names this instance.
     */
    @Override
    protected void onDestroy() {
        if (cwListActivity == this) {
            cwListActivity = null;
        }
        super.onDestroy();
    }
}
