/*
 * Binds CoverWalletQuoteVo items into customer_adapter rows. Each row shows the quote's creation
 * date, the signed-in user's name from StaticInfo.user, and the quote's email and phone when
 * present. The list is kept by reference and never changed here.
 */
package com.allator.pro.coverWallet;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.CoverWalletQuoteVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class CWListAdapter extends RecyclerView.Adapter<CWListAdapter.MyViewHolder> {

    private List<CoverWalletQuoteVo> coverWalletQuoteVos;
    private Activity activity;

    /**
     * Caches the row's views once. moreMenu is hidden on every bind, and cardView is not touched
     * here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView userNameTextView, emailTextView, mobileTextView;
        private LinearLayout cardView;
        private ImageButton moreMenu;

        public MyViewHolder(View view) {
            super(view);
            userNameTextView = view.findViewById(R.id.userName);
            emailTextView = view.findViewById(R.id.email);
            mobileTextView = view.findViewById(R.id.mobile);
            cardView = view.findViewById(R.id.cardView);
            moreMenu = view.findViewById(R.id.moreMenu);
        }
    }

    public CWListAdapter(List<CoverWalletQuoteVo> coverWalletQuoteVos, Activity activity) {
        this.coverWalletQuoteVos = coverWalletQuoteVos;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Read outside the try, so a position out of range throws rather than being caught.
        CoverWalletQuoteVo coverWalletQuoteVo = coverWalletQuoteVos.get(position);
        try {
            // The name comes from StaticInfo.user, not from the quote, so every row shows the same
            // name. For example, "Ann" and "Lee" give the formatted date, a line break, then "Ann
            // Lee". A null StaticInfo.user throws, and the catch below leaves the row partly
            // bound.
            holder.userNameTextView.setText(Utility.getDate(coverWalletQuoteVo.getCreatedOn()) + "\n" + String.format("%s %s", StaticInfo.user.getFirstName(), StaticInfo.user.getLastName()));
            // Visibility is set on both branches because rows are recycled; without the GONE
            // branch a row could show an earlier quote's email.
            if (coverWalletQuoteVo.getEmail() != null) {
                holder.emailTextView.setVisibility(View.VISIBLE);
                holder.emailTextView.setText(coverWalletQuoteVo.getEmail());
            } else {
                holder.emailTextView.setVisibility(View.GONE);
            }
            if (coverWalletQuoteVo.getPhoneNumber() != null) {
                holder.mobileTextView.setVisibility(View.VISIBLE);
                // Only the displayed text is reformatted by the platform's phone number rules; the
                // stored value is unchanged.
                holder.mobileTextView.setText(PhoneNumberUtils.formatNumber(coverWalletQuoteVo.getPhoneNumber()));
            } else {
                holder.mobileTextView.setVisibility(View.GONE);
            }
            holder.moreMenu.setVisibility(View.GONE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The size is read from the list on each call, so the list must not be null.
        return coverWalletQuoteVos.size();
    }
}
