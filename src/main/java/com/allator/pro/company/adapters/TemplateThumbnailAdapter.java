/*
 * Displays template thumbnails as a single-choice list. The constructor wraps each Item in a new
 * SelectableItem that starts unselected, so the caller's list is read only once. When a row's
 * image is tapped, the holder marks its item selected and calls onItemSelected here. That method
 * clears the other items, redraws every row so the checkboxes follow the flags, then hands the
 * item to the outer listener. Images load through Glide from the item's getSurname value, and the
 * progress bar is hidden once loading succeeds or fails.
 */
package com.allator.pro.company.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class TemplateThumbnailAdapter extends RecyclerView.Adapter
    implements TemplateItemHolder.OnItemSelectedListener{

    Activity activity;
    TemplateItemHolder.OnItemSelectedListener listener;

    /**
     * Final and created at declaration, so it is never null, and it holds this adapter's own
     * wrappers.
     */
    private final List<SelectableItem> pathList = new ArrayList<>();

    public TemplateThumbnailAdapter(Activity activity, List<Item> pathList, TemplateItemHolder.OnItemSelectedListener listener){

        for(Item path: pathList){
            this.pathList.add(new SelectableItem(path, false));
        }
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public TemplateItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_width and layout_height from the XML are
        // not applied and RecyclerView supplies default layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_thumbnail_list_item, null);
        TemplateItemHolder viewHolder = new TemplateItemHolder(view, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TemplateItemHolder templateItemHolder = (TemplateItemHolder) holder;
        final SelectableItem selectableItem = pathList.get(position);
        String pathUrl = selectableItem.getSurname();
        templateItemHolder.template_name.setText(selectableItem.getName());

        // path is set before the checkbox, so a later tap acts on the item this row shows now.
        templateItemHolder.path = selectableItem;
        // The box is set from the flag on every bind, because a recycled row still shows the
        // previous item's check.
        templateItemHolder.checkBox.setChecked(selectableItem.isSelected());

        //Using Glide
        Glide.with(templateItemHolder.itemImage.getContext())
                .load(pathUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        templateItemHolder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and update the target itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        templateItemHolder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable into itemImage as
                        // usual.
                        return false;
                    }
                })

                .into(templateItemHolder.itemImage);


    }

    @Override
    public int getItemCount() {
        return (pathList != null) ? pathList.size() : 0;
    }

    @Override
    public void onItemSelected(SelectableItem path) {
        // Items are matched by equals. For example, with A selected and B tapped, the holder has
        // already set B to selected; the loop clears A, sets B true again and leaves C alone, so
        // only B stays selected.
        for(SelectableItem selectableItem : pathList){
            if(!selectableItem.equals(path) && selectableItem.isSelected()){
                selectableItem.setSelected(false);
            }else if (selectableItem.equals(path) && path.isSelected()){
                selectableItem.setSelected(true);
            }
        }
        // A full refresh redraws every checkbox, including the one just cleared.
        this.notifyDataSetChanged();
        // The outer listener is called only after the flags are consistent.
        listener.onItemSelected(path);
    }

}
