/*
 * Shows a server-loaded list of trades for the user to choose from, in one of two modes chosen by
 * the boolean extra "updateMyServices". Without it, getTrades fills the list, and Done stores the
 * last touched item in StaticInfo.selectedService and closes. With it, getSelectedTrades first
 * loads the user's additional trades into selectedTrades, leaving out the primary trade, and only
 * then calls getTrades, which pre-marks matching names. Toggling items in this mode adds names to
 * selectedTrades or removes them, and Done sends that list through updateServices. The search box
 * filters the adapter once getTrades has built it.
 */
package com.allator.pro.jobFlow;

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
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.apiManager.vo.ServiceModel;
import com.allator.pro.apiManager.vo.ServiceVo;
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

public class JobServiceSelectionActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ImageButton backBtn;
    SelectableAdapter serviceSelectableAdapter;
    SearchView searchView;
    TextView doneButton, tittleTextView;
    /**
     * Static, so it is shared by every instance of this activity and reachable from other classes;
     * getTrades refills it and getServiceItems turns it into adapter rows.
     */
    public static List<ServiceModel> serviceModels = new ArrayList<>();
    private SelectableViewHolder.OnItemSelectedListener serviceListener;
    private List<Item> serviceItems = new ArrayList<>();
    /**
     * Holds only the name of the item touched most recently, whether it was selected or
     * deselected; in single mode Done returns this value.
     */
    TradeVo tradeVo;
    /**
     * Passed to SelectableAdapter to choose multi-selection (update mode) or single selection.
     */
    private boolean multiSlectionEnabled = false;
    /**
     * Stays null until getSelectedTrades answers, and is only ever set in update mode; the
     * listener and Done both check for null before using it.
     */
    private List<TradeVo> selectedTrades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_primary_service);
        recyclerView = findViewById(R.id.servicesRecyclerView);
        doneButton = findViewById(R.id.done);
        backBtn = findViewById(R.id.backBtn);
        searchView = findViewById(R.id.searchView);
        tittleTextView = findViewById(R.id.tittle);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If extras are absent or the flag is false, the screen runs in single mode. Each branch
        // starts a network request, and the adapter is attached only when getTrades answers, so
        // the list is empty until then.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("updateMyServices")) {
            tittleTextView.setText(getString(R.string.update_my_services));
            multiSlectionEnabled = true;
            getSelectedTrades();

        } else {
            tittleTextView.setText(getString(R.string.select_service));
            multiSlectionEnabled = false;
            getTrades();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager( this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A fresh LinearLayoutManager defaults to vertical, so the divider matches the orientation
        // of mLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(this).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        serviceListener = new SelectableViewHolder.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableItem selectableItem) {
                // A new TradeVo carrying only the name is made on every selection event, so the
                // server ids of the picked trades are not kept.
                tradeVo = new TradeVo();
                tradeVo.setName(selectableItem.getName());
                try {
                    // Toggles are recorded only in update mode and only after selectedTrades has
                    // loaded; before that they change tradeVo alone.
                    if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("updateMyServices") && selectedTrades != null) {
                        if (selectableItem.isSelected()) {
                            selectedTrades.add(tradeVo);
                        } else {
                            // Walking backwards means removing index i does not shift the entries
                            // still to be checked, and every entry with the same name is dropped.
                            // For example, [A, B, A] with A deselected: i=2 removes, i=1 keeps B,
                            // i=0 removes, which leaves [B].
                            for (int i = selectedTrades.size() - 1; i >= 0; i--) {
                                if (selectedTrades.get(i).getName().equals(tradeVo.getName())) {
                                    selectedTrades.remove(i);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A null name in selectedTrades would throw here; it is printed and the toggle
                    // is not recorded.
                    e.printStackTrace();
                }
            }
        };


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submit and change filter the list, so it narrows as the user types; the
                // null check covers typing before getTrades has built the adapter. Returning false
                // leaves SearchView's default handling in place.
                if (serviceSelectableAdapter != null) {
                    serviceSelectableAdapter.getFilter().filter(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (serviceSelectableAdapter != null) {
                    serviceSelectableAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the extra again instead of multiSlectionEnabled; both hold the same mode.
                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("updateMyServices")) {
                    if (selectedTrades != null && !selectedTrades.isEmpty()) {
                        updateServices();
                    } else {
                        Toast.makeText(JobServiceSelectionActivity.this, getString(R.string.please_select_a_service), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // tradeVo is null until some item has been touched, so Done without a touch
                    // only shows the prompt.
                    if (tradeVo != null) {
                        // The result goes back through a static field, not an activity result; the
                        // caller has to read StaticInfo.selectedService after this activity
                        // finishes.
                        StaticInfo.selectedService = tradeVo;
                        finish();
                    } else {
                        Toast.makeText(JobServiceSelectionActivity.this, getString(R.string.please_select_a_service), Toast.LENGTH_LONG).show();
                    }
                }


            }
        });
    }

    private void updateServices() {
        ListData<List<TradeVo>> tradeVoListData = new ListData<>();
        tradeVoListData.setList(selectedTrades);
        // The loading dialog is shown before the request and dismissed first in both callbacks.
        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<TradeVo>> tradeVo = apiInterface.addAdditionalTrades(tradeVoListData);

        tradeVo.enqueue(new Callback<ResponseWrapper<TradeVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<TradeVo>> call, Response<ResponseWrapper<TradeVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // The screen closes only on a successful response whose body has a non-null list;
                // a successful response without one just dismisses the dialog and stays open.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null) {
                        finish();
                    }
                } else {
                    // selectedTrades is kept on error, so pressing Done again resends the same
                    // list.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<TradeVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void ping() {
        if (Utility.checkInternetConenction(this)) {
            DeviceInfoVo deviceInfo = Utility.getDeviceInfo(this);

            ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
            Call<ResponseWrapper<UserVo>> responseCall = apiInterface.ping(deviceInfo);

            responseCall.enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            StaticInfo.user = response.body().getData();
                        }
                    }


                }

                @Override
                public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                    Log.e("Error", t.toString());
                }
            });
        }
    }

    private void getSelectedTrades() {
        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<TradeVo>> tradeListCall = apiInterface.getAdditionalTrades();
        tradeListCall.enqueue(new Callback<ResponseWrapper<TradeVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<TradeVo>> call, Response<ResponseWrapper<TradeVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null) {
                        try {
                            // A new list replaces any earlier one, so the trades the server
                            // returns become the starting selection.
                            selectedTrades = new ArrayList<>();
                            // The user's primary trade is not part of the additional trades
                            for (TradeVo tradeVo : response.body().getList()) {
                                // Trades are matched to the primary trade by id. StaticInfo.user
                                // and its primary trade must already be set: if they are null, the
                                // exception is caught below and getTrades is never reached.
                                if (!tradeVo.getId().equals(StaticInfo.user.getPrimaryTrade().getId()))
                                    selectedTrades.add(tradeVo);
                            }
                            // getTrades runs only after selectedTrades is filled, because it marks
                            // services by comparing names against this list.
                            getTrades();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<TradeVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds one Item per model from its name, its id as text and the model itself; if
     * serviceModels is null or empty, it returns an empty list.
     */
    private List<Item> getServiceItems() {
        List<Item> serviceItems = new ArrayList<>();
        if (serviceModels != null && !serviceModels.isEmpty()) {
            for (ServiceModel tradeVo : serviceModels) {
                serviceItems.add(new com.allator.pro.utilities.selectionRecyclerviewAdapter.Item(tradeVo.getServiceVo().getName(), tradeVo.getServiceVo().getId().toString(), tradeVo));
            }
        }
        return serviceItems;
    }

    private void setupServices() {
        // The field is reassigned, so the adapter created next holds the new rows, not the
        // previous list.
        serviceItems = getServiceItems();
        // serviceListener is passed in so each toggle inside the adapter updates tradeVo and
        // selectedTrades.
        serviceSelectableAdapter = new SelectableAdapter(serviceListener, serviceItems, multiSlectionEnabled, JobServiceSelectionActivity.this);
        recyclerView.setAdapter(serviceSelectableAdapter);
    }

    /**
     * Each ServiceVo becomes a ServiceModel that starts with the server's selected flag. The flag
     * is set to true when the name matches any trade in selectedTrades. serviceModels is static,
     * so it is emptied before the answer fills it.
     */
    private void getTrades() {
        Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<ServiceVo>> tradeListCall = apiInterface.getTrades();
        tradeListCall.enqueue(new Callback<ResponseWrapper<ServiceVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ServiceVo>> call, Response<ResponseWrapper<ServiceVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null) {
                        try {
                            serviceModels.clear();
                            for (ServiceVo serviceVo : response.body().getList()) {
                                ServiceModel serviceModel = new ServiceModel();
                                // The server's own selected flag is the starting value; a matching
                                // name below can only switch it on, never off.
                                serviceModel.setSelected(serviceVo.isSelected());
                                serviceModel.setServiceVo(serviceVo);
                                if (selectedTrades != null && !selectedTrades.isEmpty()) {
                                    for (TradeVo tradeVo : selectedTrades) {
                                        // Matching is by name, not id. For example, if
                                        // selectedTrades holds "Plumbing" and the server sends a
                                        // "Plumbing" service with selected false, that service
                                        // ends up selected.
                                        if (tradeVo.getName().equals(serviceVo.getName())) {
                                            serviceModel.setSelected(true);
                                        }
                                    }
                                }
                                serviceModels.add(serviceModel);
                            }
                            // A new adapter is built on every answer, so any search filter typed
                            // earlier no longer applies to the new list.
                            setupServices();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On an error no adapter is set, so the list stays empty and the search box
                    // does nothing.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ServiceVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
