/*
 * Fetches the signed-in user's referral link from the API when the screen opens and lets the user
 * send it through the system share sheet. onCreate starts the request, the response callback
 * stores the link in the link field, and onShareClick reads that field, so sharing works only
 * after a reply that carried a body. A loading dialog covers the request and is dismissed on both
 * reply and failure.
 */
package com.allator.pro.invite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralLinkActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null until the referral request returns a body; onShareClick does nothing while it stays
     * null.
     */
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_link);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getSharableLink();
    }

    private void getSharableLink() {
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).getReferralLink(StaticInfo.user.getAuthUserId()).enqueue(new Callback<ResponseWrapper<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, String>>> call, Response<ResponseWrapper<Map<String, String>>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // Clears the first-time flag on any reply from the server, including an error
                // status, but not on a network failure.
                Utility.setFirstTime(ReferralLinkActivity.this, false);
                if(response.body() != null) {
                    // Reads the "link" entry of the returned map; a map without that key leaves
                    // link null, so the share button stays inert.
                    link = response.body().getData().get("link");
                }
                // The screen event is logged only after a reply arrives, so failed requests are
                // not counted.
                mFirebaseAnalytics.logEvent("REFERRAL_SCREEN", Utility.getFireBaseParams());
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, String>>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    public void onShareClick(View view) {
        if(link != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Join PRO Referral Community");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Fellow PRO - Join me in growing our allaTor community. Grow and run your business while building our PRO community " +
                    "to generate our own leads. Try it out and get 1 month FREE! Look forward to seeing you there. " + link);
            sendIntent.setType("text/plain");
            // Starts a plain-text ACTION_SEND with the clicked view's context, so any app that
            // accepts text can receive the message with the link appended at its end.
            view.getContext().startActivity(sendIntent);
        }
    }
}
