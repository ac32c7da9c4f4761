/*
 * Shows one photo from the shared AddPhotosActivity.attachmentVoList at full size, with a
 * horizontal strip of all photos below it, and writes the typed caption into that shared list as a
 * Caption attribute on every text change. onCreate builds the strip from entries that have a
 * filename, finds the entry whose filename equals the imageUrl extra, and shows that image and its
 * caption. Tapping a thumbnail swaps the shown image and the current attachment. The edit button
 * opens the photo editor, and onActivityResult stores the edited path on the attachment and
 * rebuilds the strip. currentDocAttachmentVo is the key every write uses to find the entry in the
 * shared list.
 */
package com.allator.pro.pictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allator.pro.R;
import com.allator.pro.apiManager.enums.AttributeType;
import com.allator.pro.apiManager.vo.AttributeVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.pictures.adapters.selectableImageAdapters.SelectableImageAdapter;
import com.allator.pro.pictures.adapters.selectableImageAdapters.SelectableImageViewHolder;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhotoCommentActivity extends AppCompatActivity {

    private ImageView imageView;
    SelectableImageAdapter selectableImageAdapter;
    RecyclerView allPhotosRecyclerView;

    /**
     * Index of the opened photo among the strip items, used only to scroll the strip in onCreate;
     * selecting a thumbnail does not update it.
     */
    public int position;
    /**
     * Image on screen; the edit button hands it to the photo editor, and an edited result replaces
     * it.
     */
    private String currentImage;
    private EditText commentEdit;
    /**
     * Attachment whose caption commentEdit edits. Writes locate it with indexOf, so it must equal
     * an element of the shared list, or get(-1) throws and the catch leaves the list unchanged.
     */
    private DocAttachmentVo currentDocAttachmentVo;
    /**
     * Kept as a field so onActivityResult can give the same listener to the rebuilt adapter.
     */
    SelectableImageViewHolder.OnItemSelectedListener onItemSelectedListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_comment);

        Utility.setupUI(findViewById(R.id.parent), PhotoCommentActivity.this);

        imageView = findViewById(R.id.imageView);
        allPhotosRecyclerView = findViewById(R.id.photos_recycler_view);
        ImageButton backBtn = findViewById(R.id.backBtn);
        TextView editButton = findViewById(R.id.editButton);
        TextView done = findViewById(R.id.doneButton);
        commentEdit = findViewById(R.id.commentEdit);

        // setHasFixedSize tells RecyclerView that content changes don't alter its own size, and up
        // to 20 off-screen rows are kept bound for reuse.
        allPhotosRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        allPhotosRecyclerView.setHasFixedSize(true);
        allPhotosRecyclerView.setItemViewCacheSize(20);
        allPhotosRecyclerView.setDrawingCacheEnabled(true);
        allPhotosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // getExtras() returning null makes this line throw, so the caller must always pass the
        // imageUrl extra.
        currentImage = getIntent().getExtras().getString("imageUrl");

        List<Item> items = new ArrayList<>();

        // Entries with a null filename are skipped. Example: for [a, b with null filename, c]
        // where c matches the extra, items holds a and c and position becomes 1. Each item carries
        // the filename and the attachment, read back later through getName and getSelectedObject.
        if (AddPhotosActivity.attachmentVoList != null && !AddPhotosActivity.attachmentVoList.isEmpty()) {
            for (DocAttachmentVo docAttachmentVo : AddPhotosActivity.attachmentVoList) {
                if (docAttachmentVo.getFilename() != null) {
                    items.add(new Item(docAttachmentVo.getFilename(), docAttachmentVo.getFilename(), docAttachmentVo));

                    if (docAttachmentVo.getFilename().equals(Objects.requireNonNull(getIntent().getExtras()).getString("imageUrl"))) {
                        // This is the index in items, not in attachmentVoList. If no filename
                        // matches the extra, position stays 0 and currentDocAttachmentVo stays
                        // null.
                        position = items.size() - 1;
                        currentDocAttachmentVo = docAttachmentVo;
                    }
                }
            }
        }

        // This runs before the adapter is set below; the layout manager keeps the pending position
        // and applies it at its next layout.
        allPhotosRecyclerView.getLayoutManager().scrollToPosition(position);

        // adapter uses the observer pattern to update activity accordingly
        onItemSelectedListener = new SelectableImageViewHolder.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableItem item) {
                // Both callbacks return false, so Glide goes on with its normal handling of
                // success and failure on imageView.
                Glide.with(imageView.getContext()).load(item.getName()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        return false;
                    }
                }).into(imageView);

                currentImage = item.getName();
                currentDocAttachmentVo = (DocAttachmentVo) item.getSelectedObject();

                invalidateOptionsMenu();

                try {

                    // The first Caption is found before the field is set, so the field ends up
                    // showing that caption, or empty when no Caption exists.
                    if (currentDocAttachmentVo.getAttributes() != null && !currentDocAttachmentVo.getAttributes().isEmpty()) {
                        String caption = "";
                        for (AttributeVo attributeVo : currentDocAttachmentVo.getAttributes()) {
                            if (attributeVo.getName().equals("Caption")) {
                                caption = attributeVo.getValue();
                                break;
                            }
                        }
                        commentEdit.setText(caption);
                    } else {
                        commentEdit.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Thumbnail taps reach onItemSelectedListener.
        selectableImageAdapter = new SelectableImageAdapter(onItemSelectedListener, items, false);
        allPhotosRecyclerView.setAdapter(selectableImageAdapter);

        //load the image passed in the intent into imageView
        Glide.with(imageView.getContext()).load(getIntent().getExtras().getString("imageUrl")).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                return false;
            }
        }).into(imageView);

        backBtn.setOnClickListener(view -> onBackPressed());

        // The editor gets currentImage, so after a thumbnail tap it edits that photo; the edited
        // result comes back through onActivityResult.
        editButton.setOnClickListener(view -> Utility.gotoDsPhotoEditor(PhotoCommentActivity.this, currentImage));

        // Nothing is saved here, because each keystroke has already written the caption into the
        // shared list.
        done.setOnClickListener(view -> finish());

        // Fills commentEdit with the opened photo's caption before the TextWatcher is added, so
        // this setText doesn't write back. With no break, the last of several Caption attributes
        // wins. When no filename matched the extra, indexOf gives -1, get throws, and the catch
        // leaves the field empty.
        try {
            if (AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes() != null &&
                    !AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes().isEmpty()) {
                for (AttributeVo attributeVo : AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes()) {
                    if (attributeVo.getName().equals("Caption")) {
                        commentEdit.setText(attributeVo.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every text change rewrites the current attachment's caption in the shared list, so there
        // is no separate save step.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {

                    // New ALPHABET Caption, added only when the attachment has no Caption or no
                    // attributes at all.
                    AttributeVo attributeVo = new AttributeVo();
                    attributeVo.setName("Caption");
                    attributeVo.setValue("" + charSequence);
                    attributeVo.setType(AttributeType.ALPHABET);


                    if (AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes() != null &&
                            !AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes().isEmpty()) {
                        boolean captionFound = false;

                        // Every Caption attribute is updated, not only the first; indexOf on the
                        // attribute list finds the element being iterated.
                        for (AttributeVo attributeVo1 : AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes()) {
                            if (attributeVo1.getName().equals("Caption")) {
                                AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes().get(AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes().indexOf(attributeVo1)).setValue("" + charSequence);
                                captionFound = true;
                            }
                        }

                        // only add a caption attribute when none exists yet
                        if (!captionFound) {
                            AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).getAttributes().add(attributeVo);
                        }
                    } else {
                        // Null or empty attributes are replaced by a new list that holds only the
                        // caption.
                        List<AttributeVo> attributeVoList = new ArrayList<>();
                        attributeVoList.add(attributeVo);

                        AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).setAttributes(attributeVoList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with request code 200; every other result goes straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {

            //reload select images
            String uri = null;
            // Only the URI's path is kept. With no data URI, uri stays null and the attachment's
            // filename becomes null, which drops it from the rebuilt strip.
            if (data.getData() != null) {
                uri = data.getData().getPath();
            }

            // The edited path replaces the current attachment's filename in the static list, so
            // every reader of that list sees it.
            AddPhotosActivity.attachmentVoList.get(AddPhotosActivity.attachmentVoList.indexOf(currentDocAttachmentVo)).setFilename(uri);
            currentImage = uri;

            //load the edited image into imageView
            Glide.with(imageView.getContext()).load(uri).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                    return false;
                }
            }).into(imageView);


            // The strip is rebuilt from the shared list with the same listener, and position is
            // not recomputed.
            List<Item> items = new ArrayList<>();

            if (AddPhotosActivity.attachmentVoList != null && !AddPhotosActivity.attachmentVoList.isEmpty()) {
                for (DocAttachmentVo docAttachmentVo : AddPhotosActivity.attachmentVoList) {
                    if (docAttachmentVo.getFilename() != null) {
                        items.add(new Item(docAttachmentVo.getFilename(), docAttachmentVo.getFilename(), docAttachmentVo));
                    }
                }
            }

            selectableImageAdapter = new SelectableImageAdapter(onItemSelectedListener, items, false);
            allPhotosRecyclerView.setAdapter(selectableImageAdapter);

        }
        // super runs for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
