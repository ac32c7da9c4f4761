/*
 * Shows the user's saved items as a vertical list with dividers, fetched from the API each time
 * the screen resumes. onResume checks connectivity first and only then calls getSavedItems, which
 * replaces the contents of savedItems and attaches a fresh InvoiceItemAdapter over it, or shows
 * the empty view when the list comes back empty. The back button leaves through the normal back
 * press.
 */
package com.allator.pro.invoice;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.allator.pro.apiManager.vo.SavedItemVo;
import com.allator.pro.invoice.adapters.InvoiceItemAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceItemListActivity extends AppCompatActivity {

    /**
     * Owned by this activity and refilled in place on each successful load; the adapter is handed
     * this same list.
     */
    private List<SavedItemVo> savedItems = new ArrayList<>();
    ImageButton backButton;
    RecyclerView recyclerView;
    TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_item_list);

        backButton = findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.empty_view);
        // Hidden until a load returns an empty list, so the empty message does not show while the
        // first request runs.
        emptyTextView.setVisibility(View.GONE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells the RecyclerView that item changes do not alter its own dimensions, and
        // the cache keeps up to 20 off-screen rows bound.
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        setUpListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Reloading on every resume makes the list reflect the server each time the screen comes
        // back; with no connection the current rows stay and only a message is shown.
        if (Utility.checkInternetConenction(this)) {
            getSavedItems();
        } else {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    private void getSavedItems() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        // Items are requested for StaticInfo.user.getId(), so that user must be set before this
        // screen opens.
        ApiClient.getClient(this).create(ApiInterface.class).getSavedItems(StaticInfo.user.getId()).enqueue(new Callback<ResponseWrapper<SavedItemVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<SavedItemVo>> call, Response<ResponseWrapper<SavedItemVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // An unsuccessful status or a null list leaves the previous rows and visibility
                // untouched.
                if (response.isSuccessful() && response.body().getList() != null) {
                    savedItems.clear();
                    savedItems.addAll(response.body().getList());
                    if (savedItems.size() > 0) {
                        // A new adapter is attached on each load rather than notifying the old
                        // one.
                        InvoiceItemAdapter itemAdapter = new InvoiceItemAdapter(savedItems, InvoiceItemListActivity.this);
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
            public void onFailure(Call<ResponseWrapper<SavedItemVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                // A failure keeps whatever rows were shown and tells the user with a snackbar.
                Snackbar.make(recyclerView, "Could not load saved items", Snackbar.LENGTH_LONG).show();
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
    }

}
