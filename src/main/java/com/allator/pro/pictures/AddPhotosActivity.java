/*
 * Lets the user pick images, shows them in a two-column completed-photos grid and a five-page
 * before/after pager, then posts them to a job or to the user's gallery. Uploading takes three
 * steps. getUploadUrl asks the API for a URL for each attachment. uploadImageTask PUTs the file
 * bytes to that URL on a background thread. When waitForUpload sees that every remaining
 * attachment has been counted, addDocAttachmentList posts the whole list. The static
 * attachmentVoList is shared with other screens and is the list that all these steps read and
 * shrink, while countList records each finished upload. A permission check against the API runs on
 * every resume, and the fromJob intent extra picks between the job and gallery endpoints
 * throughout.
 */
package com.allator.pro.pictures;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AttributeType;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.AttributeVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.pictures.adapters.PhotoAttachementAdapter;
import com.allator.pro.pictures.adapters.selectableImageAdapters.SelectableImageAdapter;
import com.allator.pro.pictures.adapters.selectableImageAdapters.SelectableImageViewHolder;
import com.allator.pro.pictures.fragments.BeforeAfterSelectableFragment;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most state lives in static fields, so it outlives one instance and can be reached from other
 * screens. onDestroy clears the two path and attachment lists, and a successful post replaces them
 * with new empty lists.
 */
public class AddPhotosActivity extends AppCompatActivity {
    /**
     * Request code for the image picker in onActivityResult. Edited images come back under a
     * separate hard-coded code, 200.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Passed to the picker as its initial selection. When it is non-empty, the action button asks
     * for confirmation before uploading.
     */
    public static ArrayList<String> imagePathsResult = new ArrayList<>();
    /**
     * Attachments waiting to be posted. Picker results are appended here, and a failed URL request
     * or upload removes its entry, so its size can shrink while uploads run.
     */
    public static List<DocAttachmentVo> attachmentVoList = new ArrayList<>();
    /**
     * Rebuilt on every picker result. Its size is used to find the first photo of the latest batch
     * in attachmentVoList.
     */
    public static List<SelectableItem> selectableItems = new ArrayList<>();
    /**
     * Index into the attachments that have no attributes, used when a result with code 200
     * arrives. It is reset to null once applied.
     */
    public static Integer editedImagePosition = null;
    Button actionButton;
    Adapter adapter;
    Button addPhotosButton;
    RecyclerView allPhotosRecyclerView;
    ImageButton backBtn;
    Button beforeAfterButton;
    LinearLayout beforeAfterLayout;
    ViewPager beforeAfterViewPager;
    Button completedButton;
    /**
     * Holds the last attachment appended from a picker result.
     */
    DocAttachmentVo completedDocAttachmentVo;
    LinearLayout completedLayout;
    RecyclerView completedPhotoRecyclerView;
    TextView emptyTextView;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView nextTextView;
    SelectableImageViewHolder.OnItemSelectedListener onItemSelectedListener;
    TextView photoCountTextView;
    TextView previousTextView;
    Button selectCompletedButton;
    SelectableImageAdapter selectableImageAdapter;
    /**
     * Gets one entry per upload that returned 200. waitForUpload compares its size with
     * attachmentVoList to tell when every upload has finished.
     */
    public ArrayList<String> countList = new ArrayList<>();
    /**
     * Server responses for the uploads that succeeded, added in the same step as countList.
     */
    List<AttachmentVo> uploadedUploadVos = new ArrayList<>();
    List<Item> items = new ArrayList<>();
    /**
     * Starts true and only becomes false once a permission response arrives without a CREATE
     * entry.
     */
    private boolean hasCreatePermission = true;
    /**
     * The uploading dialog currently on screen, or null when none is showing. waitForUpload
     * creates and dismisses it on each polling tick.
     */
    Dialog loadingDialog = null;

    public void onDestroy() {
        // The static lists would otherwise carry this session's photos into the next instance of
        // the screen.
        imagePathsResult.clear();
        attachmentVoList.clear();
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, so the permission check repeats and the grid is rebuilt
     * from the current contents of attachmentVoList.
     */
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        checkAccessPermission();
        refreshRecyclerView();
    }

    public void onBackPressed() {
        // With nothing added the user can leave at once. Otherwise they must confirm that unsaved
        // photos will be lost.
        if (attachmentVoList == null || attachmentVoList.isEmpty()) {
            super.onBackPressed();
        } else {
            areYouSurePopUp();
        }
    }

    /**
     * Builds the leave-confirmation dialog. It can be cancelled by tapping outside, which keeps
     * the screen open. Yes finishes the activity without clearing anything itself; clearing
     * happens in onDestroy.
     */
    private void areYouSurePopUp() {
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittleLable = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView descriptionLabel = (TextView) requestDialog.findViewById(R.id.description);
        Button yes = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button no = (Button) requestDialog.findViewById(R.id.negativebutton);
        tittleLable.setText(R.string.are_you_sure);
        descriptionLabel.setText(R.string.your_changes_will_not_be_svaed_if_you_leave_this_page);
        no.setText(R.string.no);
        yes.setText(R.string.yes);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialog.dismiss();
                AddPhotosActivity.this.finish();
            }
        });
        requestDialog.show();
    }

    /**
     * Asks the API whether the account may upload pictures. A company owner is checked under their
     * own auth id, and anyone else under their owner's id. The channel is JOB when the screen was
     * opened from a job and WEB otherwise. getIntent().getExtras() must be non-null here, so
     * callers have to start this activity with extras.
     */
    private void checkAccessPermission() {
        final Dialog progress = Utility.loadingDialog(this);
        Call<ResponseWrapper<PermissionVo>> call;
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Long id = StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId();
        if (getIntent().getExtras().getBoolean("fromJob")) {
            call = apiService.checkAccessPermission(id, "JOB", "UPLOAD_PICTURE");
        } else {
            call = apiService.checkAccessPermission(id, "WEB", "UPLOAD_PICTURE");
        }
        call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(progress);
                // An unsuccessful response or a missing list returns early, leaving
                // hasCreatePermission at its previous value, which is true on first use.
                if (!response.isSuccessful() || response.body().getList() == null) {
                    return;
                }
                // Assume no permission until an entry named CREATE, in any case, is found. For
                // example, a list of VIEW and create sets the flag back to true and stops the
                // scan.
                AddPhotosActivity.this.hasCreatePermission = false;
                Iterator<PermissionVo> it = response.body().getList().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (it.next().getName().equalsIgnoreCase("CREATE")) {
                        AddPhotosActivity.this.hasCreatePermission = true;
                        break;
                    }
                }
                // The result, true or false, is always handed to Utility.showUpgradePopUp once a
                // list was received.
                Utility.showUpgradePopUp(AddPhotosActivity.this.hasCreatePermission, AddPhotosActivity.this);
            }

            // A network failure only closes the progress dialog and logs, so the flag is
            // unchanged.
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                Utility.dismissProgressDialog(progress);
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Binds the views and builds the pager. setupViewPager must run before the loop, because it
     * creates the adapter that the loop adds to.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photos);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.addPhotosButton = (Button) findViewById(R.id.addPhotos);
        this.backBtn = (ImageButton) findViewById(R.id.backBtn);
        this.completedPhotoRecyclerView = (RecyclerView) findViewById(R.id.completed_photos_recycler_view);
        this.allPhotosRecyclerView = (RecyclerView) findViewById(R.id.photos_recycler_view);
        this.beforeAfterButton = (Button) findViewById(R.id.beforeAfter);
        this.completedButton = (Button) findViewById(R.id.completed);
        this.beforeAfterLayout = (LinearLayout) findViewById(R.id.beforeAfterLayout);
        // The completed tab is shown first.
        this.beforeAfterLayout.setVisibility(View.GONE);
        this.emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        this.photoCountTextView = (TextView) findViewById(R.id.photoCount);
        // Matches page 0 of the five pages built below. The page listener updates it afterwards.
        this.photoCountTextView.setText("1/5");
        this.beforeAfterViewPager = (ViewPager) findViewById(R.id.beforeAfterPager);
        this.previousTextView = (TextView) findViewById(R.id.prevTextView);
        this.nextTextView = (TextView) findViewById(R.id.nextTextView);
        this.actionButton = (Button) findViewById(R.id.actionButton);
        this.selectCompletedButton = (Button) findViewById(R.id.selectCompleted);
        this.completedLayout = (LinearLayout) findViewById(R.id.completedLayout);
        this.completedLayout.setVisibility(View.VISIBLE);
        // Keeps all five pages alive, so moving between them does not recreate their fragments.
        this.beforeAfterViewPager.setOffscreenPageLimit(5);
        setupViewPager(this.beforeAfterViewPager);
        // All photos scroll in one horizontal row. Completed photos use a two-column grid.
        this.allPhotosRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.allPhotosRecyclerView.setHasFixedSize(true);
        this.allPhotosRecyclerView.setItemViewCacheSize(20);
        this.allPhotosRecyclerView.setDrawingCacheEnabled(true);
        this.allPhotosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        this.completedPhotoRecyclerView.setLayoutManager(mLayoutManager);
        this.completedPhotoRecyclerView.setHasFixedSize(true);
        this.completedPhotoRecyclerView.setItemViewCacheSize(20);
        this.completedPhotoRecyclerView.setDrawingCacheEnabled(true);
        this.completedPhotoRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Adds pages "1" to "4" after page "0" from setupViewPager, for five pages in all, which
        // matches the "/5" counter.
        for (int i = 1; i < 5; i++) {
            this.adapter.addFragment(new BeforeAfterSelectableFragment(), String.valueOf(i));
        }
        // Set again so the pager picks up the four pages added after the first setAdapter call.
        this.beforeAfterViewPager.setAdapter(this.adapter);
        setUpListeners();
        // Logs a screen-view event carrying the user's email from getAnalyticsParams.
        this.mFirebaseAnalytics.logEvent("ADD_PHOTOS_SCREEN", getAnalyticsParams());
    }

    private void setUpListeners() {
        // Routed through onBackPressed, so the on-screen back button also asks before discarding
        // photos.
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddPhotosActivity.this.onBackPressed();
            }
        });
        this.previousTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.MovePrevious(view);
            }
        });
        this.nextTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.MoveNext(view);
            }
        });
        // Selecting an image only rebuilds the options menu.
        this.onItemSelectedListener = new SelectableImageViewHolder.OnItemSelectedListener() {
            public void onItemSelected(SelectableItem currentItem) {
                AddPhotosActivity.this.invalidateOptionsMenu();
            }
        };
        // Both the add button and the select-completed button go through the same permission chain
        // before the picker opens.
        this.addPhotosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.checkPermissions();
            }
        });
        // Switches to the before/after tab by swapping the tint and text colours of the two tab
        // buttons and toggling which layout is visible. The completed button below does the
        // reverse.
        this.beforeAfterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.beforeAfterButton.setBackgroundTintList(ColorStateList.valueOf(AddPhotosActivity.this.getResources().getColor(R.color.colorPrimary)));
                AddPhotosActivity.this.beforeAfterButton.setTextColor(AddPhotosActivity.this.getResources().getColor(R.color.white));
                AddPhotosActivity.this.completedButton.setBackgroundTintList(ColorStateList.valueOf(AddPhotosActivity.this.getResources().getColor(R.color.white)));
                AddPhotosActivity.this.completedButton.setTextColor(AddPhotosActivity.this.getResources().getColor(R.color.black));
                AddPhotosActivity.this.beforeAfterLayout.setVisibility(View.VISIBLE);
                AddPhotosActivity.this.completedLayout.setVisibility(View.GONE);
            }
        });
        this.completedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.beforeAfterButton.setBackgroundTintList(ColorStateList.valueOf(AddPhotosActivity.this.getResources().getColor(R.color.white)));
                AddPhotosActivity.this.beforeAfterButton.setTextColor(AddPhotosActivity.this.getResources().getColor(R.color.black));
                AddPhotosActivity.this.completedButton.setBackgroundTintList(ColorStateList.valueOf(AddPhotosActivity.this.getResources().getColor(R.color.colorPrimary)));
                AddPhotosActivity.this.completedButton.setTextColor(AddPhotosActivity.this.getResources().getColor(R.color.white));
                AddPhotosActivity.this.beforeAfterLayout.setVisibility(View.GONE);
                AddPhotosActivity.this.completedLayout.setVisibility(View.VISIBLE);
            }
        });
        this.beforeAfterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // position is 0-based, so for example page index 3 shows "4/5".
            public void onPageSelected(int position) {
                AddPhotosActivity.this.photoCountTextView.setText((position + 1) + "/5");
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Decides what posting does. An empty list shows a toast. A user name containing
                // the fixed substring tested here gets the profile prompt instead of an upload.
                // Otherwise the upload starts at once when imagePathsResult is empty, or after a
                // dialog that cannot be cancelled when it is not.
                if (AddPhotosActivity.attachmentVoList == null || AddPhotosActivity.attachmentVoList.isEmpty()) {
                    Toast.makeText(AddPhotosActivity.this, "You need to add photos first!", Toast.LENGTH_LONG).show();
                } else if (!StaticInfo.getUserName().contains("iTrust")) {
                    if (AddPhotosActivity.imagePathsResult.isEmpty()) {
                        AddPhotosActivity.this.uploadImages(AddPhotosActivity.attachmentVoList);
                        return;
                    }
                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddPhotosActivity.this, R.style.dialogAnimation));
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    requestDialog.setCancelable(false);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tittleLable = (TextView) requestDialog.findViewById(R.id.tilltle);
                    TextView descriptionLabel = (TextView) requestDialog.findViewById(R.id.description);
                    Button yes = (Button) requestDialog.findViewById(R.id.positivebutton);
                    Button no = (Button) requestDialog.findViewById(R.id.negativebutton);
                    tittleLable.setText(R.string.great_jon);
                    descriptionLabel.setText(R.string.when_you_click_continue_photos_will_be_posted);
                    no.setText(R.string.go_back);
                    yes.setText(R.string.Continue);
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            requestDialog.dismiss();
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            requestDialog.dismiss();
                            AddPhotosActivity.this.uploadImages(AddPhotosActivity.attachmentVoList);
                        }
                    });
                    requestDialog.show();
                } else {
                    AddPhotosActivity.this.showUpdatePersonalInfoPopup();
                }
            }
        });
        this.selectCompletedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddPhotosActivity.this.checkPermissions();
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with its cancel button hidden, so the only way out
     * is Update, which opens ProfileActivity. Nothing is uploaded on this path.
     */
    private void showUpdatePersonalInfoPopup() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittleLable = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView descriptionLabel = (TextView) requestDialog.findViewById(R.id.description);
        Button update = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button cancel = (Button) requestDialog.findViewById(R.id.negativebutton);
        tittleLable.setText(R.string.personalize_your_biusiness);
        descriptionLabel.setText(R.string.please_update_your_personal_info);
        cancel.setVisibility(View.GONE);
        update.setText(R.string.update);
        update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialog.dismiss();
                Intent intent = new Intent(AddPhotosActivity.this, ProfileActivity.class);
                AddPhotosActivity.this.startActivity(intent);
            }
        });
        requestDialog.show();
    }

    /**
     * Each getUploadUrl call only enqueues a request and returns. Polling then starts at once, and
     * the callbacks later shrink attachmentVoList or fill countList.
     */
    private void uploadImages(List<DocAttachmentVo> attachments) {
        for (DocAttachmentVo docAttachmentVo : attachments) {
            getUploadUrl(docAttachmentVo);
        }
        waitForUpload();
    }

    /**
     * Moves the pager one page forward. Any exception is only printed.
     */
    public void MoveNext(View view) {
        try {
            this.beforeAfterViewPager.setCurrentItem(this.beforeAfterViewPager.getCurrentItem() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager one page back, the mirror of MoveNext.
     */
    public void MovePrevious(View view) {
        try {
            this.beforeAfterViewPager.setCurrentItem(this.beforeAfterViewPager.getCurrentItem() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the pager adapter with its first page, titled "0". onCreate relies on this.adapter
     * existing once this returns.
     */
    private void setupViewPager(ViewPager viewPager) {
        this.adapter = new Adapter(getSupportFragmentManager());
        this.adapter.addFragment(new BeforeAfterSelectableFragment(), "0");
        viewPager.setAdapter(this.adapter);
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Builds an attribute with the given name and value. Its type is always NUMERIC, whatever the
     * value.
     */
    public AttributeVo getAttribute(String name, String value) {
        AttributeVo attributeVo = new AttributeVo();
        attributeVo.setType(AttributeType.NUMERIC);
        attributeVo.setName(name);
        attributeVo.setValue(value);
        return attributeVo;
    }

    /**
     * On API 23 and above, storage permission is asked for first, then camera, and each request is
     * preceded by an explanation dialog. Request codes 1 and 2 match the branches in
     * onRequestPermissionsResult. Below API 23 the picker opens directly, since permissions are
     * granted at install.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // A full-screen dialog that cannot be cancelled. Skip closes it without asking for
                // the permission, so the picker does not open on that tap.
                final Dialog cameraDialog = new Dialog(this);
                cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cameraDialog.setContentView(R.layout.allowlocation);
                cameraDialog.setCancelable(false);
                Window window = cameraDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Clearing FLAG_DIM_BEHIND stops the screen behind this full-screen dialog from
                // dimming.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView pic = (ImageView) cameraDialog.findViewById(R.id.imageView3);
                TextView tittle = (TextView) cameraDialog.findViewById(R.id.tittle);
                TextView text = (TextView) cameraDialog.findViewById(R.id.textView);
                TextView skip = (TextView) cameraDialog.findViewById(R.id.skip);
                Button ok = (Button) cameraDialog.findViewById(R.id.ok);
                tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                text.setText(Utility.PERMISSION_IMAGE_TEXT);
                pic.setBackgroundResource(R.mipmap.photos);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cameraDialog.dismiss();
                        ActivityCompat.requestPermissions(AddPhotosActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    }
                });
                skip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cameraDialog.dismiss();
                    }
                });
                cameraDialog.show();
            } else if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                final Dialog cameraDialog = new Dialog(this);
                cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cameraDialog.setContentView(R.layout.allowlocation);
                cameraDialog.setCancelable(false);
                Window window = cameraDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView pic = (ImageView) cameraDialog.findViewById(R.id.imageView3);
                TextView tittle = (TextView) cameraDialog.findViewById(R.id.tittle);
                TextView text = (TextView) cameraDialog.findViewById(R.id.textView);
                TextView skip = (TextView) cameraDialog.findViewById(R.id.skip);
                Button ok = (Button) cameraDialog.findViewById(R.id.ok);
                tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                text.setText(Utility.PERMISSION_IMAGE_TEXT);
                pic.setBackgroundResource(R.mipmap.add_images_and_videos);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cameraDialog.dismiss();
                        ActivityCompat.requestPermissions(AddPhotosActivity.this, new String[]{"android.permission.CAMERA"}, 2);
                    }
                });
                skip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cameraDialog.dismiss();
                    }
                });
                cameraDialog.show();
            } else {
                // Both permissions are held, so the picker opens straight away.
                selectFile();
            }
        } else {
            selectFile();
        }
    }

    /**
     * The picker allows at most 10 images with a minimum image size of 100000. It starts with
     * imagePathsResult preselected.
     */
    private void selectFile() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 10);
        intent.putExtra("selector_min_image_size", 100000);
        // The picker offers its camera, which is why CAMERA is requested along with storage.
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", imagePathsResult);
        // The result comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * A denial does nothing. A storage grant moves on to the camera request before the picker
     * opens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array, which a cancelled request can produce, is treated like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Repeats the camera explanation dialog from checkPermissions, so granting
                    // storage chains straight into the camera request.
                    if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        final Dialog cameraDialog = new Dialog(this);
                        cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        cameraDialog.setContentView(R.layout.allowlocation);
                        cameraDialog.setCancelable(false);
                        Window window = cameraDialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView pic = (ImageView) cameraDialog.findViewById(R.id.imageView3);
                        TextView tittle = (TextView) cameraDialog.findViewById(R.id.tittle);
                        TextView text = (TextView) cameraDialog.findViewById(R.id.textView);
                        TextView skip = (TextView) cameraDialog.findViewById(R.id.skip);
                        Button ok = (Button) cameraDialog.findViewById(R.id.ok);
                        tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                        text.setText(Utility.PERMISSION_IMAGE_TEXT);
                        pic.setBackgroundResource(R.mipmap.add_images_and_videos);
                        ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                cameraDialog.dismiss();
                                ActivityCompat.requestPermissions(AddPhotosActivity.this, new String[]{"android.permission.CAMERA"}, 2);
                            }
                        });
                        skip.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                cameraDialog.dismiss();
                            }
                        });
                        cameraDialog.show();
                        return;
                    }
                    selectFile();
                    return;
                }
                // Below API 23 the grant is enough to open the picker.
                selectFile();
            }
        } else if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectFile();
        }
    }

    /**
     * Handles two results: the picker's selected paths, and code 200, which replaces the file of
     * one previously added photo.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Cancelling the picker leaves everything unchanged.
            if (resultCode == RESULT_OK) {
                // Local file paths of the images the user chose.
                ArrayList<String> images = data.getStringArrayListExtra("selector_results");
                selectableItems = new ArrayList<>();
                for (String imageFile : images) {
                    DocAttachmentVo docAttachmentVo = new DocAttachmentVo();
                    docAttachmentVo.setFilename(imageFile);
                    // Each path gets its own new attachment whose filename is the local path,
                    // wrapped in an item that starts out selected.
                    SelectableItem selectableItem = new SelectableItem(new Item(imageFile, imageFile, docAttachmentVo), true);
                    selectableItems.add(selectableItem);
                }
                // Appends rather than replaces, so photos from earlier picker rounds stay in
                // attachmentVoList.
                for (SelectableItem selectableItem : selectableItems) {
                    this.completedDocAttachmentVo = (DocAttachmentVo) selectableItem.getSelectedObject();
                    this.completedDocAttachmentVo.setFilename(selectableItem.getName());
                    attachmentVoList.add(this.completedDocAttachmentVo);
                }
                refreshRecyclerView();
                // For example, with 3 photos already listed and 2 picked, the size becomes 5 and
                // index 5 - 2 = 3 opens the first new photo. An empty batch falls back to index 0.
                Intent intent = new Intent(this, PhotoCommentActivity.class);
                // The latest batch sits at the end of the shared list, so this is its first photo.
                intent.putExtra("imageUrl", attachmentVoList.get(selectableItems.isEmpty() ? 0 : attachmentVoList.size() - selectableItems.size()).getFilename());
                startActivity(intent);
            }
        } else if (resultCode == RESULT_OK && requestCode == 200) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    String imagePath = uri.getPath();
                    List<DocAttachmentVo> plainAttachments = new ArrayList<>();
                    if (attachmentVoList != null && !attachmentVoList.isEmpty()) {
                        for (DocAttachmentVo docAttachmentVo : attachmentVoList) {
                            if (docAttachmentVo.getAttributes() == null || docAttachmentVo.getAttributes().isEmpty()) {
                                plainAttachments.add(docAttachmentVo);
                            }
                        }
                    }
                    if (editedImagePosition != null) {
                        // The attachment object is shared with attachmentVoList, so the new path
                        // takes effect there as well.
                        plainAttachments.get(editedImagePosition.intValue()).setFilename(imagePath);
                        editedImagePosition = null;
                    }
                    if (!plainAttachments.isEmpty()) {
                        this.completedPhotoRecyclerView.setVisibility(View.VISIBLE);
                        PhotoAttachementAdapter photoAttachementAdapter = new PhotoAttachementAdapter(plainAttachments, this);
                        this.completedPhotoRecyclerView.setAdapter(photoAttachementAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Called for every request code, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the completed photos: attachments with no attributes, plus those whose attributes
     * include neither AFTER_JOB_IMAGE nor BEFORE_JOB_IMAGE. For example, an attachment tagged only
     * BEFORE_JOB_IMAGE is left out. A new adapter is built on each call.
     */
    public void refreshRecyclerView() {
        try {
            List<DocAttachmentVo> completedAttachments = new ArrayList<>();
            if (!(attachmentVoList == null || attachmentVoList.isEmpty())) {
                for (DocAttachmentVo docAttachmentVo : attachmentVoList) {
                    if (docAttachmentVo.getAttributes() == null || docAttachmentVo.getAttributes().isEmpty()) {
                        completedAttachments.add(docAttachmentVo);
                    } else {
                        // Before/after images are shown elsewhere, so leave them out of the completed list
                        boolean hasAttribute = false;
                        Iterator<AttributeVo> it = docAttachmentVo.getAttributes().iterator();
                        while (it.hasNext()) {
                            AttributeVo attributeVo = it.next();
                            if (attributeVo.getName().equals("AFTER_JOB_IMAGE") || attributeVo.getName().equals("BEFORE_JOB_IMAGE")) {
                                hasAttribute = true;
                                break;
                            }
                        }
                        if (!hasAttribute) {
                            completedAttachments.add(docAttachmentVo);
                        }
                    }
                }
            }
            if (!completedAttachments.isEmpty()) {
                this.completedPhotoRecyclerView.setVisibility(View.VISIBLE);
                this.emptyTextView.setVisibility(View.GONE);
                PhotoAttachementAdapter photoAttachementAdapter = new PhotoAttachementAdapter(completedAttachments, this);
                this.completedPhotoRecyclerView.setAdapter(photoAttachementAdapter);
                return;
            }
            // With nothing to show, the empty message appears, while the grid keeps whatever
            // adapter and visibility it had before.
            this.emptyTextView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls every 3 seconds until every attachment has been uploaded, then saves the list
    private void waitForUpload() {
        // Each tick dismisses the dialog and sets it to null, so a new one is built on every round
        // with the current counts, for example 2 of 5.
        if (this.loadingDialog == null) {
            this.loadingDialog = Utility.uploadingImagesDialogWithMessage(this, this.countList.size(), attachmentVoList.size());
        }
        // A Handler created on the main thread, so run executes there 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (AddPhotosActivity.this.loadingDialog != null) {
                    Utility.dismissProgressDialog(AddPhotosActivity.this.loadingDialog);
                    AddPhotosActivity.this.loadingDialog = null;
                }
                // Polling continues for as long as the two sizes differ. A URL request that fails
                // in getUploadUrl removes its attachment from attachmentVoList.
                if (AddPhotosActivity.attachmentVoList.size() != AddPhotosActivity.this.countList.size()) {
                    AddPhotosActivity.this.waitForUpload();
                    return;
                }
                // Every attachment was dropped by a failed URL request: nothing is posted.
                if (AddPhotosActivity.attachmentVoList.isEmpty()) {
                    Toast.makeText(AddPhotosActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("Uploaded images count", String.valueOf(AddPhotosActivity.attachmentVoList.size()));
                // Reached only when every remaining attachment has a countList entry, and at least
                // one remains.
                AddPhotosActivity.this.addDocAttachmentList();
            }
        }, 3000);
    }

    /**
     * Posts every attachment in one request wrapped in ListData. A job upload goes to the current
     * StaticInfo.job id. Otherwise it goes to the user's gallery under their auth id with
     * UploadType.GALLERY. An unsuccessful response only closes the progress dialog, so the lists
     * keep their contents.
     */
    private void addDocAttachmentList() {
        ListData<List<DocAttachmentVo>> attachmentListData = new ListData<>();
        attachmentListData.setList(attachmentVoList);
        final Dialog progress = Utility.loadingDialog(this);
        Call<ResponseWrapper<DocumentVo>> call;
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        if (getIntent().getExtras().getBoolean("fromJob")) {
            call = apiService.createDocumentAttachement(StaticInfo.job.getId(), attachmentListData);
        } else {
            call = apiService.createGalleryDocumentAttachement(StaticInfo.user.getAuthUserId(), UploadType.GALLERY, attachmentListData);
        }
        call.enqueue(new Callback<ResponseWrapper<DocumentVo>>() {
            public void onResponse(Call<ResponseWrapper<DocumentVo>> call, Response<ResponseWrapper<DocumentVo>> response) {
                Utility.dismissProgressDialog(progress);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // New empty lists replace the static ones, so the next picker round and the
                    // back-button check start empty.
                    AddPhotosActivity.imagePathsResult = new ArrayList<>();
                    AddPhotosActivity.attachmentVoList = new ArrayList<>();
                    final DocumentVo documentVo = response.body().getData();
                    AddPhotosActivity.this.mFirebaseAnalytics.logEvent("PHOTOS_ADDED", AddPhotosActivity.this.getAnalyticsParams());
                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddPhotosActivity.this, R.style.dialogAnimation));
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    requestDialog.setCancelable(false);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tittleLable = (TextView) requestDialog.findViewById(R.id.tilltle);
                    TextView descriptionLabel = (TextView) requestDialog.findViewById(R.id.description);
                    Button yes = (Button) requestDialog.findViewById(R.id.positivebutton);
                    Button no = (Button) requestDialog.findViewById(R.id.negativebutton);
                    tittleLable.setText(R.string.showcase_your_work);
                    descriptionLabel.setText(R.string.photos_has_been_posted_to_webpage);
                    no.setText(R.string.cancel);
                    yes.setText(R.string.share);
                    // Cancel just leaves the screen.
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            requestDialog.dismiss();
                            AddPhotosActivity.this.finish();
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            requestDialog.dismiss();
                            // Shares plain text through ACTION_SEND with no chooser. The link is
                            // the user's pro page URL followed by /photos/doc/ and the new
                            // document id, for example ending in /photos/doc/42.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.SEND");
                            intent.putExtra("android.intent.extra.SUBJECT", "Checkout my work photos!");
                            intent.putExtra("android.intent.extra.TEXT", "Hey, Checkout my work photos!\n" + StaticInfo.user.getProPageUrl() + "/photos/doc/" + documentVo.getId());
                            intent.setType("text/plain");
                            AddPhotosActivity.this.startActivity(intent);
                            AddPhotosActivity.this.finish();
                        }
                    });
                    requestDialog.show();
                }
            }

            // On failure the photos stay in attachmentVoList and nothing is shown beyond closing
            // the progress dialog.
            public void onFailure(Call<ResponseWrapper<DocumentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                Utility.dismissProgressDialog(progress);
            }
        });
    }

    /**
     * The only analytics parameter sent is the user's email.
     */
    Bundle getAnalyticsParams() {
        Bundle params = new Bundle();
        params.putString("email", StaticInfo.user.getEmail());
        return params;
    }

    /**
     * Uploads one file on a background thread. args must be, in order: the URL string, the
     * AttachmentVo, the File, the MIME type and the DocAttachmentVo. The result is handled in
     * onPostExecute on the main thread, so the shared lists are changed on that thread.
     */
    private class uploadImageTask extends AsyncTask {
        DocAttachmentVo docAttachmentVo;
        File file;
        String mimeType;
        AttachmentVo uploadVo;

        private uploadImageTask() {
            // A placeholder. doInBackground replaces it with the server's response object.
            this.uploadVo = new AttachmentVo();
        }

        protected void onPreExecute() {
        }

        protected Integer doInBackground(Object... args) {
            // Stays 0 when an exception is thrown before a status arrives, and onPostExecute
            // treats 0 as failure.
            int responseCode = 0;
            this.uploadVo = (AttachmentVo) args[1];
            this.mimeType = (String) args[3];
            this.docAttachmentVo = (DocAttachmentVo) args[4];
            this.file = (File) args[2];
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            try {
                // The URL is percent-decoded before use. For example, %2F in the string becomes /.
                URL url = new URL(URLDecoder.decode((String) args[0], "UTF-8"));
                // Wrapped by Firebase Performance so the request is recorded as a network trace.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("content-type", (String) args[3]);
                // Asks the storage service to make the uploaded object publicly readable.
                connection.setRequestProperty("x-amz-acl", "public-read");
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                fileInputStream = new FileInputStream((File) args[2]);
                // Chunks are at most 1048576 bytes, that is 1024 times 1024, sized from
                // available(). For example, a 2.5 MiB file is read as 1 MiB, 1 MiB and 0.5 MiB.
                // Once available() reaches 0, the next read asks for 0 bytes, returns 0, and the
                // loop ends.
                int bufferSize = Math.min(fileInputStream.available(), 1048576);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), 1048576);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dos.flush();
                dos.close();
                // Sending the body is finished here. Reading the status code completes the request
                // and waits for the reply.
                responseCode = connection.getResponseCode();
                System.out.println("Service returned response code " + responseCode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The file stream and the connection are released whether or not the upload threw.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return Integer.valueOf(responseCode);
        }

        /**
         * AsyncTask is used without type parameters, so this override receives Object and forwards
         * to the typed overload below.
         */
        protected void onPostExecute(Object result) {
            onPostExecute((Integer) result);
        }

        protected void onPostExecute(Integer responseCode) {
            // Only 200 counts as success. Any other code, including 0 after an exception, drops
            // the attachment below.
            if (responseCode.equals(200)) {
                // Replaces the local path with the server's file name, URL and physical name. From
                // here on the attachment describes the uploaded copy.
                this.docAttachmentVo.setFilename(this.uploadVo.getFilename());
                this.docAttachmentVo.setMimeType(this.uploadVo.getMimeType());
                this.docAttachmentVo.setName(this.uploadVo.getFilename());
                this.docAttachmentVo.setPhysicalFilename(this.uploadVo.getPhysicalFilename());
                this.docAttachmentVo.setUrl(this.uploadVo.getUrl());
                // For an attachment with attributes, the first one is made NUMERIC and given the
                // list's current size as its order. If it references another attachment, that
                // attachment's first attribute value is set to this upload's physical file name,
                // linking the two.
                if (!(this.docAttachmentVo.getAttributes() == null || this.docAttachmentVo.getAttributes().isEmpty())) {
                    AttributeVo attributeVo = this.docAttachmentVo.getAttributes().get(0);
                    attributeVo.setType(AttributeType.NUMERIC);
                    attributeVo.setOrder(AddPhotosActivity.attachmentVoList.size());
                    if (attributeVo.getObject() != null) {
                        DocAttachmentVo beforeDocAttachmentVo = attributeVo.getObject();
                        if (!(beforeDocAttachmentVo.getAttributes() == null || beforeDocAttachmentVo.getAttributes().isEmpty())) {
                            beforeDocAttachmentVo.getAttributes().get(0).setValue(this.uploadVo.getPhysicalFilename());
                        }
                    }
                }
                // This entry is what waitForUpload counts toward completion.
                AddPhotosActivity.this.countList.add(this.docAttachmentVo.getFilename());
                AddPhotosActivity.this.uploadedUploadVos.add(this.uploadVo);
                return;
            }
            // Upload failed: the attachment is dropped, as after a failed URL request
            AddPhotosActivity.attachmentVoList.remove(this.docAttachmentVo);
        }
    }

    /**
     * Spaces in the file name become hyphens, e.g. "my photo.jpg" becomes "my-photo.jpg". The mime
     * type is always image/jpeg. The target id is the job id when fromJob is set, otherwise the
     * user's auth id. A failed request is logged and its attachment is dropped from attachmentVoList.
     */
    private void getUploadUrl(final DocAttachmentVo docAttachmentVo) {
        Call<ResponseWrapper<AttachmentVo>> call;
        // The attachment's filename still holds the local path chosen in the picker.
        final File file = new File(docAttachmentVo.getFilename());
        final String fileName = file.getName().replace(" ", "-");
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        if (getIntent().getExtras().getBoolean("fromJob")) {
            // Job uploads ask for a URL under UploadType.REQUEST for the current job. Gallery
            // uploads use UploadType.GALLERY under the user's auth id.
            call = apiService.getUploadUrl(UploadType.REQUEST, fileName, "image/jpeg", StaticInfo.job.getId());
        } else {
            call = apiService.getUploadUrl(UploadType.GALLERY, fileName, "image/jpeg", StaticInfo.user.getAuthUserId());
        }
        call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    try {
                        AttachmentVo uploadVo = response.body().getData();
                        Log.e("uploadUrl", uploadVo.getUrl());
                        // The argument order here must match the indexes read in doInBackground.
                        new uploadImageTask().execute(new Object[]{uploadVo.getUrl(), uploadVo, file, "image/jpeg", docAttachmentVo});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AddPhotosActivity.attachmentVoList.remove(docAttachmentVo);
                }
            }

            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                AddPhotosActivity.attachmentVoList.remove(docAttachmentVo);
            }
        });
    }

    /**
     * A pager adapter backed by two parallel lists, fragments and titles, which share the same
     * indexes.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The position must be below getCount(), or the list lookup throws.
         */
        public Fragment getItem(int position) {
            return this.mFragmentList.get(position);
        }

        public int getCount() {
            return this.mFragmentList.size();
        }

        /**
         * Adds a fragment and its title together, so the two lists stay the same length.
         */
        public void addFragment(Fragment fragment, String title) {
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }

        /**
         * Removes the entry at index i from both lists.
         */
        public void removeFragment(Fragment fragment, int i) {
            this.mFragmentList.remove(i);
            this.mFragmentTitleList.remove(i);
        }

        /**
         * Returns the title stored at the same index as the fragment, for example "0" for the
         * first page.
         */
        public CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }
    }
}
