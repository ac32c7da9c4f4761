/*
 * Lets the user pick a primary service from a searchable list and saves it to the server. The rows
 * come from the static serviceModels list on SetUpPrimaryServiceActivity. Selecting a row stores a
 * TradeVo carrying the chosen name. Done checks that something was chosen, then that a connection
 * exists, and then sends the trade. On a successful reply with data, the shared StaticInfo.user
 * gets the trade and the screen closes.
 */
package com.allator.pro.serviceSelection;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.ServiceModel;
import com.allator.pro.apiManager.vo.TradeVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableAdapter;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPrimaryServiceActivity extends AppCompatActivity {
    ImageButton backBtn;
    SearchView searchView;
    RecyclerView recyclerView;
    SelectableAdapter serviceSelectableAdapter;
    private List<Item> serviceItems;
    private SelectableViewHolder.OnItemSelectedListener serviceListener;
    TextView doneButton;
    /**
     * Stays null until a row is selected, and Done treats null as no choice made; each selection
     * replaces it with a new TradeVo.
     */
    TradeVo tradeVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_primary_service);
        recyclerView = findViewById(R.id.servicesRecyclerView);
        doneButton = findViewById(R.id.done);
        backBtn = findViewById(R.id.backBtn);
        searchView = findViewById(R.id.searchView);
        Utility.setupUI(findViewById(R.id.parent), SelectPrimaryServiceActivity.this);
        searchView.setFocusable(false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views before they go back to the recycled pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Only the item's name is copied into the trade; the id string held by the Item is not
        // passed on.
        serviceListener = new SelectableViewHolder.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableItem item) {
                tradeVo = new TradeVo();
                tradeVo.setName(item.getName());
            }
        };
        // Built before the adapter so the adapter gets the full list, which the search filter then
        // narrows.
        serviceItems = getServiceItems();
        serviceSelectableAdapter = new SelectableAdapter(serviceListener, serviceItems, false, SelectPrimaryServiceActivity.this);
        recyclerView.setAdapter(serviceSelectableAdapter);

        // Submit and every text change run the same filter, so the list narrows as the user types;
        // returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                serviceSelectableAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                serviceSelectableAdapter.getFilter().filter(s);
                return false;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the missing-selection toast comes before any connectivity check,
                // so the offline snackbar appears only once a service is chosen.
                if (tradeVo != null) {
                    if (Utility.checkInternetConenction(SelectPrimaryServiceActivity.this))
                        setPrimaryTrade(tradeVo);
                    else
                        Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                } else
                    Toast.makeText(SelectPrimaryServiceActivity.this, R.string.please_select_primary_service, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The loading dialog is dismissed in both callbacks before anything else, so every outcome
     * closes it.
     */
    private void setPrimaryTrade(final TradeVo trade) {
        final Dialog loadingDialog = Utility.loadingDialog(SelectPrimaryServiceActivity.this);
        ApiInterface apiInterface = ApiClient.getClient(SelectPrimaryServiceActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<UserVo>> call = apiInterface.setPrimaryTrade(trade);
        call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // A successful status with a null body or null data leaves the screen open
                    // with no message.
                    if (response.body() != null && response.body().getData() != null) {
                        try {
                            UserVo data = response.body().getData();
                            // The trade that was sent, not the server's returned user, is written
                            // to the shared user; if this throws, the stack trace is printed and
                            // finish is skipped, so the screen stays open.
                            StaticInfo.user.setPrimaryTrade(trade);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Reached for non-2xx status codes; the selection is kept, so the user can
                    // press Done again.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null or empty static list gives an empty result and no rows. Example: a service named
     * "Plumbing" with id 7 becomes Item("Plumbing", "7").
     */
    private List<Item> getServiceItems() {
        List<Item> items = new ArrayList<>();
        if (SetUpPrimaryServiceActivity.serviceModels != null && !SetUpPrimaryServiceActivity.serviceModels.isEmpty()) {
            for (ServiceModel service : SetUpPrimaryServiceActivity.serviceModels) {
                Item item = new Item(service.getServiceVo().getName(), service.getServiceVo().getId().toString());
                items.add(item);
            }
        }
        return items;
    }
}
