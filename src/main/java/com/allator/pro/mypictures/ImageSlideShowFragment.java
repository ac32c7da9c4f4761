/*
 * Shows a list of attachments as swipeable full-screen pages with an "n of m" counter. onCreate
 * reads the list from the arguments, and onCreateView builds the pager and jumps to the starting
 * page. The inner adapter inflates one zoomable page per item and loads its picture through Glide.
 * The adapter, the counter and the bounds check all read the images field, so it must be set
 * before the view is created.
 */
package com.allator.pro.mypictures;

import android.os.Bundle;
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
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen slideshow of the gallery, opened from ImageItemAdapter. Arguments: "images" (the
 * DocAttachmentVo list, each loaded from its url) and "position" (the first page).
 */
public class ImageSlideShowFragment extends DialogFragment {

    /**
     * Starts empty so that getCount and the counter still work with zero pages when the "images"
     * argument is absent.
     */
    private List<DocAttachmentVo> images = new ArrayList<>();
    private ViewPager viewPager;
    private TextView countTextView;

    public static ImageSlideShowFragment newInstance() {
        return new ImageSlideShowFragment();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme without a title bar must be set here, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null && getArguments().getSerializable("images") != null) {
            images = (List<DocAttachmentVo>) getArguments().getSerializable("images");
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

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // An out-of-range start is ignored: with three images, position 5 leaves the pager on page
        // 0.
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // onPageSelected does not fire for the initial page, so the counter is set here. With
        // three images and position 1 it reads "2 of 3".
        showCount(viewPager.getCurrentItem());
        return view;
    }

    private void showCount(int position) {
        // Converts the zero-based page index to a one-based count.
        countTextView.setText((position + 1) + " of " + images.size());
    }

    /**
     * Each page's view is its own key object, so isViewFromObject compares by identity and
     * destroyItem removes the object as a view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.slideshow_image_page, container, false);
            ZoomageView imageView = page.findViewById(R.id.image_preview);
            final ProgressBar progressBar = page.findViewById(R.id.progressBar);
            // Glide fills the image asynchronously. The listener hides the spinner whether the
            // load succeeds or fails, and returning false lets Glide still put the image or error
            // drawable on the target.
            Glide.with(imageView.getContext()).load(images.get(position).getUrl()).listener(new RequestListener<String, GlideDrawable>() {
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
            // The adapter must add the page to the container itself, because ViewPager does not
            // add it.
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
