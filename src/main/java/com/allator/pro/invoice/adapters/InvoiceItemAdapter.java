/*
 * Lists saved items so one can be picked as a quote line item. Each row shows the item's name, its
 * description, an amount line of unit price times quantity (with a tax note when the tax is
 * positive) and the item's total. Tapping a row copies the saved item's fields into a new
 * QuoteItemVo, stores it in the static quoteItem and then finishes the hosting activity. The
 * picked item is left in that static field, and this code never clears it.
 */
package com.allator.pro.invoice.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.apiManager.vo.SavedItemVo;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.MyViewHolder> {

    private List<SavedItemVo> savedItemVos;
    private Activity context;
    /**
     * Static slot shared by every adapter instance; it is null until a row is tapped and is
     * replaced on each later tap.
     */
    public static QuoteItemVo quoteItem;

    public InvoiceItemAdapter(List<SavedItemVo> savedItemVos, Activity context) {
        this.savedItemVos = savedItemVos;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemNameTxt, descriptionTxt, amountTxt, amountDescriptionTxt;
        private RelativeLayout linearLayout;
        private ImageView arrowImageView, closeImageView;

        public MyViewHolder(View view) {
            super(view);
            itemNameTxt = (TextView) view.findViewById(R.id.itemTitle);
            descriptionTxt = (TextView) view.findViewById(R.id.description);
            amountTxt = (TextView) view.findViewById(R.id.amount);
            amountDescriptionTxt = (TextView) view.findViewById(R.id.amountDescription);
            linearLayout = view.findViewById(R.id.linearLayout);
            arrowImageView = view.findViewById(R.id.arrow);
            closeImageView = view.findViewById(R.id.close);
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SavedItemVo item = savedItemVos.get(position);
        holder.itemNameTxt.setText(item.getName());
        // When the description is null, the view is cleared.
        if (item.getDescription() != null) {
            holder.descriptionTxt.setText(item.getDescription());
        } else {
            holder.descriptionTxt.setText("");
        }
        // Builds the line as "$" plus the formatted unit amount, then " X " and the quantity. With
        // a quantity of 3, for example, the text ends in " X 3".
        String desctription = "$" + Utility.getFormattedNumber(item.getAmount()) + " X " + item.getQuantity();
        // The tax suffix is added only for a tax greater than zero. The value is printed as getTax
        // returns it, followed by " % Tax".
        if (item.getTax() > 0) {
            desctription += " + (" + item.getTax() + " % Tax)";

        }
        holder.amountDescriptionTxt.setText(desctription);
        // The total is shown as stored on the item; it is not recomputed from the amount, quantity
        // and tax.
        holder.amountTxt.setText("$" + Utility.getFormattedNumber(item.getTotal()));
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh QuoteItemVo is made on each tap, so an object handed out by an earlier
                // tap is not changed.
                quoteItem = new QuoteItemVo();
                quoteItem.setName(item.getName());
                quoteItem.setDiscountAmount(item.getDiscountAmount());
                quoteItem.setDiscount(item.getDiscount());
                quoteItem.setType(item.getType());
                quoteItem.setAmount(item.getAmount());
                quoteItem.setChargeAmount(item.getChargeAmount());
                quoteItem.setDescription(item.getDescription());
                quoteItem.setChargePercentage(item.getChargePercentage());
                quoteItem.setPayableAmount(item.getPayableAmount());
                quoteItem.setQuantity(item.getQuantity());
                // The copy keeps the saved item's id, which links it back to the entry it was
                // built from.
                quoteItem.setSavedItemId(item.getId());
                quoteItem.setSaveItem(false);
                quoteItem.setTax(item.getTax());
                quoteItem.setTaxAmount(item.getTaxAmount());
                quoteItem.setTotal(item.getTotal());
                // The activity is closed only after every field has been copied into quoteItem.
                context.finish();
            }
        });
        // Both icons are set on every bind because rows are recycled, so a reused view might
        // otherwise keep another state.
        holder.arrowImageView.setVisibility(View.VISIBLE);
        holder.closeImageView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return savedItemVos.size();
    }

    @Override
    public InvoiceItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_quote_item, parent, false);

        return new MyViewHolder(itemView);
    }


}
