// Stand-in for com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity (the
// multiple-images-selector library, not served by any registry). Lists the image files on the
// device (MediaStore.Images, or else the Pictures and DCIM folders) that are at least
// selector_min_image_size bytes, each with a check box, and returns the checked paths in
// selector_results when Done is pressed, at most selector_max_image_number of them. Paths passed
// in selector_initial_selected_list start checked. There is no camera tile, so
// selector_show_camera is not read. The UI is built in code: stubs have no resources.
package com.zfdang.multiple_images_selector_pro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic"};

    private int maxImageNumber;
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxImageNumber = intent.getIntExtra("selector_max_image_number", 9);
        long minImageSize = intent.getIntExtra("selector_min_image_size", 0);
        ArrayList<String> initialSelected = intent.getStringArrayListExtra("selector_initial_selected_list");

        List<String> paths = findImages(minImageSize);
        if (initialSelected != null) {
            for (int i = initialSelected.size() - 1; i >= 0; i--) {
                String path = initialSelected.get(i);
                if (path != null && !selectedPaths.contains(path) && selectedPaths.size() < maxImageNumber) {
                    selectedPaths.add(0, path);
                    if (!paths.contains(path)) {
                        paths.add(0, path);
                    }
                }
            }
        }

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (String path : paths) {
            list.addView(createRow(path), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (paths.isEmpty()) {
            TextView emptyText = new TextView(this);
            emptyText.setText("No images found");
            list.addView(emptyText);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("selector_results", new ArrayList<>(selectedPaths));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private CheckBox createRow(final String path) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(new File(path).getName());
        checkBox.setTag(path);
        checkBox.setChecked(selectedPaths.contains(path));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selectedPaths.remove(path);
                } else if (selectedPaths.size() >= maxImageNumber) {
                    buttonView.setChecked(false);
                    Toast.makeText(ImagesSelectorActivity.this,
                            String.format(Locale.US, "You can select up to %d images", maxImageNumber),
                            Toast.LENGTH_SHORT).show();
                } else if (!selectedPaths.contains(path)) {
                    selectedPaths.add(path);
                }
            }
        });
        return checkBox;
    }

    /**
     * Newest first from MediaStore; when it gives nothing (no permission, no provider), the
     * Pictures and DCIM folders are scanned instead.
     */
    private List<String> findImages(long minImageSize) {
        List<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && cursor.getLong(1) >= minImageSize && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            paths.clear();
        }
        if (paths.isEmpty()) {
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), minImageSize, paths);
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), minImageSize, paths);
        }
        return paths;
    }

    private void scanFolder(File folder, long minImageSize, List<String> paths) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, minImageSize, paths);
            } else if (isImage(file.getName()) && file.length() >= minImageSize) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
