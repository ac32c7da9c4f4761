/*
 * Shows an appointment detail screen. onCreate inflates the layout and looks up the header,
 * contact buttons, text fields, map view, estimate and note sections and the calendar switch. Only
 * two listeners are wired: the back button returns to the previous screen and the save text opens
 * WorkingHoursActivity.
 */
package com.allator.pro.appointments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapView;
import com.allator.pro.R;

public class AppointmentDetailActivity extends AppCompatActivity {

	LinearLayout headerlayout,estimatelayout,notelayout;
	ImageButton backBtn;
	TextView saveText,editText,dayText,dateText,nameText,timeanddateText,locationText;
	Button messageButton,callButton,emailButton;
	MapView mapView;
	Switch addtocalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below; before the layout is set they would all
		// return null.
		setContentView(R.layout.activity_appointment_detail);

		headerlayout = findViewById(R.id.header);
		backBtn = findViewById(R.id.backBtn);
		saveText = findViewById(R.id.save);
		editText = findViewById(R.id.edit);

		//content
		messageButton = findViewById(R.id.message);
		callButton = findViewById(R.id.call);
		emailButton = findViewById(R.id.emailButton);
		dayText = findViewById(R.id.day);
		dateText = findViewById(R.id.date);
		nameText = findViewById(R.id.name);
		timeanddateText = findViewById(R.id.timeanddate);
		locationText = findViewById(R.id.location);
		mapView = findViewById(R.id.mapView);

		estimatelayout = findViewById(R.id.estimatelayout);
		notelayout = findViewById(R.id.notelayout);
		addtocalendar = findViewById(R.id.addtocalendar);


		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The default back handling finishes this activity and returns to the one below it
				// on the stack.
				onBackPressed();
			}
		});

		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Explicit intent with no extras, so WorkingHoursActivity receives no appointment
				// data; this activity stays on the back stack beneath it.
				Intent intent = new Intent(AppointmentDetailActivity.this, WorkingHoursActivity.class);
				startActivity(intent);
			}
		});


	}


}
