/*
 * Shows the service areas in a RecyclerView, one row per area with its city and state, and gives
 * each row a popup menu with Edit and Delete. Edit passes the row's area to the callback interface
 * given to the constructor. Delete sends an asynchronous delete request by id and, once the server
 * answers true, takes the item out of the list and updates the rows. The constructor stores the
 * caller's list reference itself, so removals through removeAt change that same list.
 */
package com.allator.pro.serviceAreas.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.ServiceAreaVo;
import com.allator.pro.serviceAreas.ServiceAreaOnClickInterface;
import com.allator.pro.serviceAreas.ServiceAreasActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceAreasListAdapter extends RecyclerView.Adapter<ServiceAreasListAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Backs every position and the item count, and removeAt changes it in place.
     */
    private List<ServiceAreaVo> serviceAreaVos;
    /**
     * Receives the area chosen with Edit; this adapter does no editing itself.
     */
    ServiceAreaOnClickInterface serviceAreaOnClickInterface;
    public ServiceAreasListAdapter(List<ServiceAreaVo> serviceAreaVos, ServiceAreasActivity activity, ServiceAreaOnClickInterface serviceAreaOnClickInterface) {
        this.serviceAreaVos = serviceAreaVos;
        this.activity = activity;
        this.serviceAreaOnClickInterface = serviceAreaOnClickInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, layout_ attributes on the item layout's root view are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_areas_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        // Final so the menu listeners below act on the area bound here; recycled holders get new
        // listeners on each bind, so they never act on an older item.
        final ServiceAreaVo serviceAreaVo = serviceAreaVos.get(position);
        // A failure reading the address is only logged. The row's text is then cleared.
        try {
            viewHolder.areaName.setText(serviceAreaVo.getAddress().getCity());
            viewHolder.locationAddress.setText(serviceAreaVo.getAddress().getState());
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.areaName.setText("");
            viewHolder.locationAddress.setText("");
        }

        viewHolder.moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, viewHolder.moreMenu);
                //adding menu items
                popup.getMenu().add("Edit");
                popup.getMenu().add("Delete");
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getTitle().equals("Delete")) {
                            Long id = serviceAreaVo.getId();
                            deleteServiceArea(id);
                        } else if (item.getTitle().equals("Edit")) {
                            serviceAreaOnClickInterface.onEditClick(serviceAreaVo);
                        }
                        // Returning true marks the click as handled for any item, matched or not.
                        return true;
                    }

                    // A loading dialog opens before the request and is dismissed in both the
                    // response and the failure callback, so neither path leaves it showing.
                    private void deleteServiceArea(Long id) {
                        final Dialog loadingDialog = Utility.loadingDialog(activity);
                        ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
                        Call<ResponseWrapper<Boolean>> call = apiInterface.deleteServiceArea(id);
                        call.enqueue(new Callback<ResponseWrapper<Boolean>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                                Utility.dismissProgressDialog(loadingDialog);
                                if (response.isSuccessful()) {
                                    Boolean data = response.body().getData();
                                    // Only a true result removes the row; false leaves the list
                                    // unchanged and shows no message.
                                    if (data) {
                                        //remove service area
                                        int index = serviceAreaVos.indexOf(serviceAreaVo);
                                        if (index >= 0) {
                                            removeAt(index);
                                        }
                                    }
                                } else {
                                    // Reached for non-2xx status codes.
                                    Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                                Utility.dismissProgressDialog(loadingDialog);
                                // Network or conversion failures end here; the list is left
                                // unchanged.
                                Log.e("Error", t.toString());
                                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                popup.show();//showing popup menu
            }
        });
    }

    /**
     * Example: with 5 items, removeAt(1) leaves 4, reports a removal at 1, then a change starting
     * at 1 with count 4, so the following rows are redrawn.
     */
    public void removeAt(int position) {
        serviceAreaVos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, serviceAreaVos.size());
    }

    @Override
    public int getItemCount() {
        return serviceAreaVos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView areaName;
        public TextView locationAddress;
        public ImageView locationImageView;
        public LinearLayout primaryLinearlayout;
        public ImageView selectImageView;
        /**
         * Private, but the enclosing adapter can still read it because this is a nested class.
         */
        private ImageButton moreMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            locationImageView = itemView.findViewById(R.id.locationPin);
            areaName = itemView.findViewById(R.id.areaName);
            locationAddress = itemView.findViewById(R.id.locationAddress);
            primaryLinearlayout = itemView.findViewById(R.id.linearLayout);
            selectImageView = itemView.findViewById(R.id.select);
            moreMenu = itemView.findViewById(R.id.moreMenu);
        }
    }
}
