/*
 * Shows a read-only list of quote items, one row each, with name, description, unit price times
 * quantity plus any tax, and total. Rows have no click handling, and their arrow and close icons
 * are always hidden.
 */
package com.allator.pro.jobFlow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class QuoteItemViewAdapter extends RecyclerView.Adapter<QuoteItemViewAdapter.MyViewHolder> {

    private List<QuoteItemVo> items;
    private Context mContext;
    public static QuoteItemVo editQuoteItemVo;


    public QuoteItemViewAdapter(List<QuoteItemVo> items, Context mContext) {
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        QuoteItemVo item = items.get(position);
        holder.itemNameTxt.setText(item.getName());

        // A null description clears the view's text.
        if (item.getDescription() != null) {
            holder.descriptionTxt.setText(item.getDescription());
        } else {
            holder.descriptionTxt.setText("");
        }

        // The line reads price, quantity, then tax. For example, amount 12.5, quantity 3 and tax 8
        // give "$" plus the formatted 12.5, then " X 3 + (8 % Tax)". A tax of zero or less leaves
        // out the tax part.
        String titleText = "$" + Utility.getFormattedNumber(item.getAmount()) + " X " + item.getQuantity();
        if (item.getTax() > 0) {
            titleText += " + (" + item.getTax() + " % Tax)";
        }
        holder.amountDescriptionTxt.setText(titleText);
        // The total is shown as the item supplies it; it is not worked out from amount, quantity
        // and tax here.
        holder.amountTxt.setText("$" + Utility.getFormattedNumber(item.getTotal()));


        // Both icons are hidden on every bind, since this list offers no navigation or removal.
        holder.arrowImageView.setVisibility(View.GONE);
        holder.closeImageView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_quote_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemNameTxt;
        private TextView descriptionTxt;
        private TextView amountTxt;
        private TextView amountDescriptionTxt;
        private RelativeLayout linearLayout;
        private ImageView arrowImageView;
        private ImageView closeImageView;

        public MyViewHolder(View view) {
            super(view);
            itemNameTxt = (TextView) view.findViewById(R.id.itemTitle);
            descriptionTxt = (TextView) view.findViewById(R.id.description);
            amountTxt = (TextView) view.findViewById(R.id.amount);
            amountDescriptionTxt = (TextView) view.findViewById(R.id.amountDescription);
            linearLayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
            arrowImageView = (ImageView) view.findViewById(R.id.arrow);
            closeImageView = (ImageView) view.findViewById(R.id.close);
        }
    }
}
