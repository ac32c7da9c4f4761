/*
 * Shows a set of job photos as swipeable, zoomable pages in a full-screen dialog with an "n of
 * total" counter. onCreate reads the arguments into fields. onCreateView wires the pager, the
 * counter and the close button, and the inner pager adapter builds one page per path. Each page
 * shows a spinner until Glide finishes. Paths that are not full URLs first cost one getDownloadUrl
 * request each time their page is created.
 */
package com.allator.pro.jobFlow.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.jsibbold.zoomage.ZoomageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen slideshow of a job's photos, opened from ImageListViewAdapter. Arguments: "images"
 * (the list of paths), "position" (the first page), "uploadType" and "id" (as text). A path that
 * contains "http" is loaded directly; any other path is first turned into a download URL for that
 * upload type and id.
 */
public class SlideshowDialogFragment extends DialogFragment {

    /**
     * Starts empty, so without an "images" argument the pager has no pages and the counter total
     * is 0.
     */
    private List<String> images = new ArrayList<>();
    private UploadType uploadType;
    private Long id;
    private ViewPager viewPager;
    private TextView countTextView;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the fullscreen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            if (getArguments().getSerializable("images") != null) {
                images = (List<String>) getArguments().getSerializable("images");
            }
            uploadType = UploadType.fromString(getArguments().getString("uploadType"));
            try {
                // Example: "57" becomes 57. A missing argument also ends in the catch, because
                // Long.valueOf rejects null with a NumberFormatException.
                id = Long.valueOf(getArguments().getString("id"));
            } catch (NumberFormatException e) {
                // The adapter sends "null" for a missing id.
                id = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_dialog, container, false);
        viewPager = view.findViewById(R.id.pager);
        countTextView = view.findViewById(R.id.title);
        ImageButton closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager.setAdapter(new SlideshowPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // An out-of-range position is ignored and the pager stays on the first page; false skips
        // the scroll animation.
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Called directly because opening on the first page fires no page change, so the listener
        // alone would leave the counter blank.
        showCount(viewPager.getCurrentItem());
        return view;
    }

    private void showCount(int position) {
        // Pages are zero-based, so page index 2 of five images reads "3 of 5".
        countTextView.setText((position + 1) + " of " + images.size());
    }

    private void loadInto(String url, final ZoomageView imageView, final ProgressBar progressBar) {
        // Both listener methods only hide the page's spinner and return false, so Glide still
        // places the image or its error result itself.
        Glide.with(imageView.getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    private class SlideshowPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.slideshow_image_page, container, false);
            final ZoomageView imageView = page.findViewById(R.id.image_preview);
            final ProgressBar progressBar = page.findViewById(R.id.progressBar);
            String path = images.get(position);
            // This is a substring test: http and https URLs are both loaded as is, while a bare
            // stored filename takes the request path below.
            if (path.contains("http")) {
                loadInto(path, imageView, progressBar);
            } else {
                // The request fires each time the page is instantiated, so a page destroyed and
                // rebuilt by the pager asks for its URL again. The mime type is always sent as
                // JPEG.
                ApiClient.getClient(container.getContext()).create(ApiInterface.class)
                        .getDownloadUrl(uploadType, path, "image/jpeg", id)
                        .enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                                    try {
                                        // The returned URL is decoded before loading, as is also
                                        // done before the PUT in UploadDocumentActivity.
                                        String url = URLDecoder.decode(response.body().getData().getUrl(), "UTF-8");
                                        loadInto(url, imageView, progressBar);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Every failure branch hides the spinner, so a page that
                                    // cannot load shows an empty image instead of a spinner that
                                    // keeps turning.
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                                Log.e("Error", t.toString());
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
            // The page view itself serves as the key object, which isViewFromObject checks by
            // identity and destroyItem removes.
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
