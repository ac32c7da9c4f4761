/*
 * Shows one quote or invoice fetched from the server by the "id" extra, and lets the user send it,
 * mark it as paid or open it for editing. onResume calls getQuote, which stores the result in
 * quoteVo and calls setQuoteDetail to choose which buttons show and to fill the item list and
 * totals. Sending goes through a chain of dialogs (profile prompt, bank check, fee notice, channel
 * choice) that ends in sendInvoice. Marking as paid posts a cheque payment and closes the screen.
 * The static editableQuoteItem hands the quote to the edit screens and is cleared in onDestroy.
 */
package com.allator.pro.invoice;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.PaymentMode;
import com.allator.pro.apiManager.enums.PaymentType;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.BankDetail;
import com.allator.pro.apiManager.vo.PaymentVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.jobFlow.JobDetailActivity;
import com.allator.pro.jobFlow.JobQuoteActivity;
import com.allator.pro.jobFlow.adapters.QuoteItemViewAdapter;
import com.allator.pro.payments.LinkBankAccountActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every handler that touches the quote reads the quoteVo field, so any action only works after a
 * load has finished.
 */
public class InvoiceViewActivity extends AppCompatActivity {

    /**
     * Null until the first getQuote response arrives, and replaced on every reload; the send,
     * mark-as-paid and edit handlers check it for null before doing anything.
     */
    QuoteVo quoteVo;
    private ImageButton backBtn;
    private TextView tittleText, subTotalTextView, discountTextView, taxTextView, totalTextView, paidTextView, balanceDueTextView, customerTextView,
            editTextView ;
    private Button markAsPaidButton, sendButton;
    private RecyclerView recyclerView;
    private QuoteItemViewAdapter itemAdapter;
    /**
     * Public static slot holding the quote being edited; it is set just before starting
     * JobQuoteActivity or InvoiceActivity instead of being passed as an Intent extra.
     */
    public static QuoteVo editableQuoteItem;
    private LinearLayout sendButtonLayout, paidLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both static quote references so they do not keep this quote alive after the
        // screen is gone.
        InvoiceAdapter.invoiceViewItem = null;
        editableQuoteItem = null;


    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_invoice_view );

        // Kept in a field so sendInvoice can log the sent event from its network callback.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        backBtn = findViewById ( R.id.backBtn );
        tittleText = findViewById ( R.id.tittleText );
        subTotalTextView = findViewById ( R.id.sub_total );
        discountTextView = findViewById ( R.id.discount );
        taxTextView = findViewById ( R.id.tax );
        totalTextView = findViewById ( R.id.total );
        paidTextView = findViewById ( R.id.paid );
        balanceDueTextView = findViewById ( R.id.balance_due );
        customerTextView = findViewById ( R.id.customerTxt );
        markAsPaidButton = findViewById ( R.id.markaspaid );
        sendButton = findViewById ( R.id.send );
        sendButtonLayout = findViewById ( R.id.sendButtonLayout );
        paidLayout = findViewById ( R.id.paidLayout );
        editTextView = findViewById ( R.id.edit );
        recyclerView = findViewById ( R.id.recyclerView );
        //Setting up the Recycler View
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager ( InvoiceViewActivity.this );
        // A vertical list of the quote's line items, with a divider between rows; the variable
        // name notwithstanding, LinearLayoutManager defaults to vertical orientation.
        recyclerView.setLayoutManager ( HorizontalLayout );
        recyclerView.setItemAnimator ( new DefaultItemAnimator () );
        // Fixed size only tells RecyclerView that adapter changes do not resize the view itself;
        // up to 20 off-screen rows are kept bound.
        recyclerView.setHasFixedSize ( true );
        recyclerView.setItemViewCacheSize ( 20 );
        recyclerView.setDrawingCacheEnabled ( true );
        recyclerView.setDrawingCacheQuality ( View.DRAWING_CACHE_QUALITY_HIGH );
        recyclerView.addItemDecoration ( new DividerItemDecoration ( recyclerView.getContext (), DividerItemDecoration.VERTICAL ) );


        // No data is loaded here; onResume runs right after onCreate and makes the first getQuote
        // call.
        setUpListeners ();
    }

    private void setUpListeners () {
        backBtn.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                onBackPressed ();
            }
        } );

        sendButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                // The send path depends on the account and the quote. If the user name contains
                // the marker substring, the user is sent to the profile prompt. Otherwise, an
                // invoice from a company owner first goes through the bank check. Every other case
                // goes straight to the channel choice.
                if (quoteVo == null) return;
                if (! StaticInfo.getUserName().contains("iTrust")){
                    if (quoteVo.getType().equals(QuoteType.INVOICE)) {
                        if (StaticInfo.isCompanyOwner()) {
                            checkBankAccount();
                        } else showHowToSendPopup();
                    } else showHowToSendPopup();
                } else {
                    showUpdatePersonalInfoPopup();
                }
            }


        } );
        markAsPaidButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                if (quoteVo != null) showMarkAsPaidPopUp ();
            }
        } );
        editTextView.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                // A quote tied to a job (non-null job id) opens JobQuoteActivity with an
                // "isInvoice" flag. A quote with no job opens InvoiceActivity. Both get the quote
                // only through the static field.
                if (quoteVo != null) {
                    editableQuoteItem = quoteVo;

                    if (editableQuoteItem.getJobId() != null) {

                        Intent i = new Intent ( InvoiceViewActivity.this, JobQuoteActivity.class );
                        i.putExtra ( "isInvoice", editableQuoteItem.getType ().equals ( QuoteType.INVOICE ) );
                        startActivity ( i );
                    } else {

                        Intent i = new Intent ( InvoiceViewActivity.this, InvoiceActivity.class );
                        startActivity ( i );
                    }
                }
            }
        } );
    }

    /**
     * A single-button dialog whose only exit is opening ProfileActivity; sending is never reached
     * from here.
     */
    private void showUpdatePersonalInfoPopup() {
        final Dialog requestDialog = new Dialog ( new ContextThemeWrapper ( InvoiceViewActivity.this, R.style.dialogAnimation ) );
        requestDialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        requestDialog.setContentView ( R.layout.custom_alrert_dialogue );
        requestDialog.getWindow ().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it, and with
        // the negative button hidden the update button is the only way out.
        requestDialog.setCancelable ( false );
        requestDialog.getWindow ().setGravity ( Gravity.CENTER );
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        requestDialog.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );

        TextView title = requestDialog.findViewById ( R.id.tilltle );
        TextView description = requestDialog.findViewById ( R.id.description );
        Button positivebutton = requestDialog.findViewById ( R.id.positivebutton );
        Button negativebutton = requestDialog.findViewById ( R.id.negativebutton );

        title.setText ( R.string.personalize_your_business );
        description.setText ( R.string.please_update_your_personal_info );

        negativebutton.setVisibility ( View.GONE );
        positivebutton.setText ( R.string.update );

        positivebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                requestDialog.dismiss();
                Intent i = new Intent ( InvoiceViewActivity.this,  ProfileActivity.class );
                startActivity ( i );
            }
        } );
        requestDialog.show ();
    }

    /**
     * Asks the server for the user's bank details and uses them to choose the next dialog; the
     * loading dialog is dismissed in both callbacks before anything else runs.
     */
    private void checkBankAccount () {


        final Dialog loadingDialog = Utility.loadingDialog ( InvoiceViewActivity.this );
        ApiClient.getClient ( InvoiceViewActivity.this )
                .create ( ApiInterface.class )
                .getBankDetail ()
                .enqueue ( new Callback<ResponseWrapper<BankDetail>> () {
                    @Override
                    public void onResponse ( Call<ResponseWrapper<BankDetail>> call, Response<ResponseWrapper<BankDetail>> response ) {
                        Utility.dismissProgressDialog ( loadingDialog );

                        if (response.isSuccessful ()) {
                            try {
                                // A null body or null data leaves the user with no dialog and no
                                // message; the same silence happens for unsuccessful responses.
                                if (response.body () != null && response.body ().getData () != null) {
                                    // An account number on file leads to the card-fee notice; a
                                    // missing one leads to the add-bank prompt.
                                    if (response.body ().getData ().getAccountNumber () != null) {

                                        showInvoiceAgreePopup ();

                                    } else {
                                        showBankAccountPopUp ();
                                    }

                                }
                            } catch ( Exception e ) {
                                e.printStackTrace ();
                            }
                        }
                    }

                    @Override
                    public void onFailure ( Call<ResponseWrapper<BankDetail>> call, Throwable t ) {
                        Utility.dismissProgressDialog ( loadingDialog );
                        Log.e ( "Error", t.toString () );

                    }
                } );

    }

    /**
     * Offered when no bank account number is on file. Continue goes to LinkBankAccountActivity
     * without sending. The negative button goes on to the channel choice.
     */
    private void showBankAccountPopUp () {
        final Dialog requestDialog = new Dialog ( new ContextThemeWrapper ( InvoiceViewActivity.this, R.style.dialogAnimation ) );
        requestDialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        requestDialog.setContentView ( R.layout.custom_alrert_dialogue );
        requestDialog.getWindow ().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        requestDialog.setCancelable ( false );
        requestDialog.getWindow ().setGravity ( Gravity.CENTER );
        requestDialog.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );

        TextView title = requestDialog.findViewById ( R.id.tilltle );
        TextView description = requestDialog.findViewById ( R.id.description );
        Button positivebutton = requestDialog.findViewById ( R.id.positivebutton );
        Button negativebutton = requestDialog.findViewById ( R.id.negativebutton );

        title.setText ( R.string.add_bank_info );
        description.setText ( R.string.please_enter_your_bank_info_to_get_paid );
        // The negative button carries the check-or-cash label and still leads to sending, so an
        // invoice can go out with no bank account linked.
        negativebutton.setText ( R.string.check_or_cash );
        positivebutton.setText ( R.string.Continue );

        negativebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                requestDialog.dismiss ();
                showHowToSendPopup ();


            }
        } );
        positivebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                requestDialog.dismiss ();
                Intent i = new Intent ( InvoiceViewActivity.this, LinkBankAccountActivity.class );
                startActivity ( i );

            }
        } );
        requestDialog.show ();
    }

    /**
     * Shown when a bank account exists. Continue moves on to the channel choice, and cancel drops
     * the whole send.
     */
    private void showInvoiceAgreePopup () {
        final Dialog requestDialog = new Dialog ( new ContextThemeWrapper ( InvoiceViewActivity.this, R.style.dialogAnimation ) );
        requestDialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        requestDialog.setContentView ( R.layout.custom_alrert_dialogue );
        requestDialog.getWindow ().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        requestDialog.setCancelable ( false );
        requestDialog.getWindow ().setGravity ( Gravity.CENTER );
        requestDialog.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );

        TextView title = requestDialog.findViewById ( R.id.tilltle );
        TextView description = requestDialog.findViewById ( R.id.description );
        Button positivebutton = requestDialog.findViewById ( R.id.positivebutton );
        Button negativebutton = requestDialog.findViewById ( R.id.negativebutton );

        title.setText ( R.string.credit_card_fees );
        description.setText ( R.string.A_standard_fee_on_the_transaction );
        negativebutton.setText ( R.string.cancel );
        positivebutton.setText ( R.string.Continue );

        negativebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                requestDialog.dismiss ();


            }
        } );
        positivebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                requestDialog.dismiss ();
                showHowToSendPopup ();

            }
        } );
        requestDialog.show ();
    }

    /**
     * Records a manual cheque payment against the loaded invoice, using whatever bank, cheque
     * number and notes the user typed; the fields may be left empty.
     */
    private void showMarkAsPaidPopUp () {
        final Dialog requestDialog = new Dialog ( new androidx.appcompat.view.ContextThemeWrapper ( InvoiceViewActivity.this, R.style.dialogAnimation ) );
        requestDialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        requestDialog.setContentView ( R.layout.markaspaidpopup );
        requestDialog.getWindow ().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        requestDialog.setCancelable ( true );
        requestDialog.getWindow ().setGravity ( Gravity.CENTER );
        requestDialog.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );
        // Utility.setupUI is given the dialog's root view so the dialog's touch handling is wired
        // up like the activity's.
        Utility.setupUI ( requestDialog.findViewById ( R.id.parent ), InvoiceViewActivity.this );
        final EditText checkNumber = requestDialog.findViewById ( R.id.chequeNumber );
        final EditText bank = requestDialog.findViewById ( R.id.bank );
        final EditText notes = requestDialog.findViewById ( R.id.comment );
        TextView amounttext = requestDialog.findViewById ( R.id.amountText );
        Button cancel = requestDialog.findViewById ( R.id.cancel );
        Button markaspaid = requestDialog.findViewById ( R.id.markaspaid );

        // The amount shown is the payable (balance due) amount, but it is only displayed and is
        // not set on the PaymentVo that gets posted.
        amounttext.setText ( "$" + Utility.getFormattedNumber ( quoteVo.getPayableAmount () ) );


        cancel.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                requestDialog.dismiss ();
            }
        } );

        markaspaid.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                // The input dialog closes before the request, so a failure leaves only a toast and
                // the user must reopen it to retry.
                requestDialog.dismiss ();
                PaymentVo paymentVo = new PaymentVo ();
                paymentVo.setSubject ( quoteVo.getId () );
                paymentVo.setBankName ( bank.getText ().toString () );
                paymentVo.setChequeNumber ( checkNumber.getText ().toString () );
                paymentVo.setNotes ( notes.getText ().toString () );
                // The mode is always cheque and the type always invoice, whatever the user
                // entered.
                paymentVo.setPaymentMode ( PaymentMode.CHEQUE );
                paymentVo.setPaymentType ( PaymentType.INVOICE );


                final Dialog loadingDialog = Utility.loadingDialog ( InvoiceViewActivity.this );

                ApiClient.getClient ( InvoiceViewActivity.this )
                        .create ( ApiInterface.class )
                        .markAsPaid ( quoteVo.getId (), paymentVo )
                        .enqueue ( new Callback<ResponseWrapper<QuoteVo>> () {
                            @Override
                            public void onResponse ( Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response ) {

                                Utility.dismissProgressDialog ( loadingDialog );
                                if (response.isSuccessful ()) {
                                    if (response.body () != null) {
                                        if (response.body ().getData () != null) {
                                            try {
                                                // This local shadows the quoteVo field; the server's
                                                // updated quote is used only for the tag value and
                                                // is never shown.
                                                QuoteVo quoteVo = response.body ().getData ();
                                                try {

                                                    JSONObject tags = new JSONObject ();
                                                    // A OneSignal tag keyed by the action, with the
                                                    // quote id as its value.
                                                    tags.put ( "INVOICE_MARKED_AS_PAID", quoteVo.getId() );
                                                    OneSignal.sendTags ( tags );
                                                } catch ( Exception e ) {
                                                    e.printStackTrace ();
                                                }
                                                // On success the screen closes instead of reloading.
                                                // A failure while tagging is caught separately, so
                                                // it still reaches this call.
                                                finish();

                                            } catch ( Exception e ) {
                                                e.printStackTrace ();
                                            }
                                        } else
                                            Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();

                                    } else
                                        Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                                } else
                                    Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                            }

                            @Override
                            public void onFailure ( Call<ResponseWrapper<QuoteVo>> call, Throwable t ) {
                                Utility.dismissProgressDialog ( loadingDialog );
                                Log.e ( "Error", t.toString () );
                                Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                            }
                        } );

            }
        } );
        requestDialog.show ();
    }

    /**
     * Lets the user choose email, SMS or both and then calls sendInvoice. The choice reaches the
     * server only through the flags stored on the receiver object.
     */
    private void showHowToSendPopup () {


        final Dialog requestDialog = new Dialog ( new androidx.appcompat.view.ContextThemeWrapper ( InvoiceViewActivity.this, R.style.dialogAnimation ) );
        requestDialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        requestDialog.setContentView ( R.layout.schedule_popup );
        requestDialog.getWindow ().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        requestDialog.setCancelable ( true );
        requestDialog.getWindow ().setGravity ( Gravity.CENTER );
        requestDialog.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );
        RadioButton radioEmail = requestDialog.findViewById ( R.id.radioEmail );
        RadioButton radioSms = requestDialog.findViewById ( R.id.radioSms );
        RadioButton radioBoth = requestDialog.findViewById ( R.id.radioBoth );
        Button positivebutton = requestDialog.findViewById ( R.id.positivebutton );
        Button negativebutton = requestDialog.findViewById ( R.id.negativebutton );

        // A missing or empty email disables email and both, and a missing or empty mobile number
        // disables SMS and both. If the receiver is null, nothing is disabled.
        if (quoteVo.getReceiver () != null) {
            if (quoteVo.getReceiver ().getEmail () == null || quoteVo.getReceiver ().getEmail ().isEmpty ()) {
                radioBoth.setEnabled ( false );
                radioEmail.setEnabled ( false );

            }
            if (quoteVo.getReceiver ().getMobileNumber () == null || quoteVo.getReceiver ().getMobileNumber ().isEmpty ()) {
                radioBoth.setEnabled ( false );
                radioSms.setEnabled ( false );

            }
        }

        //Click Listener
        positivebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                // Send needs one of the three options checked; otherwise the dialog stays open and
                // a toast asks for a choice.
                if (radioBoth.isChecked () || radioEmail.isChecked () || radioSms.isChecked ()) {

                    requestDialog.dismiss ();
                    sendInvoice ();
                } else {
                    Toast.makeText ( InvoiceViewActivity.this, R.string.please_select_an_option, Toast.LENGTH_LONG ).show ();
                }


            }
        } );
        negativebutton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {
                requestDialog.dismiss ();
            }
        } );

        // Radio choices are written straight onto the receiver object, which sendInvoice posts as
        // the request body. Each listener sets both flags only when its button becomes checked
        // and a receiver exists.
        radioEmail.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged ( CompoundButton compoundButton, boolean b ) {
                if (!b || quoteVo.getReceiver () == null) return;
                quoteVo.getReceiver ().setSendMail ( true );
                quoteVo.getReceiver ().setSendSms ( false );

            }
        } );
        radioSms.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged ( CompoundButton compoundButton, boolean b ) {
                if (!b || quoteVo.getReceiver () == null) return;
                quoteVo.getReceiver ().setSendMail ( false );
                quoteVo.getReceiver ().setSendSms ( true );

            }
        } );
        radioBoth.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged ( CompoundButton compoundButton, boolean b ) {
                if (!b || quoteVo.getReceiver () == null) return;
                quoteVo.getReceiver ().setSendMail ( true );
                quoteVo.getReceiver ().setSendSms ( true );

            }
        } );
        requestDialog.show ();
    }

    /**
     * Posts the receiver, including its mail and SMS flags, for the loaded quote id. Afterwards an
     * invoice stays on screen and reloads, while a quote closes the screen.
     */
    private void sendInvoice () {

        final Dialog loadingDialog = Utility.loadingDialog ( InvoiceViewActivity.this );
        // The receiver object sent here is the same instance the radio listeners changed.
        ApiClient.getClient ( InvoiceViewActivity.this )

                .create ( ApiInterface.class )
                .sendInvoice ( quoteVo.getId (), quoteVo.getReceiver () )
                .enqueue ( new Callback<ResponseWrapper<Boolean>> () {
                    @Override
                    public void onResponse ( Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response ) {
                        Utility.dismissProgressDialog ( loadingDialog );
                        if (response.isSuccessful ()) {
                            if (response.body () != null) {
                                // A data value of false counts as a failure and shows a toast. A
                                // successful response with a null body shows nothing at all.
                                if (response.body ().getData ()) {
                                    if (quoteVo.getType ().equals ( QuoteType.INVOICE )) {
                                        try {
                                            JSONObject tags = new JSONObject ();
                                            tags.put ( "INVOICE_SEND", quoteVo.getId() );
                                            // Both branches log a Firebase event with the shared
                                            // parameters from Utility and send a OneSignal tag
                                            // holding the quote id; an error there is caught so
                                            // the next step still runs.
                                            final Bundle params = Utility.getFireBaseParams();
                                            mFirebaseAnalytics.logEvent("INVOICE_SENT", params);
                                            OneSignal.sendTags ( tags );
                                        } catch ( Exception e ) {
                                            e.printStackTrace ();
                                        }
                                        // The invoice is fetched again so the new status updates
                                        // the buttons, for example the send text changing to
                                        // resend.
                                        getQuote ( getIntent ().getExtras ().getLong ( "id" ) );
                                    } else {
                                        try {
                                            JSONObject tags = new JSONObject ();
                                            tags.put ( "QUOTE_SEND", quoteVo.getId() );
                                            final Bundle params = Utility.getFireBaseParams();
                                            mFirebaseAnalytics.logEvent("QUOTE_SENT", params);

                                            OneSignal.sendTags ( tags );
                                        } catch ( Exception e ) {
                                            e.printStackTrace ();
                                        }
                                        // A sent quote closes the screen instead of reloading.
                                        finish ();
                                    }
                                } else
                                    Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                            }
                        } else
                            Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                    }

                    @Override
                    public void onFailure ( Call<ResponseWrapper<Boolean>> call, Throwable t ) {
                        Utility.dismissProgressDialog ( loadingDialog );
                        Log.e ( "Error", t.toString () );
                        Toast.makeText ( InvoiceViewActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT ).show ();
                    }
                } );
    }

    @Override
    public void onResume () {
        super.onResume ();
        // Reloads on every resume, including the return from the edit or bank-linking screens, so
        // the view shows server state after an edit. A missing id or an id of 0 skips the load.
        if (getIntent ().getExtras () != null && getIntent ().getExtras ().getLong ( "id", 0 ) != 0){
            getQuote ( getIntent ().getExtras ().getLong ( "id" ) );
        }
    }

    /**
     * Fetches the quote only when there is a connection; a successful, non-empty response replaces
     * quoteVo and redraws the whole screen. Unsuccessful or empty responses leave the previous
     * display as it was.
     */
    private void getQuote ( long id ) {

        if (Utility.checkInternetConenction ( InvoiceViewActivity.this )) {
            final Dialog loadingDialog = Utility.loadingDialog ( InvoiceViewActivity.this );
            ApiClient.getClient ( InvoiceViewActivity.this )
                    .create ( ApiInterface.class )
                    .getQuoteId ( id )
                    .enqueue ( new Callback<ResponseWrapper<QuoteVo>> () {

                        @Override
                        public void onResponse ( Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response ) {
                            Utility.dismissProgressDialog ( loadingDialog );

                            if (response.isSuccessful () && response.body () != null && response.body ().getData () != null) {
                                quoteVo = response.body ().getData ();
                                setQuoteDetail ( quoteVo );
                            }
                        }

                        @Override
                        public void onFailure ( Call<ResponseWrapper<QuoteVo>> call, Throwable t ) {
                            Utility.dismissProgressDialog ( loadingDialog );
                            Log.e ( "Error", t.toString () );
                        }
                    } );
        } else {
            // The duration 0 is Snackbar.LENGTH_LONG; the snackbar is anchored to the back
            // button's view.
            Snackbar.make ( backBtn, Utility.NO_INTERNET, 0 ).show ();
        }
    }

    /**
     * Writes each amount as "$" plus Utility's formatting of the quote's stored figures; nothing
     * is computed here, despite the method name.
     */
    private void calculateQuoteTotal ( QuoteVo invoiceViewItem ) {
        try {

            subTotalTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getTotal () ) );
            totalTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getFinalTotal () ) );
            balanceDueTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getPayableAmount () ) );
            paidTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getAmountPaid () ) );
            discountTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getDiscountAmount () ) );
            taxTextView.setText ( "$" + Utility.getFormattedNumber ( invoiceViewItem.getTaxAmount () ) );
            // The customer name is set last, so if the receiver is null the exception is caught
            // after all six amounts have already been written.
            customerTextView.setText ( invoiceViewItem.getReceiver ().getFirstName () + " " + invoiceViewItem.getReceiver ().getLastName () );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * Sets the title, button visibility and send label from the quote's type and status, then
     * rebuilds the item list and totals. For example, an invoice in status INVOICE shows send
     * labelled "send" and the edit link, and hides mark-as-paid. A PAID invoice hides send,
     * mark-as-paid and edit.
     */
    void setQuoteDetail ( QuoteVo quoteVo ) {
        // The type decides which of JobDetailActivity's two static tab flags is true; exactly one
        // is set on each load. A later status check also hides markAsPaidButton for unsent
        // invoices.
        if (quoteVo.getType ().equals ( QuoteType.INVOICE )) {
            JobDetailActivity.gotoQuoteTab = false;
            JobDetailActivity.gotoInvoiceTab = true;
            tittleText.setText ( R.string.invoice );
            // A paid invoice hides send, its layout and mark-as-paid; any other status shows all
            // three before the next check runs.
            if (quoteVo.getStatus ().equals ( QuoteStatus.PAID )) {
                markAsPaidButton.setVisibility ( View.GONE );
                sendButton.setVisibility ( View.GONE );
                sendButtonLayout.setVisibility ( View.GONE );
            } else {
                markAsPaidButton.setVisibility ( View.VISIBLE );
                sendButton.setVisibility ( View.VISIBLE );
                sendButtonLayout.setVisibility ( View.VISIBLE );
            }
            // Runs after the PAID check, so it decides markAsPaidButton's final visibility: only
            // status INVOICE or PAID hides it, while the send buttons keep what the PAID check chose.
            if (quoteVo.getStatus ().equals ( QuoteStatus.INVOICE ) || quoteVo.getStatus ().equals ( QuoteStatus.PAID )) {
                markAsPaidButton.setVisibility ( View.GONE );
            } else {
                markAsPaidButton.setVisibility ( View.VISIBLE );
            }
            // Only invoices show the paid row; quotes hide it below.
            paidLayout.setVisibility ( View.VISIBLE );
        } else {
            // Quotes can never be marked as paid; only an APPROVED quote hides send.
            JobDetailActivity.gotoQuoteTab = true;
            JobDetailActivity.gotoInvoiceTab = false;
            tittleText.setText ( R.string.quote );
            markAsPaidButton.setVisibility ( View.GONE );
            if (quoteVo.getStatus ().equals ( QuoteStatus.APPROVED )) {
                sendButton.setVisibility ( View.GONE );
                sendButtonLayout.setVisibility ( View.GONE );
            } else {
                sendButton.setVisibility ( View.VISIBLE );
                sendButtonLayout.setVisibility ( View.VISIBLE );
            }
            paidLayout.setVisibility ( View.GONE );
        }
        // Editing is allowed only in the draft-like statuses QUOTE, INVOICE and SAVED, where the
        // button reads send; every other status reads resend and hides edit.
        if (quoteVo.getStatus ().equals ( QuoteStatus.QUOTE ) || quoteVo.getStatus ().equals ( QuoteStatus.INVOICE ) || quoteVo.getStatus ().equals ( QuoteStatus.SAVED )) {
            sendButton.setText ( R.string.send );
            editTextView.setVisibility ( View.VISIBLE );
        } else {
            sendButton.setText ( R.string.resend );
            editTextView.setVisibility ( View.GONE );
        }
        // The items must be set before the totals, though both only read from the given quote.
        processQuoteItems(quoteVo);
        calculateQuoteTotal(quoteVo);
    }

    private void processQuoteItems(QuoteVo invoiceViewItem) {
        // A new adapter is built on every load rather than updating the old one, so each reload
        // shows exactly the server's current item list.
        itemAdapter = new QuoteItemViewAdapter(invoiceViewItem.getItems(), InvoiceViewActivity.this);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

    }


}
