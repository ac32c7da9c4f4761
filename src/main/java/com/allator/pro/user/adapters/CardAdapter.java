/*
 * RecyclerView adapter that shows one text row per card in the list it is given. The label is
 * built from the card number alone. The list is held by reference, so changes to it appear only
 * after a notify call on this adapter.
 */
package com.allator.pro.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.CardVo;

import java.util.List;

/**
 * Shows each saved card as "Card Ending {number}", the label ListCardActivity uses.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {
    private List<CardVo> cardVos;

    public CardAdapter(List<CardVo> cardVos) {
        this.cardVos = cardVos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CardVo cardVo = cardVos.get(position);
        // The value from getCardNumber is shown unchanged after the prefix. For example, "4242"
        // appears as "Card Ending 4242".
        holder.cardTextView.setText("Card Ending " + cardVo.getCardNumber());
    }

    @Override
    public int getItemCount() {
        return cardVos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cardTextView;

        public MyViewHolder(View view) {
            super(view);
            // The row layout's text view has the id name.
            cardTextView = view.findViewById(R.id.name);
        }
    }
}
