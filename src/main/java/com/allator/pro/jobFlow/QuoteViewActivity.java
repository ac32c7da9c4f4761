/*
 * Shows one quote or invoice fetched from the server by the id passed in the launching intent's
 * extras. onCreate binds the views and sets up the item list. onResume reads the "quoteId" extra
 * and, when it is non-zero, calls getQuote, whose success callback hands the data to
 * setQuoteDetail. That method sets the title from the quote type and the shared job's service,
 * fills the list, then computes and shows the totals. Because the fetch runs in onResume, the
 * quote is requested again each time the screen comes back to the foreground.
 */
package com.allator.pro.jobFlow;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.jobFlow.adapters.QuoteItemViewAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuoteViewActivity extends AppCompatActivity {

    private ImageButton backBtn;
    /**
     * The last three views are the labels that calculateQuoteTotal fills: the gross total, the
     * amount left after charges, and the summed charge amount.
     */
    private TextView tittleText ,quoteTotal,payableToPro,itrustMargin;
    private RecyclerView recyclerView;
    private QuoteItemViewAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_view);
        backBtn= findViewById(R.id.backBtn);
        tittleText=findViewById(R.id.tittleText);
        quoteTotal=findViewById(R.id.quoteTotal);
        payableToPro=findViewById(R.id.payableToPro);
        itrustMargin=findViewById(R.id.itrustMargin);

        recyclerView=findViewById(R.id.quoteItemsView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // getLong returns 0 when the key is absent, so zero means "no quote". A missing bundle or
        // a zero id skips the fetch and leaves the views at their layout defaults.
        if (getIntent().getExtras()!=null && getIntent().getExtras().getLong("quoteId",0)!=0)
        {
            getQuote(getIntent().getExtras().getLong("quoteId"));
        }
    }

    private void getQuote(long quoteId) {
        // When offline, no request is made and a snackbar anchored on the back button reports it.
        if (Utility.checkInternetConenction(this)) {
            Dialog dialog = Utility.loadingDialog(this);

            ApiClient.getClient(this).create(ApiInterface.class).getQuoteId(quoteId).enqueue(new Callback<ResponseWrapper<QuoteVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response) {
                    Utility.dismissProgressDialog(dialog);
                    // An unsuccessful response or null data only closes the loading dialog, and
                    // nothing is displayed.
                    if (response.isSuccessful() && response.body().getData() != null) {
                        QuoteVo quoteData = response.body().getData();
                        setQuoteDetail(quoteData);
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<QuoteVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(dialog);
                    Log.e("Error", t.toString());
                }
            });
        }
        else {
            Snackbar.make(backBtn, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sums item totals and, for each item with a positive charge percentage, that share of the
     * item's total. For example, items of 200 at 10% and 50 with no percentage give a total of
     * 250, a charge of 200/100*10 = 20, and a payable amount of 230. The charge and payable
     * amounts are stored back on the QuoteVo and then read from it for display.
     */
    private void calculateQuoteTotal(QuoteVo quoteData) {
        double total=0.0;
        double chargeAmount=0.0;

        if (quoteData!=null&&quoteData.getItems()!=null) {
            for (QuoteItemVo item:quoteData.getItems())
            {
                total+=item.getTotal();
                if (item.getChargePercentage()!=null)
                {
                    double percentage=item.getChargePercentage();
                    // A null, zero or negative percentage adds no charge, so that item's whole
                    // total counts as payable.
                    if (percentage>0.0)
                    {
                        chargeAmount+=((item.getTotal()/100)*percentage);
                    }
                }
            }
        }

        quoteData.setChargeAmount(chargeAmount);
        quoteData.setPayableAmount(total-chargeAmount);

        quoteTotal.setText("$"+Utility.getFormattedNumber(total));
        payableToPro.setText("$"+Utility.getFormattedNumber(quoteData.getPayableAmount()));
        itrustMargin.setText("$"+Utility.getFormattedNumber(quoteData.getChargeAmount()));

    }



    /**
     * The title depends on StaticInfo.job, which must already be set by an earlier screen. The
     * list is filled before the totals, and both read the same QuoteVo.
     */
    void setQuoteDetail(QuoteVo quoteData)
    {
        if (quoteData.getType().equals(QuoteType.INVOICE))
        {
            tittleText.setText(getString(R.string.invoicveFor)+StaticInfo.job.getService());
        }
        else
        {
            tittleText.setText(getString(R.string.quoteFor)+StaticInfo.job.getService());
        }

        processQuoteItems(quoteData);
        calculateQuoteTotal(quoteData);
    }

    private void processQuoteItems(QuoteVo quoteData) {
        // A new adapter is built on every load and replaces any earlier one.
        itemAdapter = new QuoteItemViewAdapter(quoteData.getItems(),this);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }
}
