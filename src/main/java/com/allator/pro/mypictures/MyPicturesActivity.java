/*
 * Fetches the signed-in user's gallery from the API and shows it in a three-column grid, with an
 * empty-state text when nothing comes back. The fetch runs in onResume, so the grid reloads every
 * time the screen returns to the foreground. Each successful response clears and refills two
 * parallel lists, the attachments and their URLs, then builds a new adapter over them.
 */
package com.allator.pro.mypictures;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.mypictures.adapters.ImageItemAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My Gallery: the photos posted to the user's gallery, as a grid of ImageItemAdapter thumbnails.
 * A tap opens the slideshow, a long press deletes.
 */
public class MyPicturesActivity extends AppCompatActivity {

    /**
     * The gallery is asked for as a whole: the document id 0 names no single gallery document.
     */
    private static final Long ALL_DOCUMENTS = 0L;

    ImageButton backBtn;
    TextView emptyTextView;
    RecyclerView recyclerView;
    /**
     * An ArrayList, because ImageItemAdapter hands this list to the slideshow as Serializable.
     */
    ArrayList<DocAttachmentVo> docAttachmentVos = new ArrayList<>();
    /**
     * Holds each attachment's URL at the same index as docAttachmentVos. Both lists are cleared
     * and refilled together so their positions stay matched.
     */
    List<String> pathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pictures);

        backBtn = findViewById(R.id.backBtn);
        emptyTextView = findViewById(R.id.emptyTextView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that item changes do not resize the grid itself, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Without a connection no request is made, and the grid keeps whatever it showed before.
        if (Utility.checkInternetConenction(this)) {
            getPictures();
        } else {
            Snackbar.make(recyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
    }

    private void getPictures() {
        // The dialog is dismissed in both onResponse and onFailure, so every outcome closes it.
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // Gallery photos are stored under the auth user id, as AddPhotosActivity posts them.
        Call<ResponseWrapper<DocAttachmentVo>> call = apiService.getAllPictures(StaticInfo.user.getAuthUserId(), ALL_DOCUMENTS);
        // Retrofit's enqueue runs the request off the main thread and delivers callbacks on it on
        // Android, so views are touched directly in them.
        call.enqueue(new Callback<ResponseWrapper<DocAttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DocAttachmentVo>> call, Response<ResponseWrapper<DocAttachmentVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    // Clearing before refilling keeps repeated onResume loads from appending
                    // duplicates.
                    docAttachmentVos.clear();
                    pathList.clear();
                    // A successful response with no body or no list is shown as an empty gallery.
                    if (response.body() != null && response.body().getList() != null) {
                        for (DocAttachmentVo docAttachmentVo : response.body().getList()) {
                            docAttachmentVos.add(docAttachmentVo);
                            pathList.add(docAttachmentVo.getUrl());
                        }
                    }
                    // A fresh adapter is set on each load instead of notifying the old one.
                    recyclerView.setAdapter(new ImageItemAdapter(docAttachmentVos, pathList, MyPicturesActivity.this));
                    if (docAttachmentVos.isEmpty()) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                } else {
                    // An HTTP error status leaves the previous grid and the empty text as they
                    // were.
                    Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocAttachmentVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Snackbar.make(recyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
