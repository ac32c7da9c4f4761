/*
 * Shows a list of named items in a RecyclerView with single- or multi-choice check marks, and lets
 * a search filter narrow the rows. The constructor wraps each Item in one SelectableItem and
 * places it in both mValues, the full list, and filteredValues, the rows shown. Binding reads
 * filteredValues, while selection changes and getSelectedItems walk mValues. Row clicks come back
 * through onItemSelected, which in single mode clears other selections and redraws before
 * forwarding to the outer listener.
 */
package com.allator.pro.utilities.selectionRecyclerviewAdapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.ServiceModel;
import com.allator.pro.payments.ListCardActivity;
import com.allator.pro.utilities.StaticInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter implements SelectableViewHolder.OnItemSelectedListener, Filterable {
    /**
     * Full list in constructor order and never replaced, so getSelectedItems and filtering always
     * see every item.
     */
    private final List<SelectableItem> mValues;
    SelectableViewHolder.OnItemSelectedListener listener;
    /**
     * Rows currently shown; replaced by publishResults, and after an empty query it is the same
     * list object as mValues.
     */
    private List<SelectableItem> filteredValues;
    private boolean isMultiSelectionEnabled = false;
    private Activity activity;
    /**
     * Set on the first bind made while ListCardActivity.fromCard is true and never reset, so the
     * special first-row case happens once per adapter.
     */
    private Boolean oneTimeCheck=false;

    public SelectableAdapter(SelectableViewHolder.OnItemSelectedListener listener, List<Item> items, boolean isMultiSelectionEnabled, Activity activity) {
        this.listener = listener;
        this.isMultiSelectionEnabled = isMultiSelectionEnabled;
        this.activity=activity;
        mValues = new ArrayList<>();
        filteredValues = new ArrayList<>();
        for (Item item : items) {
            SelectableItem selectableItem = new SelectableItem(item, false);
            // The primary trade, if any, is the initial selection.
            if (StaticInfo.user != null && StaticInfo.user.getPrimaryTrade() != null) {
                // The match is by exact, case-sensitive name, so every item with that name starts
                // selected; without a user or primary trade, all items start unselected.
                selectableItem.setSelected(StaticInfo.user.getPrimaryTrade().getName().equals(selectableItem.getName()));
            }
            mValues.add(selectableItem);
            // The two lists hold the same wrapper for each Item, so a flag set through one list
            // is seen through the other.
            filteredValues.add(selectableItem);
        }
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_item, parent, false);
        // The adapter itself is the holder's listener, so a click reaches onItemSelected here
        // before the outer listener.
        return new SelectableViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder selectableViewHolder = (SelectableViewHolder) holder;
        // The position indexes filteredValues, not mValues, so it refers to the filtered row.
        SelectableItem item = filteredValues.get(position);
        String name = item.getName();

        selectableViewHolder.textView.setText(name);

        if (isMultiSelectionEnabled) {
            // Multi selection
            TypedValue typedValue = new TypedValue();
            // Resolving this theme attribute gives the platform's checkbox-style indicator; the
            // single branch below gets the radio-style one.
            selectableViewHolder.textView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
            int drawableResId = typedValue.resourceId;
            selectableViewHolder.textView.setCheckMarkDrawable(drawableResId);
        } else {
            // Single selection
            TypedValue typedValue = new TypedValue();
            selectableViewHolder.textView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
            int drawableResId = typedValue.resourceId;
            selectableViewHolder.textView.setCheckMarkDrawable(drawableResId);
        }

        selectableViewHolder.mItem = item;
        try{
            if (ListCardActivity.fromCard){

                // When opened from the card screen, the first bound row is checked once
                if (!oneTimeCheck ){
                    // Only the very first bind call takes this branch: if it is row 0, that row is
                    // shown checked whatever its flag; if it is any other row, that row just shows
                    // its own flag.
                    oneTimeCheck=true;

                    if(position==0)
                    {
                        selectableViewHolder.setChecked(true);
                    }
                    else
                    {
                        selectableViewHolder.setChecked(selectableViewHolder.mItem.isSelected());
                    }

                }
                else
                {
                    selectableViewHolder.setChecked(selectableViewHolder.mItem.isSelected());
                }

            }
            else
            {
                selectableViewHolder.setChecked(selectableViewHolder.mItem.isSelected());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // If anything in the block throws, the row still shows its own selected flag.
            selectableViewHolder.setChecked(selectableViewHolder.mItem.isSelected());
        }



        // This runs after the check logic above, so when the updateMyServices extra is true and
        // the item carries a selected object, the ServiceModel's flag overrides both the item's
        // flag and the check mark on every bind.
        if (activity.getIntent().getExtras()!=null){
            if (activity.getIntent().getExtras().getBoolean("updateMyServices") && item.getSelectedObject()!=null) {
               ServiceModel serviceModel= (ServiceModel) item.getSelectedObject();
                if (serviceModel.isSelected()){
                    item.setSelected(true);
                    selectableViewHolder.setChecked(true);
                }else{
                    item.setSelected(false);
                    selectableViewHolder.setChecked(false);

                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return filteredValues.size();
    }

    public List<Item> getSelectedItems() {
        List<Item> selectedItems = new ArrayList<>();
        // Walks mValues, so selected items hidden by the current filter are still returned, in
        // original list order.
        for (SelectableItem item : mValues) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The values differ only between the two modes; onCreateViewHolder ignores viewType and
        // inflates the same layout either way.
        return isMultiSelectionEnabled ? 2 : 1;
    }

    @Override
    public void onItemSelected(SelectableItem item) {
        // In multi mode the adapter leaves the item's flag as it is and does not redraw here.
        if (!isMultiSelectionEnabled) {
            // Every other selected item is cleared: with A selected and B clicked, A becomes
            // unselected and B stays selected. If the clicked item is not selected, nothing is set
            // to true.
            for (SelectableItem currentItem : mValues) {
                if (!currentItem.equals(item) && currentItem.isSelected()) {
                    currentItem.setSelected(false);
                } else if (currentItem.equals(item) && item.isSelected()) {
                    currentItem.setSelected(true);
                }
            }

            // The wrappers are shared with mValues, so this pass mostly repeats the first one.
            for (SelectableItem currentItem : filteredValues) {
                if (!currentItem.equals(item) && currentItem.isSelected()) {
                    currentItem.setSelected(false);
                } else if (currentItem.equals(item) && item.isSelected()) {
                    currentItem.setSelected(true);
                }
            }

            // A full redraw is needed so that rows cleared above lose their check marks.
            notifyDataSetChanged();
        }
        // The outer listener is called in both modes, after any single-mode clearing.
        listener.onItemSelected(item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SelectableItem> results;
                if (charString.isEmpty()) {
                    // An empty query publishes mValues itself, so both names share one list
                    // until a non-empty query builds a new list.
                    results = mValues;
                } else {
                    ArrayList<SelectableItem> filteredList = new ArrayList<>();
                    for (SelectableItem selectableItem : mValues) {
                        // Case-insensitive substring match on the name: the query "PL" becomes
                        // "pl" and matches "Plumber", and matches keep mValues order.
                        if (selectableItem.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(selectableItem);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Selection flags survive filtering because the published list holds the same
                // wrappers as mValues.
                filteredValues = (ArrayList<SelectableItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
