/*
 * Lets a worker pick job photos, upload each one to a URL the server hands out, attach the
 * uploaded files to the current job, and then mark the job as started or completed. The "status"
 * intent extra picks the mode: "Request" only closes on the action button, "StartJob" tags photos
 * as before-job and calls startJob, and any other value tags them as after-job and calls
 * completeJob. In job mode the action button runs jobPicsHandling, which requests one upload URL
 * per selected path; each uploadImageTask then PUTs its file and records the result in
 * attachmentVoList and countList. waitForUpload polls until the counts match, addDocAttachmentList
 * sends the whole list, and updateStatus posts the status change. The selection lives in the
 * static imagePathsResult, and the job comes from StaticInfo.job, which must be set in job mode.
 */
package com.allator.pro.pictures;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AttributeType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.AttributeVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.pictures.adapters.PhotosAdapter;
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
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddJobPicturesActivity extends AppCompatActivity {
    ImageButton backBtn;
    RecyclerView photosRecyclerView;
    Button actionButton;
    TextView serviceNameTextView, tittleText;
    TextView dateTextView;
    Button addPhotosButton;
    EditText descriptionEditText;
    /**
     * Tags the picker launch in selectFile, so onActivityResult reads only the picker's own
     * result.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Static, so the selection outlives this activity instance and is shared by every instance. It
     * is handed back to the picker as the initial selection, and it is reset to an empty list only
     * after the attachment list is accepted by the server.
     */
    public static ArrayList<String> imagePathsResult = new ArrayList<>();
    /**
     * One entry per upload that returned 200, in the order the uploads finished rather than the
     * order of selection; it is sent as a whole by addDocAttachmentList.
     */
    public List<DocAttachmentVo> attachmentVoList = new ArrayList<>();
    /**
     * Holds the path of each upload that returned 200. Only its size is used: the round is
     * complete when it equals the size of imagePathsResult.
     */
    public ArrayList<String> countList = new ArrayList<>();
    /** Set when a URL request or an upload of this round fails; polling then stops. */
    boolean uploadFailed;

    /**
     * The uploading progress dialog owned by waitForUpload; it is null whenever no such dialog is
     * showing.
     */
    Dialog loadingDialog = null;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        Utility.checkInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job_pictures);
        backBtn = findViewById(R.id.backBtn);
        photosRecyclerView = findViewById(R.id.photos_recycler_view);
        actionButton = findViewById(R.id.actionButton);
        tittleText = findViewById(R.id.tittleText);
        serviceNameTextView = findViewById(R.id.serviceName);
        dateTextView = findViewById(R.id.date);
        addPhotosButton = findViewById(R.id.addPhotos);
        descriptionEditText = findViewById(R.id.description);

        Utility.setupUI(findViewById(R.id.parent), this);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When extras exist, "status" is expected to be present, since a missing key gives null
        // and contains would then throw.
        if (getIntent().getExtras() != null) {
            // Matching uses contains, not equals, and "Request" is tested first, so any status
            // containing "Request" selects request mode even if it also contains "StartJob".
            if (getIntent().getExtras().getString("status").contains("Request")) {
                actionButton.setText(R.string.done_caps);
                tittleText.setText(R.string.request_photos);
            } else if (getIntent().getExtras().getString("status").contains("StartJob")) {
                tittleText.setText(R.string.photos_before_start_job);
                actionButton.setText(R.string.start_job);
            } else {
                tittleText.setText(R.string.photos_after_completed_job);
                actionButton.setText(R.string.complete_job);
            }
        }

        // The job's service name takes precedence over the selected service. In both cases the
        // date shown is the current time, not a date taken from the job.
        if (StaticInfo.job != null) {
            serviceNameTextView.setText(StaticInfo.job.getService());
            dateTextView.setText(Utility.getDate(new Date().getTime()));
        } else if (StaticInfo.selectedService != null) {
            serviceNameTextView.setText(StaticInfo.selectedService.getName());
            dateTextView.setText(Utility.getDate(new Date().getTime()));
        }

        // Thumbnails are laid out three to a row; the adapter is attached later, in
        // onActivityResult.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(layoutManager);
        photosRecyclerView.setHasFixedSize(true);
        photosRecyclerView.setItemViewCacheSize(20);
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        // Re-reads the status on each click. With no extras the click does nothing.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getString("status").contains("Request")) {
                        requestPicsHandling();
                    } else {
                        jobPicsHandling();
                    }
                }
            }
        });
    }

    /**
     * Request mode uploads nothing here; the selection simply stays in the static imagePathsResult
     * after the activity closes.
     */
    private void requestPicsHandling() {
        finish();
    }

    private void jobPicsHandling() {
        if (!imagePathsResult.isEmpty()) {
            // Each round counts its own uploads, so a retry after a failure can finish.
            countList.clear();
            attachmentVoList.clear();
            uploadFailed = false;
            // All URL requests are enqueued at once, so their callbacks, and the uploads they
            // start, can finish in any order.
            for (int i = 0; i < imagePathsResult.size(); i++) {
                getUploadUrl(imagePathsResult.get(i));
            }
            // Polling starts right away. Retrofit delivers its callbacks on the main thread, so
            // none of them can run before this method returns.
            waitForUpload();
        } else {
            // With no photos selected, a non-cancelable dialog offers two choices: pick photos
            // now, or skip and post the status change with no attachments.
            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddJobPicturesActivity.this, R.style.dialogAnimation));
            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
            requestDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            requestDialog.setCancelable(false);
            requestDialog.getWindow().setGravity(Gravity.CENTER);
            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tilltletext = requestDialog.findViewById(R.id.tilltle);
            TextView descriptionText = requestDialog.findViewById(R.id.description);
            Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
            Button negativeButton = requestDialog.findViewById(R.id.negativebutton);

            // Both branches set the same description text; only the title differs between the
            // before and after cases.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("status").contains("StartJob")) {
                    tilltletext.setText(R.string.before_pictures);
                    descriptionText.setText(getString(R.string.before_pictures_will_be_posted_automatically) + "\n" + getString(R.string.are_you_sure_you_want_to_skip));
                } else {
                    tilltletext.setText(R.string.after_pictures);
                    descriptionText.setText(getString(R.string.before_pictures_will_be_posted_automatically) + "\n" + getString(R.string.are_you_sure_you_want_to_skip));
                }
            }
            negativeButton.setText(R.string.skip);
            positiveButton.setText(R.string.add_pictures);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();
                    checkPermissions();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();
                    // Skipping goes straight to the status change, without calling
                    // addDocAttachmentList.
                    updateStatus();
                }
            });

            requestDialog.show();
        }
    }

    // Polls every 3 seconds until every selected image has been uploaded.
    private void waitForUpload() {
        // Built once per tick with the counts current at that moment; on the first call of a round
        // countList is empty, so for four photos it receives 0 and 4.
        if (loadingDialog == null)
            loadingDialog = Utility.uploadingImagesDialogWithMessage(AddJobPicturesActivity.this, countList.size(), imagePathsResult.size());

        // The Handler uses the main looper, so the check runs on the main thread 3000 ms later.
        // Each tick dismisses and nulls the dialog, which lets the next call build a fresh one
        // with newer counts, for example 2 and 4.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    Utility.dismissProgressDialog(loadingDialog);
                    loadingDialog = null;
                }
                // Stops the chain once the activity is destroyed, so no toast, request or dialog
                // is started on a dead activity.
                if (isDestroyed()) {
                    return;
                }
                // Completion is judged by count alone. Every selected path must produce one
                // successful upload before the attachment list is sent; a failed one ends the
                // round with a message, and the action button starts it again.
                if (uploadFailed)
                    Toast.makeText(AddJobPicturesActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                else if (imagePathsResult.size() != countList.size())
                    waitForUpload();
                else {
                    // At this point countList and attachmentVoList have the same size, because
                    // each successful upload adds to both.
                    Log.d("Uploaded images count", String.valueOf(attachmentVoList.size()));
                    addDocAttachmentList();
                }
            }
        }, 3000);

    }

    /**
     * Sends every recorded attachment in one request for the current job. On success with data, it
     * clears the selection and moves on to updateStatus. On failure, or a body without data, it
     * only dismisses its dialog; the lists are kept, and a new press of the action button uploads
     * every photo again.
     */
    private void addDocAttachmentList() {
        ListData<List<DocAttachmentVo>> docList = new ListData<>();
        docList.setList(attachmentVoList);
        // This local dialog hides the loadingDialog field; it is a separate spinner that covers
        // only this request.
        final Dialog loadingDialog = Utility.loadingDialog(AddJobPicturesActivity.this);
        ApiInterface requestInterface = ApiClient.getClient(AddJobPicturesActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<DocumentVo>> call = requestInterface.createDocumentAttachement(StaticInfo.job.getId(), docList);

        call.enqueue(new Callback<ResponseWrapper<DocumentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DocumentVo>> call, Response<ResponseWrapper<DocumentVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        // Assigning a new list, instead of clearing, leaves the list held by the
                        // grid's adapter untouched, so the thumbnails stay on screen while the
                        // status is posted.
                        imagePathsResult = new ArrayList<>();
                        updateStatus();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<DocumentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                Utility.dismissProgressDialog(loadingDialog);
            }
        });
    }


    /**
     * Asks the server for an upload target for one local file. Spaces in the name become hyphens,
     * so "IMG 01.jpg" is sent as "IMG-01.jpg". The MIME type is fixed to image/jpeg whatever the
     * file really is, and UploadType.REQUEST is used in every mode.
     */
    private void getUploadUrl(String imagepath) {
        final File file = new File(imagepath);
        String mimeType = "image/jpeg";
        String checkFileName = file.getName().replace(" ", "-");

        ApiInterface requestInterface = ApiClient.getClient(AddJobPicturesActivity.this).create(ApiInterface.class);
        // Requires StaticInfo.job to be set; a null job throws here, before anything is enqueued.
        Call<ResponseWrapper<AttachmentVo>> call = requestInterface.getUploadUrl(UploadType.REQUEST, checkFileName, mimeType, StaticInfo.job.getId());

        call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    try {
                        AttachmentVo uploadUrlVo = response.body().getData();
                        Log.e("uploadUrl", uploadUrlVo.getUrl());
                        // The arguments are positional (URL, server record, file, MIME type,
                        // path), and doInBackground reads them back by index. AsyncTask.execute
                        // runs tasks one after another on a single background thread, so the
                        // uploads themselves happen in sequence.
                        new uploadImageTask().execute(uploadUrlVo.getUrl(), uploadUrlVo, file, mimeType, imagepath);
                    } catch (Exception e) {
                        // Any exception while reading the response or starting the task fails the
                        // round, because this path never adds to countList.
                        e.printStackTrace();
                        uploadFailed = true;
                    }
                } else {
                    uploadFailed = true;
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                Log.e("Error", t.toString());
                uploadFailed = true;
            }
        });
    }


    /**
     * One instance per image. It keeps the server record and the path so that onPostExecute, back
     * on the main thread, can build the attachment entry. Being a raw AsyncTask, its parameters
     * and result travel as Object.
     */
    private class uploadImageTask extends AsyncTask {
        /**
         * This placeholder is always replaced by the server record at the start of doInBackground.
         */
        AttachmentVo uploadVo = new AttachmentVo();
        String mimeType;
        String imagePath;
        File file;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... params) {
            uploadVo = (AttachmentVo) params[1];
            mimeType = (String) params[3];
            imagePath = (String) params[4];
            file = (File) params[2];

            int statusCode = 0;
            try {
                // The URL from the server is percent-decoded as UTF-8 before use, so an encoded
                // sequence such as %3D reaches the connection as "=".
                String url = URLDecoder.decode((String) params[0], "UTF-8");
                URL uri = new URL(url);

                // Wraps the connection so the request is recorded by Firebase performance
                // monitoring; the wrapper is still an HttpURLConnection.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                urlConnection.setDoOutput(true);
                // A PUT with the body's content type and the x-amz-acl header set to public-read,
                // as the storage behind the returned URL expects for this upload.
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("content-type", (String) params[3]);
                urlConnection.setRequestProperty("x-amz-acl", "public-read");

                // Each chunk is at most 1 MiB (1048576 bytes).
                int maxBufferSize = 1024 * 1024;

                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                FileInputStream fileInputStream = new FileInputStream((File) params[2]);

                // Chunk size is the smaller of the bytes available and 1 MiB. For a 2.5 MiB file,
                // the first chunk is 1 MiB and allocates the buffer; the array is never resized
                // afterwards.
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // Continuing that example: the loop writes 1 MiB, 1 MiB and then 0.5 MiB. After
                // that, available() is 0, a read of length 0 returns 0, and the loop ends. It also
                // ends on -1 at end of stream. Each pass writes bufferSize bytes from the buffer.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // The body must be complete and the stream closed before getResponseCode, which
                // finishes the request and waits for the reply. An exception earlier in the block
                // skips these closes.
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();

                statusCode = urlConnection.getResponseCode();

                System.out.println("Service returned response code " + statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The framework calls only this Object overload for a raw AsyncTask; forwarding to the
            // Integer overload is what lets the typed handler below run at all.
            onPostExecute((Integer) result);
        }

        /**
         * Runs on the main thread once the upload has finished. Only a status of exactly 200
         * counts as uploaded; any other code, including the 0 left by an exception, fails the
         * round.
         */
        protected void onPostExecute(Integer result) {
            if (result.equals(200)) {
                DocAttachmentVo docAttachmentVo = new DocAttachmentVo();
                // Every field comes from the server's record, not from the local file, and the
                // server's filename fills both filename and name.
                docAttachmentVo.setFilename(uploadVo.getFilename());
                docAttachmentVo.setMimeType(uploadVo.getMimeType());
                docAttachmentVo.setName(uploadVo.getFilename());
                docAttachmentVo.setPhysicalFilename(uploadVo.getPhysicalFilename());
                docAttachmentVo.setUrl(uploadVo.getUrl());

                List<AttributeVo> attributeVos = new ArrayList<>();
                AttributeVo attributeVo = new AttributeVo();
                // Each photo carries one attribute marking it as a before-job or after-job image,
                // chosen from the same status extra. The extras are assumed present here, as in
                // job mode.
                attributeVo.setType(AttributeType.NUMERIC);
                if (getIntent().getExtras().getString("status").contains("StartJob")) {
                    attributeVo.setName("BEFORE_JOB_IMAGE");
                    attributeVo.setValue("BEFORE_JOB_IMAGE");
                } else {
                    attributeVo.setName("AFTER_JOB_IMAGE");
                    attributeVo.setValue("AFTER_JOB_IMAGE");
                }
                // The order is the list size before the add, so the first upload to finish gets 0
                // and the second gets 1, following completion order rather than selection order.
                attributeVo.setOrder(attachmentVoList.size());
                attributeVos.add(attributeVo);
                docAttachmentVo.setAttributes(attributeVos);
                attachmentVoList.add(docAttachmentVo);
                // The path is added last, after the attachment is stored, so once the counts match
                // in waitForUpload, attachmentVoList is already complete.
                countList.add(imagePath);
            } else {
                uploadFailed = true;
            }
        }
    }

    /**
     * Posts the job status change with the text typed into the description box as its comment.
     * StartJob mode sets STARTED and calls startJob; any other status sets COMPLETED and calls
     * completeJob. Everything is inside a try, so an exception while building or enqueuing the
     * call is only printed.
     */
    private void updateStatus() {
        try {
            final JobHistoryVo jobHistoryVo = new JobHistoryVo();
            jobHistoryVo.setJob(StaticInfo.job);
            jobHistoryVo.setComment(descriptionEditText.getText().toString());
            final Dialog loadingDialog = Utility.loadingDialog(AddJobPicturesActivity.this);
            ApiInterface ai = ApiClient.getClient(AddJobPicturesActivity.this).create(ApiInterface.class);
            Call<ResponseWrapper<JobHistoryVo>> call = null;
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("status").contains("StartJob")) {
                    jobHistoryVo.setStatus(JobStatus.STARTED);
                    call = ai.startJob(jobHistoryVo);
                } else {
                    jobHistoryVo.setStatus(JobStatus.COMPLETED);
                    call = ai.completeJob(jobHistoryVo);
                }
            }

            // Only a successful response whose body has data shows the confirmation dialog; each
            // of the three other outcomes shows the same short error toast.
            call.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getData() != null) {
                                try {
                                    final JobHistoryVo jobHistoryVo1 = response.body().getData();
                                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddJobPicturesActivity.this, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(
                                            WindowManager.LayoutParams.MATCH_PARENT,
                                            WindowManager.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView tilltletext = requestDialog.findViewById(R.id.tilltle);
                                    TextView descriptionText = requestDialog.findViewById(R.id.description);
                                    Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
                                    Button negativeButton = requestDialog.findViewById(R.id.negativebutton);

                                    if (getIntent().getExtras() != null) {
                                        if (getIntent().getExtras().getString("status").contains("StartJob")) {
                                            tilltletext.setText(R.string.time_to_get_to_work);
                                            descriptionText.setText(R.string.start_job_message);
                                        } else {
                                            tilltletext.setText(R.string.great_wprk);
                                            descriptionText.setText(R.string.send_invoice_to_client);
                                        }
                                    }
                                    // The dialog keeps a single button, so its only exit is OK.
                                    negativeButton.setVisibility(View.GONE);

                                    positiveButton.setText(R.string.okay);

                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestDialog.dismiss();
                                            // The activity stays open behind the dialog until OK
                                            // is pressed; only then does it finish.
                                            finish();
                                        }
                                    });

                                    requestDialog.show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(AddJobPicturesActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddJobPicturesActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddJobPicturesActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Toast.makeText(AddJobPicturesActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above, this checks storage permission first and then camera, showing an
     * explanation dialog before either system request. OK asks with request code 1 for storage or
     * 2 for camera; skip only dismisses. Below API 23 the permissions are granted at install time,
     * so the picker opens directly.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final Dialog dialog = new Dialog(AddJobPicturesActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.allowlocation);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView3);
                TextView tittleTextView = (TextView) dialog.findViewById(R.id.tittle);
                TextView descriptionTextView = (TextView) dialog.findViewById(R.id.textView);
                TextView skipTextView = (TextView) dialog.findViewById(R.id.skip);
                Button okButton = (Button) dialog.findViewById(R.id.ok);

                tittleTextView.setText(Utility.PERMISSION_IMAGE_TITTLE);
                descriptionTextView.setText(Utility.PERMISSION_IMAGE_TEXT);
                imageView.setBackgroundResource(R.mipmap.photos);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Code 1 is handled in onRequestPermissionsResult, which goes on to check
                        // the camera permission.
                        ActivityCompat.requestPermissions(AddJobPicturesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                });

                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                // Storage is already granted, so only the camera permission still stands between
                // the user and the picker.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    final Dialog dialog = new Dialog(AddJobPicturesActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.allowlocation);
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView3);
                    TextView tittleTextView = (TextView) dialog.findViewById(R.id.tittle);
                    TextView descriptionTextView = (TextView) dialog.findViewById(R.id.textView);
                    TextView skipTextView = (TextView) dialog.findViewById(R.id.skip);
                    Button okButton = (Button) dialog.findViewById(R.id.ok);

                    tittleTextView.setText(Utility.PERMISSION_IMAGE_TITTLE);
                    descriptionTextView.setText(Utility.PERMISSION_IMAGE_TEXT);
                    imageView.setBackgroundResource(R.mipmap.add_images_and_videos);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Code 2 opens the picker from onRequestPermissionsResult once it is
                            // granted.
                            ActivityCompat.requestPermissions(AddJobPicturesActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    });

                    skipTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    selectFile();
                }
            }
        } else
            selectFile();
    }

    /**
     * Opens the multi-image picker with up to 10 images, a minimum size value of 100000, and a
     * camera option. The current selection is passed in as preselected, so the picker returns the
     * full set, not only the new picks.
     */
    private void selectFile() {
        Intent intent = new Intent(AddJobPicturesActivity.this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 10);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", imagePathsResult);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from a cancelled request, does nothing under either code,
        // and the user must press add photos again. Once storage is granted, the camera is
        // requested directly with code 2, without the explanation dialog.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                        } else {
                            selectFile();
                        }
                    } else
                        selectFile();

                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Replaces the whole selection with the picker's result. Because the earlier selection
            // was preselected in the picker, photos removed there are dropped here too.
            imagePathsResult = data.getStringArrayListExtra("selector_results");

            StringBuffer sb = new StringBuffer();
            sb.append(String.format("Totally %d images selected:", imagePathsResult.size())).append("\n");
            for (String result : imagePathsResult) {
                sb.append(result).append("\n");
            }
            // A new adapter is attached on each result, so the grid always shows the latest
            // selection.
            PhotosAdapter photosAdapter = new PhotosAdapter(imagePathsResult, AddJobPicturesActivity.this);
            photosRecyclerView.setAdapter(photosAdapter);
        }
        // Every result, including those with other request codes, is still passed on to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
