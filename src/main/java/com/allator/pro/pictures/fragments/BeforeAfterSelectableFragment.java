/*
 * Lets the user choose one "before" photo and one "after" photo, shows each in its own slot, and
 * links the two attachments to each other inside the shared static list
 * AddPhotosActivity.attachmentVoList. A select button records which slot is the target in
 * addBeforeImage, then goes through checkPermissions and the permission callbacks to selectFile.
 * When the image selector returns, onActivityResult fills that slot, calls setDocAttributeValue to
 * rebuild the links, loads the picture with Glide and opens the comment screen. The edit buttons
 * record their slot in editBeforeImage before the photo editor runs, and the result under code 200
 * updates that slot. The close buttons empty a slot and unlink its partner; several handlers cast
 * the host to AddPhotosActivity, so this fragment works only inside that activity.
 */
package com.allator.pro.pictures.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.apiManager.vo.AttributeVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.pictures.PhotoCommentActivity;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each slot is backed by a DocAttachmentVo field that is null while the slot is empty, plus an
 * image view and close, edit and comment buttons.
 */
public class BeforeAfterSelectableFragment extends Fragment {

    private ImageView beforeSelectedImageView;
    private Button beforeSelectButton;
    private Button beforeCloseButton;
    private Button beforeEditButton;
    private Button beforeComment;

    private ImageView afterSelectedImageView;
    private Button afterSelectButton;
    private Button afterCloseButton;
    private Button afterEditButton;
    private Button afterComment;
    /**
     * Request code for the image selector started in selectFile; onActivityResult handles it
     * separately from the editor's result code 200.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Attachment in the before slot, or null when the slot is empty; setDocAttributeValue links it
     * to the after attachment and puts it in the shared list.
     */
    private DocAttachmentVo beforeDocAttachmentVo;
    private DocAttachmentVo afterDocAttachmentVo;

    /**
     * Set by the edit buttons just before the editor starts, so the editor result (code 200) knows
     * which slot's filename to replace.
     */
    private boolean editBeforeImage = false;

    /**
     * Set by the select buttons before permissions are checked, so the selector result
     * (REQUEST_CODE) fills the matching slot; it must survive the trip through dialogs and other
     * activities.
     */
    private boolean addBeforeImage = false;

    /**
     * Takes no arguments; the fragment starts with both slots empty.
     */
    public static BeforeAfterSelectableFragment newInstance() {
        BeforeAfterSelectableFragment fragment = new BeforeAfterSelectableFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, with its attachment fields and both flags, across
        // configuration changes such as rotation; onCreateView still inflates fresh views each
        // time.
        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectable_before_after_layout, container, false);
        beforeSelectedImageView = (ImageView) view.findViewById(R.id.beforeSelectedImage);
        afterSelectedImageView = (ImageView) view.findViewById(R.id.afterSelectedImage);
        beforeSelectButton = (Button) view.findViewById(R.id.selectBefore);
        afterSelectButton = (Button) view.findViewById(R.id.selectAfter);
        beforeCloseButton = (Button) view.findViewById(R.id.beforeClose);
        afterCloseButton = (Button) view.findViewById(R.id.afterClose);
        afterEditButton = (Button) view.findViewById(R.id.afterEdit);
        beforeEditButton = (Button) view.findViewById(R.id.beforeEdit);
        beforeComment = (Button) view.findViewById(R.id.beforeComment);
        afterComment = (Button) view.findViewById(R.id.afterComment);


        // Both select buttons start enabled with the blue tint every time the view is built.
        beforeSelectButton.setEnabled(true);
        afterSelectButton.setEnabled(true);
        beforeSelectButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.blueButton));
        afterSelectButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.blueButton));

        // The flag is set before checkPermissions because the selector may open only later, from
        // onRequestPermissionsResult.
        beforeSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addBeforeImage = true;
                checkPermissions();
            }
        });
        afterSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addBeforeImage = false;
                checkPermissions();
            }
        });

        // Opens the comment screen for the current before file; this relies on
        // beforeDocAttachmentVo being set, as it is once a photo has been chosen.
        beforeComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i=new Intent(getContext(),PhotoCommentActivity.class);
                i.putExtra("imageUrl",beforeDocAttachmentVo.getFilename());
                startActivity(i);
            }
        });

        afterComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i=new Intent(getContext(),PhotoCommentActivity.class);
                i.putExtra("imageUrl",afterDocAttachmentVo.getFilename());
                startActivity(i);
            }
        });

        // Empties the before slot. The attachment is removed from the shared list and its
        // attributes are dropped before the field is nulled, because the field is the only handle
        // to that object here.
        beforeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beforeSelectedImageView.setImageDrawable(null);
                beforeCloseButton.setVisibility(View.GONE);
                beforeEditButton.setVisibility(View.GONE);
                beforeComment.setVisibility(View.GONE);

                AddPhotosActivity.attachmentVoList.remove(beforeDocAttachmentVo);
                // Nulling the attributes drops the removed attachment's link to the after
                // attachment.
                beforeDocAttachmentVo.setAttributes(null);
                beforeDocAttachmentVo = null;
                // The after attachment's link (its first attribute) no longer names a before file.
                // It is cleared in place, so the after photo's other attributes (its caption) stay.
                if (afterDocAttachmentVo != null && afterDocAttachmentVo.getAttributes() != null && !afterDocAttachmentVo.getAttributes().isEmpty()) {
                    afterDocAttachmentVo.getAttributes().get(0).setValue(null);
                    afterDocAttachmentVo.getAttributes().get(0).setObject(null);
                }
                ((AddPhotosActivity) getContext()).refreshRecyclerView();
            }
        });

        // Mirror of the before close handler, emptying the after slot and unlinking the before
        // attachment.
        afterCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterSelectedImageView.setImageDrawable(null);
                afterCloseButton.setVisibility(View.GONE);
                afterEditButton.setVisibility(View.GONE);
                afterComment.setVisibility(View.GONE);
                AddPhotosActivity.attachmentVoList.remove(afterDocAttachmentVo);
                afterDocAttachmentVo.setAttributes(null);
                afterDocAttachmentVo = null;
                // The before attachment's link (its first attribute) no longer names an after file.
                // It is cleared in place, so the before photo's other attributes (its caption) stay.
                if (beforeDocAttachmentVo != null && beforeDocAttachmentVo.getAttributes() != null && !beforeDocAttachmentVo.getAttributes().isEmpty()) {
                    beforeDocAttachmentVo.getAttributes().get(0).setValue(null);
                    beforeDocAttachmentVo.getAttributes().get(0).setObject(null);
                }
                ((AddPhotosActivity) getContext()).refreshRecyclerView();
            }
        });

        // Opens the photo editor on the before file. A null filename is possible after an editor
        // result that carried no URI, and in that case nothing happens.
        beforeEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(beforeDocAttachmentVo.getFilename() != null) {
                    // Must be set before the editor starts, since onActivityResult reads it to
                    // route the edited path to this slot.
                    editBeforeImage = true;
                    Utility.gotoDsPhotoEditor(BeforeAfterSelectableFragment.this, beforeDocAttachmentVo.getFilename());
                }

            }
        });

        // Same as the before edit handler, but it routes the editor result to the after slot.
        afterEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(afterDocAttachmentVo.getFilename() != null) {
                    editBeforeImage = false;
                    Utility.gotoDsPhotoEditor(BeforeAfterSelectableFragment.this, afterDocAttachmentVo.getFilename());
                }
            }
        });
        return view;
    }

    /**
     * Makes sure storage access and then camera access are granted before the selector opens. On
     * Android M and later, the first missing permission gets an explanatory dialog, and only its
     * "allow" button triggers the system request, with code 1 for storage or 2 for camera. The
     * rest of the chain continues in onRequestPermissionsResult. Below M, permissions are granted
     * at install, so the selector opens at once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Full-screen, non-cancelable dialog with a transparent, undimmed background, so
                // the user must pick "allow" or "skip".
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.allowlocation);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView image = (ImageView) dialog.findViewById(R.id.imageView3);
                TextView tittle = (TextView) dialog.findViewById(R.id.tittle);
                TextView explanation = (TextView) dialog.findViewById(R.id.textView);
                TextView skip = (TextView) dialog.findViewById(R.id.skip);
                Button allow = (Button) dialog.findViewById(R.id.ok);
                tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                explanation.setText(Utility.PERMISSION_IMAGE_TEXT);
                image.setBackgroundResource(R.mipmap.photos);
                allow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Request code 1 marks the storage request; onRequestPermissionsResult
                        // then goes on to check the camera.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                });
                // Skipping only closes the dialog, so the selector is not opened for this tap.
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // Reached only when storage is already granted but the camera is not; it is the
                // same dialog with a different image.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.allowlocation);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView image = (ImageView) dialog.findViewById(R.id.imageView3);
                TextView tittle = (TextView) dialog.findViewById(R.id.tittle);
                TextView explanation = (TextView) dialog.findViewById(R.id.textView);
                TextView skip = (TextView) dialog.findViewById(R.id.skip);
                Button allow = (Button) dialog.findViewById(R.id.ok);
                tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                explanation.setText(Utility.PERMISSION_IMAGE_TEXT);
                image.setBackgroundResource(R.mipmap.add_images_and_videos);
                allow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Request code 2 marks the camera request, the last step before the
                        // selector.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                    }
                });
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Both permissions are already held, so the selector opens directly.
                selectFile();
            }
        } else {
            selectFile();
        }
    }

    /**
     * Starts the multi-image selector limited to a single image, with the camera option shown. The
     * result comes back to onActivityResult under REQUEST_CODE.
     */
    private void selectFile() {
        Intent intent = new Intent(getContext(), ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        // The selector starts with the paths in AddPhotosActivity.imagePathsResult already marked
        // as selected.
        intent.putStringArrayListExtra("selector_initial_selected_list", AddPhotosActivity.imagePathsResult);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Continues the chain from checkPermissions. If storage (code 1) is granted, the camera is
     * checked next, which may show the camera dialog and request code 2. If the camera (code 2) is
     * granted, the selector opens. A denial, or an empty grantResults array from a cancelled
     * request, ends the chain without opening anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Same camera dialog as in checkPermissions; its "allow" button
                            // requests code 2, which brings control back to case 2 below.
                            final Dialog dialog = new Dialog(getContext());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.allowlocation);
                            dialog.setCancelable(false);
                            Window window = dialog.getWindow();
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageView image = (ImageView) dialog.findViewById(R.id.imageView3);
                            TextView tittle = (TextView) dialog.findViewById(R.id.tittle);
                            TextView explanation = (TextView) dialog.findViewById(R.id.textView);
                            TextView skip = (TextView) dialog.findViewById(R.id.skip);
                            Button allow = (Button) dialog.findViewById(R.id.ok);
                            tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                            explanation.setText(Utility.PERMISSION_IMAGE_TEXT);
                            image.setBackgroundResource(R.mipmap.add_images_and_videos);
                            allow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                                }
                            });
                            skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            selectFile();
                        }
                    } else {
                        // Below M this branch opens the selector directly.
                        selectFile();
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                }
                break;
            }
        }
    }

    /**
     * Two results are handled here: the selector result (REQUEST_CODE) fills the slot named by
     * addBeforeImage, and the editor result (code 200) replaces the filename in the slot named by
     * editBeforeImage. Other codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Paths chosen in the selector; each is wrapped in a new DocAttachmentVo whose
                // filename is the path, inside an Item that also uses the path as its name.
                ArrayList<String> strings = data.getStringArrayListExtra("selector_results");
                ArrayList<Item> imageList = new ArrayList<>();
                for (String path : strings) {
                    DocAttachmentVo vo = new DocAttachmentVo();
                    vo.setFilename(path);
                    Item item = new Item(path, path, vo);
                    imageList.add(item);
                }
                // The selector allows one image, so this loop normally runs once; with more paths
                // each one would replace the previous one in the same slot.
                for (Item item : imageList) {

                    if (addBeforeImage) {
                        // The slot's previous attachment, if any, is taken out of the shared list
                        // and unlinked before the new one takes its place.
                        if (beforeDocAttachmentVo != null) {
                            AddPhotosActivity.attachmentVoList.remove(beforeDocAttachmentVo);
                            beforeDocAttachmentVo.setAttributes(null);
                        }
                        // The field must be assigned before setDocAttributeValue, because that
                        // method builds the links from the current fields.
                        beforeDocAttachmentVo = (DocAttachmentVo) item.getSelectedObject();
                        beforeCloseButton.setVisibility(View.VISIBLE);
                        beforeEditButton.setVisibility(View.VISIBLE);
                        beforeComment.setVisibility(View.VISIBLE);
                        // Rebuilds the links in both directions, so the after attachment, if
                        // present, now names this new before file.
                        setDocAttributeValue();
                        // The listener returns false in both callbacks, which leaves Glide's
                        // normal handling in place: the drawable is set on success, and failures
                        // are not intercepted.
                        Glide.with(beforeSelectedImageView.getContext()).load(item.getName()).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).into(beforeSelectedImageView);
                        // The comment screen opens right after a photo is chosen, using the same
                        // "imageUrl" extra as the comment button.
                        Intent i=new Intent(getContext(),PhotoCommentActivity.class);
                        i.putExtra("imageUrl",beforeDocAttachmentVo.getFilename());
                        startActivity(i);
                    } else {
                        // Mirror of the before branch for the after slot.
                        if (afterDocAttachmentVo != null) {
                            AddPhotosActivity.attachmentVoList.remove(afterDocAttachmentVo);
                            afterDocAttachmentVo.setAttributes(null);
                        }
                        afterDocAttachmentVo = (DocAttachmentVo) item.getSelectedObject();
                        afterCloseButton.setVisibility(View.VISIBLE);
                        afterEditButton.setVisibility(View.VISIBLE);
                        afterComment.setVisibility(View.VISIBLE);
                        setDocAttributeValue();
                        Glide.with(afterSelectedImageView.getContext()).load(item.getName()).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).into(afterSelectedImageView);
                        Intent i=new Intent(getContext(),PhotoCommentActivity.class);
                        i.putExtra("imageUrl",afterDocAttachmentVo.getFilename());
                        startActivity(i);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // edited image returned by the photo editor
            Uri resultUri = data.getData();
            // Stays null when the editor result has no URI, and the slot's filename is then set to
            // null, which also turns off its edit button.
            String path = null;
            // The slot is chosen by the flag set when the editor was opened, not by anything in
            // the result.
            if (editBeforeImage) {
                if (resultUri != null) {
                    path = resultUri.getPath();
                }
                // The filename is updated before setDocAttributeValue so the partner's link
                // attribute picks up the edited path.
                beforeDocAttachmentVo.setFilename(path);
                setDocAttributeValue();
                Glide.with(beforeSelectedImageView.getContext()).load(path).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(beforeSelectedImageView);
            } else {
                if (resultUri != null) {
                    path = resultUri.getPath();
                }
                afterDocAttachmentVo.setFilename(path);
                setDocAttributeValue();
                Glide.with(afterSelectedImageView.getContext()).load(path).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(afterSelectedImageView);
            }
        }
        // Called for every request code, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the links between the two slots, then makes sure the attachments are in the shared
     * list. Each present attachment gets a fresh one-element attribute list, which replaces any
     * earlier attributes. The value of that attribute is the partner's filename, or null if the
     * slot is empty, and its object is the partner itself. Example: with before "/a.jpg" and after
     * "/b.jpg", the after attachment gets AFTER_JOB_IMAGE with value "/a.jpg" and object the
     * before attachment, and the before attachment gets BEFORE_JOB_IMAGE with value "/b.jpg".
     */
    private void setDocAttributeValue() {
        if (afterDocAttachmentVo != null) {
            List<AttributeVo> atrributeVoList= new ArrayList<>();
            // The AttributeVo comes from the host activity for the given key and partner filename;
            // the partner object is attached only when it exists.
            AttributeVo attributeVo = ((AddPhotosActivity) getContext()).getAttribute("AFTER_JOB_IMAGE", beforeDocAttachmentVo != null ? beforeDocAttachmentVo.getFilename() : null);
            atrributeVoList.add(attributeVo);
            if (beforeDocAttachmentVo != null) {
                attributeVo.setObject(beforeDocAttachmentVo);
            }
            afterDocAttachmentVo.setAttributes(atrributeVoList);
        }

        if (beforeDocAttachmentVo != null) {
            List<AttributeVo> atrributeVoList= new ArrayList<>();
            AttributeVo attributeVo = ((AddPhotosActivity) getContext()).getAttribute("BEFORE_JOB_IMAGE", afterDocAttachmentVo != null ? afterDocAttachmentVo.getFilename() : null);
            atrributeVoList.add(attributeVo);
            if (afterDocAttachmentVo != null) {
                attributeVo.setObject(afterDocAttachmentVo);
            }
            beforeDocAttachmentVo.setAttributes(atrributeVoList);
        }

        // When the shared list already has entries, each present attachment either takes the place
        // of its matching entry or is appended, so calling this repeatedly does not add
        // duplicates.
        if (AddPhotosActivity.attachmentVoList != null && !AddPhotosActivity.attachmentVoList.isEmpty()) {
            if (afterDocAttachmentVo != null) {
                if (AddPhotosActivity.attachmentVoList.contains(afterDocAttachmentVo)) {
                    // contains and indexOf use the same equality, so the index found here is valid
                    // for the set that follows.
                    int index = AddPhotosActivity.attachmentVoList.indexOf(afterDocAttachmentVo);
                    AddPhotosActivity.attachmentVoList.set(index, afterDocAttachmentVo);
                } else {
                    AddPhotosActivity.attachmentVoList.add(afterDocAttachmentVo);
                }
            }

            if (beforeDocAttachmentVo != null) {
                if (AddPhotosActivity.attachmentVoList.contains(beforeDocAttachmentVo)) {
                    int index = AddPhotosActivity.attachmentVoList.indexOf(beforeDocAttachmentVo);
                    AddPhotosActivity.attachmentVoList.set(index, beforeDocAttachmentVo);
                }
                else {
                    AddPhotosActivity.attachmentVoList.add(beforeDocAttachmentVo);
                }
            }
        } else if (AddPhotosActivity.attachmentVoList != null) {
            // When the list is empty, only one object is added: the after attachment if present,
            // otherwise the before one. A null list is left alone.
            if (afterDocAttachmentVo != null) {
                AddPhotosActivity.attachmentVoList.add(afterDocAttachmentVo);
            } else if (beforeDocAttachmentVo != null) {
                AddPhotosActivity.attachmentVoList.add(beforeDocAttachmentVo);
            }
        }
    }

    /**
     * Only defers to the superclass; no state is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
