/*
 * Shows one job's details and drives its lifecycle: accepting or declining a lead, sending quotes
 * and invoices, scheduling, starting and completing work, assigning staff and posting a
 * neighbourhood broadcast. Each resume fetches the job by the id held in StaticInfo.job, stores
 * the result back into StaticInfo.job and renders it through setJobDetail. setJobDetail picks the
 * visible action buttons from the job status and rebuilds the status, photos, quote and invoice
 * tabs. Server actions go through Retrofit calls whose success callbacks reload the job, so a
 * successful change is followed by a fresh render. The broadcast flow runs as a permission check,
 * a form dialog, an optional Places address pick with reverse geocoding, and a final message
 * dialog that posts the broadcast.
 */
package com.allator.pro.jobFlow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.tabs.TabLayout;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.PreferredTime;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.BroadcastVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.TradeVo;
import com.allator.pro.customer.CustomerViewActivity;
import com.allator.pro.employees.EmployeesListActivity;
import com.allator.pro.jobFlow.fragments.JobHistoryFragment;
import com.allator.pro.jobFlow.fragments.JobInvoicesFragment;
import com.allator.pro.jobFlow.fragments.JobQuotesFragment;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.pictures.fragments.JobPhotosFragment;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.GPSTracker;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Location is read once from GPSTracker in onCreate and later replaced by a picked place; the
 * location listener callbacks have empty bodies and play no part in that.
 */
public class JobDetailActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener , LocationListener {

    private static final int REQUEST_LOCATION = 1;
    /**
     * Static flags that make setupTabs open the QUOTE tab (index 2) or the INVOICE tab (index 3)
     * instead of STATUS. onCreate clears both, so only values set after creation take effect, and
     * quote wins if both are true.
     */
    public static boolean gotoQuoteTab=false;
    public static boolean gotoInvoiceTab=false;
    /**
     * Result of the last job CREATE-permission check. checkAccessPermission resets it to false
     * before scanning the returned permissions, so the initial true only lasts until the first
     * successful check.
     */
    private boolean hasCreatePermission=true;
    /**
     * The broadcast form dialog, kept in a field so a successful post in showFinalBroadcastPopup
     * can dismiss it together with the final dialog; it is null until the form is first shown.
     */
    Dialog broadcastDialog = null;
    /**
     * Neighbourhood field of the current broadcast form, held here so onActivityResult can write
     * the picked place's address into it; it is reassigned each time a new form is built.
     */
    private EditText neighbourhood;
    /**
     * Request code that ties the Places autocomplete launch in the neighbourhood click handler to
     * its result in onActivityResult.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;

    private ImageButton backBtn;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView serviceNameTxt, createdDateTxt, descriptionTxt, statusTxt, updatedDateTxt, location,accessKeyTxt,preferredTimeTxt;
    private Button acceptBtn,declineBtn,quoteBtn,scheduleBtn,startBtn,assignButton,addPhotos,broadcastButton;
    private LinearLayout acceptLayout,statusLayout, activities,manageJobs,customerLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Trades fetched by getSelectedTrades; null until the first successful response and replaced
     * wholesale on each later one. The broadcast form reads it for the service menu and the
     * product suggestions.
     */
    private ArrayList<TradeVo> selectedTrades;
    /**
     * Action names fetched by getServiceActions and offered in the broadcast form's action menu;
     * null until the first successful response.
     */
    private ArrayList<String> serviceActions;
    private TextView customerName;

    private GPSTracker gps;
    /**
     * Broadcast coordinates: seeded once from GPSTracker in onCreate, overwritten by the place
     * picked in the autocomplete overlay, and sent as the broadcast's LocationVo.
     */
    private double latitude;
    private double longitude;

    /**
     * Address picked in the autocomplete overlay with the country suffix removed. It prefills the
     * neighbourhood field of the next broadcast form and stays set across forms.
     */
    String displayAddress = null;
    /**
     * Address parts filled by getAddressFromLocation from reverse geocoding. Each is cleared
     * before a lookup, stays null when the geocoder gives no value, and all are copied into the
     * broadcast's AddressVo.
     */
    String AddressLine1 = null;
    String AddressLine2 = null;
    String cityLocality = null;
    String stateAdminArea = null;
    String pinCode = null;

    private ImageView alertImg;


    /**
     * Read from the launching intent's jobId extra; it is sent only to the employee picker, while
     * loading uses the id held in StaticInfo.job.
     */
    private Long jobId;
    /**
     * Action chosen by the accept or decline button, read by showConfirmationPopup to pick
     * acceptJob or denyJob.
     */
    private JobStatus status;
    /**
     * Id the server returned for the last posted broadcast, appended to the share link.
     */
    private Long broadcastId;

    @Override
    protected void onStart() {
        super.onStart();
        Utility.checkInstance(this);
    }

    /**
     * Reloads on every resume, so returning from the schedule, photo or assignment screens shows
     * fresh data. StaticInfo.job must already hold a job here, since its id drives the load. The
     * trade and action lists load in parallel with no ordering, so the broadcast form uses
     * whatever has arrived by the time it opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        getJob(StaticInfo.job.getId());
        getSelectedTrades();
        getServiceActions();
    }

    /**
     * Binds views, hides the accept, manage and activity sections until setJobDetail decides from
     * the status, and takes one GPS reading before stopping the tracker. No job data is fetched
     * here; onResume, which follows, does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        // Places must be initialized before the neighbourhood field builds an autocomplete intent;
        // the key comes from string resources.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        gotoQuoteTab=false;
        gotoInvoiceTab = false;
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        serviceNameTxt = (TextView) findViewById(R.id.serviceName);
        createdDateTxt = (TextView) findViewById(R.id.createdDate);
        descriptionTxt = (TextView) findViewById(R.id.description);
        statusTxt = (TextView) findViewById(R.id.status);
        updatedDateTxt = (TextView) findViewById(R.id.updatedDate);
        location = (TextView) findViewById(R.id.location);
        alertImg=(ImageView) findViewById(R.id.alertImg);
        alertImg.setVisibility(View.GONE);
        accessKeyTxt=(TextView)findViewById(R.id.accessKey);
        preferredTimeTxt=(TextView)findViewById(R.id.preferredTime);
        acceptBtn=(Button)findViewById(R.id.acceptBtn);
        declineBtn=(Button)findViewById(R.id.declineBtn);
        assignButton = (Button) findViewById(R.id.assignBtn);
        acceptLayout=(LinearLayout)findViewById(R.id.acceptLayout);
        statusLayout=(LinearLayout) findViewById(R.id.actionLayout);
        acceptLayout.setVisibility(View.GONE);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        addPhotos = (Button)findViewById(R.id.addPhotos);
        customerName = (TextView)findViewById(R.id.customerName);
        customerLayout = (LinearLayout) findViewById(R.id.customerLayout);
        manageJobs=(LinearLayout)findViewById(R.id.manageJobs);
        manageJobs.setVisibility(View.GONE);
        activities=(LinearLayout)findViewById(R.id.activities);
        activities.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        quoteBtn=(Button)findViewById(R.id.quoteBtn);
        scheduleBtn=(Button)findViewById(R.id.scheduleBtn);
        startBtn=(Button)findViewById(R.id.startBtn);
        broadcastButton = (Button)findViewById(R.id.broadcast);
        // A single position read. Stopping the tracker right after means the coordinates are not
        // updated while the screen is open unless a place is picked.
        gps = new GPSTracker(JobDetailActivity.this);
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();
        gps.stopUsingGPS();

        // Only company owners see the assign button at first; setJobDetail can later hide it for
        // finished statuses but never shows it again.
        if(StaticInfo.isCompanyOwner()){
            assignButton.setVisibility(View.VISIBLE);
        }else{
            assignButton.setVisibility(View.GONE);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jobId = bundle.getLong("jobId");
        }
        setupListeners();
    }
    /**
     * Rebuilds the pager on every job render that has history, creating a new adapter with new
     * fragment instances, then selects the start tab from the static flags. Tab positions follow
     * the order in setupViewPager, 0 STATUS, 1 PHOTOS, 2 QUOTE, 3 INVOICE, so reordering the
     * fragments there must be matched here.
     */
    void setupTabs(List<JobHistoryVo> jobHistoryVoList) {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager,jobHistoryVoList);
        if (gotoQuoteTab){
            viewPager.setCurrentItem(2);
        }else if (gotoInvoiceTab){
        viewPager.setCurrentItem(3);
        }else {
            viewPager.setCurrentItem(0);
        }
    }
    /**
     * Adds the four tabs in a fixed order; the status tab gets the filtered, reversed history and
     * the photos tab the document of the current StaticInfo.job.
     */
    private void setupViewPager(ViewPager viewPager, List<JobHistoryVo> jobHistoryVoList) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(JobHistoryFragment.newInstance(jobHistoryVoList), "STATUS");
        adapter.addFragment(JobPhotosFragment.newInstance(StaticInfo.job.getDocument()), "PHOTOS");
        adapter.addFragment(JobQuotesFragment.newInstance(), "QUOTE");
        adapter.addFragment(JobInvoicesFragment.newInstance(), "INVOICE");
        viewPager.setAdapter(adapter);

    }
    /**
     * Wires every button once from onCreate. Several handlers choose their behaviour from the
     * current button label or from StaticInfo.job, both of which setJobDetail refreshes, so the
     * handlers act on the last rendered job.
     */
    void setupListeners(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Accepting first checks the CREATE permission on the server; the job is accepted only
        // from that callback.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAccessPermission();
            }
        });
        // Declining needs no permission check and goes straight to denyJob through
        // showConfirmationPopup.
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = JobStatus.DENY_REQUEST;
                showConfirmationPopup();
            }
        });
        quoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invoice mode is detected from the button label: setJobDetail sets the
                // send-invoice text only for a COMPLETED job, so changing that string resource or
                // this check changes which mode JobQuoteActivity opens in. Template id 1 is passed
                // in both modes.
                boolean isinvoice = quoteBtn.getText().toString().contains(getBaseContext().getResources().getString(R.string.send_invoice_caps));
                Intent intent = new Intent(JobDetailActivity.this, JobQuoteActivity.class);
                intent.putExtra("templateId", (long) 1);
                if (isinvoice){
                    intent.putExtra("isInvoice", true);
                }else
                {
                    intent.putExtra("isInvoice", false);
                }
                startActivity(intent);
                // This screen closes after opening the quote editor, so a later visit starts a new
                // instance whose onCreate resets the tab flags.
                finish();
            }
        });
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ScheduleActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        addPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddPhotosActivity.class);
                intent.putExtra("fromJob",true);
                v.getContext().startActivity(intent);
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts or completes the job: setJobDetail labels it complete-job
                // for a STARTED job, and any other label sends STARTED.
                if (startBtn.getText().toString().contains(getString(R.string.complete_job_caps))) {
                    updateStatus(JobStatus.COMPLETED);
                } else {
                    updateStatus(JobStatus.STARTED);
                }
            }
        });
        // Passes the jobId read in onCreate, which is null when the launching intent carried no
        // extras and 0 when it had extras without a jobId.
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EmployeesListActivity.class);
                intent.putExtra("selectEmployee", true);
                intent.putExtra("jobId", jobId);
                v.getContext().startActivity(intent);
            }
        });


        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status row opens the linked quote only when the job is in QUOTE,
                // APPROVED_QUOTE, INVOICE or APPROVED_INVOICE and has a quote with an id;
                // otherwise the tap does nothing. Example: status INVOICE with quote id 42 opens
                // QuoteViewActivity with quoteId 42.
                if( ((StaticInfo.job.getStatus()!=null && StaticInfo.job.getStatus().equals(JobStatus.QUOTE)) ||
                        (StaticInfo.job.getStatus()!=null && StaticInfo.job.getStatus().equals(JobStatus.APPROVED_QUOTE)) ||
                        (StaticInfo.job.getStatus()!=null && StaticInfo.job.getStatus().equals(JobStatus.INVOICE)) ||
                        (StaticInfo.job.getStatus()!=null && StaticInfo.job.getStatus().equals(JobStatus.APPROVED_INVOICE))) && StaticInfo.job.getQuote()!= null && StaticInfo.job.getQuote().getId()!=null)
                {
                    Intent intent = new Intent(v.getContext(), QuoteViewActivity.class);
                    intent.putExtra("quoteId", StaticInfo.job.getQuote().getId());
                    v.getContext().startActivity(intent);
                }
            }
        });
        broadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBroadCastPopup();
            }
        });

        customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobDetailActivity.this, CustomerViewActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Asks the server which JOB permissions the account has, using the user's own auth id for an
     * owner and the owner's id for an employee. A CREATE entry, matched case-insensitively, leads
     * to acceptJob; otherwise the upgrade pop-up is shown. An unsuccessful response or a null list
     * only dismisses the loading dialog, and a network failure is only logged.
     */
    private void checkAccessPermission() {
        final Dialog loadingDialog = Utility.loadingDialog(JobDetailActivity.this);
        Call<ResponseWrapper<PermissionVo>> call = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class).checkAccessPermission(StaticInfo.isCompanyOwner()?
                StaticInfo.user.getAuthUserId():StaticInfo.user.getOwnerUserId(),"JOB","Job");
        call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body().getList() != null){
                        // Reset before scanning so an earlier true result does not carry over.
                        // Example: a list [READ, create] sets it back to true on the second entry,
                        // while [READ, UPDATE] leaves it false.
                        hasCreatePermission =false;
                        for(PermissionVo permissionVo:response.body().getList()){
                            if (permissionVo.getName().equalsIgnoreCase("CREATE")){
                                hasCreatePermission=true;
                                break;
                            }
                        }
                        if(hasCreatePermission){
                            status = JobStatus.ACCEPTED;
                            showConfirmationPopup();
                        }
                        else{
                            Utility.showUpgradePopUp(hasCreatePermission,JobDetailActivity.this);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }
    /**
     * Posts a start or complete request for StaticInfo.job; STARTED uses startJob and any other
     * value is sent as COMPLETED through completeJob. On a response with data it reloads the job,
     * then moves on to the broadcast flow after a start or offers photo upload after completion. A
     * missing body, missing data, an unsuccessful response or a network failure each show the
     * generic error toast.
     */
    private void updateStatus(JobStatus status) {

        try {
            JobHistoryVo jobVo = new JobHistoryVo();
            jobVo.setJob(StaticInfo.job);
            final Dialog loadingDialog = Utility.loadingDialog(JobDetailActivity.this);
            ApiInterface apiInterface = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class);

            Call<ResponseWrapper<JobHistoryVo>> call;

            jobVo.setStatus(status);

            if (status.equals(JobStatus.STARTED)) {
                jobVo.setStatus(JobStatus.STARTED);
                call = apiInterface.startJob(jobVo);
            } else {
                jobVo.setStatus(JobStatus.COMPLETED);
                call = apiInterface.completeJob(jobVo);
            }
            call.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getData() != null) {
                                try {

                                    JobHistoryVo jobVo = response.body().getData();
                                    // The reload is asynchronous, so the follow-up dialog opens
                                    // before the refreshed details arrive.
                                    getJob(StaticInfo.job.getId());

                                    // Uses the parameter rather than the status field, so the
                                    // branch matches the request that was actually sent.
                                    if (status.equals(JobStatus.STARTED)) {
                                        showBroadCastPopup();
                                    } else {
                                        // Completion dialog: it cannot be cancelled, so only Later
                                        // or Upload now closes it; Upload now opens the photo
                                        // screen marked as coming from a completed job.
                                        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(JobDetailActivity.this, R.style.dialogAnimation));
                                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        requestDialog.setCancelable(false);
                                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
                                        TextView description = (TextView) requestDialog.findViewById(R.id.description);
                                        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                        Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                        title.setText(R.string.job_well_done);
                                        description.setText(R.string.showcase_yoiur_work_by_uploading_photos);
                                        negativeButton.setText(R.string.later);
                                        positiveButton.setText(R.string.upload_now);
                                        negativeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                requestDialog.dismiss();

                                            }
                                        });
                                        positiveButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                requestDialog.dismiss();
                                                Intent intent = new Intent(JobDetailActivity.this, AddPhotosActivity.class);
                                                intent.putExtra("status","CompleteJob");
                                                intent.putExtra("fromJob",true);
                                                startActivity(intent);
                                            }
                                        });
                                        requestDialog.show();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry to the broadcast flow, used by the broadcast button and after a job starts. A user
     * name containing the fixed marker text checked below is sent to the profile prompt instead.
     * Anyone else needs the broadcast CREATE permission on the server, with the same owner or
     * employee id choice as checkAccessPermission, before the form opens; without it the upgrade
     * pop-up shows, and an unsuccessful response or null list does nothing visible.
     */
    @SuppressLint("SetTextI18n")
    private void showBroadCastPopup() {

        if (!StaticInfo.getUserName().contains("iTrust")) {
            final Dialog loadingDialog = Utility.loadingDialog(JobDetailActivity.this);
            Call<ResponseWrapper<PermissionVo>> call = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class).checkAccessPermission(StaticInfo.isCompanyOwner() ?
                    StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "WEB", "HOME_BRODCAST");
            call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body().getList() != null) {
                            boolean hasBroadcastPermission = false;
                            for (PermissionVo permissionVo : response.body().getList()) {
                                if (permissionVo.getName().equalsIgnoreCase("CREATE")) {
                                    hasBroadcastPermission = true;
                                    break;
                                }
                            }
                            if (hasBroadcastPermission) {
                                showBroadCastFirstPopup();
                            } else {
                                Utility.showUpgradePopUp(hasBroadcastPermission, JobDetailActivity.this);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                }
            });
        }
        else{
            showUpdatePersonalInfoPopup();
        }


    }

    /**
     * Builds the broadcast form. The service starts as the user's primary trade and the product
     * field suggests that trade's tags; picking another trade from the menu swaps the suggestions.
     * The three word fields are joined into hashtags whenever a suggestion is picked, the
     * neighbourhood is tapped or Next is pressed, so any manual edit to the tags field is
     * overwritten at Next.
     */
    private void showBroadCastFirstPopup() {

        broadcastDialog = new Dialog(new ContextThemeWrapper(JobDetailActivity.this, R.style.dialogAnimation));
        broadcastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        broadcastDialog.setContentView(R.layout.broadcast_popup_new);
        broadcastDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        broadcastDialog.setCancelable(true);
        broadcastDialog.getWindow().setGravity(Gravity.CENTER);
        broadcastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText whatService = (EditText) broadcastDialog.findViewById(R.id.whatService);
        final EditText whatAction = (EditText) broadcastDialog.findViewById(R.id.whatAction);
        final AutoCompleteTextView performingService = (AutoCompleteTextView) broadcastDialog.findViewById(R.id.performingService);
        neighbourhood = (EditText) broadcastDialog.findViewById(R.id.neighbourhood);
        final EditText tags = (EditText) broadcastDialog.findViewById(R.id.tags);

        final Button cancel = (Button) broadcastDialog.findViewById(R.id.cancel);
        final Button next = (Button) broadcastDialog.findViewById(R.id.next);

        // Requires a primary trade on StaticInfo.user; this call sits outside the try below.
        whatService.setText(StaticInfo.user.getPrimaryTrade().getName());
        try {

            for(TradeVo t:selectedTrades){

                if(t.getName().equals(StaticInfo.user.getPrimaryTrade().getName())){

                    if(t.getTags()!=null) {
                        // Tags are split on comma plus space, so "Faucet, Sink, Drain" gives three
                        // suggestions while "Faucet,Sink" stays one. A threshold of 1 shows
                        // suggestions after the first typed character. Only the first trade whose
                        // name equals the primary trade is used.
                        String tagsArray[] = t.getTags().split(", ");
                        performingService.setHint("e.g. " + t.getTags());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tagsArray);
                        performingService.setThreshold(1);
                        performingService.setAdapter(adapter);
                    }
                    break;
                }
            }


            // Prefills the neighbourhood from an address picked in an earlier form, if any.
            if(displayAddress!=null)
                neighbourhood.setText(displayAddress);

        } catch (Exception e) {
            e.printStackTrace();
        }

        performingService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // Tag building, repeated in the neighbourhood and Next handlers: join service,
                // action and product with spaces, collapse the double space an empty field leaves,
                // split on single spaces and prefix each word with " #". Example: Plumbing,
                // Install, Faucet gives " #Plumbing #Install #Faucet"; with an empty action,
                // "Plumbing  Faucet" collapses to "Plumbing Faucet" and gives " #Plumbing
                // #Faucet". Multi-word values become several tags.
                String outputText = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                String output = outputText.replace("  ", " ");
                String strSeperator = " #";
                String[] strValue = output.split(" ");
                StringBuilder formatted = new StringBuilder();
                for (String string : strValue) {
                    formatted.append(strSeperator).append(string);
                }
                tags.setText(formatted.toString());

            }
        });

        // The service menu lists the fetched trades and shows nothing while they have not loaded.
        // Picking a trade replaces the product suggestions from that trade's tags but leaves the
        // product text as typed.
        whatService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTrades != null) {
                    PopupMenu popup = new PopupMenu(JobDetailActivity.this, whatService);
                    for (TradeVo tradeVo : selectedTrades) {
                        popup.getMenu().add(tradeVo.getName());
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            whatService.setText(item.getTitle());

                            try {

                                for(TradeVo t:selectedTrades){

                                    if(t.getName().equals(item.getTitle())) {

                                        if (t.getTags() != null) {
                                            String tagsArray[] = t.getTags().split(", ");
                                            performingService.setHint("e.g. " + t.getTags());
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobDetailActivity.this, android.R.layout.simple_list_item_1, tagsArray);
                                            performingService.setThreshold(1);
                                            performingService.setAdapter(adapter);
                                        }

                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
            }
        });
        // The action menu lists the fetched service actions and does nothing until they have
        // loaded.
        whatAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceActions != null) {
                    PopupMenu popup = new PopupMenu(JobDetailActivity.this, whatAction);
                    for (String str : serviceActions) {
                        popup.getMenu().add(str);
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            whatAction.setText(item.getTitle());
                            return false;
                        }
                    });
                }
            }
        });

        // Refreshes the tags, then opens the Places autocomplete overlay limited to US results and
        // asking for id, name, coordinates and address; the pick arrives in onActivityResult under
        // PLACE_AUTOCOMPLETE_REQUEST_CODE.
        neighbourhood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String outputText = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                    String output = outputText.replace("  ", " ");
                    String strSeperator = " #";
                    String[] strValue = output.split(" ");
                    StringBuilder formatted = new StringBuilder();
                    for (String string : strValue) {
                        formatted.append(strSeperator).append(string);
                    }
                    tags.setText(formatted.toString());

                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                            Place.Field.LAT_LNG, Place.Field.ADDRESS);

                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .setCountry("US")
                            .build(JobDetailActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                broadcastDialog.dismiss();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All four fields must be non-empty. The check uses raw length, so a field holding
                // only spaces passes here and reaches the final dialog as an empty trimmed string.
                if (whatService.getText().toString().length() == 0 || whatAction.getText().toString().length() == 0 || performingService.getText().toString().length() == 0 || neighbourhood.getText().toString().length() == 0) {
                    Toast.makeText(JobDetailActivity.this, "Please fill all the fields to continue!", Toast.LENGTH_LONG).show();
                } else {

                    String outputText = whatService.getText().toString() + " " + whatAction.getText().toString() + " " + performingService.getText().toString();
                    String output = outputText.replace("  ", " ");
                    String strSeperator = " #";
                    String[] strValue = output.split(" ");
                    StringBuilder formatted = new StringBuilder();
                    for (String string : strValue) {
                        formatted.append(strSeperator).append(string);
                    }
                    tags.setText(formatted.toString());

                    // Values are trimmed before building the message. The form stays open
                    // underneath, so Cancel in the final dialog returns to it.
                    showFinalBroadcastPopup(whatService.getText().toString().trim(), whatAction.getText().toString().trim(), performingService.getText().toString().trim(), neighbourhood.getText().toString().trim(), tags.getText().toString().trim());
                }

            }
        });

        broadcastDialog.show();
    }
    /**
     * Shows the editable broadcast message and posts it. The draft reads, for example, "Helping
     * customer with Plumbing service. Install Faucet in Northside." followed by a blank line and
     * "#Plumbing #Install #Faucet". Whatever the user leaves in the message box is sent with the
     * current coordinates, the geocoded address parts and the service, action and product. The
     * neighbourhood parameter shadows the field of the same name, so AddressVo gets the trimmed
     * text passed in.
     */
    @SuppressLint("SetTextI18n")
    private void showFinalBroadcastPopup(String serviceName, String actionName, String performing, String neighbourhood, String tags) {

        final Dialog broadcastFinalPopUp = new Dialog(new ContextThemeWrapper(JobDetailActivity.this, R.style.dialogAnimation));
        broadcastFinalPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        broadcastFinalPopUp.setContentView(R.layout.broadcast_popup_final);
        broadcastFinalPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        broadcastFinalPopUp.setCancelable(true);
        broadcastFinalPopUp.getWindow().setGravity(Gravity.CENTER);
        broadcastFinalPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText broadcastMessage = (EditText) broadcastFinalPopUp.findViewById(R.id.broadcastMessage);

        final Button cancel = (Button) broadcastFinalPopUp.findViewById(R.id.cancel);
        final Button next = (Button) broadcastFinalPopUp.findViewById(R.id.next);

        broadcastMessage.setText("Helping customer with " + serviceName + " service. " + actionName + " " + performing + " in " + neighbourhood + ".\n\n" + tags);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                broadcastFinalPopUp.dismiss();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final BroadcastVo broadcastVo = new BroadcastVo();
                broadcastVo.setMessage(broadcastMessage.getText().toString());
                broadcastVo.setUser(StaticInfo.user);
                LocationVo locationVo = new LocationVo();
                // Coordinates are whatever latitude and longitude hold when Next is pressed: the
                // onCreate GPS reading or the last picked place.
                locationVo.setLat(String.valueOf(latitude));
                locationVo.setLng(String.valueOf(longitude));

                AddressVo addressVo = new AddressVo();
                // Any part the geocoder did not supply is sent as null.
                addressVo.setLine1(AddressLine1);
                addressVo.setLine2(AddressLine2);
                addressVo.setCity(cityLocality);
                addressVo.setState(stateAdminArea);
                addressVo.setZipCode(pinCode);
                addressVo.setDisplayAddress(neighbourhood);
                addressVo.setLocation(locationVo);
                broadcastVo.setAddress(addressVo);
                broadcastVo.setService(serviceName);
                broadcastVo.setAction(actionName);
                broadcastVo.setProduct(performing);

                final Dialog loadingDialog = Utility.loadingDialog(JobDetailActivity.this);
                // On success both broadcast dialogs close and a share dialog opens; an
                // unsuccessful response shows an error toast, and a successful one without data
                // only dismisses the loading dialog.
                ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class).createBroadcast(broadcastVo).enqueue(new Callback<ResponseWrapper<Map<String,Long>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Map<String,Long>>> call, Response<ResponseWrapper<Map<String,Long>>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getData() != null) {
                                try
                                {

                                    Map<String,Long> map = response.body().getData();
                                    // The new broadcast's id is read from key "id" of the returned
                                    // map; without that key broadcastId becomes null.
                                    broadcastId = map.get("id");
                                    Utility.dismissProgressDialog(broadcastFinalPopUp);
                                    // Records the post locally with the current time and its
                                    // location; the remaining arguments are fixed values.
                                    Utility.setBroadcast(JobDetailActivity.this,true,600,Calendar.getInstance().getTimeInMillis(),locationVo);
                                    // The form is closed only after a successful post, so a failed
                                    // post leaves both dialogs open for another try.
                                    if (broadcastDialog != null)
                                        broadcastDialog.dismiss();

                                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(JobDetailActivity.this, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
                                    TextView description = (TextView) requestDialog.findViewById(R.id.description);
                                    Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                    Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);

                                    title.setText(R.string.your_broadcast_has_been_posted);
                                    description.setText(R.string.your_broadcast_has_been_posted_to_your_itrust);
                                    negativeButton.setText(R.string.ok);
                                    positiveButton.setText(R.string.share);

                                    negativeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Utility.dismissProgressDialog(requestDialog);
                                        }
                                    });
                                    positiveButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            Utility.dismissProgressDialog(requestDialog);
                                            String companyName;
                                            if (StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getName() != null) {
                                                companyName = StaticInfo.user.getCompany().getName();
                                            } else {
                                                companyName = "iTrust PRO";
                                            }
                                            // Share text is the company name, or a fixed fallback
                                            // when the user has none, then the message and a link
                                            // built from the user's pro page URL, "/broadcasts/"
                                            // and the new id; it is handed to any app that accepts
                                            // ACTION_SEND with plain text.
                                            String shareBody = companyName + " is in your neighborhood: " + broadcastVo.getMessage() + "\n" + StaticInfo.user.getProPageUrl() + "/broadcasts/" + String.valueOf(broadcastId);
                                            Intent sharingIntent = new Intent();
                                            sharingIntent.setAction(Intent.ACTION_SEND);
                                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "I\u2019m in your neighborhood!");
                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                            sharingIntent.setType("text/plain");
                                            startActivity(sharingIntent);
                                        }
                                    });
                                    requestDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Map<String,Long>>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                        Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

       broadcastFinalPopUp.show();
    }
    /**
     * Fetches the trade list used by the broadcast form. Only a successful response with a list
     * replaces selectedTrades; failures are ignored and keep the previous list, which is null
     * before the first success.
     */
    private void getSelectedTrades() {
        Call<ResponseWrapper<TradeVo>> call = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class).getAdditionalTrades();
        call.enqueue(new Callback<ResponseWrapper<TradeVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<TradeVo>> call, Response<ResponseWrapper<TradeVo>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null) {
                        try {
                            selectedTrades = new ArrayList<>();
                            selectedTrades.addAll(response.body().getList());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<TradeVo>> call, Throwable t) {
            }
        });
    }
    /**
     * Same pattern as getSelectedTrades for the action names: only a successful response with a
     * list replaces serviceActions.
     */
    private void getServiceActions() {
        Call<ResponseWrapper<String>> call = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class).getServiceActions();
        call.enqueue(new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getList() != null) {
                        try {
                            serviceActions = new ArrayList<>();
                            serviceActions.addAll(response.body().getList());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
            }
        });
    }

    /**
     * Handles only the Places autocomplete result. On success every ", USA" is removed from the
     * address, so "A, B, USA" becomes "A, B"; the coordinates replace the GPS ones, the open
     * form's neighbourhood field is updated, and the address is broken into parts by reverse
     * geocoding. A cancelled pick changes nothing; an error logs the status and shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                displayAddress = place.getAddress().toString();
                displayAddress = displayAddress.replace(", USA", "");
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                if (neighbourhood != null)
                    neighbourhood.setText(displayAddress);

                // The parts come from geocoding the picked coordinates, not from parsing the
                // address text, so they can differ in wording from displayAddress.
                getAddressFromLocation(latitude,longitude);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Log.e("Error", String.valueOf(Autocomplete.getStatusFromIntent(data)));
                Toast.makeText(JobDetailActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shown instead of the broadcast form for user names containing the marker text. It cannot be
     * cancelled and has no negative button, so the only way out is Update, which opens the profile
     * screen.
     */
    private void showUpdatePersonalInfoPopup() {

        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(JobDetailActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView) requestDialog.findViewById(R.id.description);
        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);

        title.setText(R.string.personalize_your_bussiness);
        description.setText(R.string.update_your_personal_information);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.update);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
                Intent intent = new Intent(JobDetailActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });
        requestDialog.show();
    }
    /**
     * Reverse-geocodes the given coordinates into AddressLine1, AddressLine2, cityLocality,
     * stateAdminArea and pinCode. It asks the platform Geocoder for up to 50 matches and fills the
     * fields from the first one read without throwing. No matches, or a geocoder that throws,
     * leave every part null.
     */
    private void getAddressFromLocation(final double latitude, final double longitude) {

        // displayAddress is kept as set by onActivityResult just before the call, so the next
        // broadcast popup can prefill the neighbourhood from it.
        AddressLine1 = null;
        // Cleared first so parts from an earlier pick never mix with this lookup.
        AddressLine2 = null;
        cityLocality = null;
        stateAdminArea = null;
        pinCode = null;

        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(JobDetailActivity.this);
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 50);

            if (addresses == null || addresses.size() == 0) {

                return;
            }

            // Uses the first address that can be read without error
            for (Address addressData : addresses) {

                try {
                    String subThoroughfare = addressData.getSubThoroughfare();
                    if (subThoroughfare != null) {
                        if (addressData.getThoroughfare() != null)
                            AddressLine1 = addressData.getSubThoroughfare() + " " + addressData.getThoroughfare();
                        else
                            AddressLine1 = addressData.getSubThoroughfare();
                    } else {
                        if (addressData.getThoroughfare() != null)
                        {
                            if (addressData.getSubThoroughfare() != null)
                                AddressLine1 = addressData.getSubThoroughfare() + " " + addressData.getThoroughfare();
                            else
                                AddressLine1 =  addressData.getThoroughfare();
                        }
                    }

                    // Neighbourhood, city, state and postal code are taken only when non-blank
                    // after trimming, so a value made of spaces stays null.
                    if ((addressData.getSubLocality() != null && addressData.getSubLocality().trim().length() != 0)) {
                        AddressLine2 = addressData.getSubLocality();
                    }

                    if (addressData.getLocality() != null && addressData.getLocality().trim().length() != 0) {
                        cityLocality = addressData.getLocality();
                    }

                    if (addressData.getAdminArea() != null && addressData.getAdminArea().trim().length() != 0) {
                        stateAdminArea = addressData.getAdminArea();


                    }

                    // Replace the state name with its abbreviation
                    if (stateAdminArea != null) {
                        // Looks the state up in the stateList array of the JSON in
                        // Utility.state_code and swaps in the abbreviation of the first entry
                        // whose name matches exactly, case included. Example: an entry with name N
                        // and abbreviation A turns N into A; with no match the full name is kept,
                        // and a parse error is only logged.
                        try {
                            JSONObject obj = new JSONObject(Utility.state_code);
                            JSONArray stateList = obj.getJSONArray("stateList");


                            for (int j = 0; j < stateList.length(); j++) {
                                JSONObject stateObject = stateList.getJSONObject(j);
                                String name = stateObject.getString("name");

                                if (name.equals(stateAdminArea)) {
                                    stateAdminArea = stateObject.getString("abbreviation");
                                    break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (addressData.getPostalCode() != null && addressData.getPostalCode().trim().length() != 0) {
                        pinCode = addressData.getPostalCode();
                    }

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the action stored in status without showing any dialog: ACCEPTED calls acceptJob
     * and DENY_REQUEST calls denyJob, each with an empty comment so none is sent; any other status
     * is only logged.
     */
    private void showConfirmationPopup() {
        switch (status) {
            case ACCEPTED:
                acceptJob("");
                break;
            case DENY_REQUEST:
                denyJob("");
                break;
            default:
                Log.i("INFO", "No match found");
        }
    }

    /**
     * Pager adapter over two parallel lists; index i of the fragment list and of the title list
     * describe the same tab, so entries are added only through addFragment, and all additions
     * happen before setAdapter. TabLayout.setupWithViewPager labels the tabs from getPageTitle.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * Sends an ACCEPTED history record built by Utility.setHistoryValues; a non-empty comment is
     * attached, and the empty one used here is skipped. Nothing is sent, and no message is shown,
     * when Utility.checkInternetConenction fails. A successful response with data reloads the job,
     * which re-renders the screen; anything else only closes the loading dialog.
     */
    void acceptJob(String comment) {

        JobHistoryVo jobVo = new JobHistoryVo();
        JobVo sVo = new JobVo();
        Utility.setHistoryValues(sVo, jobVo, JobStatus.ACCEPTED);
        if (!comment.isEmpty()) {
            jobVo.setComment(comment);
        }

        if (Utility.checkInternetConenction(JobDetailActivity.this)) {
            final Dialog loadingDialog = Utility.loadingDialog(JobDetailActivity.this);

            ApiInterface apiInterface = ApiClient.getClient(JobDetailActivity.this).create(ApiInterface.class);

            Call<ResponseWrapper<JobHistoryVo>> call = apiInterface.acceptJob(jobVo);

            call.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body().getData() != null) {
                            getJob(StaticInfo.job.getId());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                }
            });
        }
    }
    /**
     * Mirror of acceptJob for DENY_REQUEST through denyJob; after the reload, setJobDetail shows
     * only the activities section for a denied job.
     */
    void denyJob(String comment) {

        JobHistoryVo jobVo = new JobHistoryVo();
        JobVo sVo = new JobVo();
        Utility.setHistoryValues(sVo, jobVo, JobStatus.DENY_REQUEST);
        if (!comment.isEmpty()) {
            jobVo.setComment(comment);
        }

        if (Utility.checkInternetConenction(this)) {
            final Dialog loadingDialog = Utility.loadingDialog(this);
            ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
            Call<ResponseWrapper<JobHistoryVo>> call = apiInterface.denyJob(jobVo);
            call.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body().getData() != null) {
                            getJob(StaticInfo.job.getId());
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                }
            });
        }
    }
    /**
     * Renders a JobVo into the views and decides the visible actions from its status. Each status
     * branch sets only some views, so a view a branch leaves alone keeps whatever an earlier
     * render or onCreate set. Everything runs inside one try, so an exception partway leaves the
     * later views as they were and skips the tab rebuild.
     */
    void setJobDetail(JobVo vo) {
        try {
            serviceNameTxt.setText(vo.getService());
            createdDateTxt.setText(Utility.getDate(vo.getCreatedOn()));
            descriptionTxt.setText(vo.getDescription());
            // A job with a null status shows an empty status text.
            statusTxt.setText(vo.getStatus() != null ? vo.getStatus().getName() : "");
            updatedDateTxt.setText(Utility.getDate(vo.getLastUpdatedOn()));
            location.setText(vo.getPropertyDisplayAddress());
            try {
                customerName.setText(vo.getHomeOwnerFirstName() + " " +vo.getHomeOwnerLastName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Schedule label depends on the quote: an APPROVED quote gives the schedule-job text,
            // any other quote or no quote the visit-for-quote text. Status branches below may
            // relabel or hide the button afterwards.
            if (StaticInfo.job != null && StaticInfo.job.getQuote() != null) {
                if (StaticInfo.job.getQuote().getStatus().equals(QuoteStatus.APPROVED)) {
                    scheduleBtn.setText(R.string.schedule_job_caps);
                } else {
                    scheduleBtn.setText(R.string.schedule_visit_for_quote);
                }
            } else {
                scheduleBtn.setText(R.string.schedule_visit_for_quote);
            }
            // A preferred time of kind Date with a value shows that formatted date; every other
            // kind, or a Date without a value, shows Utility's text for the kind. A null preferred
            // time leaves the previous text.
            if (vo.getPreferredTime() != null) {
                if(vo.getPreferredTime().getName().equals(PreferredTime.Date.getName()) && vo.getPreferredTimeValue()!=null){
                    preferredTimeTxt.setText(Utility.getDate(vo.getPreferredTimeValue()));
                }
                else{

                    preferredTimeTxt.setText(Utility.getPreferredTimeValue(vo.getPreferredTime()));
                }
            }
            if (vo.getAccessKey() != null) {
                accessKeyTxt.setText(Utility.getAccessKeyValue(vo.getAccessKey()));
            }
            if (vo.getAssignedTo() != null) {
                assignButton.setText("Reassign");
            }

            // Sections by status: LEAD shows only the accept and decline row; DENY_REQUEST,
            // INVOICE, APPROVED_INVOICE and JOB_CLOSED show only the activities; every other
            // status, including null, shows manage and activities. Within manage the schedule,
            // quote and start buttons are toggled per status, e.g. APPROVED_QUOTE hides quote and
            // shows schedule and start, and STARTED turns start into the complete-job button that
            // the start handler checks.
            if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.LEAD)) {
                acceptLayout.setVisibility(View.VISIBLE);
                manageJobs.setVisibility(View.GONE);
                activities.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.DENY_REQUEST)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.GONE);
                activities.setVisibility(View.VISIBLE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.VISIT_REQUESTED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.VISIBLE);
                scheduleBtn.setText(R.string.reschedule_visit_for_quote);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.VISIT_SCHEDULED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.QUOTE)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.GONE);
                quoteBtn.setText(R.string.send_another_quote);
                startBtn.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.APPROVED_QUOTE)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.VISIBLE);
                quoteBtn.setVisibility(View.GONE);
                scheduleBtn.setText(R.string.schedule_job);
            }

            else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.JOB_SCHEDULE_REQUESTED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.VISIBLE);
                quoteBtn.setVisibility(View.GONE);
                scheduleBtn.setText(R.string.reschedule_job);
            }
            else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.JOB_SCHEDULE_CONFIRMED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.VISIBLE);
                quoteBtn.setVisibility(View.GONE);
                scheduleBtn.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.STARTED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.GONE);
                quoteBtn.setVisibility(View.GONE);
                startBtn.setVisibility(View.VISIBLE);
                startBtn.setText(R.string.complete_job_caps);
                startBtn.setCompoundDrawablesWithIntrinsicBounds(null, JobDetailActivity.this.getResources().getDrawable(R.mipmap.complete_job), null, null);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.COMPLETED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
                scheduleBtn.setVisibility(View.GONE);
                quoteBtn.setVisibility(View.VISIBLE);
                quoteBtn.setText(R.string.send_invoice_caps);
                startBtn.setVisibility(View.GONE);
                assignButton.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.INVOICE)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.GONE);
                activities.setVisibility(View.VISIBLE);
                assignButton.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.APPROVED_INVOICE)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.GONE);
                activities.setVisibility(View.VISIBLE);
                assignButton.setVisibility(View.GONE);
            } else if (vo.getStatus()!=null  && vo.getStatus().equals(JobStatus.JOB_CLOSED)) {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.GONE);
                activities.setVisibility(View.VISIBLE);
                assignButton.setVisibility(View.GONE);
            } else {
                acceptLayout.setVisibility(View.GONE);
                manageJobs.setVisibility(View.VISIBLE);
                activities.setVisibility(View.VISIBLE);
            }

            // Tabs are rebuilt only when the job has history. ACCEPTED entries are dropped and the
            // rest reversed, so [LEAD, ACCEPTED, QUOTE] reaches the status tab as [QUOTE, LEAD]. A
            // job with empty history keeps the tabs from the previous render, if any.
            if (vo.getHistory() != null && !vo.getHistory().isEmpty()) {
                List<JobHistoryVo> jobHistoryVoList = new ArrayList<JobHistoryVo>();

                for (JobHistoryVo jobHistoryVo : vo.getHistory()) {
                    if (!jobHistoryVo.getStatus().equals(JobStatus.ACCEPTED)) {
                        jobHistoryVoList.add(jobHistoryVo);
                    }
                }

                Collections.reverse(jobHistoryVoList);
                setupTabs(jobHistoryVoList);
            }
            // Scrolls back to the top after each render, including the reloads triggered by
            // actions.
            nestedScrollView.scrollTo(0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads one job by id when Utility.checkInternetConenction passes, with a loading dialog for
     * the call. A successful response with data replaces the shared StaticInfo.job and renders it;
     * other responses and failures only close the dialog, leaving the previous job on screen.
     * Calls can overlap, such as the onResume load and a reload after an action, and each renders
     * when its response arrives.
     */
    void getJob(Long id){

        if(Utility.checkInternetConenction(this))
        {

            final Dialog loadingDialog = Utility.loadingDialog(this);
            ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);

            Call<ResponseWrapper<JobVo>> call = apiInterface.getJob(id);

            call.enqueue(new Callback<ResponseWrapper<JobVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    if (response.isSuccessful()) {
                        if (response.body().getData() != null) {
                            // StaticInfo.job is updated before rendering because setJobDetail and
                            // setupViewPager also read it, for the quote and the photo documents.
                            StaticInfo.job = response.body().getData();
                            Log.e("Info",response.body().getData().toString());
                           setJobDetail(StaticInfo.job);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error",t.toString());
                }
            });
        }
    }
}
