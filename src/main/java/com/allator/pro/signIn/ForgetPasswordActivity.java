/*
 * Lets a user ask the server to start a password reset by entering either a mobile number or an
 * email address. onCreate wires the screen and prefills the field from an "email" extra. The
 * submit handler validates the text and passes it to sendRequest. sendRequest checks connectivity,
 * shows a loader and posts the value as the user name of a UserVo through Retrofit. Its
 * asynchronous callback dismisses the loader and then shows a success dialog that closes the
 * screen, an error dialog, or a snackbar; when offline, connectionLostDialogue is shown instead
 * and nothing is sent.
 */
package com.allator.pro.signIn;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {
    /**
     * codeEditText holds either the mobile number or the email; sendRequest's failure path also
     * uses it as the snackbar anchor.
     */
    Button backButton, submitButton;
    EditText codeEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        backButton = (Button) findViewById(R.id.back);
        codeEditText = (EditText) findViewById(R.id.user);
        submitButton = (Button) findViewById(R.id.submit);
        Utility.setupUI(findViewById(R.id.parent), ForgetPasswordActivity.this);

        // Prefills from the caller's "email" extra; a missing key gives an empty field rather than
        // null.
        if (getIntent().getExtras() != null) {
            codeEditText.setText(getIntent().getExtras().getString("email", ""));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous error first, so an old message does not stay on the field
                // once a valid entry is sent.
                codeEditText.setError(null);
                //check code is available or not
                if (codeEditText.getText().toString().isEmpty()) {
                    codeEditText.setError(getString(R.string.enter_valid_mobilenumber));
                } else {
                    // Digits are tested on the untrimmed text, so a number with a leading or
                    // trailing space fails here and is checked as an email instead. A digits-only
                    // entry must be exactly 10 characters long: "9876543210" is sent, while
                    // "98765" gets the mobile-number error.
                    if (TextUtils.isDigitsOnly(codeEditText.getText().toString())) {
                        if (codeEditText.getText().toString().trim().length() == 10) {
                            if (v != null) {
                                // Hides the keyboard using the tapped button's window token before
                                // the request starts.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            }
                            sendRequest(codeEditText.getText().toString().trim());
                        } else {
                            codeEditText.setError(getString(R.string.enter_valid_mobilenumber));
                        }
                    } else {
                        // Anything that isn't all digits must pass Utility.isValidEmail; otherwise
                        // the email error is shown and nothing is sent.
                        if (Utility.isValidEmail(codeEditText.getText().toString())) {
                            if (v != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            }
                            // The trimmed text is sent, so spaces around an email don't reach the
                            // server.
                            sendRequest(codeEditText.getText().toString().trim());
                        } else {
                            codeEditText.setError(getString(R.string.enter_valid_email));
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends code as the user name of a forgot-password request. Each callback dismisses the loader
     * shown here first, before any dialog or snackbar appears.
     */
    private void sendRequest(String code) {
        if (Utility.checkInternetConenction(ForgetPasswordActivity.this)) {
            UserVo userVo = new UserVo();
            userVo.setUserName(code);
            Dialog loadingDialog = Utility.loadingDialog(ForgetPasswordActivity.this);
            // A new Retrofit service is built from ApiClient on every submit; nothing is kept on
            // the activity between requests.
            ApiInterface apiInterface = ApiClient.getClient(ForgetPasswordActivity.this).create(ApiInterface.class);
            Call<ResponseWrapper<Boolean>> call = apiInterface.initiateForgotPassword(userVo);
            call.enqueue(new Callback<ResponseWrapper<Boolean>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                    Utility.dismissProgressDialog(loadingDialog);
                    // Only an HTTP-level success reaches the data check; any other status falls to
                    // the cancelable error dialog below.
                    if (response.isSuccessful()) {
                        // A successful response without a body or data closes the loader and shows
                        // nothing. Only a data value of true leads to the success dialog.
                        if (response.body() != null && Boolean.TRUE.equals(response.body().getData())) {
                            // Dialog building is wrapped so that an exception here is only
                            // printed, and the user then sees no dialog at all.
                            try {
                                Dialog dialog = new Dialog(new ContextThemeWrapper(ForgetPasswordActivity.this, R.style.dialogAnimation));
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_alrert_dialogue);
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Not cancelable: the only way out is OK, which also finishes this
                                // activity and returns to the previous screen.
                                dialog.setCancelable(false);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                TextView titleTextView = (TextView) dialog.findViewById(R.id.tilltle);
                                TextView message = (TextView) dialog.findViewById(R.id.description);
                                // This local submitButton is the dialog's positive button and
                                // shadows the activity's field inside this block.
                                Button submitButton = (Button) dialog.findViewById(R.id.positivebutton);
                                Button cancelButton = (Button) dialog.findViewById(R.id.negativebutton);
                                titleTextView.setText(R.string.success);
                                message.setText(R.string.link_to_reset_password);
                                cancelButton.setVisibility(View.GONE);
                                submitButton.setText(R.string.okay);
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Non-successful status: a cancelable error dialog whose OK only dismisses
                        // it, leaving the entry in the field for another try.
                        Dialog dialog = new Dialog(new ContextThemeWrapper(ForgetPasswordActivity.this, R.style.dialogAnimation));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_alrert_dialogue);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(true);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView titleTextView = (TextView) dialog.findViewById(R.id.tilltle);
                        TextView msgTextView = (TextView) dialog.findViewById(R.id.description);
                        Button okButton = (Button) dialog.findViewById(R.id.positivebutton);
                        Button cnclButton = (Button) dialog.findViewById(R.id.negativebutton);
                        titleTextView.setText(R.string.error);
                        msgTextView.setText(R.string.we_are_facing_problem_retrieving);
                        cnclButton.setVisibility(View.GONE);
                        okButton.setText(R.string.okay);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                    // Reached when no response arrives at all; the throwable is logged and a
                    // generic message is shown anchored to the input field.
                    Utility.dismissProgressDialog(loadingDialog);
                    Log.e("Error", t.toString());
                    Snackbar snackbar = Snackbar.make(codeEditText, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            });
        } else {
            // When offline, no request is built and no loader is opened.
            connectionLostDialogue();
        }
    }

    /**
     * Offline notice placed at the bottom of the screen. Back and outside touches can't dismiss
     * it, and its try-again button only closes it, so the user must press submit again to resend.
     */
    private void connectionLostDialogue() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alrert_dialogue);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.tilltle);
        TextView msgTextView = (TextView) dialog.findViewById(R.id.description);
        Button okButton = (Button) dialog.findViewById(R.id.positivebutton);
        Button cApButton = (Button) dialog.findViewById(R.id.negativebutton);
        titleTextView.setText(R.string.connection_lost);
        msgTextView.setText(Utility.NO_INTERNET);
        cApButton.setVisibility(View.GONE);
        okButton.setText(R.string.try_again);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
