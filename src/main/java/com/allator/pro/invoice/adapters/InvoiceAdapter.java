/*
 * Shows a list of invoices in a RecyclerView, one row per QuoteVo, with the receiver's full name,
 * status name, last-updated date and a dollar-prefixed final total. Tapping a row stores that
 * quote in the static invoiceViewItem and starts InvoiceViewActivity with the quote id under the
 * extra key "id". The row's overflow button opens a popup with a single Delete entry. A quote with
 * no job id is deleted through the ApiInterface deleteInvoice call and, once the server confirms,
 * removed from the list with removeAt. A quote with a job id is not deleted; the user sees an
 * explanatory dialog instead.
 */
package com.allator.pro.invoice.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.invoice.InvoiceViewActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.MyViewHolder> {

    /**
     * The caller's list is stored without copying, so removeAt also removes the entry from the
     * list the caller passed in.
     */
    private List<QuoteVo> quoteVos;
    private Activity context;
    /**
     * Static slot shared by every adapter instance; it holds whichever quote was tapped last.
     */
    public static QuoteVo invoiceViewItem;

    public InvoiceAdapter(List<QuoteVo> quoteVos, Activity context) {
        this.quoteVos = quoteVos;
        this.context = context;
    }

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView usernameTextView, statusTxt, dateTextView, priceTextView;
        private ImageButton moreMenu;
        private LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            statusTxt = view.findViewById(R.id.status);
            linearLayout = view.findViewById(R.id.linearLayout);
            usernameTextView = (TextView) view.findViewById(R.id.userName);
            dateTextView = (TextView) view.findViewById(R.id.date);
            priceTextView = (TextView) view.findViewById(R.id.price);
            moreMenu = view.findViewById(R.id.moreMenu);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The quote is captured as final here so the click listeners and the delete callback below
        // all act on this item, not on a position that may later shift.
        final QuoteVo quoteVo = quoteVos.get(position);
        holder.usernameTextView.setText(quoteVo.getReceiver().getFirstName()+" "+quoteVo.getReceiver().getLastName());
        holder.statusTxt.setText(quoteVo.getStatus().getName());
        holder.dateTextView.setText(Utility.getDate(quoteVo.getLastUpdatedOn()));
        holder.priceTextView.setText("$"+Utility.getFormattedNumber(quoteVo.getFinalTotal()));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned before startActivity so the quote is already in place when the activity
                // opens; the intent itself carries only the id.
                invoiceViewItem=quoteVo;
                Intent intent = new Intent(v.getContext(), InvoiceViewActivity.class);
                intent.putExtra("id",quoteVo.getId());
                v.getContext().startActivity(intent);
            }
        });
        holder.moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(v.getContext(), holder.moreMenu);
                popup.getMenu().add("Delete");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is matched by its title text, so this string must stay the same
                        // as the one passed to add above.
                        if(item.getTitle().equals("Delete")) {
                            // A non-null job id blocks deletion and shows the dialog; only quotes
                            // with no job are sent to the server.
                            if(quoteVo.getJobId()==null){
                                Long invoiceId = quoteVo.getId();
                                deleteInvoice(invoiceId);
                            }
                           else{
                                showJobPopup();
                            }
                        }
                        return true;
                    }
                });

                popup.show();
            }
            /***
             * Delete the invoice from the data base.
             * @param invoiceId
             */
            private void deleteInvoice(Long invoiceId) {
                // The loading dialog is shown before the request is queued, and both onResponse
                // and onFailure dismiss it.
                Dialog mProgressDialog = Utility.loadingDialog(context);
                ApiClient.getClient(context).create(ApiInterface.class).deleteInvoice(invoiceId).enqueue(new Callback<ResponseWrapper<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                        Utility.dismissProgressDialog(mProgressDialog);
                        if(response.isSuccessful()) {
                            // Boolean.TRUE.equals treats null data as "not deleted", so the row
                            // stays. A successful response carrying false also leaves the row in
                            // place and shows no message.
                            if(Boolean.TRUE.equals(response.body().getData())) {
                                // The index is looked up again rather than taken from the bound
                                // position, because rows may have moved while the request was in
                                // flight. For example, if an earlier row was removed and this
                                // quote moved from index 3 to 2, indexOf returns 2. A result of -1
                                // means the quote is already gone, and nothing is removed.
                                int index = quoteVos.indexOf(quoteVo);
                                if (index >= 0) {
                                    removeAt(index);
                                }
                            }
                        }
                        else {
                            Toast.makeText(context,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                        Utility.dismissProgressDialog(mProgressDialog);
                        // onFailure is reached when the request cannot complete, for example
                        // because there is no network, as opposed to a non-2xx reply.
                        Log.e("Error",t.toString());
                        Toast.makeText(context,Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_LONG).show();

                    }
                });
             }
        });
    }

    /***
     * To show the job popup
     */
    private void showJobPopup() {
        // The dialog is wrapped in the dialogAnimation style and made non-cancelable, so only the
        // OK button closes it.
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(context, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleTxt = requestDialog.findViewById(R.id.tilltle);
        TextView description = requestDialog.findViewById(R.id.description);

        Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
        Button negativeButton = requestDialog.findViewById(R.id.negativebutton);
        titleTxt.setText("Unable to Delete!");
        description.setText("This invoice is associated with job. So you can't able to delete this invoice.");
        // Only the positive button stays visible, which makes the dialog a single-choice notice.
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
            }
        });

        requestDialog.show();
    }

    /**
     * Removes the entry from the shared list and tells the RecyclerView about the removal, then
     * rebinds the rows from that position onward so their contents match the shifted list.
     */
    public void removeAt(int position) {
        quoteVos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, quoteVos.size());
    }

    @Override
    public int getItemCount() {
        return quoteVos.size();
    }

    @Override
    public InvoiceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_adapter, parent, false);

        return new MyViewHolder(itemView);
    }



}
