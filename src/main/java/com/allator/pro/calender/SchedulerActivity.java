/*
 * Shows a month calendar and, when started with the fromSelectDate extra, walks the user through
 * picking three availability slots in turn, each a date no earlier than yesterday's cutoff
 * followed by a time. A day click checks the date, stores it in dateString and reveals the time
 * button. The time picker's callback joins date and time, saves the result into the next of
 * dateTimeString1, dateTimeString2 or dateTimeString3 according to the ordinal word in the title,
 * and moves the title on, finishing after the third. Without that extra, day clicks do nothing and
 * back leaves normally. The title text is the shared state that decides both the current step and
 * the wording of the leave-confirmation dialog.
 */
package com.allator.pro.calender;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.pro.R;
import com.allator.pro.utilities.Utility;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SchedulerActivity extends AppCompatActivity {

    CompactCalendarView compactCalendarView;
    ImageView backBtnImageView;
    TextView emptyView;
    FloatingActionButton eventCreationActionButton;
    private RecyclerView recyclerView;
    /**
     * Month header format built with the device locale: abbreviated month, a dash, then the
     * four-digit year.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    TimePickerDialog timePickDialogTime = null;
    /**
     * tittleText carries the ordinal word of the current step; both the time callback and the
     * confirmation dialog branch on its contents.
     */
    TextView tittleText,selectTimeButton;
    /**
     * Set only by an accepted day click and read by the time callback when building the slot
     * string.
     */
    private String dateString;
    /**
     * dateTimeString holds the latest formatted pick, and the numbered fields hold the three
     * slots; being static, they remain readable after this activity finishes.
     */
    public static String dateTimeString,dateTimeString1,dateTimeString2,dateTimeString3;
    private TextView subTittleText;


    @Override
    public void onBackPressed() {
        try {
            // In selection mode, back opens a confirmation instead of leaving. If there are no
            // extras, getExtras() is null, the call throws, and the catch falls back to the normal
            // back behaviour.
            if(getIntent().getExtras().getBoolean("fromSelectDate",false)) {
                showAreYouSurePopup();
            }
            else{
                super.onBackPressed();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(SchedulerActivity.this);
    }


    private void showAreYouSurePopup(){
        Dialog requestDialog = new Dialog(new ContextThemeWrapper(SchedulerActivity.this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the user has to press one of the two buttons to close it.
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleTextView = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView descriptionTextView = (TextView) requestDialog.findViewById(R.id.description);
        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);

        // Wording follows the step reached, found by matching the title against the localized
        // ordinal strings; any other title gets the generic text.
        if (tittleText.getText().toString().contains(getString(R.string.first))) {
            titleTextView.setText(R.string.select_your_first_availability);
            descriptionTextView.setText(R.string.Please_select_a_date_and_time_of_your_first_availability);
        }
 else if (tittleText.getText().toString().contains(getString(R.string.second))) {
            titleTextView.setText(R.string.Select_your_second_availability);
            descriptionTextView.setText(R.string.Please_select_a_date_and_time_of_your_second_availability);
        }
      else if (tittleText.getText().toString().contains(getString(R.string.third))) {
            titleTextView.setText(R.string.Select_your_third_availability);
            descriptionTextView.setText(R.string.Please_select_a_date_and_time_of_your_third_availability);
        }
        else {
            titleTextView.setText(R.string.Select_your_availability);
            descriptionTextView.setText(R.string.Please_select_a_date_and_time_of_your_availability);
        }
        negativeButton.setText(R.string.No_Thanks);
        positiveButton.setText(R.string.ok);

        // OK only closes the dialog, so the user stays on the current step.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.dismissProgressDialog(requestDialog);

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.dismissProgressDialog(requestDialog);
                // No Thanks closes the dialog and ends the activity, leaving any slots not yet
                // picked unset.
                finish();
            }
        });

        requestDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler);

        backBtnImageView = (ImageView) findViewById(R.id.backBtn);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //setting up the Calendar
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        compactCalendarView.computeScroll();
        ImageView prevButton = (ImageView) findViewById(R.id.prev_button);
        ImageView nextButton = (ImageView) findViewById(R.id.next_button);
        final TextView monthName = (TextView) findViewById(R.id.monthname);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        tittleText = (TextView) findViewById(R.id.tittle);
        subTittleText = (TextView) findViewById(R.id.tittleText);
        selectTimeButton = (TextView) findViewById(R.id.select_time);
        // Hidden until a valid day is clicked, so a time can't be chosen before dateString is set.
        selectTimeButton . setVisibility(View.GONE);
        // Sets the starting header; onMonthScroll updates it after each month change.
        monthName.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        // on click of previous month
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compactCalendarView.showPreviousMonth();
            }
        });

        // on click of next month
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compactCalendarView.showNextMonth();
            }
        });

        // floating button to create Event
        eventCreationActionButton = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button is hidden in both branches. In selection mode the passed title goes
        // into both the subtitle and the main title, and the main title then drives the step
        // logic.
        if (getIntent().getExtras() != null&& getIntent().getExtras().getBoolean("fromSelectDate",false)){
            eventCreationActionButton.setVisibility(View.GONE);
            subTittleText.setVisibility(View.VISIBLE);
            subTittleText.setText(getIntent().getExtras().getString("tittle"));
            tittleText.setText(getIntent().getExtras().getString("tittle"));
        }
        else {
            eventCreationActionButton.setVisibility(View.GONE);
            subTittleText.setVisibility(View.GONE);
        }

        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, starting at 7:00 in 12-hour mode.
                timePickDialogTime = new TimePickerDialog(SchedulerActivity.this, new TimePickHandlerTime(), 7, 0, false);
                timePickDialogTime.show();
            }
        });

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                // Day clicks only act in selection mode, and do nothing when no extras were
                // passed.
                if(getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getBoolean("fromSelectDate", false)) {
                        Calendar c = Calendar.getInstance();
                        long time = c.getTimeInMillis();
                        // Accepts the day if now is at most 24 hours (86,400,000 ms) past the
                        // clicked timestamp. For example, at 10:00 a day stamped at today's
                        // midnight gives midnight tomorrow, which is not earlier than now, so it
                        // is accepted; yesterday's midnight plus 24 hours is today's midnight,
                        // which is earlier than now, so it is rejected.
                        if(time<=(dateClicked.getTime()+86400000))
                        {
                            selectTimeButton . setVisibility(View.VISIBLE);
                            SimpleDateFormat formatBeforeTime = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                            // Fixed to the US locale, so month abbreviations are English on every
                            // device; the shown subtitle becomes the picked date.
                            dateString = String.valueOf(formatBeforeTime.format(dateClicked.getTime()));
                            subTittleText.setText(dateString);
                        }
                        else{
                            selectTimeButton . setVisibility(View.GONE);
                            Toast.makeText(SchedulerActivity.this, R.string.Please_select_future_dates, Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                monthName.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });

    }

    /**
     * Listener for the time dialog that completes one slot and advances the three-step flow.
     */
    private class TimePickHandlerTime implements TimePickerDialog.OnTimeSetListener {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Converts the 24-hour value to 12-hour form: 0 becomes 12 am, 12 becomes 12 pm, 13
            // becomes 1 pm.
            String am_pm = (hourOfDay < 12) ? "am" : "pm";
            hourOfDay = hourOfDay % 12;
            hourOfDay = (hourOfDay == 0) ? 12 : hourOfDay;
            // Appends a zero-padded time to the picked date, e.g. hour 13 and minute 5 give "01:05
            // pm".
            dateTimeString = dateString + " "+String.format(Locale.US, "%02d:%02d %s", hourOfDay, minute,am_pm);
            timePickDialogTime.hide();
            if(getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("fromSelectDate")) {
                    // The step is read from lowercase English words in the title. Steps two and
                    // three match the text this method writes itself; step one depends on the
                    // title passed in containing "first".
                    if(tittleText.getText().toString().contains("first")){
                        dateTimeString1 =  dateTimeString;
                        // Resets the calendar to today and slides it in to mark a new step; the
                        // time button is hidden again so the next slot needs a fresh day click.
                        compactCalendarView.setCurrentDate(Calendar.getInstance().getTime());
                        tittleText.setText("Select your second availability");
                        subTittleText.setText("Your second availability");
                        Animation slide = AnimationUtils.loadAnimation(SchedulerActivity.this, R.anim.slide_in_anim);
                        compactCalendarView.startAnimation(slide);
                        selectTimeButton . setVisibility(View.GONE);
                    }
                    else if(tittleText.getText().toString().contains("second")){
                        dateTimeString2 =  dateTimeString;
                        compactCalendarView.setCurrentDate(Calendar.getInstance().getTime());
                        tittleText.setText("Select your third availability");
                        subTittleText.setText("Your third availability");
                        Animation slide = AnimationUtils.loadAnimation(SchedulerActivity.this, R.anim.slide_in_anim);
                        compactCalendarView.startAnimation(slide);
                        selectTimeButton . setVisibility(View.GONE);
                    }
                    else if(tittleText.getText().toString().contains("third")) {
                        // The third pick completes the set, and the activity closes with all three
                        // slots stored.
                        dateTimeString3 = dateTimeString;
                        tittleText.setText("Your third availability");
                        finish();
                    }

                }
            }
        }
    }
}
