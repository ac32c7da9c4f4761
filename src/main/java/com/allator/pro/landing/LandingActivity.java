/*
 * Wires the landing layout's three buttons to navigation. Two of them start a new screen on top of
 * this one, and the third acts like the system back key. The activity keeps no state beyond the
 * view references, which onCreate fills after setContentView.
 */
package com.allator.pro.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.allator.pro.R;
import com.allator.pro.signIn.LoginActivity;
import com.allator.pro.signUp.SignUpActivity;

/**
 * The page behind NewLandingActivity's swipe. It offers the full sign-up form (SignUpActivity,
 * opened without extras so no field is prefilled or locked) and sign-in.
 */
public class LandingActivity extends AppCompatActivity {

    ImageButton backBtn;
    Button signUpFullFormButton;
    Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // listener assignments throw.
        setContentView(R.layout.activity_landing);

        backBtn = findViewById(R.id.backBtn);
        signUpFullFormButton = findViewById(R.id.signupButton);
        signInButton = findViewById(R.id.signin);

        signUpFullFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandingActivity.this, SignUpActivity.class);
                // No finish() follows, so backing out of sign-up returns to this screen.
                startActivity(intent);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same path as the system back key, which by default closes this
                // activity.
                onBackPressed();
            }
        });
    }
}
