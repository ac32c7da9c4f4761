/*
 * Support screen with two tappable rows: one opens an email composer with a preset recipient and
 * subject, the other places a phone call to a fixed number. The call is made only once the
 * CALL_PHONE runtime permission is held.
 */
package com.allator.pro.calender;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.allator.pro.R;

public class SupportActivity extends AppCompatActivity {

    ImageView backBtnImageView;
    LinearLayout reportLinearLayout,talkLinearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        backBtnImageView = (ImageView) findViewById(R.id.backBtn);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        reportLinearLayout=(LinearLayout) findViewById(R.id.report_layout);
        talkLinearLayout = (LinearLayout) findViewById(R.id.talk_layout);

        reportLinearLayout . setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@company.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "iTrust PRO Support");
                // Starts the activity only when some installed app can handle the intent, so the
                // tap does nothing instead of throwing when no email app exists.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });

        talkLinearLayout . setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:555-010-0100"));
                // Without the permission, this tap only requests it with request code 1 and places
                // no call; a later tap, made once the permission is granted, starts the call.
                if (ActivityCompat.checkSelfPermission(SupportActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SupportActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
                else {

                    v.getContext().startActivity(callIntent);
                }

            }
        });
    }
}
