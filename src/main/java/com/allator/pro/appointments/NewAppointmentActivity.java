/*
 * Builds and submits a new appointment. The customer comes from the static
 * AddNewCustomerActivity.customerVo, which that screen fills and onResume reads back. The location
 * comes from a Places Autocomplete overlay through onActivityResult. Start and end come from date
 * and time pickers that write formatted text into four labels. saveEvent reads the times only from
 * those labels, parsing them back into epoch milliseconds. It then builds an EventVo with two
 * participants and an address and posts it through Retrofit, showing a loading dialog until the
 * reply, so the label text must stay in a form saveEvent can parse.
 */
package com.allator.pro.appointments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.CalendarType;
import com.allator.pro.apiManager.enums.EventStatus;
import com.allator.pro.apiManager.enums.EventType;
import com.allator.pro.apiManager.enums.ParticipantStatus;
import com.allator.pro.apiManager.enums.ParticipantType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.ParticipantVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in these fields and in two statics outside the class:
 * AddNewCustomerActivity.customerVo for the customer and StaticInfo.user for the signed-in user.
 */
public class NewAppointmentActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult for the Autocomplete overlay; onActivityResult
     * ignores any result whose code differs.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1001;
    private static final String TAG = "Google Places API";
    LinearLayout headerlayout, customerlayout, locationlayout, startlayout, endlayout, linkdocumentslayout;
    /**
     * One Calendar is shared by both date listeners and read by both time pickers for their
     * initial values. Picking a date moves it, but the time handlers never touch it, so the time
     * pickers keep opening on the hour and minute it held when the activity was created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Holds whichever time dialog was opened last, so the two handlers can hide it once a time is
     * set.
     */
    TimePickerDialog timePickDialogTime = null;
    Switch addtocalendar;
    ImageButton backBtn;
    TextView saveText, customerNameTextView, locationTxt, startDateTextView, endDateTextView, startTimeTextView, endTimeTextView;
    EditText popupComment;
    /**
     * Coordinates of the last picked place, meaningful only once placePicked is true.
     */
    private double latitude;
    private double longitude;
    private String addressLine1, addressLine2, cityLocality, stateAdminArea, pinCode;
    /**
     * Set when a place is picked and never reset here; while false, the customer's own address
     * fills the label and the saved event.
     */
    private boolean placePicked;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // Runs after onCreate and again on every return from AddNewCustomerActivity, so the name
        // label, and the address label until a place is picked, follow whatever customer is
        // currently in the static field.
        if (AddNewCustomerActivity.customerVo != null) {
            customerNameTextView.setText(AddNewCustomerActivity.customerVo.getFirstName() + " " + AddNewCustomerActivity.customerVo.getLastName());
            if (!placePicked && AddNewCustomerActivity.customerVo.getAddress() != null)
                locationTxt.setText(AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_appointment);
        // The Places SDK must be initialized with the API key before the Autocomplete intent is
        // built in the location click handler.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        headerlayout = (LinearLayout) findViewById(R.id.header);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        saveText = (TextView) findViewById(R.id.save);
        customerlayout = (LinearLayout) findViewById(R.id.customerlayout);
        locationlayout = (LinearLayout) findViewById(R.id.locationlayout);
        startlayout = (LinearLayout) findViewById(R.id.startlayout);
        endlayout = (LinearLayout) findViewById(R.id.endlayout);
        linkdocumentslayout = (LinearLayout) findViewById(R.id.linkdocumentslayout);
        popupComment = (EditText) findViewById(R.id.popupComment);
        addtocalendar = (Switch) findViewById(R.id.addtocalendar);
        customerNameTextView = (TextView) findViewById(R.id.customerName);
        locationTxt = (TextView) findViewById(R.id.locationTxt);
        startDateTextView = (TextView) findViewById(R.id.startDate);
        endDateTextView = (TextView) findViewById(R.id.endDate);
        startTimeTextView = (TextView) findViewById(R.id.startTime);
        endTimeTextView = (TextView) findViewById(R.id.endTime);
        Utility.setupUI(findViewById(R.id.parent), this);
        // Runs only after every view lookup above, since setUpDates and setUpListeners dereference
        // these fields.
        setUpDates();
        setUpListeners();
    }

    private void setUpDates() {
        // Example: with now at 14:20, start shows 15:20 today and end 16:20 today; with now at
        // 23:30, start shows 00:30 and end 01:30, both on the next day.
        startDateTextView.setText(Utility.getDateOnly(calendar.getTimeInMillis() + 3600000));
        endDateTextView.setText(Utility.getDateOnly(calendar.getTimeInMillis() + 3600000 + 3600000));
        // 3600000 ms is one hour, so the default start is one hour after now and the default end
        // two hours after, a one-hour slot. The date labels use the same offsets as the times.
        startTimeTextView.setText(Utility.getTime(calendar.getTimeInMillis() + 3600000));
        endTimeTextView.setText(Utility.getTime(calendar.getTimeInMillis() + 3600000 + 3600000));
    }

    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewAppointmentActivity.this.onBackPressed();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A customer must exist before saving, because saveEvent reads its fields without
                // a null check; otherwise only the snackbar is shown.
                if (AddNewCustomerActivity.customerVo != null)
                    saveEvent();
                else
                    Snackbar.make(saveText, R.string.please_add_customer, Snackbar.LENGTH_LONG).show();
            }
        });
        customerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewAppointmentActivity.this, AddNewCustomerActivity.class);
                // Plain startActivity with no result code: the chosen customer comes back through
                // the static field and is picked up in onResume.
                startActivity(intent);
            }
        });
        locationlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these four fields are requested; onActivityResult uses the coordinates and
                // address and logs the name and ID.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                        .setCountry("US")
                        .build(NewAppointmentActivity.this);
                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        //Date
        DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced, so the hour and minute already in the
                // calendar stay as they were.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Same pattern saveEvent uses for the date part of its parse, so the two must
                // change together.
                String myFormat = "MMM dd, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String finalDate = sdf.format(calendar.getTime());
                startDateTextView.setText(finalDate);
            }
        };
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NewAppointmentActivity.this, startDate,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Days before today are disabled; the bound is the current time less one second.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Writes the same shared calendar as the start listener, so the date last picked
                // in either dialog becomes the initial date of both.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "MMM dd, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String finalDate = sdf.format(calendar.getTime());
                endDateTextView.setText(finalDate);
            }
        };
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NewAppointmentActivity.this, endDate,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        //Time
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Initial hour and minute come from the shared calendar; false selects the 12-hour
                // picker, matching the AM/PM text the handler writes.
                timePickDialogTime = new TimePickerDialog(NewAppointmentActivity.this,
                        new NewAppointmentActivity.StartTimePickHandler(),
                        calendar.getTime().getHours(),
                        calendar.getTime().getMinutes(),
                        false);
                timePickDialogTime.show();
            }
        });
        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickDialogTime = new TimePickerDialog(NewAppointmentActivity.this,
                        new NewAppointmentActivity.EndTimePickHandler(),
                        calendar.getTime().getHours(),
                        calendar.getTime().getMinutes(),
                        false);
                timePickDialogTime.show();
            }
        });
    }

    private void saveEvent() {
        // Matches a date label and a time label joined by one space, the time part in a form such
        // as 03:30 PM.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
        // The text is read as wall-clock time in the signed-in user's timezone, so the same labels
        // give different epoch values for users in different zones.
        format.setTimeZone(TimeZone.getTimeZone(StaticInfo.user.getTimezone()));
        try {
            // A parse failure, or any other exception anywhere in this block, means no request is
            // sent; the catch below shows the select-date-and-time snackbar instead.
            Long startMillis = format.parse(String.valueOf(startDateTextView.getText().toString() + " " + startTimeTextView.getText().toString())).getTime();
            Long endMillis = format.parse(String.valueOf(endDateTextView.getText().toString() + " " + endTimeTextView.getText().toString())).getTime();

            EventVo eventVo = new EventVo();
            eventVo.setStartTime(startMillis);
            eventVo.setEndTime(endMillis);
            eventVo.setCalendarType(CalendarType.APPOINTMENT);
            eventVo.setStatus(EventStatus.PENDING);
            eventVo.setEventType(EventType.FIXED);
            eventVo.setDeleted(false);
            eventVo.setCreatedBy(StaticInfo.user);

            List<ParticipantVo> participantVoList = new ArrayList<>();

            // First participant is the customer, copied into a new UserVo with only name, email
            // and mobile number, typed HO and pending.
            ParticipantVo participantVo1 = new ParticipantVo();
            UserVo userVo = new UserVo();
            userVo.setFirstName(AddNewCustomerActivity.customerVo.getFirstName());
            userVo.setLastName(AddNewCustomerActivity.customerVo.getLastName());
            userVo.setEmail(AddNewCustomerActivity.customerVo.getEmail());
            userVo.setMobileNumber(AddNewCustomerActivity.customerVo.getMobileNumber());
            participantVo1.setUser(userVo);
            participantVo1.setParticipantType(ParticipantType.HO);
            participantVo1.setStatus(ParticipantStatus.PENDING);

            participantVoList.add(participantVo1);

            // Second participant is the signed-in user, typed SP and also pending.
            ParticipantVo participantVo2 = new ParticipantVo();
            participantVo2.setUser(StaticInfo.user);
            participantVo2.setParticipantType(ParticipantType.SP);
            participantVo2.setStatus(ParticipantStatus.PENDING);

            participantVoList.add(participantVo2);

            eventVo.setParticipants(participantVoList);

            // A picked place is the event's address; otherwise the customer's address is.
            AddressVo addressVo = AddNewCustomerActivity.customerVo.getAddress();
            if (placePicked) {
                // The new address holds only the label text and the coordinates as decimal
                // strings; no other address parts are set.
                addressVo = new AddressVo();
                addressVo.setDisplayAddress(locationTxt.getText().toString());
                LocationVo locationVo = new LocationVo();
                locationVo.setLat(String.valueOf(latitude));
                locationVo.setLng(String.valueOf(longitude));
                addressVo.setLocation(locationVo);
            }
            // Can be null when no place was picked and the customer has no address.
            eventVo.setAddress(addressVo);
            eventVo.setDescription(popupComment.getText().toString());

            // Shown before the call is queued and dismissed in both callbacks.
            final Dialog loadingDialog = Utility.loadingDialog(NewAppointmentActivity.this);
            ApiInterface cr = ApiClient.getClient(NewAppointmentActivity.this).create(ApiInterface.class);

            // enqueue returns at once; the callbacks run later, outside the try block, so their
            // exceptions never reach its catch.
            cr.saveEvent(eventVo).enqueue(new Callback<ResponseWrapper<Long>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // A non-2xx reply, an empty body and a body with no data each end in the same
                    // generic toast, leaving the customer set so the user can retry.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getData() != null)
                                try {
                                    // After a successful save the shared customer is cleared
                                    // before the confirmation dialog is built.
                                    AddNewCustomerActivity.customerVo = null;
                                    Long eventId = response.body().getData();
                                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(NewAppointmentActivity.this, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Not cancelable, so the only way out is the OK button, which
                                    // closes the dialog and then the activity.
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView tilltle_txt = (TextView) requestDialog.findViewById(R.id.tilltle);
                                    TextView description_txt = (TextView) requestDialog.findViewById(R.id.description);
                                    Button positivebutton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                    Button negativebutton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                    tilltle_txt.setText(R.string.appointment_saved);
                                    description_txt.setText(R.string.appointment_saved_successfully);
                                    negativebutton.setVisibility(View.GONE);
                                    positivebutton.setText(R.string.okay);
                                    positivebutton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utility.dismissProgressDialog(requestDialog);
                                            // Since customerVo was already cleared, a later
                                            // appointment screen starts without a customer.
                                            finish();
                                        }
                                    });
                                    requestDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else {
                                Toast.makeText(NewAppointmentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NewAppointmentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(NewAppointmentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                    // Network or conversion failure: the loading dialog is dismissed and a generic
                    // toast shown, while the activity and customer stay as they were.
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Toast.makeText(NewAppointmentActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(startDateTextView, R.string.select_date_and_time, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Autocomplete request is handled; a cancelled result matches neither branch and
        // changes nothing.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                // Get the location details.
                latitude = Objects.requireNonNull(place.getLatLng()).latitude;
                longitude = place.getLatLng().longitude;
                // saveEvent sends the picked place, label and coordinates, as the event address.
                placePicked = true;
                locationTxt.setText(place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                // On error only the status message is logged; the label, coordinates and
                // placePicked keep their previous values.
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Formats the picked time as 12-hour text with zero-padded hour and minute, the form saveEvent
     * parses with hh:mm a.
     */
    private class StartTimePickHandler implements TimePickerDialog.OnTimeSetListener {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hours, int minutes) {
            String am_pm_string = "PM";
            // Hour 0 maps to 12 AM, 12 to 12 PM and 15 to 3 PM; for example hours 15 and minutes 7
            // become 03:07 PM.
            int new_hours = hours % 12;
            if (new_hours == 0) new_hours = 12;
            if (hours < 12)
                am_pm_string = "AM";
            String str = String.format(Locale.US, "%02d:%02d %s", new_hours, minutes, am_pm_string);
            startTimeTextView.setText(str);
            // Hides the dialog opened last; the shared calendar is not updated, so the next time
            // dialog still opens on its original hour and minute.
            timePickDialogTime.hide();
        }
    }

    /**
     * Same conversion as StartTimePickHandler, written to the end time label; for example hours 0
     * and minutes 45 become 12:45 AM.
     */
    private class EndTimePickHandler implements TimePickerDialog.OnTimeSetListener {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hours, int minutes) {
            String am_pm_string = "PM";
            int new_hours = hours % 12;
            if (new_hours == 0) new_hours = 12;
            if (hours < 12)
                am_pm_string = "AM";
            String str = String.format(Locale.US, "%02d:%02d %s", new_hours, minutes, am_pm_string);
            endTimeTextView.setText(str);
            timePickDialogTime.hide();
        }
    }
}
