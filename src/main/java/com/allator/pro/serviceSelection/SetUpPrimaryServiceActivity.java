/*
 * Lists every trade from the server except the user's current primary trade as checkable rows,
 * lets the user narrow them with a search box, and saves the checked ones as additional trades.
 * Data moves through static lists: getTrades fills serviceModels, which the adapter displays
 * directly, and the adapter's checkboxes add and remove entries in userServiceVos, which the next
 * button sends to the server. The primary trade is chosen in SelectPrimaryServiceActivity and read
 * back from StaticInfo.user in onResume, which rebuilds the list without it. A successful save
 * stores the server's list in additionalTradeVos, refreshes the user with ping and closes the
 * screen.
 */
package com.allator.pro.serviceSelection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.allator.pro.serviceSelection.adapters.SelectServiceAdapter;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUpPrimaryServiceActivity extends AppCompatActivity {
    TextView userNameTextView, selectedService;
    SearchView searchView;
    /**
     * Set only from the list in a successful save response; being static, it stays readable after
     * this activity has finished.
     */
    public static List<TradeVo> additionalTradeVos;
    LinearLayout selectLayout;

    private FirebaseAnalytics mFirebaseAnalytics;
    ImageButton backButton;
    SelectServiceAdapter serviceAdapter;
    TextView nextButton, skipButton;
    private RecyclerView recyclerView;
    private List<ServiceVo> serviceVos;
    /**
     * Static and written by SelectServiceAdapter whenever a checkbox changes; the next button
     * sends its contents, and an empty list blocks the save.
     */
    public static List<ServiceVo> userServiceVos = new ArrayList<>();
    /**
     * The same list object is handed to the adapter, so clearing and refilling it here changes
     * what the adapter shows without creating a new adapter.
     */
    public static List<ServiceModel> serviceModels = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_primary_service);

        // Configure tracker for Analytics
        Tracker mTracker = ((AllaTorApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Setup Services Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        recyclerView = findViewById(R.id.recycler_view);
        nextButton = findViewById(R.id.next);
        userNameTextView = findViewById(R.id.userName);
        searchView = findViewById(R.id.searchView);
        selectLayout = findViewById(R.id.selectLayout);
        selectedService = findViewById(R.id.selectedService);
        backButton = findViewById(R.id.backBtn);

        Utility.setupUI(findViewById(R.id.parent), this);

        // set adapter
        serviceAdapter = new SelectServiceAdapter(serviceModels, this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A primary trade is required before additional ones, so this check comes first;
                // the empty-list check and the network check run only once it passes.
                if (StaticInfo.user.getPrimaryTrade() != null) {
                    if (userServiceVos == null || userServiceVos.isEmpty()) {
                        Toast.makeText(SetUpPrimaryServiceActivity.this, R.string.please_select_additional_services, Toast.LENGTH_LONG).show();
                    } else {
                        if (Utility.checkInternetConenction(SetUpPrimaryServiceActivity.this))
                            addAditionalServices(userServiceVos);
                        else
                            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SetUpPrimaryServiceActivity.this, R.string.please_select_primary_service, Toast.LENGTH_LONG).show();
                }
            }
        });


        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetUpPrimaryServiceActivity.this, SelectPrimaryServiceActivity.class);
                startActivity(intent);
            }
        });

        // Submitting and every keystroke run the same filter, so the rows follow the text as it is
        // typed; returning false leaves the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                serviceAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                serviceAdapter.getFilter().filter(query);
                return false;
            }
        });

        // set layout manager for recylerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // add line Separator to Recylerview items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                new LinearLayoutManager(this).getOrientation()
        );
        // The divider's orientation comes from a new LinearLayoutManager, which is vertical by
        // default and so matches the list's own layout manager.
        recyclerView.addItemDecoration(dividerItemDecoration);

        // call api to get list of trades
        if (Utility.checkInternetConenction(this))
            getTrades();
        else
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();

    }

    /**
     * api call to save user additional list of multiple services
     *
     * @param additionalServices
     */
    private void addAditionalServices(List<ServiceVo> additionalServices) {
        // Only the name of each checked service is copied into the request; no other field of the
        // ServiceVo is sent.
        List<TradeVo> tradeVos = new ArrayList<>();
        for (ServiceVo vo : additionalServices) {
            TradeVo tradeVo = new TradeVo();
            tradeVo.setName(vo.getName());
            tradeVos.add(tradeVo);
        }
        ListData<List<TradeVo>> listData = new ListData<>();
        listData.setList(tradeVos);
        // The loading dialog is dismissed first in both callbacks, so it closes whether the call
        // succeeds, returns an error code or fails outright.
        Dialog dialog = Utility.loadingDialog(SetUpPrimaryServiceActivity.this);
        ApiClient.getClient(this).create(ApiInterface.class).addAdditionalTrades(listData).enqueue(new Callback<ResponseWrapper<TradeVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<TradeVo>> call, Response<ResponseWrapper<TradeVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // A successful response without a body or list closes the dialog but does
                    // nothing else, leaving the user on this screen with no message.
                    if (response.body() != null && response.body().getList() != null) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("email", StaticInfo.user.getEmail());
                            mFirebaseAnalytics.logEvent("PRIMARY_SERVICE_SETUP", bundle);
                            // After the analytics event, which carries the user's email, the
                            // server's list is kept, the user refresh is started and the screen
                            // closes; ping's callback can still replace StaticInfo.user after
                            // finish.
                            additionalTradeVos = response.body().getList();
                            ping();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An error status code gets the same generic snackbar as a network failure,
                    // and the screen stays open so the user can retry.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<TradeVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Sends this device's details and replaces StaticInfo.user with the user the server returns;
     * it does nothing without a connection and only logs a failure.
     */
    private void ping() {
        if (Utility.checkInternetConenction(this)) {
            DeviceInfoVo deviceInfoVo = Utility.getDeviceInfo(this);
            ApiClient.getClient(this).create(ApiInterface.class).ping(deviceInfoVo).enqueue(new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                    // The stored user is replaced only when a successful response carries data, so
                    // any other reply keeps the old user.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null)
                        StaticInfo.user = response.body().getData();
                }

                @Override
                public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                    Log.e("Error", t.toString());
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on return from SelectPrimaryServiceActivity. On the first
        // run serviceVos can still be null because getTrades answers asynchronously, so only the
        // label is set; on later runs the rows are rebuilt from the kept server list without the
        // newly chosen primary trade.
        if (StaticInfo.user != null)
            if (StaticInfo.user.getPrimaryTrade() != null) {
                selectedService.setText(StaticInfo.user.getPrimaryTrade().getName());
                if (serviceVos != null && serviceModels != null) {
                    serviceModels.clear();
                    // create new list
                    for (ServiceVo vo : serviceVos) {
                        // Example: trades Plumbing, Electrical and Roofing with primary Electrical
                        // give rows for Plumbing and Roofing only; the name comparison is exact
                        // and case-sensitive.
                        if (!vo.getName().equals(StaticInfo.user.getPrimaryTrade().getName())) {
                            ServiceModel model = new ServiceModel();
                            // Each row's checked state is taken from the ServiceVo's own selected
                            // flag as sent by the server.
                            model.setSelected(vo.isSelected());
                            model.setServiceVo(vo);
                            serviceModels.add(model);
                        }
                    }
                    // Setting the adapter again makes the RecyclerView redraw from the refilled
                    // list.
                    recyclerView.setAdapter(serviceAdapter);
                }
            }
    }

    /**
     * api call to get list of trades
     */
    private void getTrades() {
        // Fetches all trades and lists a model for each, leaving out the primary trade as
        // onResume does.
        Dialog dialog = Utility.loadingDialog(SetUpPrimaryServiceActivity.this);
        ApiClient.getClient(this).create(ApiInterface.class).getTrades().enqueue(new Callback<ResponseWrapper<ServiceVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ServiceVo>> call, Response<ResponseWrapper<ServiceVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null)
                        try {
                            // The full server list is kept in serviceVos so onResume can rebuild
                            // the rows whenever the primary trade changes.
                            serviceVos = response.body().getList();
                            serviceModels.clear();
                            for (ServiceVo vo : serviceVos) {
                                // Unlike onResume, this loop also runs when there is no user or no
                                // primary trade, and in that case lists every trade.
                                if (StaticInfo.user != null && StaticInfo.user.getPrimaryTrade() != null
                                        && vo.getName().equals(StaticInfo.user.getPrimaryTrade().getName()))
                                    continue;
                                ServiceModel model = new ServiceModel();
                                model.setSelected(vo.isSelected());
                                model.setServiceVo(vo);
                                serviceModels.add(model);
                            }
                            recyclerView.setAdapter(serviceAdapter);
                            try {
                                // With the boolean extra gotoPrimary set, the primary selection
                                // screen opens only after the trades have loaded, so the list is
                                // ready when the user comes back.
                                if (getIntent().getExtras() != null)
                                    if (getIntent().getExtras().getBoolean("gotoPrimary", false)) {
                                        Intent intent = new Intent(SetUpPrimaryServiceActivity.this, SelectPrimaryServiceActivity.class);
                                        startActivity(intent);
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else {
                    // On an error status serviceVos stays unset, so later onResume calls cannot
                    // rebuild the rows either.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ServiceVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });

    }

}
