/*
 * Creates one row per JobPhoto in the given list, each inflated from the view_job_photos layout.
 */
package com.allator.pro.jobFlow.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.JobPhoto;

import java.util.List;

public class JobPhotosAdapter  extends RecyclerView.Adapter<JobPhotosAdapter.MyViewHolder>{
    private List<JobPhoto> photos;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTxt;
        private TextView descriptionTxt;
        private TextView updatedDateTxt;
        private LinearLayout linearLayout;
        private ImageView alertImg;
        private ImageView typeIcon;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public JobPhotosAdapter(List<JobPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size when this is called is the row count.
        return photos.size();
    }

    @Override
    public JobPhotosAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_job_photos, viewGroup, false);
        return new JobPhotosAdapter.MyViewHolder(itemView);
    }
}
