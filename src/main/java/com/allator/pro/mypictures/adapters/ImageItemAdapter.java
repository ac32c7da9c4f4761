/*
 * Shows attachment thumbnails in a RecyclerView, loading each image from its URL with Glide.
 * Tapping a thumbnail opens a slideshow dialog fragment that gets the whole attachment list and
 * the tapped position. A long press offers Delete, asks for confirmation, then sends a delete
 * request for that attachment's id to the server. When the server reports success, the item is
 * removed from the list the adapter holds and the RecyclerView is notified. That list is the
 * caller's own reference, so the caller sees the same removals.
 */
package com.allator.pro.mypictures.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.mypictures.ImageSlideShowFragment;
import com.allator.pro.utilities.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.MyViewHolder> {

    /**
     * Backing list for the rows; removeAt changes it in place, and this same reference is put into
     * the slideshow arguments.
     */
    private final List<DocAttachmentVo> docAttachmentVos;
    /**
     * Only its emptiness is read: while it is empty, taps on thumbnails do nothing.
     */
    private List<String> pathList;
    /**
     * Anchors the popup and dialogs, builds the API client and shows toasts; the tap handler also
     * casts it to FragmentActivity to reach the support fragment manager.
     */
    private Activity activity;

    public ImageItemAdapter(List<DocAttachmentVo> docAttachmentVos, List<String> pathList, Activity activity) {
        this.docAttachmentVos = docAttachmentVos;
        this.activity = activity;
        this.pathList = pathList;
    }

    /**
     * The listeners set here capture this position and item, so they stay as bound until the row
     * is bound again.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final DocAttachmentVo docAttachmentVo = docAttachmentVos.get(position);
        // The Glide load runs later on the UI thread through the view's message queue, not inside
        // the bind call itself.
        holder.imageView.post(new Runnable() {
            public void run() {
                Glide.with(holder.imageView.getContext())
                        .load(docAttachmentVo.getUrl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false from both callbacks leaves Glide's default handling
                            // in place, so the resource or error result is still applied to the
                            // ImageView.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).into(holder.imageView);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With an empty pathList the tap is ignored, and no slideshow opens.
                if (!pathList.isEmpty()) {
                    try {
                        Bundle args = new Bundle();
                        // The cast to Serializable only succeeds if the list implementation is
                        // serializable; otherwise a ClassCastException is thrown and caught below.
                        args.putSerializable("images", (Serializable) docAttachmentVos);
                        args.putInt("position", position);
                        args.putString("uploadType","");
                        args.putLong("id", docAttachmentVo.getId());
                        // If the activity is not a FragmentActivity, this cast throws and the
                        // catch block only prints the trace.
                        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                        ImageSlideShowFragment imageSlideShowFragment = ImageSlideShowFragment.newInstance();
                        imageSlideShowFragment.setArguments(args);
                        imageSlideShowFragment.show(transaction, "slideshow");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu has one item, so any menu click opens the delete confirmation.
                PopupMenu popupMenu = new PopupMenu(activity, holder.imageView);
                popupMenu.getMenu().add("Delete");

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        final Dialog requestDialog;
                        // Wrapping the activity in the dialogAnimation style applies that theme to
                        // the dialog window.
                        requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                        // The size is set after setContentView so the dialog spans the full width
                        // and wraps its height.
                        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        requestDialog.setCancelable(true);
                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tilltle = requestDialog.findViewById(R.id.tilltle);
                        TextView description = requestDialog.findViewById(R.id.description);
                        Button positivebutton = requestDialog.findViewById(R.id.positivebutton);
                        Button negativebutton = requestDialog.findViewById(R.id.negativebutton);

                        tilltle.setText("Are you sure?");
                        description.setText("Are you sure you want to delete this picture?");
                        negativebutton.setText("No");


                        positivebutton.setText("Yes");
                        negativebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestDialog.dismiss();
                            }
                        });

                        positivebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirmation closes before the request starts; deleteImage
                                // then shows its own loading dialog.
                                requestDialog.dismiss();
                                deleteImage(docAttachmentVo.getId(), position);
                            }
                        });

                        requestDialog.show();

                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

                popupMenu.show();
                // Consuming the long press stops the ordinary click listener from also opening the
                // slideshow.
                return true;
            }
        });
    }

    /**
     * Sends one id, wrapped in a ListData list, to deleteDocument asynchronously. The loading
     * dialog stays up until the callback closes it on either outcome.
     */
    public void deleteImage(Long docId, final int position) {
        ListData<List<Long>> data = new ListData<>();
        List<Long> ids = new ArrayList<>();
        ids.add(docId);
        data.setList(ids);
        // The item is captured now, so that the response handler can find it again by value.
        final DocAttachmentVo docAttachmentVo = docAttachmentVos.get(position);
        final Dialog dialog = Utility.loadingDialog(activity);
        ApiInterface apiService = ApiClient.getClient(activity).create(ApiInterface.class);
        apiService.deleteDocument(data).enqueue(new Callback<ResponseWrapper<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                // The loading dialog is closed first on every response path.
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    Boolean done = response.body().getData();
                    // A successful HTTP response whose data is false changes nothing and shows no
                    // message.
                    if (done) {
                        // The index is looked up again because the list may have changed while the
                        // request was in flight; -1 means the item is already gone, and nothing is
                        // removed.
                        int index = docAttachmentVos.indexOf(docAttachmentVo);
                        if (index >= 0) {
                            removeAt(index);
                        }
                    }
                } else {
                    Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Example: with 5 items, removeAt(2) drops the item at index 2, and the old items 3 and 4 move
     * to 2 and 3. The range notification rebinds rows from index 2 onward, so their click and
     * delete listeners capture the new positions.
     */
    public void removeAt(int position) {
        docAttachmentVos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, docAttachmentVos.size());
    }

    @Override
    public int getItemCount() {
        return docAttachmentVos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Holds the thumbnail view, looked up once per inflated row and reused each time the row is
     * bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.thumbnail);
        }
    }
}
