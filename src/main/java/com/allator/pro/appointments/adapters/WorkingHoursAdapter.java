/*
 * Shows one row per WorkingHoursVo, with its day text and time range. onBindViewHolder fills the
 * row and sets its tap handler, and the tapped entry reaches the selection screen through a static
 * field, not an Intent extra, so the two classes share that object.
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
import com.allator.pro.apiManager.vo.WorkingHoursVo;
import com.allator.pro.appointments.WorkHourTimeSelctionActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

/**
 * One row per working day with its start and end time. A tap hands the entry to
 * WorkHourTimeSelctionActivity through its static workingHoursVo and opens it; WorkingHoursActivity
 * reloads the list when it resumes.
 */
public class WorkingHoursAdapter extends RecyclerView.Adapter<WorkingHoursAdapter.MyViewHolder> {
    /**
     * Kept by reference, not copied, so the rows show the caller's current objects.
     */
    private List<WorkingHoursVo> workingHoursVos;

    public WorkingHoursAdapter(List<WorkingHoursVo> workingHoursVos) {
        this.workingHoursVos = workingHoursVos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_working_hours, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener below can capture this entry.
        final WorkingHoursVo workingHoursVo = workingHoursVos.get(position);
        holder.dayTextView.setText(workingHoursVo.getDisplayText());
        // An entry without both times shows the select hint, as the selection screen does.
        if (workingHoursVo.getStartTime() != null && workingHoursVo.getEndTime() != null) {
            // The two Integer times go through Utility.getTime separately and are joined with " -
            // "; both must be non-null, since a range with one end missing is not shown.
            holder.timeTextView.setText(Utility.getTime(workingHoursVo.getStartTime()) + " - " + Utility.getTime(workingHoursVo.getEndTime()));
        } else {
            holder.timeTextView.setText(R.string.select);
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the activity starts so the new screen reads this very object; changes
                // it makes to it are changes to this list's entry, seen once the list is redrawn.
                WorkHourTimeSelctionActivity.workingHoursVo = workingHoursVo;
                Intent intent = new Intent(v.getContext(), WorkHourTimeSelctionActivity.class);
                // Started from the tapped view's context, so the adapter holds no activity
                // reference.
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count equals the list size; an empty list shows no rows.
        return workingHoursVos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView dayTextView, timeTextView;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            dayTextView = view.findViewById(R.id.day);
            timeTextView = view.findViewById(R.id.time);
        }
    }
}
