/*
 * Shows customers in a RecyclerView and routes taps on each row. A row tap opens the customer's
 * history when the host activity was launched with the viewOnly extra set to true. Otherwise it
 * hands the customer to AddNewCustomerActivity through a static field and closes the host. Each
 * row's menu either opens EditCustomerActivity with the customer's fields as extras, or sends a
 * delete request and, on a true reply, drops the row through removeAt. The list passed in is
 * shared with the caller, so removals change the caller's list too.
 */
package com.allator.pro.jobFlow.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.customer.CustomerHistoryActivity;
import com.allator.pro.customer.EditCustomerActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder>{
    /**
     * The caller's list itself, not a copy: removeAt changes it and getItemCount reads its size.
     */
    private List<CustomerVo> customerVos;
    /**
     * Host activity, used to read the launching intent's extras, start activities, show the
     * loading dialog and toasts, and build the API client.
     */
    private Activity activity;

    /**
     * Holds the row's views, looked up by id in the customer_adapter layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameTextView;
        private TextView emailTextView;
        private TextView mobileTextView;
        private LinearLayout cardView;
        private ImageButton moreMenu;

        public MyViewHolder(View view) {
            super(view);
            userNameTextView=view.findViewById(R.id.userName);
            emailTextView=view.findViewById(R.id.email);
            mobileTextView=view.findViewById(R.id.mobile);
            cardView=view.findViewById(R.id.cardView);
            moreMenu=view.findViewById(R.id.moreMenu);
        }
    }

    public CustomerAdapter(List<CustomerVo> customerVoList, Activity activity) {
        this.customerVos = customerVoList;
        this.activity = activity;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The delete callback looks up the customer's current position when the reply arrives,
        // since rows may have moved in the meantime.
        final CustomerVo customerVo = customerVos.get(position);
        // Joins first and last name with one space; String.format prints a null part as the text
        // null.
        holder.userNameTextView.setText(String.format("%s %s", customerVo.getFirstName(), customerVo.getLastName()));
        holder.emailTextView.setText(customerVo.getEmail());
        // Formats the first run of at least seven digits as a phone number, e.g. 5551234567
        // becomes (555) 123-4567; a number with no such run is shown unchanged. getMobileNumber
        // must not return null here.
        String mobile=customerVo.getMobileNumber().replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
        holder.mobileTextView.setText(mobile);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only a launching intent whose extras hold viewOnly=true opens the history
                    // screen; missing extras or a false flag take the picker branch.
                    if (activity.getIntent().getExtras() != null && activity.getIntent().getExtras().getBoolean("viewOnly", false)) {
                        Intent intent = new Intent(activity, CustomerHistoryActivity.class);
                        intent.putExtra("id", customerVo.getId());
                        intent.putExtra("customer", customerVo);
                        activity.startActivity(intent);
                    } else {
                        // The chosen customer is handed over through a static field of
                        // AddNewCustomerActivity rather than an activity result, and the host then
                        // closes.
                        AddNewCustomerActivity.customerVo = customerVo;
                        activity.finish();
                    }
                } catch (Exception e) {
                    // A failure here is only printed, and the tap then has no visible effect.
                    e.printStackTrace();
                }
            }
        });
        holder.moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, holder.moreMenu);
                //adding the menu items
                popup.getMenu().add("Edit");
                popup.getMenu().add("Delete");
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by title, so these strings must stay identical to the
                        // ones added to the menu above.
                        if (item.getTitle().equals("Delete")) {
                            Long id=customerVo.getId();
                            deleteCustomer(id);
                        }
                        else if(item.getTitle().equals("Edit")) {
                            Intent intent=new Intent(activity, EditCustomerActivity.class);
                            intent.putExtra("email",customerVo.getEmail());
                            intent.putExtra("id",customerVo.getId());
                            intent.putExtra("mobile",customerVo.getMobileNumber());
                            intent.putExtra("firstName",customerVo.getFirstName());
                            intent.putExtra("lastName",customerVo.getLastName());
                            // The address is sent as its display text, or null when the customer
                            // has none.
                            intent.putExtra("address",customerVo.getAddress() == null ? null : customerVo.getAddress().getDisplayAddress());
                            activity.startActivity(intent);
                        }
                        // Every click is reported as handled, including a title that matches
                        // neither branch.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }

            // Both callbacks dismiss the loading dialog first, so it closes on success, on an HTTP
            // error and on a network failure alike.
            private void deleteCustomer(Long customerId) {
                final Dialog loadingDialog = Utility.loadingDialog(activity);
                ApiClient.getClient(activity).create(ApiInterface.class).deleteCustomer(customerId).enqueue(new Callback<ResponseWrapper<Boolean>>() {
                    @Override
                    public void onResponse( Call<ResponseWrapper<Boolean>> call,  Response<ResponseWrapper<Boolean>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if(response.isSuccessful()) {
                            // Only an explicit TRUE in the body removes the row; false or null
                            // data leaves the list unchanged and shows no message.
                            if (Boolean.TRUE.equals(response.body().getData())) {
                                int index = customerVos.indexOf(customerVo);
                                if (index >= 0) {
                                    removeAt(index);
                                }
                            }
                        }
                        else
                            Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        // Network and parsing failures are logged and get the same generic toast
                        // as an HTTP error.
                        Log.e("Error", t.toString());
                        Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                    }
                });

            }

        });
    }
    /**
     * Removes the row from the shared list and notifies the RecyclerView so it can animate the
     * removal. The range notice starts at the removed position and uses the new size as its count,
     * which covers every row that moved up. For example, with 5 rows, removeAt(1) leaves 4 and
     * rebinds from position 1.
     */
    public void removeAt(int position) {
        customerVos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, customerVos.size());
    }
    @Override
    public int getItemCount() {
        return customerVos.size();
    }

    @Override
    public CustomerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve against it.
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.customer_adapter, viewGroup, false);
        return new CustomerAdapter.MyViewHolder(itemView);
    }
}
