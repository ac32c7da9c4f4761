/*
 * Lets the user log in with Facebook, lists the Facebook pages the account manages, and stores the
 * chosen page's id and access token in preferences before opening the post screen. onCreate wires
 * the list and buttons. It then either reuses a stored user token and id to fetch pages at once,
 * or shows the login buttons. A successful login stores the token and user id and calls
 * getPagesList, whose Graph API reply is passed to loadPages. A reply that cannot be parsed, or
 * one with no pages, clears the stored credentials, logs out and opens the Facebook pages URI.
 * onActivityResult must forward to callbackManager for the login callback to fire.
 */
package com.allator.pro.sep;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.databinding.ActivityFacebookLoginBinding;
import com.allator.pro.utilities.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FacebookLoginActivity extends AppCompatActivity implements PagesAdapter.Interface {

    ActivityFacebookLoginBinding binding;
    CallbackManager callbackManager;
    PagesAdapter adapter;
    /**
     * The same list object is handed to the adapter, so loadPages appends here and notifies it,
     * and positions from onPageClick index into it.
     */
    ArrayList<PageVo> pagesList;
    TextView createPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_facebook_login);

        pagesList = new ArrayList<>();
        adapter = new PagesAdapter(pagesList);
        adapter.setInterFace(this);
        binding.recyclerUserPages.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerUserPages.setAdapter(adapter);
        createPage = binding.createPage;
        createPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FacebookLoginActivity.this, CreatePageActivity.class));
            }
        });

        // Logs the app's signing key hash on every create.
        printHashKey(FacebookLoginActivity.this);

        // Must run before the buttons below are used, because they click the login button whose
        // callback this registers.
        initFbLogin();

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, so the click on the login button starts a new login rather than
                // acting on an existing session.
                signOut();
                binding.buttonFacebookLogin.performClick();
            }
        });

        binding.btnFacebook1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
                binding.buttonFacebookLogin.performClick();
            }
        });

        Log.e("FacebookLoginActivity", " onCreate PREF_USER_ACCESS_TOKEN");
        // A non-empty stored user token hides the login buttons; pages are fetched only if a user
        // id was stored too, and otherwise login is offered again.
        if(Utility.getInstance(this).getString("pref_user_access_token")!=null &&
                !Utility.getInstance(this).getString("pref_user_access_token").equals("")){
            // check for access token
            binding.facebookButtonsLayout.setVisibility(View.GONE);
            if(Utility.getInstance(this).getString("pref_user_id")!=null &&
                    !Utility.getInstance(this).getString("pref_user_id").equals("")) {
                binding.progressCircular.setVisibility(View.VISIBLE);
                getPagesList(Utility.getInstance(this).getString("pref_user_id"));
            }else{
                binding.pageLayout.setVisibility(View.GONE);
                binding.facebookButtonsLayout.setVisibility(View.VISIBLE);
            }

        }else{
            binding.pageLayout.setVisibility(View.GONE);
            binding.facebookButtonsLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initFbLogin(){
        // This manager receives login results through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        binding.buttonFacebookLogin.setPermissions(
                "email",
                "manage_pages",
                "pages_show_list",
                "publish_pages",
                "public_profile");
        binding.buttonFacebookLogin.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("FacebookLoginActivity", " registerCallback onSuccess");
                        binding.progressCircular.setVisibility(View.VISIBLE);
                        binding.facebookButtonsLayout.setVisibility(View.GONE);
                        // Token and user id are both saved so the next onCreate can fetch pages
                        // without a new login.
                        Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_access_token", loginResult.getAccessToken().getToken());
                        Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_id", loginResult.getAccessToken().getUserId());
                        getPagesList(loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        Log.e("FacebookLoginActivity", " registerCallback onCancel ");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("FacebookLoginActivity", " registerCallback onError "+ e.getMessage());
                    }
                });
    }

    private void signOut() {
        Log.e("FacebookLoginActivity", "signOut signOut");
        // Clears only the SDK's login; callers that need the stored preference values cleared do
        // that themselves.
        LoginManager.getInstance().logOut();
    }

    public void printHashKey(Context pContext) {
        try {
            // Reads the app's signing certificates, takes a SHA digest of each, Base64-encodes it
            // with default flags and logs the result.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("FacebookLoginActivity", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("FacebookLoginActivity", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("FacebookLoginActivity", "printHashKey()", e);
        }
    }

    private void getPagesList(String pId){
        // Graph path for the pages the given user manages; the request below uses the SDK's
        // current access token, not the one in preferences.
        String requestUrl = "/"+pId+"/accounts";
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                requestUrl,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.e("FacebookLoginActivity", "getPagesList response");
                        // Gson parses the raw body; a null result takes the reset branch below.
                        PageListVo pageListVo = new Gson().fromJson(response.getRawResponse(), PageListVo.class);
                        // The spinner shown before the request is hidden whichever branch follows.
                        binding.progressCircular.setVisibility(View.GONE);
                        if(pageListVo!=null) {
                            loadPages(pageListVo);
                        }else{
                            Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_access_token", "");
                            Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_id", "");
                            Log.e("FacebookLoginActivity", "getPagesList err response "+ response.getError().getErrorMessage());
                            signOut();
                            Toast.makeText(FacebookLoginActivity.this, "Please create a facebook page!", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://pages/")));
                            finish();
                        }
                    }
                });
        graphRequest.executeAsync();
    }

    private void loadPages(PageListVo pageListVo){
        // With at least one page, the list is shown and the first page is stored as the default
        // selection; with zero pages the same reset as a failed request runs and the activity
        // finishes.
        if (pageListVo.getData().size() > 0) {
            binding.pageLayout.setVisibility(View.VISIBLE);
            binding.facebookButtonsLayout.setVisibility(View.GONE);
            // Appends to the list the adapter displays, then notifies it to redraw every row.
            pagesList.addAll(pageListVo.getData());
            adapter.notifyDataSetChanged();

            // save first page access token
            Utility.getInstance(FacebookLoginActivity.this).setString("pref_page_access_token", pagesList.get(0).getAccess_token());
            Utility.getInstance(FacebookLoginActivity.this).setString("pref_page_id", pagesList.get(0).getId());
        }else{
            Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_access_token", "");
            Utility.getInstance(FacebookLoginActivity.this).setString("pref_user_id", "");
            signOut();
            Toast.makeText(FacebookLoginActivity.this, "Please create a facebook page!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://pages/")));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the SDK so the FacebookCallback registered in initFbLogin is
        // invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageClick(int position) {
        Log.e("FacebookLoginActivity", "onPageClick pos "+ position);
        // save clicked page's access token
        Utility.getInstance(FacebookLoginActivity.this).setString("pref_page_access_token", pagesList.get(position).getAccess_token());
        Utility.getInstance(FacebookLoginActivity.this).setString("pref_page_id", pagesList.get(position).getId());

        Log.e("FacebookLoginActivity", "onPageClick PREF_PAGE_ACCESS_TOKEN");
        startActivity(new Intent(this, PostActivity.class).putExtra("page_name", pagesList.get(position).getName()));
    }

    public void onBroadCastClick(View view) {


        // Starts MainActivity as the root of a new, cleared task without animation, then finishes
        // every activity with this affinity, so Back does not return here.
        Intent intent = new Intent( this, MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity( intent );
        ActivityCompat.finishAffinity(this);
    }
}
