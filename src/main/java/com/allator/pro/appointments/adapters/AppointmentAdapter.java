/*
 * Shows a list of EventVo appointments in a RecyclerView. Each row is inflated from
 * row_appointment and filled in onBindViewHolder, and the whole row is the tap target.
 */
package com.allator.pro.appointments.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.appointments.AppointmentDetailActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

/**
 * One row per appointment: its title and start date. A tap opens AppointmentDetailActivity, which
 * takes no extras.
 */
public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.MyViewHolder> {
    /**
     * The caller's list is kept as given, not copied, so changes to it show only after the adapter
     * is notified.
     */
    private List<EventVo> eventVos;

    public AppointmentAdapter(List<EventVo> eventVos) {
        this.eventVos = eventVos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_appointment, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EventVo eventVo = eventVos.get(position);
        holder.titleTextView.setText(eventVo.getTitle());
        // The else branch matters because holders are recycled: without clearing the text, a row
        // with no start time would keep the date of the event it last showed.
        if (eventVo.getStartTime() != null) {
            holder.dateTextView.setText(Utility.getDate(eventVo.getStartTime()));
        } else {
            holder.dateTextView.setText("");
        }
        // A new listener is set on every bind, replacing the one left by the row's previous event.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the tapped view's context, so the adapter needs no activity
                // reference.
                Intent intent = new Intent(v.getContext(), AppointmentDetailActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count equals the list size, so an empty list shows no rows.
        return eventVos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView titleTextView, dateTextView;

        public MyViewHolder(View view) {
            super(view);
            // These ids must exist in row_appointment, or findViewById returns null and binding
            // fails.
            linearLayout = view.findViewById(R.id.linearLayout);
            titleTextView = view.findViewById(R.id.title);
            dateTextView = view.findViewById(R.id.date);
        }
    }
}
