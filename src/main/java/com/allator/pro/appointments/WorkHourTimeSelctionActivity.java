/*
 * Lets the user pick a start and end time for one working-hours entry and sends that entry to the
 * server. The static workingHoursVo supplies the title and any existing times when the screen
 * opens. Each of the two rows opens a time picker, and its handler writes a "hh:mm AM/PM" label
 * into the matching TextView. On save, the labels are checked for the placeholder text and parsed
 * back into epoch milliseconds in the user's time zone. They are written into the same entry with
 * the all-day switch and sent as a one-element list; a reply carrying data closes the screen.
 */
package com.allator.pro.appointments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.apiManager.vo.WorkingHoursVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkHourTimeSelctionActivity extends AppCompatActivity {

    LinearLayout headerlayout;
    ImageButton backBtn;
    Switch allday;
    LinearLayout startlayout, endlayout;
    TextView endtime, starttime, tittleText, saveTextView;
    /**
     * Both pickers share this field, so each handler hides whichever dialog was opened most
     * recently.
     */
    TimePickerDialog timePickDialogTime = null;
    // Entry being edited; set by the caller before this screen is opened
    public static WorkingHoursVo workingHoursVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_hour_time_selction);

        headerlayout = (LinearLayout) findViewById(R.id.header);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        allday = findViewById(R.id.allday);
        startlayout = findViewById(R.id.startlayout);
        endlayout = findViewById(R.id.endlayout);
        endtime = findViewById(R.id.endtime);
        starttime = findViewById(R.id.starttime);
        tittleText = findViewById(R.id.tittleText);
        saveTextView = findViewById(R.id.save);
        // Without an entry the labels keep their layout text, and saving reaches the catch block
        // when it writes to the entry.
        if (workingHoursVo != null) {
            tittleText.setText(workingHoursVo.getDisplayText());
            if (workingHoursVo.getStartTime() != null)
                starttime.setText(Utility.getTime(workingHoursVo.getStartTime()));
            if (workingHoursVo.getEndTime() != null)
                endtime.setText(Utility.getTime(workingHoursVo.getEndTime()));
        }
        setUpListeners();
    }

    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third and fourth arguments start the picker at 07:00, and false selects
                // 12-hour mode with an AM/PM control.
                timePickDialogTime = new TimePickerDialog(WorkHourTimeSelctionActivity.this, new StartTimePickHandler(), 7, 0, false);
                timePickDialogTime.show();
            }
        });
        endlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end picker starts at 19:00, shown as 7:00 PM.
                timePickDialogTime = new TimePickerDialog(WorkHourTimeSelctionActivity.this, new EndTimePickHandler(), 19, 0, false);
                timePickDialogTime.show();
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead only when neither label still contains the localized "select"
                // text, meaning both were picked or prefilled. The order of the two times is not
                // compared.
                if (starttime.getText().toString().contains(getString(R.string.select)) || endtime.getText().toString().contains(getString(R.string.select))) {
                    Snackbar.make(starttime, R.string.Please_select_start_and_end_time, Snackbar.LENGTH_LONG).show();
                } else {
                    saveWorkingHours();
                }
            }
        });
    }

    private void saveWorkingHours() {
        // Locale.US makes the "AM"/"PM" markers match the English markers the pick handlers write.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        // Only a time of day is parsed, so the date defaults to 1970-01-01 in this zone. For
        // example, "07:30 PM" in a UTC zone gives 19.5 × 3,600,000 = 70,200,000 ms.
        sdf.setTimeZone(TimeZone.getTimeZone(StaticInfo.user.getTimezone()));
        Date startTimeDate, endTimeDate;
        try {
            startTimeDate = sdf.parse(starttime.getText().toString());
            endTimeDate = sdf.parse(endtime.getText().toString());
            Long startlong = startTimeDate.getTime();
            Long endlong = endTimeDate.getTime();
            workingHoursVo.setAllDay(allday.isChecked());
            workingHoursVo.setStartTime(startlong);
            workingHoursVo.setEndTime(endlong);
            // The update call takes a ListData wrapping a list, so the single edited entry is sent
            // as a one-element list.
            List<WorkingHoursVo> data1 = new ArrayList<>();
            data1.add(workingHoursVo);
            ListData<List<WorkingHoursVo>> data = new ListData<>();
            data.setList(data1);
            // The loading dialog is dismissed first in both callbacks, whatever the outcome.
            Dialog loadingDialog = Utility.loadingDialog(this);
            ApiClient.getClient(this).create(ApiInterface.class).
                    updateWorkingHours(data).enqueue(new Callback<ResponseWrapper<Boolean>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // The screen closes only on an HTTP success whose body and data are both
                    // non-null. Every other reply shows a toast and leaves the screen open for
                    // another try.
                    if (response.isSuccessful()) {
                        if (response.body() != null)
                            if (response.body().getData() != null) {
                                try {
                                    Boolean booleanResponse = response.body().getData();
                                    // Closing returns to the list screen, whose onResume fetches
                                    // the entries again and so shows the saved times.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                Toast.makeText(WorkHourTimeSelctionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(WorkHourTimeSelctionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(WorkHourTimeSelctionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Toast.makeText(WorkHourTimeSelctionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            // A label that fails to parse, or a missing entry, ends here. No request is sent and a
            // message is shown.
            e.printStackTrace();
            Toast.makeText(WorkHourTimeSelctionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
        }
    }

    private class StartTimePickHandler implements TimePickerDialog.OnTimeSetListener {

        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The 24-hour value is folded into 12-hour form. For example, hourOfDay 0 gives hour
            // 0, which is shown as 12 AM, and 13 with minute 5 gives "01:05 PM".
            int hour = hourOfDay % 12;
            String timeSet = String.format(Locale.US, "%02d:%02d %s", hour == 0 ? 12 : hour,
                    minute, hourOfDay < 12 ? "AM" : "PM");

            starttime.setText(timeSet);

            // The chosen time is already in the label; hiding dismisses the dialog kept in the
            // shared field.
            timePickDialogTime.hide();
        }

    }

    private class EndTimePickHandler implements TimePickerDialog.OnTimeSetListener {

        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // This uses the same 12-hour folding as the start handler, so both labels parse with
            // the same pattern when saved.
            int hour = hourOfDay % 12;
            String timeSet = String.format(Locale.US, "%02d:%02d %s", hour == 0 ? 12 : hour,
                    minute, hourOfDay < 12 ? "AM" : "PM");

            endtime.setText(timeSet);

            timePickDialogTime.hide();
        }

    }
}
