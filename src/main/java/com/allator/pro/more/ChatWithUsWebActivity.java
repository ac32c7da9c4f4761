/*
 * Shows a support chat web page inside a WebView, under a toolbar whose back arrow acts like the
 * back button. onCreate sets up the toolbar, then loads the page only when Utility reports a
 * connection, and otherwise shows a snackbar. It then enables JavaScript, allows WebView debugging
 * in debuggable builds and installs loadingWebViewClient. That client shows a loading dialog while
 * each page loads and keeps every link inside the WebView.
 */
package com.allator.pro.more;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.utilities.Utility;

public class ChatWithUsWebActivity extends AppCompatActivity {
    WebView webView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_with_us_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Chat With Us");
        toolbar.setTitleTextColor(Color.WHITE);
        // Tints the standard back-arrow drawable white on Lollipop and later; SRC_ATOP keeps the
        // arrow's shape but replaces its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        webView = findViewById(R.id.webview);
        // When there is no connection, loadUrl is never called, so the WebView stays blank and
        // only the snackbar shows.
        if (Utility.checkInternetConenction(this)) {
            try {
                Log.d("ChatWithUsURL","https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default");
                webView.loadUrl("https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.make(webView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // Enables debugging only when the app's debuggable flag is set. The call is static, so it
        // applies to every WebView in the process, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new loadingWebViewClient());

    }
    /**
     * Shows a loading dialog from page start to page finish. Every onPageStarted dismisses the
     * dialog held in the field and replaces it with a new one.
     */
    private class loadingWebViewClient extends WebViewClient {
        /**
         * Holds the dialog for the page load in progress; it is null until the first
         * onPageStarted.
         */
        Dialog dialog = null;
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Closes the dialog opened by the most recent onPageStarted.
            dialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // A new navigation or redirect can start before the previous page finished. Dismissing
            // first stops an older dialog from staying on screen after this field is overwritten.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = Utility.loadingDialog(ChatWithUsWebActivity.this);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

}
