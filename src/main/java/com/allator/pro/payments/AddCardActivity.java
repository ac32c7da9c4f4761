/*
 * Collects a payment card through Stripe's CardInputWidget, together with billing address and
 * contact details, and saves it on the backend as the default card. Each onResume fetches a Stripe
 * key from the server into the stripeKey field. A tap on Add validates the form, then
 * getCardDetails copies name and address onto the Card, asks Stripe for a token with that key, and
 * passes the token to addCard, which posts it and shows a success or error dialog. The shared
 * StaticInfo.user object is read to prefill the form, and for some user names it is edited and
 * sent back to the server. Adding a card therefore only works once the key request has completed.
 */
package com.allator.pro.payments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CardVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each network call runs asynchronously, and its callbacks touch these views, so they assume the
 * activity is still alive when the response comes back.
 */
public class AddCardActivity extends AppCompatActivity {
    CardInputWidget card_input_widget;
    TextView myImageViewText;
    String[] expiryDate;

    TextView toolBarButton, addButton;
    ImageButton backBtn;
    /**
     * Null until getStripeKey's response arrives. If the key never arrives, getCardDetails shows
     * the generic error instead of asking Stripe for a token.
     */
    private String stripeKey;
    EditText nameOnCardEditText, firstNameEditText, lastNameEditText, streetEditText, cityEditText, zipcodeEditText, emailEditText, mobileEditText;
    AutoCompleteTextView stateEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        backBtn = findViewById(R.id.backBtn);
        addButton = findViewById(R.id.done);
        nameOnCardEditText = findViewById(R.id.nameOnCard);
        firstNameEditText = findViewById(R.id.firstname);
        lastNameEditText = findViewById(R.id.lastname);
        streetEditText = findViewById(R.id.street);
        cityEditText = findViewById(R.id.city);
        stateEditText = findViewById(R.id.state);
        zipcodeEditText = findViewById(R.id.zipcode);
        emailEditText = findViewById(R.id.email);
        mobileEditText = findViewById(R.id.mobile);
        // The field is formatted with US conventions as the user types, so it holds separators
        // such as spaces, brackets or dashes; userExist receives the number with every non-digit
        // stripped.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        card_input_widget = findViewById(R.id.card_input_widget); // for stripe card details.

        card_input_widget.requestFocus();
        Utility.setupUI(findViewById(R.id.relativeLayout), AddCardActivity.this);

        // Registers the card widget with the UserX library as a sensitive view.
        UserX.addSensitiveView(card_input_widget);

        backBtn.setOnClickListener(view -> onBackPressed());
        List<String> states = new ArrayList<>();

        // Expects Utility.state_code to be a JSON object with a "stateList" array whose entries
        // each carry a "name". If parsing fails partway, the names read so far stay in the list,
        // and the dropdown is still attached below.
        try {
            JSONObject obj = new JSONObject(Utility.state_code);
            JSONArray array = obj.getJSONArray("stateList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                states.add(json.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, states);

        stateEditText.setAdapter(adapter);
        // Suggestions appear after the first typed character instead of the default two.
        stateEditText.setThreshold(1);

        // Wrapped in try because StaticInfo.user may be null; a NullPointerException here is
        // caught and leaves these four fields empty.
        try {
            firstNameEditText.setText(StaticInfo.user.getFirstName());
            lastNameEditText.setText(StaticInfo.user.getLastName());
            emailEditText.setText(StaticInfo.user.getEmail());
            mobileEditText.setText(StaticInfo.user.getMobileNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Address prefill needs the whole user → company → address chain to be non-null. Each
        // field is then filled only when its own value is non-null, so missing parts keep their
        // layout defaults.
        if (StaticInfo.user != null && StaticInfo.user.getCompany() != null
                && StaticInfo.user.getCompany().getAddress() != null) {
            if (StaticInfo.user.getCompany().getAddress().getLine1() != null)
                streetEditText.setText(StaticInfo.user.getCompany().getAddress().getLine1());
            if (StaticInfo.user.getCompany().getAddress().getCity() != null)
                cityEditText.setText(StaticInfo.user.getCompany().getAddress().getCity());
            if (StaticInfo.user.getCompany().getAddress().getState() != null)
                stateEditText.setText(StaticInfo.user.getCompany().getAddress().getState());
            if (StaticInfo.user.getCompany().getAddress().getZipCode() != null)
                zipcodeEditText.setText(StaticInfo.user.getCompany().getAddress().getZipCode());
        }

        // Checks run in a fixed order: card, name on card, first and last name, the four address
        // fields, email presence and format, mobile presence and format. The first failing check
        // shows its Snackbar and nothing else runs. Only name on card, email and mobile are
        // trimmed, so the name and address fields accept text made only of spaces.
        addButton.setOnClickListener(view -> {
            try {
                if (card_input_widget.getCard() != null) {
                    if (!nameOnCardEditText.getText().toString().trim().isEmpty()) {
                        // Counts the trimmed length: " A " trims to "A" (length 1) and is
                        // rejected, while "Al" passes.
                        if (nameOnCardEditText.getText().toString().trim().length() >= 2) {

                            if (!firstNameEditText.getText().toString().isEmpty() &&
                                    !lastNameEditText.getText().toString().isEmpty()) {

                                if (!streetEditText.getText().toString().isEmpty() &&
                                        !cityEditText.getText().toString().isEmpty() &&
                                        !stateEditText.getText().toString().isEmpty() &&
                                        !zipcodeEditText.getText().toString().isEmpty()) {

                                    if (!emailEditText.getText().toString().trim().isEmpty()) {
                                        if (Utility.isValidEmail(emailEditText.getText().toString())) {

                                            if (!mobileEditText.getText().toString().trim().isEmpty()) {
                                                if (Utility.isValidMobile(mobileEditText.getText().toString())) {

                                                    // Both calls start in sequence. getCardDetails only
                                                    // starts the asynchronous Stripe request, so the
                                                    // profile update below runs whether or not the card
                                                    // is later accepted.
                                                    getCardDetails();
                                                    updateUserDetails();
                                                } else
                                                    Snackbar.make(addButton, R.string.enter_valid_mobilenumber, Snackbar.LENGTH_LONG).show();
                                            } else
                                                Snackbar.make(addButton, R.string.enter_valid_mobilenumber, Snackbar.LENGTH_LONG).show();
                                        } else
                                            Snackbar.make(addButton, R.string.please_enter_valid_email,
                                                    Snackbar.LENGTH_LONG).show();
                                    } else
                                        Snackbar.make(addButton, R.string.please_enter_valid_email,
                                                Snackbar.LENGTH_LONG).show();
                                } else
                                    Snackbar.make(addButton, R.string.enter_billing_address, Snackbar.LENGTH_LONG).show();
                            } else
                                Snackbar.make(addButton, R.string.enter_first_and_last_name, Snackbar.LENGTH_LONG).show();
                        } else
                            Snackbar.make(addButton, R.string.Please_enter_valid_name_on_card, Snackbar.LENGTH_LONG).show();
                    } else Snackbar.make(addButton, R.string.Please_enter_valid_name_on_card, Snackbar.LENGTH_LONG).show();
                } else
                    Snackbar.make(addButton, R.string.invalid_carddata, Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


    }


    /**
     * Runs only when the user name contains "iTrust". It copies the typed first and last name onto
     * the shared user. If the user already has a non-empty mobile number, the profile is sent at
     * once; otherwise the typed number is first checked on the server, as digits only, so "(555)
     * 123-4567" becomes "5551234567".
     */
    private void updateUserDetails() {
        if (StaticInfo.getUserName().contains("iTrust")) {
            StaticInfo.user.setFirstName(firstNameEditText.getText().toString());
            StaticInfo.user.setLastName(lastNameEditText.getText().toString());

            if (StaticInfo.user.getMobileNumber() != null && StaticInfo.user.getMobileNumber().length() != 0) {
                updateUser();
            } else {
                userExist(mobileEditText.getText().toString().trim().replaceAll("[^0-9]", ""));
            }
        }

    }

    /**
     * Asks the server whether the mobile number is already in use, with an empty second argument.
     * A false "mobileNumber" flag stores the number on the user and sends the update only when the
     * device is online. A true flag sends the update without the number. A missing flag makes
     * unboxing throw; the exception is caught and no update is sent.
     */
    private void userExist(String mobile) {
        ApiClient.getClient(AddCardActivity.this).create(ApiInterface.class).checkUserExist(mobile, "")
                .enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Map<String, Boolean>>> call, Response<ResponseWrapper<Map<String, Boolean>>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            try {
                                Boolean mobile_ = response.body().getData().get("mobileNumber");
                                if (!mobile_) {
                                    StaticInfo.user.setMobileNumber(mobile);
                                    if (Utility.checkInternetConenction(AddCardActivity.this)) updateUser();
                                } else updateUser();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Map<String, Boolean>>> call, Throwable t) {
                        Log.e("Error", t.toString());
                    }
                });
    }

    /**
     * Sends the whole shared user object, addressed by its id. The responses are not read, so the
     * local object keeps the edits whatever the server answers.
     */
    private void updateUser() {
        ApiClient.getClient(this).create(ApiInterface.class)
                .updateUser(StaticInfo.user.getId(), StaticInfo.user)
                .enqueue(new Callback<ResponseWrapper<UserVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {

                    }
                });
    }

    /**
     * Runs on every return to the foreground, so the key is requested again each time. When the
     * device is offline, stripeKey keeps its previous value, which is null on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        if (Utility.checkInternetConenction(this)) {
            getStripeKey();
        } else {
            Snackbar.make(addButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();

        }
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success the key is taken from the
     * "key" entry of the response's data map; otherwise stripeKey is left unchanged.
     */
    private void getStripeKey() {
        Dialog progressDialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).getStripeKey().enqueue(new Callback<ResponseWrapper<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, String>>> call, Response<ResponseWrapper<Map<String, String>>> response) {
                Utility.dismissProgressDialog(progressDialog);

                if (response.isSuccessful() && response.body().getData() != null) {
                    stripeKey = response.body().getData().get("key");
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, String>>> call, Throwable t) {
                Utility.dismissProgressDialog(progressDialog);
                Log.e("Error", t.toString());
            }
        });

    }

    /**
     * The widget returns a Card only when its input forms a usable card. Non-empty name and
     * address fields are copied onto it before validateCard runs, so the token Stripe creates
     * carries the billing details. A token is requested only with a card that passes validation, a
     * non-null stripeKey and a live connection; each other case shows its own Snackbar.
     */
    private void getCardDetails() {
        Card card = card_input_widget.getCard(); // returns null if card is invalid
        if (card != null) {
            if (!nameOnCardEditText.getText().toString().isEmpty()) card.setName(nameOnCardEditText.getText().toString());
            if (!streetEditText.getText().toString().isEmpty()) card.setAddressLine1(streetEditText.getText().toString());
            if (!cityEditText.getText().toString().isEmpty()) card.setAddressCity(cityEditText.getText().toString());
            if (!stateEditText.getText().toString().isEmpty()) card.setAddressState(stateEditText.getText().toString());
            if (!zipcodeEditText.getText().toString().isEmpty()) card.setAddressZip(zipcodeEditText.getText().toString());

        }
        if (card != null) {
            if (card.validateCard()) {
                // card is valid
                if (stripeKey != null) {
                    if (Utility.checkInternetConenction(this)) {
                        Dialog progressDialog = Utility.loadingDialog(this);
                        // A new Stripe client is built on each tap from the key fetched in
                        // onResume.
                        Stripe stripe = new Stripe(this, stripeKey);
                        stripe.createToken(card, new TokenCallback() {
                            @Override
                            public void onSuccess(Token token) {
                                // Send the token to the server to save the card.
                                Utility.dismissProgressDialog(progressDialog);
                                // The progress dialog is closed before addCard opens its own
                                // loading dialog.
                                addCard(token);

                            }

                            @Override
                            public void onError(Exception error) {
                                Utility.dismissProgressDialog(progressDialog);
                                // Tell the user what went wrong.
                                Toast.makeText(AddCardActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else Snackbar.make(addButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                } else Snackbar.make(addButton, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();

            } else {
                // not valid
                Snackbar.make(addButton, "Invalid Card", Snackbar.LENGTH_LONG).show();
            }
        } else {
            // invalid card number

            Snackbar.make(addButton, "Invalid Card", Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Only the Stripe token id is sent, never the raw card fields, and the card is always flagged
     * as default. The response is handled in three ways: a body with data shows the success
     * dialog; a body with an error shows its "detailsMessage" in a Toast; and for a non-2xx reply,
     * where Retrofit leaves body() null, the message is read from the error body.
     */
    private void addCard(Token token) {
        CardVo cardVo = new CardVo();
        cardVo.setToken(token.getId());
        cardVo.setDefaultCard(true);

        Dialog dialog = Utility.loadingDialog(this);
        ApiClient.getClient(this).create(ApiInterface.class).addCard(cardVo).enqueue(new Callback<ResponseWrapper<Map<String, Boolean>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Map<String, Boolean>>> call, Response<ResponseWrapper<Map<String, Boolean>>> response) {
                Utility.dismissProgressDialog(dialog);

                try {

                    if (response.body() != null) {

                        if (response.body().getData() != null) {

                            // Custom dialogs
                            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddCardActivity.this, R.style.dialogAnimation));

                            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                            requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Not cancelable, so back presses and outside taps are ignored and the
                            // Okay button is the only way out.
                            requestDialog.setCancelable(false);

                            requestDialog.getWindow().setGravity(Gravity.CENTER);

                            // A transparent window background lets the custom layout's own shape
                            // show instead of the default dialog frame.
                            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView title = requestDialog.findViewById(R.id.tilltle);
                            TextView description = requestDialog.findViewById(R.id.description);

                            Button positiveButton = requestDialog.findViewById(R.id.positivebutton);

                            Button negativeButton = requestDialog.findViewById(R.id.negativebutton);

                            title.setText(R.string.credit_card_added_successfully);

                            description.setText(R.string.Your_creditcard_added_successfully);

                            // Hiding the negative button turns the shared two-button layout into a
                            // single-button alert.
                            negativeButton.setVisibility(View.GONE);
                            positiveButton.setText("Okay");


                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    requestDialog.dismiss();
                                    // Closing the activity happens only after the user confirms,
                                    // returning them to the previous screen.
                                    finish();
                                }
                            });

                            requestDialog.show();

                        } else if (response.body().getError() != null) {
                            // Expects the error map to hold "detailsMessage"; if the key is
                            // absent, toString on null throws and the outer catch shows the
                            // generic message.
                            Toast.makeText(AddCardActivity.this, response.body().getError().get("detailsMessage").toString(), Toast.LENGTH_LONG).show();

                        }

                    } else if (response.errorBody() != null) {
                        try {
                            // The error body stream can be read once. The message is found at data
                            // → error → detailsMessage, so
                            // {"data":{"error":{"detailsMessage":"Card declined"}}} shows "Card
                            // declined"; any other shape throws and ends in the generic Toast
                            // below.
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            JSONObject dataobject = errorObject.getJSONObject("data");
                            JSONObject errorobject = dataobject.getJSONObject("error");
                            String errorMessage = errorobject.getString("detailsMessage");

                            // Custom dialogs
                            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(AddCardActivity.this, R.style.dialogAnimation));

                            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                            requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            requestDialog.setCancelable(false);

                            requestDialog.getWindow().setGravity(Gravity.CENTER);

                            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView title = requestDialog.findViewById(R.id.tilltle);

                            TextView description = requestDialog.findViewById(R.id.description);

                            Button positiveButton = requestDialog.findViewById(R.id.positivebutton);

                            Button negativeButton = requestDialog.findViewById(R.id.negativebutton);


                            title.setText(R.string.error);

                            description.setText(errorMessage);

                            negativeButton.setVisibility(View.GONE);

                            positiveButton.setText(R.string.okay);


                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only the dialog closes here, leaving the form filled in so
                                    // the user can correct it and try again.
                                    requestDialog.dismiss();
                                }
                            });

                            requestDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCardActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddCardActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            // Called for transport failures such as no connection or a timeout, not for server
            // error codes, which arrive in onResponse.
            @Override
            public void onFailure(Call<ResponseWrapper<Map<String, Boolean>>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(AddCardActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });

    }

    
}
