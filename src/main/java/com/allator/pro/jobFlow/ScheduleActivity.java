/*
 * Lets the user propose up to three dates for the current job and sends them to the server as a
 * pending event. Each of the three rows opens SchedulerActivity, which leaves picked text in
 * static fields on that class. onResume copies any non-null values into the row labels, and
 * onDestroy clears them along with the static customer on AddNewCustomerActivity. The schedule
 * button needs at least one row that no longer shows the availability placeholder. It then opens
 * either a profile prompt or sendViaPopup, where the user picks email, SMS or both. Confirming
 * that popup calls saveEvent, which parses the row labels, builds an EventVo with participants and
 * address, and posts it to the visit endpoint or the job endpoint depending on the job status.
 */
package com.allator.pro.jobFlow;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.CalendarType;
import com.allator.pro.apiManager.enums.EventStatus;
import com.allator.pro.apiManager.enums.EventType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.ParticipantStatus;
import com.allator.pro.apiManager.enums.ParticipantType;
import com.allator.pro.apiManager.enums.ProposedDateStatus;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.ParticipantVo;
import com.allator.pro.apiManager.vo.ProposedDateVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.calender.SchedulerActivity;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleActivity extends AppCompatActivity {

    Button scheduleButton;
    ImageButton backBtn;
    /**
     * dateTextView1 to dateTextView3 hold either the availability placeholder from the layout or
     * the picked date text. Their content decides which dates are sent.
     */
    TextView tittle,subTittle,dateTextView1,dateTextView2,dateTextView3;
    /**
     * These are the three tappable rows that open the date picker.
     */
    LinearLayout linear1,linear2,linear3;
    /**
     * These delivery flags are written by the radio buttons in sendViaPopup and copied onto the
     * event in saveEvent. They are reset to false each time that popup opens.
     */
    private boolean isSMS=false,isEmail=false;

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // onResume runs again after returning from SchedulerActivity, which is how a newly picked
        // date appears. A null field leaves its label unchanged, so an earlier pick or the
        // placeholder stays.
        if (SchedulerActivity.dateTimeString1!=null)
        {
            dateTextView1.setText(SchedulerActivity.dateTimeString1);
        }
        if (SchedulerActivity.dateTimeString2!=null)
        {
            dateTextView2.setText(SchedulerActivity.dateTimeString2);
        }
        if (SchedulerActivity.dateTimeString3!=null)
        {
            dateTextView3.setText(SchedulerActivity.dateTimeString3);
        }

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the static strings here keeps a later instance of this screen from starting
        // with dates picked in this one.
        SchedulerActivity.dateTimeString1=null;
        SchedulerActivity.dateTimeString2=null;
        SchedulerActivity.dateTimeString3=null;
        AddNewCustomerActivity.customerVo=null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        scheduleButton=(Button)findViewById(R.id.schedule);
        backBtn=findViewById(R.id.backBtn);
        tittle=findViewById(R.id.tilltle);
        linear1=findViewById(R.id.lineardocument1);
        linear2=findViewById(R.id.lineardocument2);
        linear3=findViewById(R.id.lineardocument3);
        subTittle=findViewById(R.id.tittleText);
        dateTextView1=findViewById(R.id.text1);
        dateTextView2=findViewById(R.id.text2);
        dateTextView3=findViewById(R.id.text3);
        setUpListeners();

    }

    private void setUpListeners() {
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A row counts as unpicked while its text still contains the availability string.
                // Only when all three still contain it is the user stopped. For example, with row
                // 1 picked and rows 2 and 3 unpicked, the flow continues.
                if (dateTextView1.getText().toString().contains(getResources().getString(R.string.AVAILABILITY)) &&
                        dateTextView2.getText().toString().contains(getResources().getString(R.string.AVAILABILITY)) &&
                        dateTextView3.getText().toString().contains(getResources().getString(R.string.AVAILABILITY)))
                {
                    Snackbar.make(dateTextView1, "Please select at least one date and time!", Snackbar.LENGTH_LONG).show();

                }else {


                    // A user name that contains the fixed marker string gets the profile update
                    // prompt. Any other name goes straight to the delivery choice popup.
                    if (!StaticInfo.getUserName().contains("iTrust"))
                    {
                        sendViaPopup();
                    }
                    else {
                        showUpdatePersonalInfoPopup();
                    }
                }
            }
        });

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three rows launch the same picker with the "fromSelectDate" flag set. Only
                // the title extra differs between them.
                Intent intent=new Intent(ScheduleActivity.this, SchedulerActivity.class);
                intent.putExtra("fromSelectDate",true);
                intent.putExtra("tittle","Select your first availability");
                startActivity(intent);
            }
        });

        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(ScheduleActivity.this, SchedulerActivity.class);
                intent.putExtra("fromSelectDate",true);
                intent.putExtra("tittle","Select your second availability");
                startActivity(intent);
            }
        });

        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(ScheduleActivity.this, SchedulerActivity.class);
                intent.putExtra("fromSelectDate",true);
                intent.putExtra("tittle","Select your third availability");
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog whose negative button is hidden. Update closes it and opens
     * ProfileActivity, and no event is sent from this path.
     */
    private void showUpdatePersonalInfoPopup() {


        final Dialog requestDialog=new Dialog(new ContextThemeWrapper(ScheduleActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);//making popup appear at the middle of screen
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittleTextView=(TextView)requestDialog.findViewById(R.id.tilltle);
        TextView descriptionTextView=(TextView)requestDialog.findViewById(R.id.description);
        Button ok=(Button)requestDialog.findViewById(R.id.positivebutton);
        Button cancel=(Button)requestDialog.findViewById(R.id.negativebutton);
        tittleTextView.setText("Personalize your business!");
        descriptionTextView.setText("Please update your personal information.");
        cancel.setVisibility(View.GONE);
        ok.setText("Update");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();

                // Cancel closes the prompt and continues to the delivery choice popup.
                sendViaPopup();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
                Intent intent=new Intent(ScheduleActivity.this,ProfileActivity.class);
                startActivity(intent);
            }
        });
        requestDialog.show();

    }

    /**
     * Builds the event from the row labels and sends it. Any exception while building, such as a
     * label that fails to parse, reaches the outer catch: no request is sent and a "Select date
     * and time!" snackbar is shown.
     */
    private void saveEvent() {

        // The pattern uses a 12-hour clock (hh) with an AM/PM marker, a US locale and the user's
        // timezone. Label text must match this pattern exactly, or parse throws and the outer
        // catch handles it.
        SimpleDateFormat hr24Format=new SimpleDateFormat("MMM dd, yyyy hh:mm a",Locale.US);
        hr24Format.setTimeZone(TimeZone.getTimeZone(StaticInfo.user.getTimezone()));

        List<ProposedDateVo> proposedDates = new ArrayList<>();
        Long date1;
        Long date2;
        Long date3;
        try {

            // Only rows whose text no longer contains the placeholder become proposed dates, in
            // row order. Each one is pending confirmation and of fixed type, so picking only row 2
            // gives a one-entry list.
            if (!dateTextView1.getText().toString().contains(getResources().getString(R.string.AVAILABILITY))) {
                date1 = hr24Format.parse(String.valueOf(dateTextView1.getText().toString())).getTime();
                ProposedDateVo proposedDateVo1 = new ProposedDateVo();
                proposedDateVo1.setStartTime(date1);
                proposedDateVo1.setStatus(ProposedDateStatus.PENDING_CONFIRMATION);
                proposedDateVo1.setProposedDateType(EventType.FIXED);
                proposedDates.add(proposedDateVo1);
            }

            if (!dateTextView2.getText().toString().contains(getResources().getString(R.string.AVAILABILITY))) {
                date2 = hr24Format.parse(String.valueOf(dateTextView2.getText().toString())).getTime();
                ProposedDateVo proposedDateVo2 = new ProposedDateVo();
                proposedDateVo2.setStartTime(date2);
                proposedDateVo2.setStatus(ProposedDateStatus.PENDING_CONFIRMATION);
                proposedDateVo2.setProposedDateType(EventType.FIXED);
                proposedDates.add(proposedDateVo2);
            }

            if (!dateTextView3.getText().toString().contains(getResources().getString(R.string.AVAILABILITY))) {
                date3 = hr24Format.parse(String.valueOf(dateTextView3.getText().toString())).getTime();
                ProposedDateVo proposedDateVo3 = new ProposedDateVo();
                proposedDateVo3.setStartTime(date3);
                proposedDateVo3.setStatus(ProposedDateStatus.PENDING_CONFIRMATION);
                proposedDateVo3.setProposedDateType(EventType.FIXED);
                proposedDates.add(proposedDateVo3);
            }

            EventVo eventRequest = new EventVo();

            eventRequest.setProposedDates(proposedDates);

            // A job status of APPROVED_QUOTE or JOB_SCHEDULE_REQUESTED gives a JOB calendar event
            // titled "Schedule for …". Any other status gives a quote visit. The calendar type set
            // here also picks the endpoint below.
            if (StaticInfo.job.getStatus().equals(JobStatus.APPROVED_QUOTE) || StaticInfo.job.getStatus().equals(JobStatus.JOB_SCHEDULE_REQUESTED)) {
                eventRequest.setCalendarType(CalendarType.JOB);
                eventRequest.setTitle("Schedule for "+ StaticInfo.job.getService());
            } else {
                eventRequest.setTitle("Visit for "+ StaticInfo.job.getService());
                eventRequest.setCalendarType(CalendarType.VISIT_FOR_QUOTE);
            }

            eventRequest.setStatus(EventStatus.PENDING);
            eventRequest.setEventType(EventType.FIXED);
            eventRequest.setDeleted(false);

            // The subject is the job id, which links the event to the current job.
            eventRequest.setCreatedBy(StaticInfo.user);
            eventRequest.setSubject(StaticInfo.job.getId());

            // There are two participants, both pending. The homeowner is built only from the job's
            // name, email and mobile fields, and the signed-in user is the SP participant.
            List<ParticipantVo> participants = new ArrayList<>();

            ParticipantVo participantVo = new ParticipantVo();
            UserVo homeOwner = new UserVo();
            homeOwner.setFirstName(StaticInfo.job.getHomeOwnerFirstName());
            homeOwner.setLastName(StaticInfo.job.getHomeOwnerLastName());
            homeOwner.setEmail(StaticInfo.job.getHomeOwnerEmail());
            homeOwner.setMobileNumber(StaticInfo.job.getHomeOwnerMobile());
            participantVo.setUser(homeOwner);
            participantVo.setParticipantType(ParticipantType.HO);
            participantVo.setStatus(ParticipantStatus.PENDING);
            participants.add(participantVo);

            ParticipantVo participantVo1 = new ParticipantVo();
            UserVo provider = StaticInfo.user;
            participantVo1.setUser(provider);
            participantVo1.setParticipantType(ParticipantType.SP);
            participantVo1.setStatus(ParticipantStatus.PENDING);
            participants.add(participantVo1);

            eventRequest.setParticipants(participants);

            // Only the display address is copied from the job.
            AddressVo addressVo = new AddressVo();
            addressVo.setDisplayAddress(StaticInfo.job.getPropertyDisplayAddress());
            eventRequest.setAddress(addressVo);
            // The email and SMS flags come from the choice made in the most recent delivery popup.
            eventRequest.setSendMail(isEmail);
            eventRequest.setSendSms(isSMS);


            // The loading dialog is dismissed in both the response and the failure callbacks.
            Dialog dialog = Utility.loadingDialog(ScheduleActivity.this);

            ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
            Call<ResponseWrapper<JobHistoryVo>> call = null;
            // The call is chosen by the calendar type set above: quote visits use
            // createScheduleForVisit and everything else uses createScheduleForJob.
            if (eventRequest.getCalendarType().equals(CalendarType.VISIT_FOR_QUOTE))
                call = apiInterface.createScheduleForVisit(eventRequest);
            else
                call = apiInterface.createScheduleForJob(eventRequest);
            call.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                    Utility.dismissProgressDialog(dialog);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if(response.body().getData()!=null)
                            {
                                try {
                                    JobHistoryVo data=response.body().getData();
                                    // The OneSignal tag with the new schedule id has its own try,
                                    // so a failure there, such as a null schedule, still lets the
                                    // confirmation dialog appear.
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("SCHEDULE", data.getSchedule().getId());
                                        OneSignal.sendTags(obj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The confirmation dialog is non-cancelable. Okay closes it
                                    // and finishes the activity, which triggers onDestroy and
                                    // clears the static picks.
                                    final Dialog requestDialog=new Dialog(new ContextThemeWrapper(ScheduleActivity.this, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);//making popup appear at the middle of screen
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView tittleTextView=(TextView)requestDialog.findViewById(R.id.tilltle);
                                    TextView descriptionTextView=(TextView)requestDialog.findViewById(R.id.description);
                                    Button ok=(Button)requestDialog.findViewById(R.id.positivebutton);
                                    Button cancel=(Button)requestDialog.findViewById(R.id.negativebutton);
                                    tittleTextView.setText(R.string.schedule_req_sent);
                                    descriptionTextView.setText(R.string.req_sent);
                                    cancel.setVisibility(View.GONE);
                                    ok.setText(R.string.okay);

                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    requestDialog.show();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // A successful response with null data gets the same generic toast
                                // as a null body or an error status. In each case the screen stays
                                // open so the user can try again.
                                Toast.makeText(ScheduleActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ScheduleActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(ScheduleActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                    Utility.dismissProgressDialog(dialog);
                    Log.e("Error", t.toString());
                    // A network failure is logged, and the user sees the same generic toast.
                    Toast.makeText(ScheduleActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
            Snackbar.make(dateTextView1, "Select date and time!", Snackbar.LENGTH_LONG).show();

        }
    }

    /**
     * Shows a cancelable dialog for choosing email, SMS or both. It only calls saveEvent when a
     * choice has been made.
     */
    private void sendViaPopup()
    {

        final Dialog requestDialog=new Dialog(new androidx.appcompat.view.ContextThemeWrapper(ScheduleActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
        requestDialog.setContentView(R.layout.schedule_popup);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);//making popup appear at the middle of screen
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RadioButton radioEmail=(RadioButton)requestDialog.findViewById(R.id.radioEmail);
        RadioButton radioSms=(RadioButton)requestDialog.findViewById(R.id.radioSms);
        RadioButton radioBoth=(RadioButton)requestDialog.findViewById(R.id.radioBoth);
        isEmail=false;
        isSMS=false;
        Button ok=(Button)requestDialog.findViewById(R.id.positivebutton);
        Button cancel=(Button)requestDialog.findViewById(R.id.negativebutton);

        // A missing email disables the Email and Both options, and a missing mobile disables SMS
        // and Both. If both are missing, all three options are disabled, the flags stay false, and
        // OK only shows the toast. If StaticInfo.job is null, nothing is disabled.
        if (StaticInfo.job!=null)
        {

            if (StaticInfo.job.getHomeOwnerEmail()==null|| StaticInfo.job.getHomeOwnerEmail().isEmpty())
            {
                radioBoth.setEnabled(false);
                radioEmail.setEnabled(false);
            }

            if (StaticInfo.job.getHomeOwnerMobile()==null|| StaticInfo.job.getHomeOwnerMobile().isEmpty())
            {
                radioBoth.setEnabled(false);
                radioSms.setEnabled(false);
            }
        }


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags are reset each time this popup opens, so only a choice made in this
                // opening counts here.
                if (!isEmail && !isSMS) {
                    Toast.makeText(ScheduleActivity.this, "Please select an option!", Toast.LENGTH_LONG).show();
                } else {
                    requestDialog.dismiss();
                    saveEvent();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the popup, and no event is sent.
                requestDialog.dismiss();
            }
        });

        // Each listener sets both flags to its own button's meaning, only when its button becomes
        // checked.
        radioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) return;
                isEmail=true;
                isSMS=false;
            }
        });
        radioSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) return;
                isEmail=false;
                isSMS=true;
            }
        });
        radioBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) return;
                isEmail=true;
                isSMS=true;
            }
        });


        requestDialog.show();

    }
}
