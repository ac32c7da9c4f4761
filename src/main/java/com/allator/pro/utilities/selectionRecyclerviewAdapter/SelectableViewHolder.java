package com.allator.pro.utilities.selectionRecyclerviewAdapter;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one checked_text_item row. The adapter sets mItem on bind; a tap checks the row (or, in
 * multi selection, unchecks a checked one) and reports it to the listener.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder {
    public static final int SINGLE_SELECTION = 1;
    public static final int MULTI_SELECTION = 2;
    public CheckedTextView textView;
    public SelectableItem mItem;
    OnItemSelectedListener itemSelectedListener;

    public SelectableViewHolder(View view, OnItemSelectedListener listener) {
        super(view);
        itemSelectedListener = listener;
        textView = (CheckedTextView) view;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.isSelected() && getItemViewType() == MULTI_SELECTION) {
                    setChecked(false);
                } else {
                    setChecked(true);
                }
                itemSelectedListener.onItemSelected(mItem);
            }
        });
    }

    public void setChecked(boolean value) {
        textView.setChecked(value);
        mItem.setSelected(value);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }
}
