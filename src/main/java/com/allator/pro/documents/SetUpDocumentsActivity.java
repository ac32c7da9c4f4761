/*
 * Runs the document setup screen: it shows the user's name, lists document types fetched from the
 * server, loads the company logo as a round picture and sends the user on to MainActivity.
 * onCreate wires the views and sets skip and back visibility from the "fromMore" extra, which
 * onBackPressed also reads to choose between the default back and restarting MainActivity in a
 * cleared task. onResume refetches the type list each time the screen returns while online,
 * refilling the shared documentTypeVos list. Both network calls use Retrofit enqueue, so their
 * callbacks update views after onCreate or onResume returns.
 */
package com.allator.pro.documents;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.DocumentTypeVo;
import com.allator.pro.documents.adapters.DocumentListAdapter;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUpDocumentsActivity extends AppCompatActivity {
    Button documentButton;
    TextView skipDocumentButton;
    TextView userNameTextView;
    private RecyclerView recyclerDocumentView;
    private DocumentListAdapter documentListAdapter;
    /**
     * Filled by getDocTypes and handed to each new DocumentListAdapter; it is cleared before
     * refilling, so a second fetch replaces rather than appends.
     */
    List<DocumentTypeVo> documentTypeVos = new ArrayList<>();
    ImageView profileView;
    ImageView backButton;


    @Override
    public void onBackPressed() {
        // Three cases: extras with fromMore true use the default back; extras with fromMore false
        // or absent clear the task and open MainActivity; no extras at all also use the default
        // back, although onCreate treats that case like fromMore false for button visibility.
        if (getIntent().getExtras() != null) {
            if (!getIntent().getExtras().getBoolean("fromMore", false)){
                Intent Intent = new Intent(this, MainActivity.class);
                Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(Intent);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back cannot return here once MainActivity opens.
                finishAffinity();
            }else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_documents);
        // Records one screen view hit under the name "Setup Documents Screen" on each creation,
        // including recreation after rotation.
        Tracker t = ((AllaTorApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Setup Documents Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        documentButton = (Button) findViewById(R.id.documents);
        skipDocumentButton = (TextView) findViewById(R.id.skipdocuments);
        userNameTextView = (TextView) findViewById(R.id.userName);
        recyclerDocumentView = (RecyclerView) findViewById(R.id.document_recycler_view);
        profileView = findViewById(R.id.profileView);
        backButton = findViewById(R.id.backsplash);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // StaticInfo.user is shared global state; without it the name view keeps its layout text.
        if (StaticInfo.user != null) {
            userNameTextView.setText(StaticInfo.getUserName());
        }

        skipDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK with CLEAR_TASK drops the existing activities of the task before
                // MainActivity starts, making it the only entry.
                Intent Intent = new Intent(SetUpDocumentsActivity.this, MainActivity.class);
                Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(Intent);
                finishAffinity();
            }
        });

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The documents button does exactly what skip does: it opens MainActivity in a
                // cleared task without animation.
                Intent Intent = new Intent(SetUpDocumentsActivity.this, MainActivity.class);
                Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(Intent);
                finishAffinity();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerDocumentView.setLayoutManager(llm);
        // Fixed size lets the list skip relayout when the adapter changes item contents; up to 20
        // off-screen rows are kept before being recycled.
        recyclerDocumentView.setHasFixedSize(true);
        recyclerDocumentView.setItemViewCacheSize(20);
        recyclerDocumentView.setDrawingCacheEnabled(true);
        recyclerDocumentView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // With fromMore true the screen shows back and hides skip; otherwise, including when there
        // are no extras, skip shows and back hides.
        if (getIntent().getExtras() != null){
            if (getIntent().getExtras().getBoolean("fromMore", false)){
                skipDocumentButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }else {
                skipDocumentButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
        }else {
            skipDocumentButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
        setUpProfilePicture();
    }

    /**
     * Needs user, company and logo all non-null; otherwise the picture stays as the layout sets
     * it.
     */
    private void setUpProfilePicture() {
        if (StaticInfo.user != null && StaticInfo.user.getCompany() != null
                && StaticInfo.user.getCompany().getCompanyLogo() != null){
            // A logo value without "http" anywhere in it is not loaded directly: it is sent to
            // getDownloadUrl with UploadType.PROFILE_PIC, "image/jpeg" and the user's id, and the
            // returned URL is loaded instead.
            if (!StaticInfo.user.getCompany().getCompanyLogo().contains("http")){
                ApiInterface get = ApiClient.getClient(Objects.requireNonNull(this)).create(ApiInterface.class);
                Call<ResponseWrapper<AttachmentVo>> call = get.getDownloadUrl(UploadType.PROFILE_PIC, StaticInfo.user.getCompany().getCompanyLogo(), "image/jpeg", StaticInfo.user.getId());
                call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                        // Only a non-success HTTP status shows the error snackbar; a success with
                        // a null body or null data leaves the picture unchanged without notice.
                        if (response.isSuccessful()){
                            if (response.body() != null){
                                if (response.body().getData() != null){
                                    try{
                                        // The URL is percent-decoded as UTF-8 before loading, so
                                        // for example "%2F" becomes "/" and "+" becomes a space.
                                        String downloadUrl = URLDecoder.decode(response.body().getData().getUrl(), "UTF-8");
                                        Log.d("DownloadUrl", downloadUrl);
                                        Glide.with(Objects.requireNonNull(SetUpDocumentsActivity.this)).load(downloadUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileView) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // Wraps the center-cropped bitmap in a drawable with
                                                // circular clipping, so the logo shows as a round
                                                // picture instead of a square.
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                profileView.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }else {
                            Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                        Log.e("Error", t.toString());
                        Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                });
            }else {
                // Stays null only if UTF-8 were unsupported, and every Java platform is required
                // to support it, so the catch below does not fire in practice.
                String logoUrl = null;
                try {
                    logoUrl = URLDecoder.decode(StaticInfo.user.getCompany().getCompanyLogo(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Glide.with(Objects.requireNonNull(this)).load(logoUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Refetches the document types on every resume, so returning from another screen refreshes
        // the list; offline, only a snackbar appears and the old list stays.
        if (Utility.checkInternetConenction(this)) {
            getDocTypes();
        } else {
            Snackbar snackbar = Snackbar.make(recyclerDocumentView, Utility.NO_INTERNET,Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    private void getDocTypes() {
        // The loading dialog is dismissed first in both callbacks, so it closes on success, on an
        // error status and on a network failure alike.
        Dialog dialog = Utility.loadingDialog(this);
        ApiInterface get = ApiClient.getClient(this).create(ApiInterface.class);

        Call<ResponseWrapper<DocumentTypeVo>> call = get.getDocTypes();
        call.enqueue(new Callback<ResponseWrapper<DocumentTypeVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DocumentTypeVo>> call, Response<ResponseWrapper<DocumentTypeVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    try {
                        // A null body or list leaves the previous entries and adapter in place.
                        if (response.body() != null && response.body().getList() != null){
                            List<DocumentTypeVo> data = response.body().getList();
                            documentTypeVos.clear();
                            for (DocumentTypeVo documentTypeVo : data) {
                                documentTypeVos.add(documentTypeVo);
                            }
                            // A new adapter is created and attached on each successful fetch
                            // rather than notifying the old one of changes.
                            documentListAdapter = new DocumentListAdapter(documentTypeVos, SetUpDocumentsActivity.this);
                            recyclerDocumentView.setAdapter(documentListAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Snackbar.make(recyclerDocumentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocumentTypeVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                // Network failures and responses that cannot be processed land here; the error is
                // logged and a snackbar shown.
                Log.e("Error", t.toString());
                Snackbar.make(recyclerDocumentView,Utility.SOMETHING_WENT_WRONG,Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
