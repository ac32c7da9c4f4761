/*
 * Shows a list of image path or URL strings as removable thumbnails. Glide loads each string into
 * its row. The close button removes that entry from the list and publishes the shortened list to
 * AddJobPicturesActivity.imagePathsResult.
 */
package com.allator.pro.pictures.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.pictures.AddJobPicturesActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.MyViewHolder> {

    /**
     * Holds the caller's list itself, so removeAt shrinks it in place.
     */
    private final List<String> strings;
    private Activity activity;

    public PhotosAdapter(List<String> strings, Activity activity) {
        this.strings = strings;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final String string = strings.get(position);

        holder.jobImage.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(holder.jobImage.getContext()).load(string).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        return false;
                    }
                }).into(holder.jobImage);
            }
        });

        // position is fixed at bind time; notifyItemRangeChanged in removeAt rebinds the following
        // rows so their handlers get current indexes.
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAt(position);
            }
        });
    }

    public void removeAt(int position) {
        try {
            strings.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, strings.size());
            // Assigns this same list object to the static field. Example: removing index 0 from
            // [p, q] leaves [q], both here and in imagePathsResult. If the list is not an
            // ArrayList the cast throws, and the catch leaves the removal done but the field
            // unchanged.
            AddJobPicturesActivity.imagePathsResult = (ArrayList<String>) strings;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_job_photos, parent, false);
        return new MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView closeBtn;
        private ImageView jobImage;

        public MyViewHolder(View view) {
            super(view);
            closeBtn = view.findViewById(R.id.closeBtn);
            jobImage = view.findViewById(R.id.job_images);
        }
    }
}
