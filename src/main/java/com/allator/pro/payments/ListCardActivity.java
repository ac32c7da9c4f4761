/*
 * Shows the user's saved payment cards and, unless opened in a view-only mode, subscribes the
 * pending plan using the chosen card. The card list is fetched from the server in onResume, so it
 * is refreshed every time the screen returns to the foreground, including after AddCardActivity
 * closes. Choosing a card writes its id into the static PaymentSummaryActivity.planVoStatic, which
 * subscribePlan then sends as the request body, so that object must be set before a payment can go
 * through. A successful subscription ends in a dialog that restarts the app at SplashActivity. A
 * rejected one opens an error popup that can retry the same call or open an email app.
 */
package com.allator.pro.payments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CardVo;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.subscription.PaymentSummaryActivity;
import com.allator.pro.user.adapters.CardAdapter;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableAdapter;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen's behaviour depends on the "fromMore" intent extra, on the static plan object owned
 * by PaymentSummaryActivity, and on isCardSelected, which gates the pay and retry paths.
 */
public class ListCardActivity extends AppCompatActivity {
    private RecyclerView recyclerCreditCardView;
    LinearLayout addCardLayout;
    ImageButton backBtn;
    Button payButton;
    TextView tittleText;
    private CardAdapter cardAdapter;
    LinearLayout cardLayout;
    private SelectableViewHolder.OnItemSelectedListener serviceListener;
    SelectableAdapter serviceSelectableAdapter;
    /**
     * Public static, so other classes can read it. getCard sets it to true once a response with a
     * body arrives, and onDestroy sets it back to false.
     */
    public static boolean fromCard=false;
    /**
     * Becomes true when the user taps a card, and also when getCard loads a non-empty list,
     * because the first card is then preselected.
     */
    private boolean isCardSelected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_card);
        recyclerCreditCardView = findViewById(R.id.creditcard_recycler_view);
        addCardLayout = findViewById(R.id.addCardLayout);
        cardLayout = findViewById(R.id.cardLayout);
        backBtn = findViewById(R.id.backBtn);
        payButton = findViewById(R.id.payButton);
        tittleText = findViewById(R.id.tittleText);
        // With a fixed size and a cache of 20 item views, up to 20 card rows can be reused without
        // rebinding.
        recyclerCreditCardView.setLayoutManager(new LinearLayoutManager(this));
        recyclerCreditCardView.setHasFixedSize(true);
        recyclerCreditCardView.setItemViewCacheSize(20);
        recyclerCreditCardView.setDrawingCacheEnabled(true);
        recyclerCreditCardView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerCreditCardView.getContext(),
                new LinearLayoutManager(this).getOrientation());
        recyclerCreditCardView.addItemDecoration(dividerItemDecoration);

        // When there are no extras, neither branch runs, so the pay button and title keep whatever
        // the layout sets.
        if (getIntent().getExtras() != null) {
            boolean fromMore = getIntent().getExtras().getBoolean("fromMore");
            if (fromMore) {
                payButton.setVisibility(View.GONE);
                tittleText.setText(R.string.my_cards);
            }else{
                payButton.setVisibility(View.VISIBLE);
                tittleText.setText(R.string.payment_mode);
            }
        }


        // Runs on each tap in the card list. It marks a card as chosen, tints the pay button blue,
        // and copies the item's getSurname() value into the plan's card id, replacing any id
        // preset by getCard.
        serviceListener = new SelectableViewHolder.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableItem serviceSelectableItem) {
                isCardSelected=true;
                payButton.setBackgroundTintList(ContextCompat.getColorStateList(ListCardActivity.this, R.color.blueButton));
                // A null plan means nothing is being paid for, as on the view-only "fromMore"
                // path, so only the selection state changes.
                if (PaymentSummaryActivity.planVoStatic !=null){
                    PaymentSummaryActivity.planVoStatic.setCardId(serviceSelectableItem.getSurname());
                }
            }
        };
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListCardActivity.this.onBackPressed();
            }
        });
        // onResume runs again when the user returns, so a card added there appears without extra
        // code here.
        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ListCardActivity.this, AddCardActivity.class);
                startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment needs two things: a selected card and a plan object. A missing plan
                // gives a generic toast, and no selection gives a prompt to pick a card.
                if (isCardSelected){
                    if (PaymentSummaryActivity.planVoStatic !=null){
                        subscribePlan();
                    }else{
                    Toast.makeText(ListCardActivity.this, Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ListCardActivity.this, R.string.please_select_a_card_to_pay,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends planVoStatic, with the card id already written into it, to the subscribe endpoint. A
     * loading dialog stays up until either callback runs.
     */
    private void subscribePlan() {
        final Dialog loadingDialog = Utility.loadingDialog(ListCardActivity.this);
        ApiInterface apiService = ApiClient.getClient(ListCardActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<Map<String, String>>> call = apiService.subscribePlan(PaymentSummaryActivity.planVoStatic);
        call.enqueue(new Callback<ResponseWrapper<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, String>>> call, Response<ResponseWrapper<Map<String, String>>> response) {
                // The loading dialog is dismissed first in both callbacks, so it closes whatever
                // the outcome.
                Utility.dismissProgressDialog(loadingDialog);
                // The success dialog appears only if the HTTP call succeeded, the body is non-null
                // and its data map is non-null. Any of those failing leads to showErrorPopup,
                // which offers a retry.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                String subscribeId = response.body().getData().get("subscribeId");
                                // The success dialog reuses the shared alert layout with the
                                // negative button hidden. Because it is not cancelable, OK is the
                                // only way to close it.
                                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(ListCardActivity.this, R.style.dialogAnimation));
                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                requestDialog.getWindow().setLayout(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                requestDialog.setCancelable(false);
                                requestDialog.getWindow().setGravity(Gravity.CENTER);
                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
                                TextView description = (TextView) requestDialog.findViewById(R.id.description);
                                Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                title.setText(R.string.all_set);
                                description.setText(R.string.congratulations_for_setting_up);
                                negativebutton.setVisibility(View.GONE);
                                positiveButton.setText(R.string.ok);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestDialog.dismiss();
                                        // NEW_TASK together with CLEAR_TASK, followed by
                                        // finishAffinity, removes this screen and the payment
                                        // screens below it. The app then starts fresh at
                                        // SplashActivity, with no way to navigate back into the
                                        // paid flow.
                                        final Intent intent = new Intent(ListCardActivity.this, SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);
                                        finishAffinity();
                                    }
                                });
                                requestDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showErrorPopup();
                        }
                    }else{
                        showErrorPopup();
                    }
                } else {
                    showErrorPopup();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, String>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(ListCardActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a non-cancelable alert from the same layout as the success dialog. It can only be
     * closed by its two buttons: email support or try again.
     */
    private void showErrorPopup() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(ListCardActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView) requestDialog.findViewById(R.id.description);
        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
        title.setText(R.string.oops_something_went_wrong);
        description.setText(R.string.please_try_again_or_email);
        negativebutton.setText(R.string.email_normal);
        positiveButton.setText(R.string.try_again);
        negativebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to email apps. The
                // recipient and subject go in as extras.
                Intent Email = new Intent(Intent.ACTION_SENDTO);
                Email.setData(Uri.parse("mailto:"));
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Example App Support");
                // The intent is started only if some app can handle it; without this check,
                // startActivity would throw ActivityNotFoundException on a device with no email
                // client.
                if (Email.resolveActivity(v.getContext().getPackageManager()) != null) {
                    v.getContext().startActivity(Email);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                // Retry applies the same checks as the pay button, so a retry cannot send a
                // request without a selected card and a plan.
                if (isCardSelected){
                    if (PaymentSummaryActivity.planVoStatic !=null){
                        subscribePlan();
                    }else{
                        Toast.makeText(ListCardActivity.this, Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ListCardActivity.this, R.string.please_select_a_card_to_pay,Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume. With no connection, a snackbar is shown and the
        // current adapter stays as it was.
        if (Utility.checkInternetConenction(this)) {
            getCard();
        } else {
            Snackbar.make(recyclerCreditCardView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static flag here means that, after this activity is destroyed, it reads
        // false until another card fetch sets it.
        fromCard=false;
    }

    /**
     * Loads the user's cards and rebuilds the adapter from them. If the body or its list is null,
     * the method only dismisses the loading dialog and leaves the screen unchanged.
     */
    private void getCard() {
        final Dialog loadingDialog = Utility.loadingDialog(ListCardActivity.this);
        ApiInterface apiService = ApiClient.getClient(ListCardActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<CardVo>> call = apiService.getCard();
        call.enqueue(new Callback<ResponseWrapper<CardVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CardVo>> call, Response<ResponseWrapper<CardVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Set as soon as a body is present, even if the card list inside it turns
                        // out to be null or empty.
                        fromCard = true;
                        if (response.body().getList() != null) {
                            try {
                                List<CardVo> cardVos= response.body().getList();
                                List<Item> itemList = new ArrayList<>();
                                if (cardVos !=null && !cardVos.isEmpty()) {
                                    for (CardVo cardVo : cardVos) {
                                        // Each card becomes a row labelled "Card Ending " followed
                                        // by getCardNumber(), with the card's id as the second
                                        // item value. For example, number "4242" shows as "Card
                                        // Ending 4242".
                                        itemList.add(new Item("Card Ending " + cardVo.getCardNumber(), cardVo.getId()));
                                    }
                                }
                                // With at least one card, the pay button is made visible and
                                // enabled-looking, and a card counts as selected. With none, both
                                // the card section and the pay button are hidden.
                                if (!itemList.isEmpty()) {
                                    cardLayout.setVisibility(View.VISIBLE);
                                    isCardSelected=true;
                                    payButton.setVisibility(View.VISIBLE);
                                    payButton.setBackgroundTintList(ContextCompat.getColorStateList(ListCardActivity.this, R.color.blueButton));
                                } else {
                                    payButton.setVisibility(View.GONE);
                                    cardLayout.setVisibility(View.GONE);
                                }

                                // This repeats the onCreate check because the branch above may
                                // have made the pay button visible again. In view-only mode it
                                // must stay hidden after every reload.
                                if (getIntent().getExtras() != null) {
                                    boolean fromMore = getIntent().getExtras().getBoolean("fromMore");
                                    if (fromMore) {
                                        payButton.setVisibility(View.GONE);
                                        tittleText.setText(R.string.my_cards);
                                    }
                                }
                                // Presets the plan's card id to the first card returned. For
                                // example, with cards A, B and C, paying without a tap charges A;
                                // tapping B replaces the id through serviceListener.
                                if (cardVos !=null && !cardVos.isEmpty()&& PaymentSummaryActivity.planVoStatic !=null){
                                    PaymentSummaryActivity.planVoStatic.setCardId(cardVos.get(0).getId());
                                }
                                // A new adapter is created on each load, even for an empty list,
                                // so rows from an earlier load do not remain.
                                serviceSelectableAdapter = new SelectableAdapter(serviceListener,itemList, false,ListCardActivity.this);
                                recyclerCreditCardView.setAdapter(serviceSelectableAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Only an unsuccessful HTTP status shows this snackbar. A successful call with
                    // a null body gives no message.
                    Snackbar.make(recyclerCreditCardView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CardVo>> call, Throwable t) {
                // A transport failure leaves the previous list on screen and shows a generic
                // snackbar.
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerCreditCardView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });

    }


}
