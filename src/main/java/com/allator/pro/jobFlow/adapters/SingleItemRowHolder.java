/*
 * Holds one image row with a progress bar and reports taps on the image to the listener given at
 * construction. The path passed to the listener is read from the package-private path field when
 * the tap happens, so whoever binds the holder must set path, or the listener gets null.
 */
package com.allator.pro.jobFlow.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;

public class SingleItemRowHolder extends RecyclerView.ViewHolder {

    protected ImageView itemImage;
    ProgressBar progressBar;
    OnItemSelectedListener itemSelectedListener;
    String path;

    public SingleItemRowHolder(View view, OnItemSelectedListener itemSelectedListener) {
        super(view);

        this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.itemSelectedListener = itemSelectedListener;

        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads path at the moment of the click, so the listener gets whatever value was
                // last assigned.
                SingleItemRowHolder.this.itemSelectedListener.onItemSelected(path);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String path);
    }
}
