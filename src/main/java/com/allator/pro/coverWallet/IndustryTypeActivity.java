/*
 * Lets the user pick an industry and then a sub-industry from two server lists shown in one
 * RecyclerView. selectedIndustry tells which list is showing: null means industries, set means
 * sub-industries of that industry. getIndustries and getSubIndustries load a list and swap in a
 * new IndustryAdapter, onIndustryClick either goes down a level or writes the pick into
 * GeneralLiabilityActivity.cwQuoteVo, and onBackPressed goes up a level before leaving. The static
 * industryTypeActivity lets GeneralLiabilityActivity close this screen later.
 */
package com.allator.pro.coverWallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the business's industry, then its sub-industry. The sub-industry's uuid and name go into
 * the shared GeneralLiabilityActivity.cwQuoteVo, and GeneralLiabilityActivity opens. Back from the
 * sub-industries returns to the industries.
 */
public class IndustryTypeActivity extends AppCompatActivity {

    ImageButton backBtn;
    TextView tittleText;
    RecyclerView recyclerView;
    /**
     * The industry whose sub-industries are shown, or null while the industries are shown.
     */
    private Industry selectedIndustry;
    /**
     * Set in onCreate to the newest instance, so GeneralLiabilityActivity can close it once the
     * quote is saved.
     */
    public static IndustryTypeActivity industryTypeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_type);
        // Overwritten by each new instance, so it points at the newest one.
        industryTypeActivity = IndustryTypeActivity.this;

        backBtn = findViewById(R.id.backBtn);
        tittleText = findViewById(R.id.tittleText);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getIndustries();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance; a newer instance may have replaced it,
        // and clearing that would stop GeneralLiabilityActivity from closing it.
        if (industryTypeActivity == this) {
            industryTypeActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back on the sub-industry list reloads the industries from the server, with no cached
        // copy, instead of closing the screen.
        if (selectedIndustry != null) {
            getIndustries();
        } else {
            super.onBackPressed();
        }
    }

    private void getIndustries() {
        // Reset before the network check, so the title and state return to the industry level even
        // when offline and the list is not reloaded.
        selectedIndustry = null;
        tittleText.setText(R.string.select_your_industry);
        if (!Utility.checkInternetConenction(this)) {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            return;
        }
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).getIndustries().enqueue(new Callback<List<Industry>>() {
            @Override
            public void onResponse(Call<List<Industry>> call, Response<List<Industry>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // A successful response with no body counts as an error.
                if (response.isSuccessful() && response.body() != null) {
                    recyclerView.setAdapter(new IndustryAdapter(response.body()));
                } else {
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Industry>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void getSubIndustries(final Industry industry) {
        if (!Utility.checkInternetConenction(this)) {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            return;
        }
        final Dialog loadingDialog = Utility.loadingDialog(this);
        // The industry's slug is passed as the path value that picks the sub-industries.
        ApiClient.getClient(this).create(ApiInterface.class).getSubIndustries(industry.getSlug()).enqueue(new Callback<List<Industry>>() {
            @Override
            public void onResponse(Call<List<Industry>> call, Response<List<Industry>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful() && response.body() != null) {
                    // Title and level change only after the list arrives, so on a failure the
                    // industries stay shown and a tap tries again.
                    selectedIndustry = industry;
                    tittleText.setText(industry.getName());
                    recyclerView.setAdapter(new IndustryAdapter(response.body()));
                } else {
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Industry>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void onIndustryClick(Industry industry) {
        // The same tap handler serves both levels; selectedIndustry decides whether a tap loads
        // sub-industries or completes the pick.
        if (selectedIndustry == null) {
            getSubIndustries(industry);
        } else {
            // Only the sub-industry is written into the shared quote. This screen stays open, so
            // back from GeneralLiabilityActivity returns here, and a second pick overwrites both
            // fields.
            GeneralLiabilityActivity.cwQuoteVo.setSubindustry_uuid(industry.getUuid());
            GeneralLiabilityActivity.cwQuoteVo.setBusiness_class_description(industry.getName());
            Intent intent = new Intent(IndustryTypeActivity.this, GeneralLiabilityActivity.class);
            startActivity(intent);
        }
    }

    private class IndustryAdapter extends RecyclerView.Adapter<IndustryAdapter.MyViewHolder> {
        private final List<Industry> industries;

        IndustryAdapter(List<Industry> industries) {
            // A null list becomes empty, so getItemCount returns 0 instead of failing.
            this.industries = industries != null ? industries : new ArrayList<Industry>();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_industry, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Industry industry = industries.get(position);
            holder.nameTextView.setText(industry.getName());
            // The listener sits on the name view, so only that view, not the whole row, takes
            // taps.
            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndustryClick(industry);
                }
            });
        }

        @Override
        public int getItemCount() {
            return industries.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView nameTextView;

            MyViewHolder(View view) {
                super(view);
                // The id must exist in row_industry, or binding fails on a null view.
                nameTextView = view.findViewById(R.id.name);
            }
        }
    }
}
