/*
 * Shows the subscription plans screen. On every resume it fetches the plan list from the API,
 * merges it with the signed-in user's plans held in StaticInfo.user, and hands the result to
 * PlansAdapter in a horizontal list. Plans the user holds as paid plans are marked active, and
 * plans ranked above an active paid plan are hidden. When launched with referral extras that name
 * a plan, it opens PaymentSummaryActivity for that plan and sets the static
 * PlansAdapter.deepLinkedToPaymentSummary flag, so later loads skip that step while the flag stays
 * true.
 */
package com.allator.pro.subscription;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.more.ChatWithUsWebActivity;
import com.allator.pro.subscription.adapters.PlansAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlansActivity extends AppCompatActivity {
    /**
     * Also serves as the anchor view for the no-connection Snackbar in onResume.
     */
    private RecyclerView recyclerView;
    ImageButton backImageButton;
    private FirebaseAnalytics mFirebaseAnalytics;
    Button chatButton;


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plans);
        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        backImageButton = findViewById(R.id.backBtn);
        chatButton = findViewById(R.id.chatButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Horizontal and not reversed, so plan cards scroll side by side in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the adapter's content never resize the list itself,
        // so it can skip a full layout pass when items change.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready to reattach without rebinding them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ChatWithUsWebActivity.class);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Plans are refetched on every resume, so returning from the payment screen rebuilds the
        // list with a fresh adapter; when offline only a Snackbar is shown and the current list
        // stays.
        if (Utility.checkInternetConenction(this)) {
            getPlans();
        } else
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();

    }

    private void getPlans() {
        // The loading dialog is dismissed in both onResponse and onFailure, so it closes whatever
        // the outcome of the call.
        @SuppressLint("StaticFieldLeak") Dialog dialog = Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<PlanVo>> response = apiInterface.getPlans();
        response.enqueue(new Callback<ResponseWrapper<PlanVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<PlanVo>> call, Response<ResponseWrapper<PlanVo>> response) {
                Utility.dismissProgressDialog(dialog);
                // The && short-circuit means body() is only read for a successful response; an
                // unsuccessful response or a null list leaves the screen unchanged apart from
                // closing the dialog.
                if (response.isSuccessful() && response.body().getList() != null) {
                    List<PlanVo> planVoList = response.body().getList();
                    List<PlanVo> returnPlans = new ArrayList<>();
                    for (PlanVo planVo : planVoList) {
                        // Starts every fetched plan inactive; only the matches against the user's
                        // plans below can turn the flag back on.
                        planVo.setActive(false);
                    }
                    try {
                        // Without user plans this block is skipped, returnPlans stays empty and
                        // the full list is shown.
                        if (StaticInfo.user.getPlans() != null && !StaticInfo.user.getPlans().isEmpty()) {
                            for (PlanVo planVo : planVoList) {
                                planVo.setActive(false);
                                for (PlanVo planVo1 : StaticInfo.user.getPlans()) {
                                    // On a non-trial match, the user's own plan object is flagged
                                    // active and takes the fetched plan's slot, so later steps and
                                    // the adapter see the user's copy.
                                    if (planVo.getId().equals(planVo1.getId())) {
                                        if (!planVo1.getTrial()) {
                                            planVo1.setActive(true);
                                            planVoList.set(planVoList.indexOf(planVo), planVo1); // Update planList
                                        }
                                    }
                                }
                            }

                            // Keep only plans not outranked by an active paid plan of the user
                            for (PlanVo planVo : planVoList) {
                                // A plan is dropped when any active paid user plan has a lower
                                // priority number. Example: with an active paid plan at priority
                                // 2, listed plans at priority 1, 2 and 3 keep 1 and 2 and drop 3.
                                boolean addActivePlan = true;
                                for (PlanVo planVo1 : StaticInfo.user.getPlans()) {
                                    if (planVo1.getActive()) {
                                        if (!planVo1.getTrial() && planVo1.getPriority() < planVo.getPriority()) {
                                            addActivePlan = false;
                                        }
                                        if (!planVo1.getTrial() && planVo1.getId().equals(planVo.getId())) {
                                            // Marks the listed plan active when it has the same id
                                            // as an active paid user plan, which covers entries
                                            // that were not replaced by the user's object above.
                                            planVo.setActive(true);
                                        }
                                    }
                                }
                                if (addActivePlan)
                                    returnPlans.add(planVo);
                            }
                        }
                        // Empty when the user has no plans or every plan was filtered out; the
                        // whole list is then shown with active plans first. Boolean.compare(o2,
                        // o1) puts true before false, and Collections.sort is stable, so plans
                        // keep server order within each group.
                        if (returnPlans.isEmpty()) {
                            Collections.sort(planVoList, new Comparator<PlanVo>() {
                                @Override
                                public int compare(PlanVo o1, PlanVo o2) {
                                    return Boolean.compare(o2.getActive(), o1.getActive());
                                }
                            });
                            PlansAdapter adapter = new PlansAdapter(planVoList, PlansActivity.this);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // The filtered list is shown in its existing order, without the
                            // active-first sort.
                            PlansAdapter adapter = new PlansAdapter(returnPlans, PlansActivity.this);
                            recyclerView.setAdapter(adapter);
                        }

                        // Runs the deep link only while the static flag is false; setting it after
                        // starting the payment screen stops later resumes from reopening that
                        // screen.
                        if (!PlansAdapter.deepLinkedToPaymentSummary && getIntent().getExtras() != null) {
                            String referringParams = getIntent().getExtras().getString("referringParams");
                            try {
                                JSONObject jsonObject = new JSONObject(referringParams);
                                if (jsonObject.has("planId")) {
                                    for (PlanVo planVo : planVoList) {
                                        // planId arrives as a string in the JSON and is compared
                                        // as a Long against each plan id; an active plan is never
                                        // deep-linked.
                                        if (planVo.getId().equals(Long.valueOf(jsonObject.getString("planId"))) && !planVo.getActive()) {
                                            PaymentSummaryActivity.planVoStatic = planVo;
                                            // Defaults to monthly billing; only a couponType extra
                                            // on the launching intent that contains "Annually"
                                            // switches it to annual.
                                            PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);

                                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("couponType")) {
                                                if (Objects.requireNonNull(getIntent().getExtras().getString("couponType")).contains("Annually")) {
                                                    PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                                                }
                                            }
                                            Intent intent = new Intent(PlansActivity.this, PaymentSummaryActivity.class);
                                            // getString throws JSONException when couponCode or
                                            // couponType is missing; the catch below absorbs it,
                                            // so no payment screen opens and the flag stays false.
                                            intent.putExtra("couponCode", jsonObject.getString("couponCode"));
                                            intent.putExtra("couponType", jsonObject.getString("couponType"));
                                            // empEnabled is optional and is passed as the string
                                            // "false" when absent.
                                            if (jsonObject.has("empEnabled"))
                                                intent.putExtra("empEnabled", jsonObject.getString("empEnabled"));
                                            else
                                                intent.putExtra("empEnabled", "false");
                                            startActivity(intent);
                                            PlansAdapter.deepLinkedToPaymentSummary = true;
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The analytics event is logged only when nothing above threw, because any
                        // exception jumps to the outer catch.
                        Bundle params = Utility.getFireBaseParams();
                        mFirebaseAnalytics.logEvent("PLANS_LIST_SCREEN", params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<PlanVo>> call, Throwable t) {
                // On a network failure the error is only logged, and the list is left as it was.
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
            }
        });
    }


}
