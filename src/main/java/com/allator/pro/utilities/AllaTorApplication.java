package com.allator.pro.utilities;

import android.app.Application;

import com.allator.pro.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.onesignal.OneSignal;

import io.branch.referral.Branch;

/**
 * The application. It starts the SDKs the screens use before the first one opens, with the
 * settings in values/strings_settings.xml. UserX and Fabric are started by SplashActivity.
 */
public class AllaTorApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Branch.getInstance() stays null until this; the key is read from the manifest or the
        // branch_key resource.
        Branch.getAutoInstance(this);

        // The app id and client token are the manifest's meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());

        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));

        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .build();
            FirebaseApp.initializeApp(this, options);
        }
    }

    /**
     * The Google Analytics tracker the screens name themselves on, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
