/*
 * Lists quotes with their status name, final total in dollars and last update date, reusing the
 * view_history row layout. Tapping a row opens InvoiceViewActivity for that quote. The quote
 * object goes through InvoiceAdapter's static invoiceViewItem field, and its id goes as an intent
 * extra.
 */
package com.allator.pro.jobFlow.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.invoice.InvoiceViewActivity;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class JobQuotesAdapter extends RecyclerView.Adapter<JobQuotesAdapter.MyViewHolder>{
    private List<QuoteVo> quotes;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTxt;
        private TextView descriptionTxt;
        private TextView updatedDateTxt;
        private LinearLayout linearLayout;
        private ImageView alertImg;
        private ImageView typeIcon;

        public MyViewHolder(View view) {
            super(view);
            titleTxt = view.findViewById(R.id.title);
            descriptionTxt = view.findViewById(R.id.description);
            updatedDateTxt = view.findViewById(R.id.date);
            linearLayout=view.findViewById(R.id.linearLayout);
            typeIcon=view.findViewById(R.id.typeIcon);
        }
    }

    /**
     * Both constructors keep the caller's list itself, which binding reads by position.
     */
    public JobQuotesAdapter(List<QuoteVo> quotes, QuoteType quoteType) {
        this.quotes = quotes;
    }
    public JobQuotesAdapter(List<QuoteVo> quotes) {
        this.quotes = quotes;
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final QuoteVo quoteVo = quotes.get(position);
        // Any failure, such as a null status, is only printed, so a recycled row may keep the
        // texts of the quote it showed before.
        try {
            holder.titleTxt.setText(quoteVo.getStatus().getName());
            holder.descriptionTxt.setText("$"+Utility.getFormattedNumber(quoteVo.getFinalTotal()));
            holder.updatedDateTxt.setText(Utility.getDate(quoteVo.getLastUpdatedOn()));
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shared through a static field, so it holds only the most recently tapped
                    // quote; it is set before the activity starts.
                    InvoiceAdapter.invoiceViewItem = quoteVo;
                    Intent intent = new Intent(view.getContext(), InvoiceViewActivity.class);
                    intent.putExtra("id", quoteVo.getId());
                    view.getContext().startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Same row layout as the job history list, so the holder looks up the same view ids.
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_history, viewGroup, false);
        return new MyViewHolder(itemView);
    }
}
