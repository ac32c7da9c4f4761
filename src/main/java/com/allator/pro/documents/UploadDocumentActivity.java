/*
 * Lets the user pick one image and save it as a business document. Tapping the select text asks
 * for storage and camera permissions and opens an image picker. onActivityResult keeps the chosen
 * file, its name and a fixed JPEG type in fields. Upload then runs a strict chain in which each
 * step starts the next only on success: getUploadUrl stores the server's AttachmentVo in uploadVo,
 * uploadImageTask PUTs the file to its URL off the main thread, getDownloadUrl checks the stored
 * file, and addDocument posts the document and finishes the activity. Any failure stops the chain
 * with a message and leaves the screen open. Pressing upload again restarts from the first step.
 */
package com.allator.pro.documents;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentTypeVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.documents.adapters.DocumentListAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads one business document of the type tapped in SetUpDocumentsActivity (extra "docType",
 * and DocumentListAdapter.documentTypeVo). The picked image goes through the upload chain: upload
 * URL, PUT of the file, download URL, then addDocument saves it under that document type. The
 * screen closes once the document is saved, and the list reloads on resume.
 */
public class UploadDocumentActivity extends AppCompatActivity {

    /**
     * Ties the picker started in selectFile to the result read in onActivityResult.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Request code for the combined storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    ImageButton backBtn;
    TextView tittleText, selectTextView;
    ImageView documentImageView;
    Button uploadButton;
    View parentView;

    /**
     * Document type name, used as the screen title, as the document's name and as the fallback
     * type name in addDocument.
     */
    private String docType;
    /**
     * Both are set together in onActivityResult. mimeType is sent with the upload URL request, as
     * the PUT content type, with the download URL request and on the saved attachment.
     */
    private String mimeType, fileName;
    /**
     * Stays null until a file is picked; uploading is refused while it is null.
     */
    private File filetoUpload = null;
    /**
     * Replaced by each successful getUploadUrl answer. Its URL feeds the PUT and its physical
     * filename is used by getDownloadUrl and addDocument, so those steps must run after it is set.
     */
    private AttachmentVo uploadVo = new AttachmentVo();
    /**
     * Last paths returned by the picker, handed back to it as the initial selection on the next
     * launch.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);

        backBtn = findViewById(R.id.backBtn);
        tittleText = findViewById(R.id.tittleText);
        selectTextView = findViewById(R.id.select);
        documentImageView = findViewById(R.id.imageView);
        uploadButton = findViewById(R.id.upload);
        parentView = findViewById(R.id.parent);

        if (getIntent().getExtras() != null) {
            docType = getIntent().getExtras().getString("docType");
        }
        // The extra wins, and the static DocumentListAdapter.documentTypeVo name is the fallback.
        // With neither, the title keeps its layout text.
        if (docType == null && DocumentListAdapter.documentTypeVo != null) {
            docType = DocumentListAdapter.documentTypeVo.getName();
        }
        if (docType != null) {
            tittleText.setText(docType);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage and camera are asked for together; the picker opens once both are
                // granted.
                if (ContextCompat.checkSelfPermission(UploadDocumentActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(UploadDocumentActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UploadDocumentActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSION);
                } else {
                    selectFile();
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local checks run before any dialog or request: first that a file was picked,
                // then connectivity.
                if (filetoUpload == null) {
                    Snackbar.make(parentView, R.string.please_select_a_document, Snackbar.LENGTH_LONG).show();
                } else if (Utility.checkInternetConenction(UploadDocumentActivity.this)) {
                    getUploadUrl();
                } else {
                    Snackbar.make(parentView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the picker for one image, with camera capture offered and the previous pick
     * preselected.
     */
    private void selectFile() {
        Intent intent = new Intent(UploadDocumentActivity.this, ImagesSelectorActivity.class);
        // At most one image can be chosen, which is why onActivityResult reads only the first
        // path.
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            // Otherwise any non-granted entry is enough to deny; for example {GRANTED, DENIED}
            // leaves granted false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // A denial ends the flow without a message, as on the other upload screens.
            if (granted) {
                selectFile();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, cancelled picks and null data leave the previous selection
        // untouched.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mResults = data.getStringArrayListExtra("selector_results");
            if (mResults != null && !mResults.isEmpty()) {
                File file = new File(mResults.get(0));
                // The picker returns images, all sent as JPEG like the other upload screens do.
                mimeType = "image/jpeg";
                fileName = file.getName();
                // Setting filetoUpload is what lets the upload button start the chain; the preview
                // is loaded from the same local file.
                filetoUpload = file;
                selectTextView.setText(fileName);
                Glide.with(this).load(file).into(documentImageView);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Step one of the chain: asks for an SP_DOCUMENTS upload URL for the picked file and the
     * current user, then PUTs the file there.
     */
    private void getUploadUrl() {
        // The dialog is dismissed first in both callbacks, so it closes however the request ends.
        final Dialog dialog = Utility.loadingDialog(UploadDocumentActivity.this);
        Call<ResponseWrapper<AttachmentVo>> call = ApiClient.getClient(UploadDocumentActivity.this).create(ApiInterface.class).getUploadUrl(UploadType.SP_DOCUMENTS, fileName, mimeType, StaticInfo.user.getId());
        call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        // The answer is stored before the task starts so that later steps read the
                        // same physical filename.
                        uploadVo = response.body().getData();
                        // Network I/O is not allowed on Android's main thread, so the PUT is
                        // handed to an AsyncTask with the URL as its only argument.
                        new uploadImageTask().execute(uploadVo.getUrl());
                    } else {
                        Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the picked file's bytes with an HTTP PUT to the (URL-encoded) upload URL and yields
     * the HTTP status code, 0 when a step throws.
     */
    private class uploadImageTask extends AsyncTask<String, Void, Integer> {
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute, so it spans
         * the background transfer.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = Utility.loadingDialog(UploadDocumentActivity.this);
        }

        @Override
        protected Integer doInBackground(String... args) {
            // Stays 0 when any step below throws, such as a malformed URL or an unreadable file,
            // and onPostExecute then treats it as a failure.
            int response = 0;
            try {
                String url = URLDecoder.decode(args[0], "UTF-8");
                // The connection is wrapped by Firebase Performance so the transfer is measured;
                // it is otherwise used as a plain HttpURLConnection.
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                // setDoOutput must be called before getOutputStream, which the body writing below
                // needs.
                con.setDoOutput(true);
                con.setRequestMethod("PUT");
                // Must match the mimeType given when the upload URL was requested.
                con.setRequestProperty("content-type", mimeType);
                // Both streams are closed when the block ends, before the response code is read,
                // which completes the request body.
                try (DataOutputStream out = new DataOutputStream(con.getOutputStream());
                     FileInputStream fileInputStream = new FileInputStream(filetoUpload)) {
                    // The file is copied in chunks of up to 1048576 bytes. A 2.5 MiB file takes
                    // three writes of 1, 1 and 0.5 MiB when each read fills the buffer.
                    int maxBufferSize = 1024 * 1024;
                    byte[] buffer = new byte[maxBufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                    // read returns -1 at the end of the file, which ends the loop; an empty file
                    // sends no bytes.
                    while (bytesRead > 0) {
                        out.write(buffer, 0, bytesRead);
                        bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                    }
                    out.flush();
                }
                // getResponseCode waits for the server's answer to the PUT and yields its status,
                // such as 200.
                response = con.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            Utility.dismissProgressDialog(dialog);
            // Only 200 continues the chain, as on the other upload screens.
            if (responseCode == 200) {
                getDownloadUrl();
            } else {
                Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Confirms the stored file by its physical filename; a non-null answer leads on to
     * addDocument.
     */
    private void getDownloadUrl() {
        ApiInterface apiInterface = ApiClient.getClient(UploadDocumentActivity.this).create(ApiInterface.class);
        // The physical filename from the getUploadUrl answer names the stored file, and the user
        // id is the same one sent for the upload URL.
        Call<ResponseWrapper<AttachmentVo>> call = apiInterface.getDownloadUrl(UploadType.SP_DOCUMENTS, uploadVo.getPhysicalFilename(), mimeType, StaticInfo.user.getId());
        call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        // Only the presence of data in the answer is checked. addDocument receives
                        // the physical filename from uploadVo, not anything from this response.
                        addDocument(uploadVo.getPhysicalFilename());
                    } else {
                        Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                Snackbar.make(parentView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the uploaded file as the single attachment of a document of the tapped type. The
     * display name comes from the local file and the physical name from the server.
     */
    private void addDocument(String physicalFilename) {
        DocumentVo documentVo = new DocumentVo();
        List<DocAttachmentVo> attachments = new ArrayList<>();
        DocAttachmentVo docAttachmentVo = new DocAttachmentVo();
        // filetoUpload is non-null here, because the chain can only start after the upload
        // button's null check.
        docAttachmentVo.setFilename(filetoUpload.getName());
        docAttachmentVo.setPhysicalFilename(physicalFilename);
        docAttachmentVo.setMimeType(mimeType);
        docAttachmentVo.setName(filetoUpload.getName());
        attachments.add(docAttachmentVo);
        documentVo.setDocAttachmentList(attachments);
        // The type object tapped in the list is sent as is when present. Otherwise a new one
        // carries only the name, so the server receives no other type fields.
        DocumentTypeVo documentTypeVo = DocumentListAdapter.documentTypeVo;
        if (documentTypeVo == null) {
            documentTypeVo = new DocumentTypeVo();
            documentTypeVo.setName(docType);
        }
        documentVo.setDocumentType(documentTypeVo);
        documentVo.setName(docType);

        final Dialog dialog = Utility.loadingDialog(UploadDocumentActivity.this);
        ApiInterface apiInterface = ApiClient.getClient(UploadDocumentActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<DocumentVo>> call = apiInterface.addDocument(documentVo);
        call.enqueue(new Callback<ResponseWrapper<DocumentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DocumentVo>> call, Response<ResponseWrapper<DocumentVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Toast.makeText(UploadDocumentActivity.this, R.string.document_uploaded, Toast.LENGTH_LONG).show();
                    // Finishing returns to the list screen, which reloads on resume. On failure
                    // the screen stays open so the user can press upload again.
                    finish();
                } else {
                    Toast.makeText(UploadDocumentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocumentVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(UploadDocumentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }
}
