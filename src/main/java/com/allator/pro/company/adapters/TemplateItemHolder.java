/*
 * Holds the views of one template thumbnail row and forwards a tap on its image to an
 * OnItemSelectedListener. The adapter sets path on each bind, and the click handler reads it, so a
 * row must be bound before its image can be tapped.
 */
package com.allator.pro.company.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;

public class TemplateItemHolder extends RecyclerView.ViewHolder {

    protected ImageView itemImage;
    ProgressBar progressBar;
    CheckBox checkBox;
    TextView template_name;
    /**
     * Receives the tapped item. TemplateThumbnailAdapter implements it to clear the other
     * selections before passing the item on.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem selectableItem);
    }

    OnItemSelectedListener itemSelectedListener;
    /**
     * The item this row shows now. It is replaced on every bind as rows are recycled.
     */
    SelectableItem path;

    public TemplateItemHolder(View view, OnItemSelectedListener itemSelectedListener) {
        super(view);
        this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        template_name = (TextView) view.findViewById(R.id.template_name);


        // Add the listener
        this.itemSelectedListener = itemSelectedListener;

        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always selects path and checks its box, as the listener always takes the
                // tapped template. Each bind sets the box from the item's flag again.
                checkBox.setChecked(true);
                path.setSelected(true);
                // The listener gets the same object that was just marked selected.
                itemSelectedListener.onItemSelected(path);
            }
        });
    }

}
