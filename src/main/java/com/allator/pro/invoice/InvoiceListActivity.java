/*
 * Lists the user's invoices, fetched on each resume as quotes filtered by QuoteType.INVOICE, and
 * offers a floating action button that opens InvoiceActivity to start a new one. onResume checks
 * connectivity before calling getSavedItems, which refills invoices, attaches a fresh
 * InvoiceAdapter and switches between the list and the empty view. The action button's label
 * becomes visible only once a reply arrives.
 */
package com.allator.pro.invoice;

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
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceListActivity extends AppCompatActivity {

    /**
     * Refilled in place on each successful load and passed to the adapter created for it.
     */
    private List<QuoteVo> invoices = new ArrayList<>();
    ImageButton backButton;
    RecyclerView recyclerView;
    MutativeFab mutativeFab;
    TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);

        backButton = findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.empty_view);
        // Kept hidden until a load comes back empty, so the empty message does not appear during
        // the first request.
        emptyTextView.setVisibility(View.GONE);
        mutativeFab = findViewById(R.id.fab);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The same RecyclerView tuning as the saved-items list, fixed size and up to 20 cached
        // off-screen rows, but with no divider decoration.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setUpListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        if (Utility.checkInternetConenction(this)) {
            // Offline, the request is skipped and the rows shown before stay as they were.
            getSavedItems();
        } else {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    private void getSavedItems() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        // Loads invoices, not saved items: getQuotesByStatus for the current user's id with
        // QuoteType.INVOICE.
        ApiClient.getClient(this).create(ApiInterface.class).getQuotesByStatus(StaticInfo.user.getId(), QuoteType.INVOICE).enqueue(new Callback<ResponseWrapper<QuoteVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // The action button's text is shown on any reply, including an error status, but
                // stays hidden after a network failure.
                mutativeFab.setFabTextVisibility(View.VISIBLE);
                // An unsuccessful status or a null list leaves the earlier rows and visibility
                // untouched.
                if (response.isSuccessful() && response.body().getList() != null) {
                    invoices.clear();
                    invoices.addAll(response.body().getList());
                    if (invoices.size() > 0) {
                        InvoiceAdapter itemAdapter = new InvoiceAdapter(invoices, InvoiceListActivity.this);
                        recyclerView.setAdapter(itemAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<QuoteVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                // A failure is only logged; the dialog is dismissed and the screen keeps its
                // previous content with no message to the user.
                Log.e("Error", t.toString());
            }
        });
    }

    private void setUpListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mutativeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvoiceListActivity.this, InvoiceActivity.class);
                // New invoices start on template 1, as the Invoices tab's action button starts them.
                intent.putExtra("templateId", 1L);
                // Passes isInvoice true, the same extra key that AddInvoiceItemActivity reads to
                // choose its invoice title.
                intent.putExtra("isInvoice", true);
                startActivity(intent);
            }
        });
    }

}
