/*
 * Binds service models to checkbox rows, keeps each model's selected flag in step with its
 * checkbox, and mirrors each check and uncheck into SetUpPrimaryServiceActivity.userServiceVos. A
 * Filter swaps the displayed list for a subset matched by name while the full list stays
 * untouched, so clearing the search brings every row back with its selection.
 */
package com.allator.pro.serviceSelection.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.ServiceModel;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceAdapter extends RecyclerView.Adapter<SelectServiceAdapter.ViewHolder> implements Filterable {

    /**
     * The full list, shared by reference with the activity; every filter pass searches this list
     * rather than the current subset.
     */
    private final List<ServiceModel> list;
    private final Activity activity;
    /**
     * The rows actually displayed; starts as the same list object and is replaced by each filter
     * result.
     */
    private List<ServiceModel> listFiltered;

    /**
     * No copy is made, so later changes the activity makes to the list show up here.
     */
    public SelectServiceAdapter(List<ServiceModel> data, Activity context) {
        this.activity = context;
        this.list = data;
        this.listFiltered = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.services_list_item, null);
        SelectServiceAdapter.ViewHolder viewHolder = new SelectServiceAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final ServiceModel serviceModel = listFiltered.get(position);
        // Set service name
        viewHolder.checkbox.setText(serviceModel.getServiceVo().getName());
        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not fire the previous row's listener and change the wrong model or the shared list.
        viewHolder.checkbox.setOnCheckedChangeListener(null);

        viewHolder.checkbox.setChecked(serviceModel.isSelected());
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // update model on changed listener callbacks
                final ServiceModel temp = (ServiceModel) viewHolder.checkbox.getTag();
                // The tag is set below to the same object as serviceModel, so both updates in this
                // listener land on one model.
                temp.setSelected(compoundButton.isChecked());
                // add the service to the user's list when checked, remove it otherwise
                if (isChecked) {
                    serviceModel.setSelected(true);
                    // Checking adds the row's ServiceVo to the activity's list and unchecking
                    // removes it with List.remove, which matches by equals.
                    SetUpPrimaryServiceActivity.userServiceVos.add(serviceModel.getServiceVo());
                } else {
                    serviceModel.setSelected(false);
                    SetUpPrimaryServiceActivity.userServiceVos.remove(serviceModel.getServiceVo());
                }
            }
        });
        viewHolder.checkbox.setTag(listFiltered.get(position));
        viewHolder.checkbox.setChecked(serviceModel.isSelected());

    }

    /**
     * Filter recyclerview to get the specific data based on user words
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ServiceModel> result;
                // An empty query restores the full list; otherwise rows whose names contain the
                // query, ignoring case, are kept, so "plu" keeps "Plumbing".
                if (charString.isEmpty()) {
                    result = list;
                } else {
                    List<ServiceModel> filteredList = new ArrayList<>();
                    for (ServiceModel row : list) {
                        // get list of services whose name matches the query
                        if (row.getServiceVo().getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result replaces the displayed list and every row is redrawn, since the
                // filtered set can change at any position.
                listFiltered = (ArrayList<ServiceModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the displayed rows, so a search that matches nothing gives zero.
        return listFiltered.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkbox;
        public LinearLayout tagsLayout;


        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.service_image);
            checkbox = v.findViewById(R.id.service_check);
            tagsLayout = v.findViewById(R.id.primary_linear);

        }
    }
}
