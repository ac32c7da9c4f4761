/*
 * Shows a server-rendered preview of the quote or invoice held in the static
 * InvoiceAdapter.invoiceViewItem and lets the user send it to a customer. onCreate loads the
 * preview into a WebView and sets the title. When the item's status is QUOTE, INVOICE or SAVED, it
 * opens the send form right away; for any other status it hides the send layout. The send form
 * shows a second preview, prefills the receiver's details, checks the email and phone, and posts
 * the item with its receiver; invoices must first pass a bank-account check. A success popup
 * finishes the activity, and onDestroy then clears the shared static item.
 */
package com.allator.pro.invoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.BankDetail;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.payments.LinkBankAccountActivity;
import com.allator.pro.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.allator.pro.invoice.adapters.InvoiceAdapter.invoiceViewItem;

/**
 * Reads everything it shows from InvoiceAdapter.invoiceViewItem, so that static field must be set
 * before this activity starts.
 */
public class InvoiceWebViewActivity extends AppCompatActivity {

    WebView webView;
    ImageButton backButton;
    Button sendButton;
    TextView tittleText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the selection shared with the adapter; after this, any code that reads
        // invoiceViewItem sees null until the adapter sets it again.
        InvoiceAdapter.invoiceViewItem=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the app-wide Utility check each time the screen returns to the foreground.
        Utility.checkInstance(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_web_view);
        backButton=findViewById(R.id.backBtn);
        sendButton=findViewById(R.id.emails);
        webView=findViewById(R.id.webview);
        tittleText=findViewById(R.id.tittleText);

        // The preview loads only when online; offline, a snackbar shows and the WebView stays
        // blank.
        if (Utility.checkInternetConenction(InvoiceWebViewActivity.this)) {
            // If invoiceViewItem is null, getType throws and this outer catch swallows it, so
            // nothing loads but the rest of onCreate still runs.
            try {
                // INVOICE items use the webpages/preview path and every other type uses
                // webpages/quote, with the item id and template id appended; for example, id 42
                // with template 3 gives BASE_URL + "webpages/preview/42/3".
                if (invoiceViewItem.getType().equals(QuoteType.INVOICE)) {
                    try {
                        // If getTemplate() returns null, the call throws before loadUrl runs, and
                        // the catch loads the same page with template 1 instead.
                        webView.loadUrl(ApiClient.BASE_URL + "webpages/preview/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fall back to the default template
                        webView.loadUrl(ApiClient.BASE_URL + "webpages/preview/" + invoiceViewItem.getId() + "/" + 1);
                    }
                } else {
                    try {
                        Log.d("webpage url",ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                        webView.loadUrl(ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView.loadUrl(ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            Snackbar.make(webView,Utility.NO_INTERNET, BaseTransientBottomBar.LENGTH_LONG).show();
        }
        // JavaScript must be on for the preview page's scripts to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Remote WebView inspection is turned on only when the app is built with the debuggable
        // flag.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setUpListeners();

        // Unlike the URL code above, this checks for null first. The send form opens as soon as
        // the screen opens for these three statuses; any other status gets no send layout at all.
        if(invoiceViewItem!=null && (invoiceViewItem.getStatus().equals(QuoteStatus.QUOTE)||invoiceViewItem.getStatus().equals(QuoteStatus.INVOICE)||
                invoiceViewItem.getStatus().equals(QuoteStatus.SAVED))) {
            sendInvoice();
        } else
            findViewById(R.id.sendLayout).setVisibility(View.GONE);

        // QUOTE items get the quote title; every other type, including a null type match, gets the
        // invoice title.
        if(invoiceViewItem!=null) {
            if (invoiceViewItem.getType().equals(QuoteType.QUOTE)) {
                tittleText.setText(R.string.your_quote);
            } else
                tittleText.setText(R.string.your_invoice);
        }
    }

    private void setUpListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns through the normal back handling, so any dialog logic tied to back
                // presses still applies.
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds and shows a fresh send dialog; nothing from an earlier dialog is
                // reused.
                sendInvoice();
            }
        });

    }

    /**
     * Despite its name, this only builds and shows the send form; the network request happens
     * later, when the form's send button is tapped and the input passes validation.
     */
    private void sendInvoice() {
        final Dialog requestDialog=new Dialog(new ContextThemeWrapper(this,R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.send_invoice_view);
        // The window is stretched to full screen and its background made transparent, so the
        // layout itself draws the whole form.
        requestDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView send=requestDialog.findViewById(R.id.send);
        EditText customerName=requestDialog.findViewById(R.id.customerName);
        EditText email=requestDialog.findViewById(R.id.email);
        EditText mobile=requestDialog.findViewById(R.id.mobile);
        // Formats digits in US style while the user types; the send handler strips this formatting
        // back to digits before checking the length.
        mobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        ImageButton back=requestDialog.findViewById(R.id.backBtn);
        // A separate preview inside the dialog, loaded with the same URL and fallback rules as in
        // onCreate.
        WebView webView1=requestDialog.findViewById(R.id.webview);
        if (Utility.checkInternetConenction(InvoiceWebViewActivity.this)) {
            try {
                if (invoiceViewItem.getType().equals(QuoteType.INVOICE)) {

                    try {
                        webView1.loadUrl(ApiClient.BASE_URL + "webpages/preview/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView1.loadUrl(ApiClient.BASE_URL + "webpages/preview/" + invoiceViewItem.getId() + "/" + 1);
                    }
                } else {
                    try {
                        Log.d("webpage url", ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                        webView1.loadUrl(ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + invoiceViewItem.getTemplate().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView1.loadUrl(ApiClient.BASE_URL + "webpages/quote/" + invoiceViewItem.getId() + "/" + 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            Snackbar.make(webView1,Utility.NO_INTERNET, BaseTransientBottomBar.LENGTH_LONG).show();
        }
        webView1.getSettings().setJavaScriptEnabled(true);
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Shows a loading dialog while each page loads and keeps link taps from leaving the
        // preview.
        webView1.setWebViewClient(new loadingWebViewClient());
        // Fields are prefilled only when a receiver exists; the name is first name, a space, then
        // last name. Otherwise all three fields start empty.
        if(invoiceViewItem!=null)
        if(invoiceViewItem.getReceiver()!=null){
            customerName.setText(invoiceViewItem.getReceiver().getFirstName()+" "+invoiceViewItem.getReceiver().getLastName());
            email.setText(invoiceViewItem.getReceiver().getEmail());
            mobile.setText(invoiceViewItem.getReceiver().getMobileNumber());
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invoices must pass a bank-details check before sending; quotes go straight to
                // validation in the else branch.
                if (invoiceViewItem.getType().equals(QuoteType.INVOICE)) {
                    // Invoices can only be sent once bank details are linked
                    Dialog bankCheckDialog = Utility.loadingDialog(InvoiceWebViewActivity.this);
                    // Sending goes ahead only when the returned bank detail has a non-null account
                    // number.
                    ApiClient.getClient(InvoiceWebViewActivity.this).create(ApiInterface.class).getBankDetail().enqueue(new Callback<ResponseWrapper<BankDetail>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<BankDetail>> call, Response<ResponseWrapper<BankDetail>> response) {
                            // The loading dialog is dismissed before any branching, so every
                            // response path closes it.
                            Utility.dismissProgressDialog(bankCheckDialog);
                            // An unsuccessful response, a null body or null data ends here
                            // silently once the loading dialog has closed.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().getData() != null) {
                                        try {
                                            if (response.body().getData().getAccountNumber() != null) {
                                                // A missing receiver is created and attached to the
                                                // item, so the email and mobile below have somewhere
                                                // to go and are sent with the item.
                                                CustomerVo customerVo = invoiceViewItem.getReceiver();
                                                if (customerVo == null) {
                                                    customerVo = new CustomerVo();
                                                    invoiceViewItem.setReceiver(customerVo);
                                                }
                                                // The email is checked first; the phone number is
                                                // checked only when the email is valid.
                                                if (Utility.isValidEmail(email.getText().toString().trim())) {
                                                    // Non-digits are stripped and written back into the
                                                    // field; for example, "(555) 123-4567" becomes
                                                    // "5551234567".
                                                    mobile.setText(mobile.getText().toString().trim().replaceAll("[^0-9]", ""));
                                                    // Longer input is cut to its last 10 digits for the
                                                    // check. For example, "15551234567" gives
                                                    // "5551234567", which passes, while the full field
                                                    // text is still what gets stored below.
                                                    String number = mobile.getText().toString().trim().length() <= 10 ? mobile.getText().toString().trim() : mobile.getText().toString().trim().substring(mobile.getText().toString().trim().length() - 10);
                                                    // Input with fewer than 10 digits fails here and
                                                    // shows the invalid-mobile toast.
                                                    if (number.length() == 10) {
                                                        customerVo.setEmail(email.getText().toString().trim());
                                                        customerVo.setMobileNumber(mobile.getText().toString().trim());
                                                        Dialog dialog = Utility.loadingDialog(InvoiceWebViewActivity.this);

                                                        // Posts the item id and its receiver. Only the email
                                                        // and mobile from the form are copied onto the
                                                        // receiver; the name field is shown but not read.
                                                        ApiClient.getClient(InvoiceWebViewActivity.this).create(ApiInterface.class).sendInvoice(invoiceViewItem.getId(), invoiceViewItem.getReceiver()).enqueue(new Callback<ResponseWrapper<Boolean>>() {
                                                            @Override
                                                            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                                                                Utility.dismissProgressDialog(dialog);
                                                                if (response.isSuccessful()) {
                                                                    if (response.body() != null) {
                                                                        // Only a data value of TRUE counts as sent; false or
                                                                        // null shows a toast, and a null body shows nothing.
                                                                        if (Boolean.TRUE.equals(response.body().getData())) {
                                                                            // The form is closed before the success popup
                                                                            // appears, so the popup's Okay returns straight to
                                                                            // finishing the activity.
                                                                            requestDialog.dismiss();
                                                                            showDonePopUp();
                                                                        } else
                                                                            Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else
                                                                    Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                                                                Utility.dismissProgressDialog(dialog);
                                                                Log.e("Error", t.toString());
                                                                Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    } else
                                                        Toast.makeText(InvoiceWebViewActivity.this, R.string.Enter_valid_mobile, Toast.LENGTH_SHORT).show();
                                                } else
                                                    Toast.makeText(InvoiceWebViewActivity.this, R.string.Enter_valid_email, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // With no account number, the user is told to add
                                                // bank details and taken to the link screen; the
                                                // send form stays open behind it.
                                                Toast.makeText(InvoiceWebViewActivity.this, R.string.please_add_banking_details_before_sending_invoice, Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(InvoiceWebViewActivity.this, LinkBankAccountActivity.class);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            // Any exception in the handling above is only logged,
                                            // and the user sees nothing.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<BankDetail>> call, Throwable t) {
                            // A network failure on the bank check is logged only; no toast is
                            // shown.
                            Utility.dismissProgressDialog(bankCheckDialog);
                            Log.e("Error", t.toString());
                        }
                    });
                } else {
                    // Quotes run the same receiver setup, validation and request as the invoice
                    // path, without the bank check.
                    CustomerVo customerVo = invoiceViewItem.getReceiver();
                    if (customerVo == null) {
                        customerVo = new CustomerVo();
                        invoiceViewItem.setReceiver(customerVo);
                    }
                    if (Utility.isValidEmail(email.getText().toString().trim())) {
                        mobile.setText(mobile.getText().toString().trim().replaceAll("[^0-9]", ""));
                        String number = mobile.getText().toString().trim().length()<=10?mobile.getText().toString().trim():mobile.getText().toString().trim().substring(mobile.getText().toString().trim().length() -10);
                        if (number.length() == 10) {
                            customerVo.setEmail(email.getText().toString().trim());
                            customerVo.setMobileNumber(mobile.getText().toString().trim());
                            Dialog dialog = Utility.loadingDialog(InvoiceWebViewActivity.this);
                            ApiClient.getClient(InvoiceWebViewActivity.this).create(ApiInterface.class).sendInvoice(invoiceViewItem.getId(), invoiceViewItem.getReceiver()).enqueue(new Callback<ResponseWrapper<Boolean>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                                    Utility.dismissProgressDialog(dialog);
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            if (Boolean.TRUE.equals(response.body().getData())) {
                                                requestDialog.dismiss();
                                                showDonePopUp();
                                            } else
                                                Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                        }
                                    } else
                                        Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                                    Utility.dismissProgressDialog(dialog);
                                    Log.e("Error", t.toString());
                                    Toast.makeText(InvoiceWebViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else
                            Toast.makeText(InvoiceWebViewActivity.this, R.string.Enter_valid_mobile, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(InvoiceWebViewActivity.this, R.string.Enter_valid_email, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The form is cancelable, so a back press or a tap outside it dismisses it as well as the
        // back button.
        requestDialog.show();
    }
    /**
     * Confirms a successful send. The popup cannot be cancelled; its Okay button both dismisses it
     * and finishes the activity.
     */
    private void showDonePopUp(){
        final Dialog requestDialog=new Dialog(new ContextThemeWrapper(InvoiceWebViewActivity.this,R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tittle=requestDialog.findViewById(R.id.tilltle);
        TextView description=requestDialog.findViewById(R.id.description);
        Button positiveButton=requestDialog.findViewById(R.id.positivebutton);
       Button cancel=requestDialog.findViewById(R.id.negativebutton);
       try {
           // The title and message are chosen by type; a null item throws here and is caught,
           // leaving the layout's default texts.
           if (invoiceViewItem.getType().equals(QuoteType.INVOICE)) {
               tittle.setText(R.string.invoice_sent);
               description.setText(R.string.invoice_success_message);
           } else {
               tittle.setText(R.string.quote_sent);
               description.setText(R.string.quote_sent_message);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
       // The negative button is hidden, which makes this a single-button alert.
       cancel.setVisibility(View.GONE);
       positiveButton.setText(R.string.okay);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
                // Finishing the activity runs onDestroy, which clears the shared invoiceViewItem.
                finish(); }
        });
        requestDialog.show();
    }

    /**
     * Ties one loading dialog to each page load: onPageStarted creates it and onPageFinished
     * dismisses it, so the two callbacks must stay paired.
     */
    private class loadingWebViewClient extends WebViewClient {
        Dialog dialog=null;
        @Override
        public void onPageFinished(WebView view, String url) {
            dialog.dismiss();
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           // Returning true cancels any navigation the page itself starts, such as tapping a link,
           // so the WebView stays on the preview.
           return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown as the page begins loading and is kept in the field so that
            // onPageFinished can dismiss it.
            dialog = Utility.loadingDialog(InvoiceWebViewActivity.this);
            super.onPageStarted(view, url, favicon);


        }
    }

}
