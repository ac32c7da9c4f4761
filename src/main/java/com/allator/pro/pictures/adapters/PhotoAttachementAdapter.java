/*
 * Binds a list of photo attachments to rows that show the image with remove, edit and comment
 * buttons. Removing a row also removes the attachment from the static
 * AddPhotosActivity.attachmentVoList and the item at the same index from
 * AddPhotosActivity.selectableItems, so those lists are expected to line up with this adapter's
 * list. The edit and comment buttons record the row index in
 * AddPhotosActivity.editedImagePosition. Comment opens PhotoCommentActivity with the filename as
 * its imageUrl extra, which that screen matches against attachmentVoList filenames.
 */
package com.allator.pro.pictures.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.pictures.PhotoCommentActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class PhotoAttachementAdapter extends RecyclerView.Adapter<PhotoAttachementAdapter.MyViewHolder> {

    Activity activity;
    /**
     * Holds the caller's list itself, so removeAt shrinks the caller's list.
     */
    private final List<DocAttachmentVo> docAttachmentVos;

    public PhotoAttachementAdapter(List<DocAttachmentVo> docAttachmentVoList, Activity activity) {
        docAttachmentVos = docAttachmentVoList;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final DocAttachmentVo docAttachmentVo = docAttachmentVos.get(position);

        // post queues the load on the view's message queue, so it runs after onBindViewHolder
        // returns.
        holder.jobImage.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(holder.jobImage.getContext()).load(docAttachmentVo.getFilename()).listener(new RequestListener<String, GlideDrawable>() {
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

        // All three handlers capture position at bind time; removeAt's range-change notice rebinds
        // the later rows so their captured indexes stay current.
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAt(position);
            }
        });

        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPhotosActivity.editedImagePosition = position;
                Utility.gotoDsPhotoEditor(activity, docAttachmentVo.getFilename());
            }
        });

        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPhotosActivity.editedImagePosition = position;
                Intent intent = new Intent(activity, PhotoCommentActivity.class);
                intent.putExtra("imageUrl", docAttachmentVo.getFilename());
                activity.startActivity(intent);
            }
        });
    }

    public void removeAt(int position) {
        try {
            // Removes from the shared list by object first, while the local list still holds it at
            // position. Example: removing row 1 of [a, b, c] takes b out of attachmentVoList,
            // leaves [a, c] here, rebinds rows from 1 on, then drops index 1 from selectableItems.
            // If a step throws, the catch leaves the earlier steps done.
            AddPhotosActivity.attachmentVoList.remove(docAttachmentVos.get(position));
            docAttachmentVos.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, docAttachmentVos.size());
            AddPhotosActivity.selectableItems.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return docAttachmentVos.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_photo_adapter, parent, false);
        return new MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageButton closeBtn, editBtn, commentBtn;
        private ImageView jobImage;

        public MyViewHolder(View view) {
            super(view);
            closeBtn = view.findViewById(R.id.closeBtn);
            editBtn = view.findViewById(R.id.editBtn);
            jobImage = view.findViewById(R.id.job_images);
            commentBtn = view.findViewById(R.id.commentBtn);
        }
    }
}
