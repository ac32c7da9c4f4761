/*
 * Posts the typed message and link to a page feed through a Graph API POST, using a page id and
 * page access token read from stored preferences. A tap on the post button checks the message,
 * swaps the button for a spinner and calls postToPage. The request callback reports the outcome in
 * a toast and swaps them back. If either preference is null or empty, the screen opens
 * FacebookLoginActivity and finishes instead of posting.
 */
package com.allator.pro.sep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.allator.pro.R;
import com.allator.pro.databinding.ActivityPostBinding;
import com.allator.pro.utilities.Utility;

public class PostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound to activity_post in onCreate; the request callback also reads it to restore the
     * button.
     */
    ActivityPostBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_post);
        binding.btnPost.setOnClickListener(this);

        // Prefills the link field; whatever it holds when Post is tapped is sent as the link
        // parameter.
        binding.inputLink.setText("https://www.listing-site.example/pros/ga/alpharetta/air-duct-cleaning/demo-business/broadcasts/1687");


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPost) {
            // An empty message only shows a toast; no request is made and the preferences are not
            // checked.
            if (!TextUtils.isEmpty(binding.inputMessage.getText().toString())) {
                // The spinner replaces the button only when both page preferences are non-null
                // and non-empty; otherwise postToPage opens the login screen.
                if (Utility.getInstance(this).getString("pref_page_id") != null && !Utility.getInstance(this).getString("pref_page_id").equals("") && Utility.getInstance(this).getString("pref_page_access_token") != null && !Utility.getInstance(this).getString("pref_page_access_token").equals("")) {
                    binding.progressCircular.setVisibility(View.VISIBLE);
                    binding.btnPost.setVisibility(View.GONE);
                }
                // Called whether or not the preferences are set, so missing values lead to the
                // login screen rather than an error message.
                postToPage(this);
            } else
                Toast.makeText(this, getString(R.string.err_empty_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void postToPage(Context context) {
        if (Utility.getInstance(this).getString("pref_page_id") != null && !Utility.getInstance(this).getString("pref_page_id").equals("")) {
            if (Utility.getInstance(this).getString("pref_page_access_token") != null && !Utility.getInstance(this).getString("pref_page_access_token").equals("")) {
                binding.progressCircular.setVisibility(View.VISIBLE);
                binding.btnPost.setVisibility(View.GONE);

                // For a stored page id of 123 the path is /123/feed.
                String graphPath = "/" + Utility.getInstance(this).getString("pref_page_id") + "/feed";
                Bundle params = new Bundle();
                params.putString("message", binding.inputMessage.getText().toString());
                params.putString("link", binding.inputLink.getText().toString());
                // The page token travels as a request parameter, while the request itself is built
                // with the current user access token.
                params.putString("access_token", Utility.getInstance(this).getString("pref_page_access_token"));

                /* make the API call */
                new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, HttpMethod.POST, new GraphRequest.Callback() {
                    // Runs when the asynchronous request finishes; the raw response is logged at
                    // error level whatever the outcome.
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        Log.e("PostActivity", "postToPage response " + response.getRawResponse());
                        // Any error set on the response counts as failure; otherwise success is
                        // reported.
                        if (response.getError() != null)
                            Toast.makeText(PostActivity.this, "Failed to post to Page", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(PostActivity.this, "Posted to Page Successfully", Toast.LENGTH_SHORT).show();

                        // Runs for both outcomes so the button comes back and another post can be
                        // tried.
                        binding.progressCircular.setVisibility(View.GONE);
                        binding.btnPost.setVisibility(View.VISIBLE);
                    }
                }).executeAsync();
            } else {
                // finish removes this screen so Back from the login screen does not return here.
                startActivity(new Intent(context, FacebookLoginActivity.class));
                finish();
            }
        } else {
            // Same path when the page id itself is missing.
            startActivity(new Intent(context, FacebookLoginActivity.class));
            finish();
        }
    }
}
