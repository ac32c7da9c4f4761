/*
 * Lists the signed-in user's invoices. On each resume, when online, it requests items of type
 * INVOICE for StaticInfo.user and refills one shared list from the result. It then either binds a
 * new InvoiceAdapter or shows the empty view. The action button opens InvoiceActivity to create a
 * new invoice on template 1.
 */
package com.allator.pro.invoice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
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

public class InvoicesListFragment extends Fragment {
    ImageButton backButton;
    RecyclerView recyclerView;
    TextView emptyTextView;
    Button actionButton;
    /**
     * Kept across refreshes: a good response clears and refills it, while a failed one leaves it
     * unchanged, so earlier results stay on screen.
     */
    private List<QuoteVo> invoices = new ArrayList<>();

    public static InvoicesListFragment newInstance() {
        return new InvoicesListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invoice_list_fragment, container, false);
        backButton=view.findViewById(R.id.backBtn);
        recyclerView=view.findViewById(R.id.recyclerView);
        emptyTextView=view.findViewById(R.id.empty_view);
        // Hidden until the first response decides between the list and the empty message.
        emptyTextView.setVisibility(View.GONE);
        actionButton=view.findViewById(R.id.actionButton);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views cached, so scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        setUpListeners();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Utility.checkInstance(getActivity());
        // Reloading on every resume means the list picks up new or changed invoices after the user
        // returns from another screen.
        if (Utility.checkInternetConenction(getContext())) {
            getSavedItems();
        } else {
            Snackbar.make(recyclerView,Utility.NO_INTERNET, BaseTransientBottomBar.LENGTH_LONG).show();
        }
    }

    private void getSavedItems() {
        Dialog dialog = Utility.loadingDialog(getContext());
        // StaticInfo.user must be set before this runs, because its id selects whose invoices are
        // fetched.
        ApiClient.getClient(getContext()).create(ApiInterface.class).getQuotesByStatus(StaticInfo.user.getId(), QuoteType.INVOICE).enqueue(new Callback<ResponseWrapper<QuoteVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response) {
                Utility.dismissProgressDialog(dialog);
                // An empty list still counts as success here and leads to the empty view; only a
                // failed response, a null body or a null list takes the else branch.
                if (response.isSuccessful() && response.body()!=null
                        && response.body().getList()!=null) {
                        invoices.clear();
                        invoices.addAll(response.body().getList());
                        if(invoices.size()>0) {
                            // A new adapter is built on every successful load rather than
                            // notifying the existing one.
                            InvoiceAdapter quotesAdapter = new InvoiceAdapter(invoices,getActivity());
                            recyclerView.setAdapter(quotesAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyTextView.setVisibility(View.GONE);
                        }else{
                            recyclerView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }

                } else {
                    // The snackbar is shown only while the fragment still has a view, because the
                    // callback can arrive after that view is gone.
                    if (getView()!=null) {
                        Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, BaseTransientBottomBar.LENGTH_LONG).show();
                    }
                    // After an error, earlier results stay visible; the empty message appears only
                    // if nothing has loaded yet.
                    if (invoices.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<QuoteVo>> call, Throwable t) {
                // A network failure is only logged, so the list and empty view keep whatever state
                // they had.
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
            }
        });
    }
    private void setUpListeners(){
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),InvoiceActivity.class);
                // Passes template id 1 as a long, together with the isInvoice flag set to true.
                intent.putExtra("templateId",1L);
                intent.putExtra("isInvoice",true);
                startActivity(intent);
            }
        });
    }

}
