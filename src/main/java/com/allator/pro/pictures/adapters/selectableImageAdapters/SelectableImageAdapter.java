/*
 * Feeds a RecyclerView with image cells, wrapping each Item in a SelectableItem that carries a
 * selected flag. The wrapped list mValues is the one source for binding, counting and collecting
 * the selection, and updateList replaces it with an all-unselected list. Every view holder is
 * built with this adapter as its listener, so a tap first sets the holder's own flag and then
 * reaches onItemSelected here. In single-selection mode that method clears the other flags before
 * the item is passed to the outer listener.
 */
package com.allator.pro.pictures.adapters.selectableImageAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.pictures.PhotoCommentActivity;
import com.allator.pro.pictures.adapters.selectableImageAdapters.SelectableImageViewHolder.OnItemSelectedListener;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class SelectableImageAdapter extends RecyclerView.Adapter
        implements SelectableImageViewHolder.OnItemSelectedListener {


    /**
     * Wrapped items in display order; an index here is the adapter position used by binding.
     */
    private List<SelectableItem> mValues;
    private List<Item> items;
    /**
     * Fixed at construction; it decides every row's view type, and so whether a tap can uncheck
     * and whether onItemSelected clears other rows.
     */
    private boolean isMultiSelectionEnabled = false;
    OnItemSelectedListener listener;
    /**
     * Read only in the constructor, for its position field.
     */
    PhotoCommentActivity photoCommentActivity = new PhotoCommentActivity();

    public SelectableImageAdapter(OnItemSelectedListener itemSelectedListener, List<Item> items, boolean isMultiSelectionEnabled) {
        this.listener = itemSelectedListener;
        this.isMultiSelectionEnabled = isMultiSelectionEnabled;
        this.items = items;
        mValues = new ArrayList<>();
        for (Item item : this.items) {
            // Preselect the item whose hash matches the activity's position
            SelectableItem selectableItem = photoCommentActivity.position == item.hashCode() ? new SelectableItem(item, true) : new SelectableItem(item, false);
            mValues.add(selectableItem);
        }
    }

    /**
     * Drops every previous selection flag; a null list leaves the adapter with zero rows.
     */
    public void updateList(List<Item> list) {
        mValues = new ArrayList<>();

        if (list != null) {
            for (Item item : list) {
                SelectableItem selectableItem = new SelectableItem(item, false);
                mValues.add(selectableItem);
            }
        }
        // A full refresh is used because both the row count and the contents may have changed.
        notifyDataSetChanged();
    }

    @Override
    public SelectableImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.selectable_image_item, parent, false);
        // Passing this as the listener routes taps through onItemSelected before they reach the
        // outer listener.
        return new SelectableImageViewHolder(v, this);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final SelectableImageViewHolder holder = (SelectableImageViewHolder) viewHolder;
        SelectableItem item = mValues.get(position);
        // The SelectableItem's name is the load model, and both callbacks return false so Glide
        // still sets the image or error drawable on the ImageView itself.
        Glide.with(holder.imageView.getContext()).load(item.getName())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.imageView);
        // mItem must be assigned before setChecked, which writes the flag into mItem; a recycled
        // holder then shows the current row's state.
        holder.mItem = item;
        holder.setChecked(holder.mItem.isSelected());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Builds a new list on each call, in display order, and returns it empty when nothing is
     * selected.
     */
    public List<Item> getSelectedItems() {
        List<Item> items = new ArrayList<>();
        for (SelectableItem item : mValues) {
            if (item.isSelected()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Every row gets the same type; the holder reads it on click to decide whether a selected item
     * can be unchecked.
     */
    @Override
    public int getItemViewType(int position) {
        if (isMultiSelectionEnabled) {
            return SelectableImageViewHolder.MULTI_SELECTION;
        } else {
            return SelectableImageViewHolder.SINGLE_SELECTION;
        }
    }

    /**
     * The holder has already set the item's flag. Example: A selected, tap B: B is set true, the
     * loop clears A, and the refresh hides A's overlay. In multi mode the holder has already
     * redrawn its own overlay, so no refresh happens here.
     */
    @Override
    public void onItemSelected(SelectableItem item) {

        // In single selection mode, deselect every other item
        if (!isMultiSelectionEnabled) {
            for (SelectableItem i : mValues) {
                if (!i.equals(item) && i.isSelected()) {
                    i.setSelected(false);
                } else if (i.equals(item) && item.isSelected()) {
                    i.setSelected(true);
                }

            }
            notifyDataSetChanged();
        }
        // The outer listener is called in both modes, after the flags are settled.
        listener.onItemSelected(item);
    }
}
