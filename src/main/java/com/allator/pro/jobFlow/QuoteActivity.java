/*
 * Builds a quote or an invoice for the job held in StaticInfo.job, lets the user add and edit line
 * items in a popup dialog, shows the running totals, and posts the finished quote to the server.
 * onCreate reads the isInvoice extra and binds the views. setJobDetail then either starts an empty
 * quote or, in invoice mode, loads the items of the job's approved quote. Each saved item goes
 * through isValidQuoteItem, which writes the form values into the shared quoteItem and adds it to
 * quote's list; the adapter and totals are then rebuilt. saveQuote fills in sender, receiver and
 * address from StaticInfo, and sends the quote as a JobHistoryVo to the quote or invoice endpoint.
 */
package com.allator.pro.jobFlow;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.QuoteItemType;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.pictures.adapters.QuoteItemAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields shared by the popup, the validation and the totals code, so every
 * item edit goes through quoteItem and every total goes through quote.
 */
public class QuoteActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private QuoteItemAdapter itemAdapter;

    /**
     * The quote being built; setJobDetail creates or loads it, and isValidQuoteItem creates it if
     * it is still null when the first item is saved.
     */
    private QuoteVo quote;
    /**
     * The item the popup is editing: a new object from createNewQuoteItem or clearQuoteItemForm,
     * or an existing list entry passed to showQuoteItemPopup.
     */
    private QuoteItemVo quoteItem;

    private ImageButton closeBtn;
    private ImageButton backBtn;

    /**
     * These form fields and the buttons and radios above are rebound to the newest dialog on each
     * showQuoteItemPopup call, so they always point at the most recently opened popup.
     */
    private EditText itemTitle;
    private EditText itemAmount;
    private EditText itemQty;
    private EditText itemTaxPer;
    private EditText itemComment;

    private RadioGroup typeGroup;
    private RadioButton radioService;
    private RadioButton radioProduct;


    private Button itemSave;
    private Button itemSaveAndAdd;
    private Button addItemBtn;

    private TextView totalLabel;
    private TextView quoteTotal;
    private TextView serviceNameTxt;
    private TextView doneTextView;
    private TextView payableToPro;
    private TextView itrustMargin;
    private TextView createdDateTxt;
    private TextView itemTotal;

    /**
     * Chosen once from the "isInvoice" extra, defaulting to false; it selects both the loading
     * path in setJobDetail and the endpoint and status in saveQuote.
     */
    private boolean isInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quote);


        // Without extras isInvoice keeps its default false, so the screen works as a quote editor.
        if(getIntent().getExtras()!=null){
            isInvoice = getIntent().getExtras().getBoolean("isInvoice",false);
        }
        backBtn = findViewById(R.id.backBtn);

        serviceNameTxt = findViewById(R.id.serviceName);
        createdDateTxt = findViewById(R.id.createdDate);

        totalLabel = findViewById(R.id.totalLabel);
        quoteTotal = findViewById(R.id.quoteTotal);
        addItemBtn = findViewById(R.id.addItemBtn);
        payableToPro = findViewById(R.id.payableToPro);
        itrustMargin = findViewById(R.id.itrustMargin);
        doneTextView = findViewById(R.id.done);


        // The list must be set up before setJobDetail runs, because in invoice mode it calls
        // processQuoteItems and attaches an adapter to this view.
        recyclerView = findViewById(R.id.quoteItemsView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setupListeners();
        // setJobDetail runs last because it writes to createdDateTxt, serviceNameTxt and the
        // recycler view, which are all bound above.
        setJobDetail(StaticInfo.job);
    }

    void setupListeners(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A fresh QuoteItemVo is made before the popup opens, so saving the empty form adds a new
        // entry rather than overwriting the last edited one.
        addItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewQuoteItem();
                showQuoteItemPopup(null);
            }
        });

        // The network check runs first; with no connection, saveQuote is never called and the
        // quote stays unsent on screen.
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utility.checkInternetConenction(QuoteActivity.this)) {
                    saveQuote();
                }else {
                    Toast.makeText(QuoteActivity.this, Utility.NO_INTERNET, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the item form. With null it shows a blank form for the current quoteItem; with an
     * item, that item becomes quoteItem and the form is filled from it, so saving edits that list
     * entry in place.
     */
    private void showQuoteItemPopup(final QuoteItemVo quoteItemVo){
        // A new Dialog is built on every call, so earlier popups and their listeners are not
        // reused.
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.quote_item_popup);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        closeBtn = requestDialog.findViewById(R.id.closeBtn);
        itemSaveAndAdd = requestDialog.findViewById(R.id.itemSaveAndAdd);
        itemSave = requestDialog.findViewById(R.id.itemSave);
        typeGroup = requestDialog.findViewById(R.id.typeGroup);
        radioService = requestDialog.findViewById(R.id.radioService);
        radioProduct = requestDialog.findViewById(R.id.radioProduct);

        itemTitle = requestDialog.findViewById(R.id.itemTitle);
        itemAmount = requestDialog.findViewById(R.id.itemAmount);
        itemQty = requestDialog.findViewById(R.id.itemQty);
        itemTaxPer = requestDialog.findViewById(R.id.itemTaxPer);
        itemComment = requestDialog.findViewById(R.id.itemComment);
        itemTotal = requestDialog.findViewById(R.id.itemTotal);

        // Editing path: the getters' toString calls put the stored numbers back into the text
        // fields, so the form shows the saved amount, tax and quantity.
        if(quoteItemVo!=null){
            this.quoteItem = quoteItemVo;
            itemTitle.setText(quoteItemVo.getName());
            itemAmount.setText(quoteItemVo.getAmount().toString());
            itemTaxPer.setText(quoteItemVo.getTax().toString());
            itemQty.setText(quoteItemVo.getQuantity().toString());
            if(quoteItemVo.getDescription()!=null){
                itemComment.setText(quoteItemVo.getDescription());
            }
            // Any type other than PRODUCT is treated as SERVICE here. For a service the tax field
            // is hidden, and isValidQuoteItem ignores it anyway.
            if(quoteItemVo.getType().name().equals(QuoteItemType.PRODUCT.name())){
                itemTaxPer.setVisibility(View.VISIBLE);
                radioProduct.setChecked(true);
                radioService.setChecked(false);
                this.quoteItem.setType(QuoteItemType.PRODUCT);
            }else {
                itemTaxPer.setVisibility(View.GONE);
                radioProduct.setChecked(false);
                radioService.setChecked(true);
                this.quoteItem.setType(QuoteItemType.SERVICE);
            }
            // Shows the item's stored total in the popup before any change is made.
            setTotalValues();
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(requestDialog.getCurrentFocus());
                requestDialog.dismiss();
            }
        });

        itemSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(requestDialog.getCurrentFocus());
                // The dialog is dismissed before saveQuoteItem, but the field references still
                // point at its views, so the values typed in remain readable during validation.
                if(radioService.isChecked() || radioProduct.isChecked()) {
                    requestDialog.dismiss();
                    saveQuoteItem();
                }else {
                    Toast.makeText(QuoteActivity.this,R.string.please_select_item_type,Toast.LENGTH_LONG).show();
                }
            }
        });

        // Save-and-add stores the current item, then clearQuoteItemForm starts a new item and
        // opens a fresh popup for it.
        itemSaveAndAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radioService.isChecked() || radioProduct.isChecked()) {
                    requestDialog.dismiss();
                    saveQuoteItem();
                    clearQuoteItemForm();
                }else {
                    Toast.makeText(QuoteActivity.this,R.string.please_select_item_type,Toast.LENGTH_LONG).show();
                }
            }
        });

        // Keeps quoteItem's type and the tax field's visibility in step with the radio choice
        // while the popup is open.
        typeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group
                                .findViewById(checkedId);
                        Log.i("Info","Checkid is: "+checkedId);
                        // findViewById returns null when the group's selection is cleared, which
                        // passes a checkedId of -1; that case changes nothing.
                        if (null != radioButton) {
                            Log.i("Info","Id is: "+radioButton.getHint());
                            // The choice is read from the radio button's hint text: exactly
                            // "SERVICE" means a service, and any other hint is treated as a
                            // product.
                            if(radioButton.getHint().equals("SERVICE")){
                                itemTaxPer.setVisibility(View.GONE);
                                quoteItem.setType(QuoteItemType.SERVICE);
                            }
                            else {
                                itemTaxPer.setVisibility(View.VISIBLE);
                                quoteItem.setType(QuoteItemType.PRODUCT);
                            }
                        }
                    }

                });
        requestDialog.show();
    }

    /**
     * Resets the form of the dialog that was just dismissed, then opens a new blank popup for the
     * new quoteItem.
     */
    private void clearQuoteItemForm(){
        quoteItem = new QuoteItemVo();
        // If this changes the selection, the old dialog's type listener fires and sets the new
        // quoteItem's type to SERVICE.
        radioService.setChecked(true);
        itemTitle.setText("");
        itemAmount.setText("");
        itemTaxPer.setText("");
        itemQty.setText("");
        itemComment.setText("");
        itemTotal.setText("$ 0.00");
        showQuoteItemPopup(null);
    }

    /**
     * Public entry point for opening an existing item in the edit popup.
     */
    public void setQuoteItem(QuoteItemVo quoteItemVo){
        showQuoteItemPopup(quoteItemVo);
    }

    /**
     * Sends the quote only if it has at least one item. If StaticInfo.job is null, nothing is sent
     * and no message is shown.
     */
    private void saveQuote(){
        if(quote!=null && quote.getItems()!=null && !quote.getItems().isEmpty()) {
            if (StaticInfo.job != null) {
                quote.setAppType(AppType.PRO);
                quote.setJobId(StaticInfo.job.getId());
                UserVo user = new UserVo();
                user.setId(StaticInfo.user.getId());
                quote.setSender(user);
                CustomerVo customerVo = new CustomerVo();
                // The receiver id is set only when the job has a home owner id. The name, email
                // and mobile are copied even when they are null.
                if(StaticInfo.job.getHomeOwnerId()!=null){
                    customerVo.setId(Long.valueOf(StaticInfo.job.getHomeOwnerId()));
                }
                customerVo.setFirstName(StaticInfo.job.getHomeOwnerFirstName());
                customerVo.setLastName(StaticInfo.job.getHomeOwnerLastName());
                customerVo.setEmail(StaticInfo.job.getHomeOwnerEmail());
                customerVo.setMobileNumber(StaticInfo.job.getHomeOwnerMobile());
                quote.setReceiver(customerVo);
                AddressVo addressVo = new AddressVo();
                addressVo.setDisplayAddress(StaticInfo.job.getPropertyDisplayAddress());
                quote.setAddress(addressVo);
                quote.setReceiverEmails(StaticInfo.job.getHomeOwnerEmail());
                // The loading dialog is dismissed in both onResponse and onFailure, so it closes
                // on every outcome.
                final Dialog loadingDialog = Utility.loadingDialog(QuoteActivity.this);
                ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                Call<ResponseWrapper<JobHistoryVo>> callQuote = null;
                // Both branches wrap the quote in a JobHistoryVo that carries only the job id.
                // They differ only in the status and type set and in the endpoint called.
                if(isInvoice){
                    quote.setStatus(QuoteStatus.INVOICE);
                    quote.setType(QuoteType.INVOICE);
                    JobHistoryVo jobHistoryVo = new JobHistoryVo();
                    jobHistoryVo.setQuote(quote);
                    JobVo jobVo = new JobVo();
                    jobVo.setId(StaticInfo.job.getId());
                    jobHistoryVo.setJob(jobVo);
                    callQuote = apiService.saveJobInvoice(jobHistoryVo);
                }else {
                    quote.setStatus(QuoteStatus.QUOTE);
                    quote.setType(QuoteType.QUOTE);
                    JobHistoryVo jobHistoryVo = new JobHistoryVo();
                    jobHistoryVo.setQuote(quote);
                    JobVo jobVo = new JobVo();
                    jobVo.setId(StaticInfo.job.getId());
                    jobHistoryVo.setJob(jobVo);
                    callQuote = apiService.saveJobQuote(jobHistoryVo);
                }

                // A successful response shows a dialog that cannot be cancelled and that closes
                // the screen. Every other outcome shows a toast and leaves the quote on screen, so
                // Done can be pressed again.
                callQuote.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getData() != null) {
                                    try {
                                        JobHistoryVo quoteVo = response.body().getData();
                                        // throws when the response carries no quote, skipping the dialog
                                        quoteVo.getQuote().getId();


                                        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(QuoteActivity.this, R.style.dialogAnimation));
                                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.WRAP_CONTENT);
                                        // Not cancellable, so the positive button is the only way
                                        // out, and it always finishes the activity.
                                        requestDialog.setCancelable(false);
                                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                                        TextView title = requestDialog.findViewById(R.id.tilltle);
                                        TextView description = requestDialog.findViewById(R.id.description);
                                        Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
                                        Button negativeButton = requestDialog.findViewById(R.id.negativebutton);
                                        if(isInvoice){
                                            title.setText(R.string.your_invoice_sent_successfully);
                                            description.setText(R.string.your_invoice_send_successfully_you_will_be_notified);
                                        }else {
                                            title.setText(R.string.your_quote_sent_successfully);
                                            description.setText(R.string.your_quote_has_been_sent_successfullyu_you_will_be_notified);
                                        }

                                        // Uses the shared alert layout as a single-button notice.
                                        negativeButton.setVisibility(View.GONE);
                                        positiveButton.setText(R.string.okay);


                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                requestDialog.dismiss();
                                                QuoteActivity.this.finish();
                                            }
                                        });

                                        requestDialog.show();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(QuoteActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(QuoteActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(QuoteActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(QuoteActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Network or conversion failures end here. The quote is not cleared, so
                    // sending can be retried.
                    @Override
                    public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error",t.toString());
                        Toast.makeText(QuoteActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }
                });

            }
        }else {
            Toast.makeText(this, R.string.please_add_a_valid_item, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a valid form changes the quote list; the list and totals are then redrawn from quote.
     */
    private void saveQuoteItem(){
        if(isValidQuoteItem()){
            processQuoteItems();
            calculateQuoteTotal();
        }else {
            Toast.makeText(this, R.string.please_add_a_valid_item, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the popup a new object to fill, so a previously edited item is not overwritten.
     */
    private void createNewQuoteItem(){
        quoteItem = new QuoteItemVo();
    }


    /**
     * Checks the form and, only when it is valid, writes it into quoteItem and makes sure the item
     * is in quote's list. The title, amount, quantity and a type are required; the tax is read
     * only for products and counts only when it is above zero.
     */
    private boolean isValidQuoteItem(){
        boolean isValidForm = true;

        if(itemTitle.getText()==null || !Utility.isValidString(itemTitle.getText().toString())){
            isValidForm = false;
        }
        double itemPnP = 0;
        if(Utility.isValidString(itemAmount.getText().toString())){
            itemPnP = Double.parseDouble(itemAmount.getText().toString());
        }else {
            isValidForm = false;
        }

        double itemQtyD = 0;
        if(Utility.isValidString(itemQty.getText().toString())){
            itemQtyD = Double.parseDouble(itemQty.getText().toString());
        }else {
            isValidForm = false;
        }
        double itemTaxPerD = 0;
        // For a service any typed tax is ignored, so itemTaxPerD stays 0.
        if(radioProduct.isChecked() && Utility.isValidString(itemTaxPer.getText().toString())){
            itemTaxPerD = Double.parseDouble(itemTaxPer.getText().toString());
        }

        if(!radioService.isChecked() && !radioProduct.isChecked()){
            isValidForm = false;
        }

        if(isValidForm){
            // Creates the quote here when setJobDetail left it null, which happens when there was
            // no job.
            if(quote==null){
                quote = new QuoteVo();
                quote.setItems(new ArrayList<QuoteItemVo>());
            }
            // An item already in the list, such as one opened for editing, is updated in place
            // rather than added a second time.
            if(!quote.getItems().contains(quoteItem)){
                quote.getItems().add(quoteItem);
            }
            quoteItem.setName(itemTitle.getText().toString());
            quoteItem.setAmount(itemPnP);
            quoteItem.setQuantity(itemQtyD);
            if(itemComment.getText()!=null){
                quoteItem.setDescription(itemComment.getText().toString());
            }
            // Example product: amount 20, quantity 3, tax 10 gives a subtotal of 60, tax of
            // (60/100)*10 = 6 and a total of 66. The same entry as a service totals 60.
            double subTot = itemPnP*itemQtyD;
            double tax = 0;
            if(itemTaxPerD>0){
                tax = (subTot/100)*itemTaxPerD;
            }
            quoteItem.setTax(itemTaxPerD);
            quoteItem.setTaxAmount(tax);
            quoteItem.setTotal(subTot+tax);

            // Shows the new item total in the popup.
            setTotalValues();
        }
        return isValidForm;
    }

    /**
     * Formats quoteItem's stored total into the popup's total view, so it shows the last validated
     * or loaded value, not a live calculation.
     */
    private void setTotalValues(){
        itemTotal.setText("$ "+Utility.getFormattedNumber(quoteItem.getTotal()));
    }

    /**
     * Sums the item totals, and sums each item's total times its chargePercentage/100 where that
     * value is set and positive. The payable amount is the sum minus the charge. Example: items of
     * 66 at 10% and 40 with no percentage give a total of 106, a charge of 6.6 and 99.4 payable.
     */
    public void calculateQuoteTotal(){
        double quoteTotalDouble = 0.0;
        double chargeTotal = 0.0;


        if(quote!=null  && quote.getItems()!=null ) {
            for (QuoteItemVo quoteItemVo : quote.getItems()) {
                quoteTotalDouble = quoteTotalDouble + quoteItemVo.getTotal();
                if (quoteItemVo.getChargePercentage() != null) {
                    double itrustPercentage = quoteItemVo.getChargePercentage();
                    if (itrustPercentage > 0) {
                        chargeTotal = chargeTotal + ((quoteItemVo.getTotal() / 100) * itrustPercentage);
                    }
                }
            }
        }
        // The charge and payable amounts are stored on quote, so saveQuote sends the totals from
        // the last recalculation.
        quote.setChargeAmount(chargeTotal);
        quote.setPayableAmount(quoteTotalDouble - chargeTotal);
        quoteTotal.setText("$ "+Utility.getFormattedNumber(quoteTotalDouble));
        payableToPro.setText("$ "+Utility.getFormattedNumber(quote.getPayableAmount()));
        itrustMargin.setText("$ "+Utility.getFormattedNumber(quote.getChargeAmount()));
    }

    /**
     * Sets the header and prepares quote. In invoice mode it takes the first history entry whose
     * status is APPROVED_QUOTE and reuses that quote's items; otherwise it starts an empty quote.
     */
    void setJobDetail(JobVo job){
        // The displayed date is the current device time, not a date taken from the job.
        createdDateTxt.setText(Utility.getDate(new Date().getTime()));
        if(job!=null) {
            // In invoice mode with no APPROVED_QUOTE entry, quote stays null and the list stays
            // empty.
            if(isInvoice){
                for(JobHistoryVo jobHistoryVo :StaticInfo.job.getHistory()){
                    if(jobHistoryVo.getStatus().equals(JobStatus.APPROVED_QUOTE)){
                        quote  = jobHistoryVo.getQuote();
                        quote.setItems(jobHistoryVo.getQuote().getItems());
                        serviceNameTxt.setText( getString( R.string.invoice_for_job) + job.getService());
                        // Every item refreshes the list and totals, so after the loop quoteItem is
                        // the last item and the totals cover all of them.
                        for(QuoteItemVo quoteItemVo :jobHistoryVo.getQuote().getItems()){
                            quoteItem  = quoteItemVo;
                            processQuoteItems();
                            calculateQuoteTotal();
                        }
                        // Only the first approved quote found is used.
                        break;
                    }
                }
            }else {
                // Quote mode always starts from an empty item list, even if the job already has
                // quotes.
                quote  = new QuoteVo();
                quote.setItems(new ArrayList<QuoteItemVo>());
                serviceNameTxt.setText( getString( R.string.quote_for_job) + job.getService());
            }

        }
    }

    /**
     * Builds a new adapter over quote's own item list, so the rows reflect in-place edits and
     * newly added items. quote must not be null here.
     */
    private void processQuoteItems(){
        itemAdapter = new QuoteItemAdapter(quote.getItems(), QuoteActivity.this,true);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }
}
