/*
 * Row holder for a single image that reports its path to a listener on tap. The path field starts
 * as null and must be assigned by the binding code; the click handler reads it at click time, so
 * it gets the most recently assigned value.
 */
package com.allator.pro.pictures.adapters.selectableImageAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;

public class SingleImageItemRowHolder extends RecyclerView.ViewHolder {
    protected ImageView itemImage;
    ProgressBar progressBar;
    String path;
    OnItemSelectedListener itemSelectedListener;

    public SingleImageItemRowHolder(View view, OnItemSelectedListener listener) {
        super(view);

        this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        itemSelectedListener = listener;
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelectedListener.onItemSelected(path);
            }
        });
    }
    /**
     * Carries a String path, unlike SelectableImageViewHolder's listener, which takes a
     * SelectableItem.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String path);
    }
}
