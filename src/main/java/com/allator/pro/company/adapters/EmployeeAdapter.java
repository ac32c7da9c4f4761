/*
 * Shows a list of UserVo records in a RecyclerView, one employee_list_row per user. The list given
 * to the constructor is kept by reference and read on every bind and count, so the caller owns it
 * and must notify the adapter after changing it. Each bind writes the full name, the email into
 * the date view, the mobile number into the description view, and a coloured ACTIVE or INACTIVE
 * status.
 */
package com.allator.pro.company.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.UserVo;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.MyViewHolder> {

    private List<UserVo> userVos;
    private Activity activity;

    /**
     * Looks up the row's child views by id once, when the row is created, so binding a recycled
     * row does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, status, date, description;
        View mView;
        ImageView packageIcon, avatar;
        CardView card_view;
        LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.view);
            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            description = (TextView) view.findViewById(R.id.description);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            packageIcon = (ImageView) view.findViewById(R.id.packageIcon);
            card_view = (CardView) view.findViewById(R.id.card_view);
        }
    }

    public EmployeeAdapter(List<UserVo> userVos, Activity activity) {
        this.userVos = userVos;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The lookup sits outside the try, so a position past the end of the list throws instead
        // of being caught below.
        final UserVo userVo = userVos.get(position);
        try {
            // Plain concatenation: "Ann" and "Lee" give "Ann Lee", and a null part prints as
            // "null".
            holder.name.setText(userVo.getFirstName() + " " + userVo.getLastName());
            holder.date.setText(userVo.getEmail());
            holder.description.setText(userVo.getMobileNumber());

            // Hidden on every bind, so no recycled row shows the icon.
            holder.packageIcon.setVisibility(View.GONE);
            // Both branches set colour and text, so a recycled row never keeps the previous user's
            // status.
            if (userVo.getLoggedIn()) {
                holder.status.setTextColor(Color.GREEN);
                holder.status.setText("ACTIVE");
            } else {
                holder.status.setTextColor(Color.RED);
                holder.status.setText("INACTIVE");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return userVos.size();
    }
}
