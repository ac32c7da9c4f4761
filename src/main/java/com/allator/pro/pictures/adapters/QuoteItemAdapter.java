package com.allator.pro.pictures.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.invoice.AddInvoiceItemActivity;
import com.allator.pro.invoice.InvoiceActivity;
import com.allator.pro.invoice.InvoiceViewActivity;
import com.allator.pro.jobFlow.JobQuoteActivity;
import com.allator.pro.jobFlow.QuoteActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

/**
 * Shows quote or invoice line items. Removing a row also recalculates totals on the host activity.
 */
public class QuoteItemAdapter extends RecyclerView.Adapter<QuoteItemAdapter.MyViewHolder> {

    private List<QuoteItemVo> items;
    /**
     * This static holds the tapped item for AddInvoiceItemActivity to read.
     */
    public static QuoteItemVo editQuoteItemVo;
    private Activity mContext;
    Boolean fromJob = false;

    public QuoteItemAdapter(List<QuoteItemVo> itemVoList, Activity mContext, Boolean isFromJob) {
        items = itemVoList;
        this.mContext = mContext;
        this.fromJob = isFromJob;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final QuoteItemVo item = items.get(position);
        holder.itemNameTxt.setText(item.getName());
        if (item.getDescription() != null) {
            holder.descriptionTxt.setText(item.getDescription());
        } else {
            holder.descriptionTxt.setText("");
        }
        // Example: quantity 3 with tax 8 gives "$<formatted amount> X 3 + (8 % Tax)". A tax of 0
        // or below leaves out the bracketed part.
        String amountDescription = "$" + Utility.getFormattedNumber(item.getAmount()) + " X " + item.getQuantity();
        if (item.getTax().doubleValue() > 0.0) {
            amountDescription = amountDescription + " + (" + item.getTax() + " % " + "Tax)";
        }
        holder.amountDescriptionTxt.setText(amountDescription);
        holder.amountTxt.setText("$" + Utility.getFormattedNumber(item.getTotal()));


        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editQuoteItemVo = item;
                if (mContext instanceof QuoteActivity) { // QuoteActivity edits the item in its own popup
                    ((QuoteActivity) mContext).setQuoteItem(item);
                    return;
                }

                Intent intent = new Intent(mContext, AddInvoiceItemActivity.class);

                // The invoice flag is copied from the static on JobQuoteActivity, whichever screen
                // hosts this list.
                if (JobQuoteActivity.isInvoice) {
                    intent.putExtra("isInvoice", true);
                } else {
                    intent.putExtra("isInvoice", false);
                }

                mContext.startActivity(intent);
            }
        });


        holder.closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the holder's current adapter position, skipping rows already removed.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                removeAt(currentPosition);
            }
        });

    }

    /**
     * While a saved invoice item is being edited (editableQuoteItem has an id), items that have an
     * id are kept in InvoiceActivity.quoteItemVos with deleted set. Items without an id are
     * removed from that list as the same object.
     * QuoteActivity's items are the local list alone. The row always leaves the local list.
     */
    private void removeAt(int position) {
        QuoteItemVo quoteItemVo = items.get(position);

        if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getId() != null) {
            if (quoteItemVo.getId() != null) {
                quoteItemVo.setDeleted(true);
            } else {
                InvoiceActivity.quoteItemVos.remove(quoteItemVo);
            }
        } else if (!(mContext instanceof QuoteActivity)) {
            InvoiceActivity.quoteItemVos.remove(position);
        }

        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());

        // Besides QuoteActivity, mContext must be a JobQuoteActivity when fromJob is true and an
        // InvoiceActivity otherwise, or the cast throws. Items are reprocessed before the quote
        // total and the overall total are recalculated.
        if (mContext instanceof QuoteActivity) { //if the item was removed from the older quote screen
            ((QuoteActivity) mContext).calculateQuoteTotal();
        } else if (fromJob) { //if the item was removed from quote screen
            ((JobQuoteActivity) mContext).processQuoteItems();
            ((JobQuoteActivity) mContext).calculateQuoteTotal();
            ((JobQuoteActivity) mContext).calculateTotal();
        } else {  //if the item was removed from invoice screen
            ((InvoiceActivity) mContext).processQuoteItems();
            ((InvoiceActivity) mContext).calculateQuoteTotal();
            ((InvoiceActivity) mContext).calculateTotal();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_quote_item, parent, false);
        return new MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemNameTxt;
        private TextView descriptionTxt;
        private TextView amountDescriptionTxt;
        private TextView amountTxt;
        private RelativeLayout linearLayout;
        private ImageView closeImageView;

        public MyViewHolder(View view) {
            super(view);
            itemNameTxt = view.findViewById(R.id.itemTitle);
            descriptionTxt = view.findViewById(R.id.description);
            amountTxt = view.findViewById(R.id.amount);
            amountDescriptionTxt = view.findViewById(R.id.amountDescription);
            linearLayout = view.findViewById(R.id.linearLayout);
            closeImageView = view.findViewById(R.id.close);
        }

    }
}
