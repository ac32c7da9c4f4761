/*
 * View holder for one selectable image cell; the selectLayout overlay acts as the check mark, and
 * setChecked keeps it in step with the bound SelectableItem's flag. A tap unchecks a selected item
 * only in multi-selection mode, otherwise it selects, and then forwards the item to the listener.
 */
package com.allator.pro.pictures.adapters.selectableImageAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;

public class SelectableImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public LinearLayout selectLayout;
    /**
     * Assigned by the adapter when binding; the click handler and setChecked both use it.
     */
    public SelectableItem mItem;
    OnItemSelectedListener itemSelectedListener;
    /**
     * The two values returned by the adapter's getItemViewType.
     */
    public static final int SINGLE_SELECTION = 1;
    public static final int MULTI_SELECTION = 2;

    public SelectableImageViewHolder(View view, final OnItemSelectedListener listener) {
        super(view);
        this.itemSelectedListener = listener;
        imageView = (ImageView) view.findViewById(R.id.imageView);
        selectLayout = (LinearLayout) view.findViewById(R.id.selectLayout);
        // Stays hidden until setChecked(true).
        selectLayout.setVisibility(View.GONE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only multi selection allows unchecking a selected item
                if (mItem.isSelected() && getItemViewType() == MULTI_SELECTION) {
                    setChecked(false);
                } else {
                    setChecked(true);
                }
                // Called after the flag changes, so the listener sees the new state.
                itemSelectedListener.onItemSelected(mItem);
            }
        });
    }

    public void setChecked(boolean isSelected) {
        if (isSelected)
            selectLayout.setVisibility(View.VISIBLE);
        else
            selectLayout.setVisibility(View.GONE);
        mItem.setSelected(isSelected);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }

}
