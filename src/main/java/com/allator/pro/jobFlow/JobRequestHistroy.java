/*
 * Inflates activity_job_request_histroy as its content view and sets up no data or listeners.
 */
package com.allator.pro.jobFlow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.allator.pro.R;

public class JobRequestHistroy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_request_histroy);
    }
}
