/*
 * Shows image thumbnails from a list of path strings in one of two modes, chosen by doUpload. In
 * upload mode each path is a local image loaded directly, and the entry o shows a camera icon.
 * Otherwise a path containing http is loaded directly, and any other path is first exchanged for a
 * download URL through the API using uploadType and id. In that mode a tap on an image opens
 * SlideshowDialogFragment over the whole list. Each holder records the path it is bound to, and
 * late API replies for a holder now showing another path are dropped.
 */
package com.allator.pro.jobFlow.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.jobFlow.fragments.SlideshowDialogFragment;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageListViewAdapter extends RecyclerView.Adapter<SingleItemRowHolder> implements SingleItemRowHolder.OnItemSelectedListener {
    /**
     * Paths shown in list order; a null list gives zero rows.
     */
    private final List<String> pathList;
    public static Map<String, String> imageUrlMap = new HashMap<>();
    Activity activity;
    Long id;

    /**
     * Chooses the mode for every row: true shows local images for upload, false fetches and shows
     * stored ones.
     */
    Boolean doUpload;
    /**
     * Receives the selections that holders report through this adapter's onItemSelected.
     */
    SingleItemRowHolder.OnItemSelectedListener listener;

    /**
     * Sent with each download-URL request and passed to the slideshow, together with id.
     */
    UploadType uploadType;

    public ImageListViewAdapter(Activity activity, List<String> pathList, SingleItemRowHolder.OnItemSelectedListener listener, UploadType uploadType, Boolean doUpload, Long id) {
        this.pathList = pathList;
        this.activity = activity;
        this.listener = listener;
        this.uploadType=uploadType;
        this.doUpload=doUpload;
        this.id=id;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @SuppressWarnings("UnnecessaryLocalVariable") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, null);
        // The holder gets this adapter as its selection listener, so its events pass through
        // onItemSelected before reaching the outer listener.
        return new SingleItemRowHolder(view,this);
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, final int position) {
        final String pathImage = pathList.get(position);
        try {
            // The recorded path lets the async callbacks below tell whether this holder still
            // shows the same image after it has been recycled.
            holder.path = pathImage;
            if (doUpload) {
                holder.progressBar.setVisibility(View.GONE);
                // "o" marks the placeholder slot for taking a new photo
                if (pathImage.equals("o")) {
                    holder.itemImage.setImageResource(R.drawable.ic_photo_camera_black_24dp);
                } else {
                    Glide.with(holder.itemImage.getContext()).load(pathImage).into(holder.itemImage);
                }
            } else {
                // A path without http is treated as a stored name that needs a download URL; a
                // path containing http anywhere is loaded as it is.
                if(!holder.path.contains("http")) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    final ApiInterface downloadService = ApiClient.getClient(activity).create(ApiInterface.class);
                    // The content type is fixed to image/jpeg for every request.
                    Call<ResponseWrapper<AttachmentVo>> call = downloadService.getDownloadUrl(uploadType, holder.path, "image/jpeg", id);
                    call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                            // The holder was rebound to another path while the request ran, so
                            // this reply belongs to a row no longer shown and is ignored.
                            if (!pathImage.equals(holder.path)) {
                                return;
                            }
                            holder.progressBar.setVisibility(View.GONE);
                            // An HTTP error or an empty body leaves the spinner hidden and the
                            // view with no new image.
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().getData() != null) {
                                    try {
                                        // The spinner is shown again for the image download
                                        // itself; a Glide listener callback hides it once the
                                        // image loads or fails.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        // The URL is percent-decoded as UTF-8 before loading; a
                                        // malformed escape or a null URL is caught below and
                                        // leaves the spinner showing.
                                        String url = URLDecoder.decode(response.body().getData().getUrl(), "UTF-8");
                                        Glide.with(holder.itemImage.getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                holder.progressBar.setVisibility(View.GONE);
                                                // Returning false lets Glide still place its error
                                                // or loaded drawable in the view.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                holder.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }
                                        }).into(holder.itemImage);
                                        Log.d("DownloadUrl", url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                            Log.e("Error", t.toString());
                            // The spinner is hidden only while the holder still shows this path,
                            // so a newer binding's spinner is left alone.
                            if (pathImage.equals(holder.path)) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                else {
                    Glide.with(holder.itemImage.getContext()).load(holder.path).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.itemImage);
                }
                // The tap listener is set only in this display branch, not in upload mode.
                holder.itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pathList.isEmpty()) {
                            try {
                                Bundle bundle = new Bundle();
                                // The list is passed as Serializable through a cast, so it must be
                                // a serializable List such as ArrayList; otherwise the cast throws
                                // and the catch below only prints it.
                                bundle.putSerializable("images", (Serializable) pathList);
                                // The position is the one captured when this row was bound.
                                bundle.putInt("position", position);
                                bundle.putString("uploadType",String.valueOf(uploadType));
                                // A null id is sent as the text null.
                                bundle.putString("id",""+id);

                                // The host must be a FragmentActivity; any other activity makes
                                // this cast throw, and no slideshow is shown.
                                FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                                newFragment.setArguments(bundle);
                                newFragment.show(ft, "slideshow");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return (null != pathList ? pathList.size() : 0);
    }

    @Override
    public void onItemSelected(String itemTitle) {
        listener.onItemSelected(itemTitle);
    }
}
