/*
 * Builds a new invoice, or edits an existing one, from line items, a customer, discount, tax,
 * amount paid, a due date and photos, then sends it to the server. Static fields carry data
 * between screens: the item list quoteItemVos, the chosen customer in
 * AddNewCustomerActivity.customerVo and the invoice being edited in
 * InvoiceViewActivity.editableQuoteItem. onCreate binds the views and listeners. Each onResume
 * loads the edit data once, refreshes the list and money fields through processQuoteItems,
 * calculateQuoteTotal and calculateTotal in that order, and checks the user's invoice permission.
 * The amounts are kept on quoteVoInput, which saveInvoice completes and posts, while photo picking
 * passes a storage-then-camera permission chain before an image selector opens.
 */
package com.allator.pro.invoice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.InvoiceTemplateVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.pictures.adapters.PhotosAdapter;
import com.allator.pro.pictures.adapters.QuoteItemAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives partly in the views and partly in quoteVoInput. The static item list is
 * emptied in onCreate, and both the item list and the chosen customer are cleared in onDestroy.
 */
public class InvoiceActivity extends AppCompatActivity {

    //declare views
    ImageButton backBtn;
    RecyclerView invoiceRecyclerView, photosRecyclerView;
    Button addNewItemButton, addPhotosButton, MoreButton, SmsButton, EmailButton, PreviewButton;
    TextView subTotalTextView, sendTextView, balanceTextView , SaveTextView,dueDateTextView ,totalTextView,addNewItemTextView
            ,customerTxt;
    LinearLayout taxLayout,customerLinearLayout,addItemLinearLayout,dueDateLinearLayout;
    EditText discountEditText,taxEditText, commentEditText ,paidEditText;

    /**
     * Request code for the image selector; onActivityResult acts only on a result that carries
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Items of the invoice, kept as a public static list so other screens can reach it. Entries
     * whose deleted flag is true stay in the list but are left out of the shown rows and the
     * subtotal.
     */
    public static List<QuoteItemVo> quoteItemVos = new ArrayList<>();

    /**
     * Paths returned by the image selector, handed back to it as its initial selected list the
     * next time it opens.
     */
    public ArrayList<String> imagePathsResult = new ArrayList<>();
    private QuoteItemAdapter itemAdapter;
    public List<DocAttachmentVo> attachmentVoList = new ArrayList<>();
    public ArrayList<String> countList = new ArrayList<>();
    Dialog loadingDialog = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The invoice being built. It is created lazily by whichever comes first of
     * calculateQuoteTotal, the due date picker or the edit-mode load, and it holds the totals,
     * tax, discount, paid amount, due date and template that saveInvoice sends.
     */
    private QuoteVo quoteVoInput;
    /**
     * Starts true and is recomputed only by a successful permission response that carries a list;
     * the result is then passed to Utility.showUpgradePopUp.
     */
    private boolean hasCreatePermission = true;
    /**
     * Guards the edit-mode load in onResume so it runs once per screen instance, not on every
     * return from another screen.
     */
    private boolean editableQuoteLoaded;

    @Override
    protected void onResume() {
        super.onResume();
        //check instance when the screen resumes
        Utility.checkInstance(this);
        // In edit mode the items and values of the invoice being edited fill the screen on the
        // first resume only, so whatever is typed before leaving for another screen is kept.
        if (InvoiceViewActivity.editableQuoteItem != null && !editableQuoteLoaded) {
            editableQuoteLoaded = true;
            // From here on the shared list refers to the list returned by the edited invoice's
            // getItems().
            quoteItemVos = InvoiceViewActivity.editableQuoteItem.getItems();
            // The invoice's receiver is used only when no customer has been picked yet, so a
            // customer already chosen on the customer screen is kept.
            if (AddNewCustomerActivity.customerVo == null) {
                AddNewCustomerActivity.customerVo = InvoiceViewActivity.editableQuoteItem.getReceiver();
            }
            if (InvoiceViewActivity.editableQuoteItem.getDiscountPercentage() != null) {
                // Setting these texts fires the field watchers; their calculateTotal calls return
                // early because no subtotal has been stored on quoteVoInput yet.
                discountEditText.setText("" + Utility.getFormattedNumber(InvoiceViewActivity.editableQuoteItem.getDiscountPercentage()));
            }
            if (InvoiceViewActivity.editableQuoteItem.getTax() != null) {
                taxEditText.setText("" + Utility.getFormattedNumber(InvoiceViewActivity.editableQuoteItem.getTax()));
            }
            if (InvoiceViewActivity.editableQuoteItem.getAmountPaid() != null) {
                paidEditText.setText("" + Utility.getFormattedNumber(InvoiceViewActivity.editableQuoteItem.getAmountPaid()));
            }
            if (InvoiceViewActivity.editableQuoteItem.getDescription() != null) {
                commentEditText.setText(InvoiceViewActivity.editableQuoteItem.getDescription());
            }
            // The update keeps the edited item's due date and template unless others are picked.
            if (quoteVoInput == null) {
                quoteVoInput = new QuoteVo();
            }
            quoteVoInput.setDueDate(InvoiceViewActivity.editableQuoteItem.getDueDate());
            quoteVoInput.setTemplate(InvoiceViewActivity.editableQuoteItem.getTemplate());
        }
        // The order matters: processQuoteItems sets the tax section's visibility, which
        // calculateTotal reads, and calculateQuoteTotal stores the subtotal, without which
        // calculateTotal returns early. With an empty list none of them run, so the money fields
        // keep whatever they show.
        if (!quoteItemVos.isEmpty()) {
            processQuoteItems();
            calculateQuoteTotal();
            calculateTotal();
        }
        // The customer may come from the customer screen or from the edited invoice above; the
        // name is rebuilt on every resume.
        if (AddNewCustomerActivity.customerVo != null) {
            customerTxt.setText(AddNewCustomerActivity.customerVo.getFirstName() + " " + AddNewCustomerActivity.customerVo.getLastName());
        }

        // Runs on every resume, so the permission is checked again each time the user comes back
        // to this screen.
        checkAccessPermission();
    }

    /**
     * Sends an account id with the values INVOICE and PAY to the permission endpoint, and derives
     * hasCreatePermission from the permission names that come back.
     */
    private void checkAccessPermission() {
        Dialog loading = Utility.loadingDialog(this);
        // A company owner is queried with their own auth user id; any other user is queried with
        // the owner user id stored on their profile.
        Call<ResponseWrapper<PermissionVo>> call = ApiClient.getClient(this).create(ApiInterface.class).checkAccessPermission((StaticInfo.isCompanyOwner()) ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "INVOICE", "PAY");
        call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(loading);
                // A failed response, or one with no list, leaves hasCreatePermission as it was and
                // skips the popup call.
                if (!response.isSuccessful() || response.body().getList() == null) {
                    return;
                }

                // The flag is reset first, so it ends true only if some returned permission is
                // named CREATE, compared ignoring case; an empty list leaves it false.
                hasCreatePermission = false;
                for (PermissionVo permissionVo : response.body().getList()) {
                    if (permissionVo.getName().equalsIgnoreCase("CREATE")) {
                        hasCreatePermission = true;
                        break;
                    }
                }

                //Show Upgrade PopUp
                Utility.showUpgradePopUp(hasCreatePermission, InvoiceActivity.this);
            }

            @Override
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loading);
                Log.e("Error", t.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared customer and items here means the next invoice screen starts with
        // neither.
        AddNewCustomerActivity.customerVo = null;
        quoteItemVos = new ArrayList<>();
        AddNewCustomerActivity.customerVo = null;
    }

    //to show popup when user clicking on back button
    @Override
    public void onBackPressed() {
        // With no items there is nothing to lose, so back leaves at once; otherwise the user must
        // confirm first.
        if (quoteItemVos == null || quoteItemVos.isEmpty()) {
            super.onBackPressed();
        } else {
            areYouSurePopUp();
        }
    }

    //are you sure popup when user tries to leave this page without saving
    private void areYouSurePopUp() {
        // The dialog is themed with dialogAnimation through a ContextThemeWrapper and, being
        // cancelable, closes on back without leaving the screen.
        final Dialog areYouSureDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        areYouSureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        areYouSureDialog.setContentView(R.layout.custom_alrert_dialogue);
        areYouSureDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        areYouSureDialog.setCancelable(true);
        areYouSureDialog.getWindow().setGravity(Gravity.CENTER);
        areYouSureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = areYouSureDialog.findViewById(R.id.tilltle);
        TextView description = areYouSureDialog.findViewById(R.id.description);

        Button positiveButton = areYouSureDialog.findViewById(R.id.positivebutton);
        Button negativeButton = areYouSureDialog.findViewById(R.id.negativebutton);

        title.setText(R.string.are_you_sure);
        description.setText(R.string.your_changes_will_not_be_svaed_if_you_leave_this_page);

        negativeButton.setText(R.string.no);
        positiveButton.setText(R.string.yes);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areYouSureDialog.dismiss();

            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areYouSureDialog.dismiss();
                // Only the yes button finishes the activity; onDestroy then clears the shared item
                // list and customer.
                finish();
            }
        });
        areYouSureDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        backBtn = findViewById(R.id.backBtn);
        invoiceRecyclerView = findViewById(R.id.invoice_recycler_view);
        SaveTextView = findViewById(R.id.save);
        PreviewButton = findViewById(R.id.preview);
        SmsButton = findViewById(R.id.sms);
        EmailButton = findViewById(R.id.emails);
        MoreButton = findViewById(R.id.more);
        addPhotosButton = findViewById(R.id.addPhotos);
        photosRecyclerView = findViewById(R.id.photos_recycler_view);
        customerTxt = findViewById(R.id.customerTxt);
        addNewItemTextView = findViewById(R.id.add_new_item);
        subTotalTextView = findViewById(R.id.sub_total);
        discountEditText = findViewById(R.id.discount);
        taxEditText = findViewById(R.id.tax);
        totalTextView = findViewById(R.id.total);
        paidEditText = findViewById(R.id.paid);
        balanceTextView = findViewById(R.id.balance_due);
        dueDateTextView = findViewById(R.id.due_date);
        customerLinearLayout = findViewById(R.id.customerLinearLayout);
        addItemLinearLayout = findViewById(R.id.addItemLinearLayout);
        dueDateLinearLayout = findViewById(R.id.dueDateLinearLayout);
        sendTextView = findViewById(R.id.send);
        commentEditText = findViewById(R.id.comment);
        addNewItemButton = findViewById(R.id.add_new_item_button);
        taxLayout = findViewById(R.id.taxLayout);

        Utility.setupUI(findViewById(R.id.parent), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        invoiceRecyclerView.setLayoutManager(layoutManager);
        invoiceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        invoiceRecyclerView.setHasFixedSize(true);
        invoiceRecyclerView.setItemViewCacheSize(20);
        invoiceRecyclerView.setDrawingCacheEnabled(true);
        invoiceRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        invoiceRecyclerView.addItemDecoration(new DividerItemDecoration(invoiceRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Picked photos are shown in a three-column grid.
        GridLayoutManager layoutManagers = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(layoutManagers);
        photosRecyclerView.setHasFixedSize(true);
        photosRecyclerView.setItemViewCacheSize(20);
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Starts each new screen with an empty item list even if an earlier screen left one in the
        // static field; edit-mode items are loaded later, in onResume.
        quoteItemVos = new ArrayList<>();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Listeners are wired only after every view is bound and the analytics instance exists,
        // since setUpListeners logs an event through it.
        setUpListeners();
    }

    private void setUpListeners() {
        //back button onclick
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both the text link and the button open the item screen without expecting a result; the
        // rows are refreshed from quoteItemVos when onResume runs again.
        addNewItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddInvoiceItemActivity.class);
                startActivity(intent);
            }
        });

        addNewItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddInvoiceItemActivity.class);
                startActivity(intent);
            }
        });

        //customer text view onclick
        customerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked customer comes back through AddNewCustomerActivity.customerVo, which
                // onResume reads.
                Intent intent = new Intent(view.getContext(), AddNewCustomerActivity.class);
                startActivity(intent);
            }
        });

        // One calendar is shared by the picker and its listener, so the dialog reopens on the last
        // picked date. It starts at today, and only its year, month and day are changed, so the
        // current time of day stays in it.
        final Calendar preferredTimeCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                preferredTimeCalendar.set(Calendar.YEAR, year);
                preferredTimeCalendar.set(Calendar.MONTH, monthOfYear);
                preferredTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Shows a short month name, a two-digit day and a four-digit year, in US English
                // whatever the device locale.
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                String updatedPreferredDate = format.format(preferredTimeCalendar.getTime());
                dueDateTextView.setText(updatedPreferredDate);

                if (quoteVoInput == null) {
                    quoteVoInput = new QuoteVo();
                }
                // Stored as epoch milliseconds; a pick here overrides the due date copied from an
                // edited invoice, since that copy is made only once.
                quoteVoInput.setDueDate(preferredTimeCalendar.getTimeInMillis());
            }
        };
        //due date textview onclick
        dueDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(InvoiceActivity.this, date, preferredTimeCalendar
                        .get(Calendar.YEAR), preferredTimeCalendar.get(Calendar.MONTH),
                        preferredTimeCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is set one second before now, so past days cannot be picked while
                // today stays selectable.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // The percentage check is registered before the recalculating watcher, so on each change
        // it is called first.
        discountEditText.addTextChangedListener(new Utility.CheckPercentage());
        discountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //recalculate totals when the discount changes
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Partial input such as a lone dot or minus sign makes
                // parsing throw inside calculateTotal, which then leaves the shown totals as they
                // were.
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        taxEditText.addTextChangedListener(new Utility.CheckPercentage());
        taxEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //recalculate totals when the tax changes
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The paid field has no percentage check; its value is subtracted from the total to give
        // the balance.
        paidEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //recalculate totals when the paid amount changes
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //save button onclick
        SaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInvoice();
            }
        });

        addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo picking starts with the permission chain; the selector opens only once the
                // needed permissions are granted, or directly below Android 6.
                checkPermissions();
            }
        });

        // The web preview shows the saved invoice being edited, handed over as the invoice list
        // hands it; a new invoice has no page, so the button shows only while one is edited.
        if (InvoiceViewActivity.editableQuoteItem == null || InvoiceViewActivity.editableQuoteItem.getId() == null) {
            PreviewButton.setVisibility(View.GONE);
        }
        PreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceAdapter.invoiceViewItem = InvoiceViewActivity.editableQuoteItem;
                startActivity(new Intent(InvoiceActivity.this, InvoiceWebViewActivity.class));
            }
        });

        // Logged once per screen creation, since setUpListeners is called only from onCreate.
        mFirebaseAnalytics.logEvent("NEW_INVOICE_SCREEN", Utility.getFireBaseParams());
    }

    //calculate total amount
    public void calculateTotal() {
        // Recomputes the grand total and balance from the subtotal stored by calculateQuoteTotal
        // and the discount, tax and paid fields, shows them, and writes the rates and amounts back
        // to quoteVoInput. Example: subtotal 200, discount 10, tax 5, paid 50 gives discountAmount
        // 20, total 180, taxAmount (200 - 20) / 100 * 5 = 9, total 189 and balance 139. All
        // parsing happens before anything is written, so a parse failure leaves both the views and
        // quoteVoInput unchanged.
        try {
            // Without a stored subtotal there is nothing to apply the rates to, so edits made
            // before any item is loaded change nothing.
            if (quoteVoInput == null || quoteVoInput.getTotal() == null) {
                return;
            }
            double finalTotal;
            double currentTotal = quoteVoInput.getTotal();
            double tax = 0;
            // A hidden tax section counts as zero tax, so the stored tax rate becomes 0 whenever
            // processQuoteItems has hidden it.
            if (taxLayout.getVisibility() == View.VISIBLE && !taxEditText.getText().toString().isEmpty()) {
                tax = Double.parseDouble(taxEditText.getText().toString());
            }
            double discount = 0;
            if (!discountEditText.getText().toString().isEmpty()) {
                discount = Double.parseDouble(discountEditText.getText().toString());
            }

            // An empty paid field counts as zero, which makes the balance equal the total.
            double paid = 0;
            if (!paidEditText.getText().toString().isEmpty()) {
                paid = Double.parseDouble(paidEditText.getText().toString());
            }

            double discountAmount = 0;
            if (discount > 0) {     // Only a positive discount is applied
                discountAmount = quoteVoInput.getTotal() * discount / 100;
            }
            // Discount is only subtracted while it is not above the total
            finalTotal = currentTotal;
            // At a discount above 100 the amount is above the total, so the total keeps its full
            // value while the tax below is still computed on the total minus that amount (less
            // than zero).
            if (discountAmount <= quoteVoInput.getTotal()) {
                finalTotal -= discountAmount;
            }

            double taxAmount = 0;
            if (tax > 0) {  // Only a positive tax is applied
                taxAmount = (quoteVoInput.getTotal() - discountAmount) / 100 * tax;
            }
            finalTotal += taxAmount;

            // Set text fields with the values
            totalTextView.setText("$" + Utility.getFormattedNumber(finalTotal));

            // Set quoteVoInput with values
            quoteVoInput.setTax(tax);
            quoteVoInput.setTaxAmount(taxAmount);
            quoteVoInput.setDiscountAmount(discountAmount);
            quoteVoInput.setDiscountPercentage(discount);
            quoteVoInput.setAmountPaid(paid);

            // The balance is shown as computed, so paying more than the total gives a figure below
            // zero.
            balanceTextView.setText("$" + Utility.getFormattedNumber(finalTotal - paid));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //method for process quoteItems
    public void processQuoteItems() {
        // Sets each null deleted flag to false, then collects in deletedItems every item whose
        // flag is false; that list is what the adapter shows.
        List<QuoteItemVo> deletedItems = new ArrayList<>();
        Boolean showTax = false;
        for (QuoteItemVo quoteItemVo : quoteItemVos) {
            if (quoteItemVo.getDeleted() == null) {
                quoteItemVo.setDeleted(false);
            }
            if (!quoteItemVo.getDeleted()) {
                deletedItems.add(quoteItemVo);
            }
        }

        try {
            // If any item, marked deleted or not, carries a tax other than zero, the invoice-level
            // tax section is hidden and quoteVoInput's tax rate and amount are zeroed, and
            // calculateTotal then treats the tax as zero; otherwise the section is shown.
            for (QuoteItemVo quoteItemVo : quoteItemVos) {
                if (quoteItemVo.getTax() != null && !quoteItemVo.getTax().equals(0.0)) {
                    showTax = true;
                    break;
                }
            }
            if (showTax) {
                taxLayout.setVisibility(View.GONE);
                quoteVoInput.setTax(0.0);
                quoteVoInput.setTaxAmount(0.0);
            } else {
                taxLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is built on each call, so the rows are rebuilt from the current items on
        // every resume that has items.
        itemAdapter = new QuoteItemAdapter(deletedItems, this, false);
        invoiceRecyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    //calculate quote total
    public void calculateQuoteTotal() {
        // Sums the totals of items not marked deleted into the subtotal, shows it as subtotal,
        // total and balance, and stores it on quoteVoInput along with finalTotal and payableAmount
        // derived from the discount, tax and paid amounts left by the last calculateTotal.
        // Example: items of 120 and 80 plus a deleted one of 30 give 200; with a stored discount
        // of 20, tax of 9 and paid of 50, finalTotal is 189 and payableAmount 139.
        List<QuoteItemVo> filteredQuoteItemList = new ArrayList<>();
        try {
            double total = 0.0;
            if (quoteItemVos != null) {
                // An exception while summing is caught here, so the sum up to that item is still
                // shown and stored and the rest of the method runs.
                try {
                    for (QuoteItemVo quoteItemVo : quoteItemVos) {
                        if (quoteItemVo.getDeleted() == null) {
                            quoteItemVo.setDeleted(false);
                        }
                        if (!quoteItemVo.getDeleted()) {
                            total += quoteItemVo.getTotal();
                            filteredQuoteItemList.add(quoteItemVo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All three views show the plain subtotal; calculateTotal, which runs after this in
            // onResume, replaces the total and balance with the discounted and taxed figures.
            subTotalTextView.setText("$" + Utility.getFormattedNumber(total));
            totalTextView.setText("$" + Utility.getFormattedNumber(total));
            balanceTextView.setText("$" + Utility.getFormattedNumber(total));

            if (quoteVoInput == null) {
                quoteVoInput = new QuoteVo();
            }
            // Only items not marked deleted go into quoteVoInput here; saveInvoice swaps in the
            // full list for an edited invoice.
            quoteVoInput.setItems(filteredQuoteItemList);
            quoteVoInput.setTotal(total);
            quoteVoInput.setFinalTotal(total);
            quoteVoInput.setPayableAmount(total);

            // Each adjustment applies only once calculateTotal has stored it; with none stored,
            // finalTotal and payableAmount both equal the subtotal.
            if (quoteVoInput.getDiscountAmount() != null) {
                quoteVoInput.setFinalTotal(quoteVoInput.getFinalTotal() - quoteVoInput.getDiscountAmount());
            }
            if (quoteVoInput.getTaxAmount() != null) {
                quoteVoInput.setFinalTotal(quoteVoInput.getFinalTotal() + quoteVoInput.getTaxAmount());
            }
            if (quoteVoInput.getAmountPaid() != null) {
                // payableAmount is taken from finalTotal after discount and tax, not from the
                // subtotal.
                quoteVoInput.setPayableAmount(quoteVoInput.getFinalTotal() - quoteVoInput.getAmountPaid());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //save invoice method
    private void saveInvoice() {
        // Requires a customer with an email and at least one item, fills quoteVoInput with id,
        // sender, receiver, address, status, type and template, and posts it to createInvoice; new
        // and edited invoices go through the same call and differ by the id set below. A customer
        // without an email is refused here, since that email is sent as the receiver address.
        if (AddNewCustomerActivity.customerVo == null || AddNewCustomerActivity.customerVo.getEmail() == null) {
            Toast.makeText(this, "Please select customer!", Toast.LENGTH_SHORT).show();
            return;
        }

        // quoteVoInput gets its items only from calculateQuoteTotal, so a screen that never loaded
        // items stops here, and a list holding only deleted items counts as empty.
        if (quoteVoInput == null || quoteVoInput.getItems() == null || quoteVoInput.getItems().isEmpty()) {
            Toast.makeText(this, "Please add a valid item!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Recomputed so the items and amounts sent match the current list; this also resets the
        // total and balance views to the subtotal.
        calculateQuoteTotal();

        // An edited invoice carries its server id, and it is given the whole shared list,
        // including items whose deleted flag is true, instead of the filtered one.
        if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getId() != null) {
            quoteVoInput.setId(InvoiceViewActivity.editableQuoteItem.getId());
            quoteVoInput.setItems(quoteItemVos);
        }

        // The app type, status and type are set the same way for every save, new or edited.
        quoteVoInput.setAppType(AppType.PRO);
        quoteVoInput.setDescription(commentEditText.getText().toString());
        // Only the id of the signed-in user is sent for the sender.
        UserVo userVo = new UserVo();
        userVo.setId(StaticInfo.user.getId());
        quoteVoInput.setSender(userVo);
        quoteVoInput.setReceiver(AddNewCustomerActivity.customerVo);

        // Only the display address is copied into a new AddressVo; a customer without an address
        // leaves the invoice address unset.
        if (AddNewCustomerActivity.customerVo.getAddress() != null) {
            AddressVo addressVo = new AddressVo();
            addressVo.setDisplayAddress(AddNewCustomerActivity.customerVo.getAddress().getDisplayAddress());
            quoteVoInput.setAddress(addressVo);
        }

        quoteVoInput.setReceiverEmails(AddNewCustomerActivity.customerVo.getEmail());
        quoteVoInput.setStatus(QuoteStatus.INVOICE);
        quoteVoInput.setType(QuoteType.INVOICE);


        //Retrieve Template Id
        try {
            if (getIntent().getExtras() != null) {
                // A nonzero templateId extra replaces any template copied from an edited invoice;
                // a missing or zero extra keeps what is there.
                long templateId = getIntent().getExtras().getLong("templateId", 0);
                if (templateId != 0.0) {
                    InvoiceTemplateVo templateVo = new InvoiceTemplateVo();
                    templateVo.setId(getIntent().getExtras().getLong("templateId"));
                    quoteVoInput.setTemplate(templateVo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading dialog is dismissed first in both callbacks, whatever the outcome.
        final Dialog loading = Utility.loadingDialog(this);
        //API call for create invoice
        Call<ResponseWrapper<Long>> call = ApiClient.getClient(this).create(ApiInterface.class).createInvoice(quoteVoInput);
        call.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                // Dismiss the progress dialog
                Utility.dismissProgressDialog(loading);
                // Success needs a 2xx response, a body and a non-null id; each missing piece shows
                // the same generic error and keeps the screen open.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // If invoice is created or updated
                            try {
                                Long id = response.body().getData();
                                // The tracking tags and analytics events sit in their own try, so
                                // a failure there does not stop the screen from closing.
                                if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getId() != null) {
                                    try {
                                        JSONObject TrackingData = new JSONObject();
                                        TrackingData.put("INVOICE_EDIT", id);
                                        mFirebaseAnalytics.logEvent("INVOICE_EDITED", Utility.getFireBaseParams());
                                        OneSignal.sendTags(TrackingData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // After an edit, the screen only closes.
                                    finish();
                                } else {
                                    try {
                                        JSONObject TrackingData = new JSONObject();
                                        TrackingData.put("INVOICE_SAVE", id);
                                        OneSignal.sendTags(TrackingData);
                                        mFirebaseAnalytics.logEvent("INVOICE_SAVED", Utility.getFireBaseParams());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Show Invoice Preview
                                    Intent intent = new Intent(InvoiceActivity.this, InvoiceViewActivity.class);
                                    // A new invoice opens its view screen with the id returned by
                                    // the server, and this screen closes so back does not return
                                    // to the filled form.
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(InvoiceActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(InvoiceActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(InvoiceActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                Utility.dismissProgressDialog(loading);
                Log.e("Error", t.toString());
                Toast.makeText(InvoiceActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
            }
        });
    }


//multiple images selector
    private void checkPermissions() {
        // Asks for read-storage and then camera permission, one at a time, each behind an
        // explanation dialog, and opens the image selector once both are held. Below Android 6
        // permissions are granted at install, so the selector opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final Dialog dialog1 = new Dialog(this);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.allowlocation);
                // The dialog cannot be closed with back; OK requests storage with code 1, which
                // onRequestPermissionsResult continues, while skip ends the photo flow.
                dialog1.setCancelable(false);
                Window window = dialog1.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView image = (ImageView) dialog1.findViewById(R.id.imageView3);
                TextView tittle = (TextView) dialog1.findViewById(R.id.tittle);
                TextView texxt = (TextView) dialog1.findViewById(R.id.textView);
                TextView skip = (TextView) dialog1.findViewById(R.id.skip);
                Button ok = (Button) dialog1.findViewById(R.id.ok);
                tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                texxt.setText(Utility.PERMISSION_IMAGE_TEXT);
                image.setBackgroundResource(R.mipmap.photos);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        ActivityCompat.requestPermissions(InvoiceActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                });
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        dialog1.dismiss();
                    }
                });
                dialog1.show();
            } else {
                // Check camera permission
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Storage is already held but the camera is not: the same dialog with a
                    // different picture, and OK requests the camera with code 2.
                    final Dialog dialog1 = new Dialog(this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.allowlocation);
                    dialog1.setCancelable(false);
                    Window window = dialog1.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView image = (ImageView) dialog1.findViewById(R.id.imageView3);
                    TextView tittle = (TextView) dialog1.findViewById(R.id.tittle);
                    TextView texxt = (TextView) dialog1.findViewById(R.id.textView);
                    TextView skip = (TextView) dialog1.findViewById(R.id.skip);
                    Button ok = (Button) dialog1.findViewById(R.id.ok);
                    tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                    texxt.setText(Utility.PERMISSION_IMAGE_TEXT);
                    image.setBackgroundResource(R.mipmap.add_images_and_videos);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            ActivityCompat.requestPermissions(InvoiceActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    });
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                } else {
                    // Both permissions are already granted.
                    selectFile();
                }
            }
        } else {
            selectFile();
        }
    }

    /**
     * Opens the multi-image selector for at most 10 images, with the camera option shown, the
     * minimum image size extra set to 100000 and the current paths as the initial selection; the
     * result comes back to onActivityResult under REQUEST_CODE.
     */
    private void selectFile() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 10);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", imagePathsResult);
        startActivityForResult(intent, REQUEST_CODE);
    }

    // handle the results of the permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1: read storage, 2: camera
        switch (requestCode) {
            // Storage granted: the camera is checked next with the same dialog as in
            // checkPermissions, and the selector opens if it is already granted. A denial, or an
            // empty result as the system gives on a cancelled request, ends the flow without a
            // message.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Check camera permission
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            final Dialog dialog1 = new Dialog(this);
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog1.setContentView(R.layout.allowlocation);
                            dialog1.setCancelable(false);
                            Window window = dialog1.getWindow();
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageView image = (ImageView) dialog1.findViewById(R.id.imageView3);
                            TextView tittle = (TextView) dialog1.findViewById(R.id.tittle);
                            TextView texxt = (TextView) dialog1.findViewById(R.id.textView);
                            TextView skip = (TextView) dialog1.findViewById(R.id.skip);
                            Button ok = (Button) dialog1.findViewById(R.id.ok);
                            tittle.setText(Utility.PERMISSION_IMAGE_TITTLE);
                            texxt.setText(Utility.PERMISSION_IMAGE_TEXT);
                            image.setBackgroundResource(R.mipmap.add_images_and_videos);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    ActivityCompat.requestPermissions(InvoiceActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                                }
                            });
                            skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else {
                            selectFile();
                        }
                    } else {
                        selectFile();
                    }
                }
                break;
            }
            case 2: {
                // Camera granted: code 2 is requested only after storage was granted, so the
                // selector opens directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                }
                break;
            }
        }
    }

    /**
     * Only a successful result from the image selector is handled; a cancelled pick keeps the
     * earlier paths and photos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned list replaces the earlier paths rather than adding to them.
            imagePathsResult = data.getStringArrayListExtra("selector_results");

            StringBuffer sb = new StringBuffer();
            sb.append(String.format("Totally %d images selected:", imagePathsResult.size())).append("\n");
            for (String result : imagePathsResult) {
                sb.append(result).append("\n");
            }

            // A new adapter is set on each pick, showing the returned paths in the three-column
            // grid.
            PhotosAdapter photosAdapter = new PhotosAdapter(imagePathsResult, this);
            photosRecyclerView.setAdapter(photosAdapter);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
