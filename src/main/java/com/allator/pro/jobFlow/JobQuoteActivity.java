/*
 * Builds a quote or an invoice for a job and sends it to the server. The item list is the static
 * InvoiceActivity.quoteItemVos, which the item screen fills, and for an invoice the job's approved
 * quote also adds to it. The screen holds only the quote being built, quoteVoInput. Each resume
 * redraws the list with processQuoteItems, puts the subtotal into quoteVoInput with
 * calculateQuoteTotal, and then applies discount, tax and amount paid with calculateTotal; the
 * text watchers rerun calculateTotal on every edit. Save either resends an existing item through
 * createInvoice or creates a new history entry through saveJobQuote or saveJobInvoice, tags the
 * resulting id with OneSignal, and closes the screen.
 */
package com.allator.pro.jobFlow;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.InvoiceTemplateVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.invoice.AddInvoiceItemActivity;
import com.allator.pro.invoice.InvoiceActivity;
import com.allator.pro.invoice.InvoiceViewActivity;
import com.allator.pro.pictures.adapters.QuoteItemAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobQuoteActivity extends AppCompatActivity {

    ImageButton backBtn;

    RecyclerView invoiceRecyclerView;
    TextView saveTextView;
    TextView sendTextView;
    Button EmailButton;
    Button SmsButton;
    Button MoreButton;
    Button PreviewButton;
    Button addPhotosButton;
    RecyclerView photosRecyclerView;

    TextView customerTxt;
    LinearLayout addItemLinearLayout;
    TextView addNewItemTextView;
    EditText commentEditText;
    TextView subTotalTextView;
    EditText discountEditText;
    EditText taxEditText;
    TextView totalTextView;
    EditText paidEditText;
    TextView balanceTextView;
    TextView dueDateTextView;
    LinearLayout customerLinearLayout;
    LinearLayout dueDateLinearLayout;
    /**
     * Replaced by a new adapter on every processQuoteItems call rather than updated in place.
     */
    private QuoteItemAdapter itemAdapter;
    LinearLayout paidLayout;
    LinearLayout balanceDueLayout;
    TextView tittleText;
    /**
     * Static, so the value outlives this screen and is shared with anything that reads it.
     * onCreate sets it only when the launching intent has extras, so a launch without extras keeps
     * the value from the previous screen.
     */
    public static boolean isInvoice;
    /**
     * The quote being built and sent on save. It is taken from the job's approved quote, or
     * created on demand by onResume, the date picker or calculateQuoteTotal. calculateQuoteTotal
     * and calculateTotal write its amount fields.
     */
    private QuoteVo quoteVoInput;
    LinearLayout taxLayout;
    Button addNewItemButton;
    /**
     * Set once per screen instance so the editable item's values fill the fields only on the first
     * resume and never overwrite later typing.
     */
    private boolean editableQuoteLoaded;

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // While an item is open for editing, its items and receiver replace the shared list and
        // customer, and its values fill the fields on the first resume only, so whatever is typed
        // before leaving for another screen is kept.
        if (InvoiceViewActivity.editableQuoteItem != null && !editableQuoteLoaded) {
            editableQuoteLoaded = true;
            InvoiceActivity.quoteItemVos = InvoiceViewActivity.editableQuoteItem.getItems();
            AddNewCustomerActivity.customerVo = InvoiceViewActivity.editableQuoteItem.getReceiver();
            if (InvoiceViewActivity.editableQuoteItem.getDiscountPercentage() != null) {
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
        // The order matters. processQuoteItems sets the tax row's visibility, which calculateTotal
        // reads to decide whether tax applies, and calculateQuoteTotal stores the subtotal,
        // without which calculateTotal does nothing.
        if (!InvoiceActivity.quoteItemVos.isEmpty()) {
            processQuoteItems();
            calculateQuoteTotal();
            calculateTotal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The item list and the chosen customer are static fields shared with other screens;
        // resetting them here keeps the next quote from starting with this one's data.
        InvoiceActivity.quoteItemVos = new ArrayList<>();
        AddNewCustomerActivity.customerVo = null;
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only while the shared list holds items; with an empty or null
        // list the screen closes at once.
        if (InvoiceActivity.quoteItemVos != null && !InvoiceActivity.quoteItemVos.isEmpty()) {
            areYouSurePopUp();
        } else {
            super.onBackPressed();
        }
    }

    private void areYouSurePopUp() {
        // Builds a centred, untitled, full-width dialog on a transparent background from the
        // shared alert layout. It can be cancelled by tapping outside it.
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(this, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(true);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView) requestDialog.findViewById(R.id.description);
        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button nagativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
        title.setText(R.string.are_you_sure);
        description.setText(R.string.your_changes_will_not_be_svaed_if_you_leave_this_page);
        nagativeButton.setText(R.string.no);
        positiveButton.setText(R.string.yes);
        nagativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
                // Finishing runs onDestroy, which discards the shared items and customer, so "yes"
                // throws away the unsaved quote.
                finish();
            }
        });
        requestDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_quote);
        backBtn = findViewById(R.id.backBtn);
        invoiceRecyclerView = findViewById(R.id.invoice_recycler_view);
        saveTextView = findViewById(R.id.save);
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
        balanceDueLayout = findViewById(R.id.balanceDueLayout);
        paidLayout = findViewById(R.id.paidLayout);
        tittleText = findViewById(R.id.tittleText);
        sendTextView = findViewById(R.id.send);
        commentEditText = findViewById(R.id.comment);
        addNewItemButton = findViewById(R.id.add_new_item_button);
        taxLayout = findViewById(R.id.taxLayout);
        Utility.setupUI(findViewById(R.id.parent), this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        invoiceRecyclerView.setLayoutManager(manager);
        invoiceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        invoiceRecyclerView.setHasFixedSize(true);
        invoiceRecyclerView.setItemViewCacheSize(20);
        invoiceRecyclerView.setDrawingCacheEnabled(true);
        invoiceRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                invoiceRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        invoiceRecyclerView.addItemDecoration(dividerItemDecoration);
        // Photos are laid out three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(gridLayoutManager);
        photosRecyclerView.setHasFixedSize(true);
        photosRecyclerView.setItemViewCacheSize(20);
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Starts every screen with an empty shared list. The approved quote (for an invoice) or
        // the editable item (on the first resume) then fills it.
        InvoiceActivity.quoteItemVos = new ArrayList<>();

        // A missing "isInvoice" extra reads as false when other extras are present.
        if (getIntent().getExtras() != null) {
            isInvoice = getIntent().getExtras().getBoolean("isInvoice", false);
        }

        // A job's quote or invoice opened from the Invoices tab is saved against its own job: that
        // job is loaded when StaticInfo.job is missing or another one, which is not used meanwhile.
        if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getJobId() != null
                && (StaticInfo.job == null || !InvoiceViewActivity.editableQuoteItem.getJobId().equals(StaticInfo.job.getId()))) {
            StaticInfo.job = null;
            // The request is asynchronous, so setUpQuoteItems below still sees StaticInfo.job as
            // null and copies no approved quote. The editable item's own items arrive on resume
            // instead.
            getJob(InvoiceViewActivity.editableQuoteItem.getJobId());
        }
        setUpQuoteItems();
        setUpListeners();
    }

    /** Loads the job into StaticInfo.job, as JobDetailActivity does. */
    private void getJob(Long id) {
        // The loading dialog is dismissed in both callbacks. An unsuccessful response or empty
        // data leaves StaticInfo.job null, so Save then shows the error toast.
        final Dialog loadingDialog = Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        apiInterface.getJob(id).enqueue(new Callback<ResponseWrapper<JobVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful() && response.body().getData() != null) {
                    StaticInfo.job = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Switches the screen between invoice mode and quote mode. Only invoice mode shows the paid
     * and balance rows.
     */
    private void setUpQuoteItems() {
        if (isInvoice) {
            paidLayout.setVisibility(View.VISIBLE);
            balanceDueLayout.setVisibility(View.VISIBLE);
            tittleText.setText(R.string.invoice);

            if (StaticInfo.job != null) {
                if (isInvoice) {
                    // An invoice starts from the job's approved quote
                    for (JobHistoryVo jobHistoryVo : StaticInfo.job.getHistory()) {
                        if (jobHistoryVo.getStatus().equals(JobStatus.APPROVED_QUOTE)) {
                            quoteVoInput = jobHistoryVo.getQuote();
                            quoteVoInput.setItems(jobHistoryVo.getQuote().getItems());
                            InvoiceActivity.quoteItemVos.addAll((jobHistoryVo.getQuote().getItems()));
                            // The watchers are not registered until setUpListeners runs, so these
                            // setText calls do not run calculateTotal. The discounted total first
                            // appears on resume.
                            discountEditText.setText("" + Utility.getFormattedNumber(quoteVoInput.getDiscountPercentage()));
                            taxEditText.setText("" + Utility.getFormattedNumber(quoteVoInput.getTax()));
                            processQuoteItems();
                            calculateQuoteTotal();
                            break;
                        }
                    }
                }
            }
        } else {
            paidLayout.setVisibility(View.GONE);
            balanceDueLayout.setVisibility(View.GONE);
            tittleText.setText(R.string.quote);
        }
    }

    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addNewItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddInvoiceItemActivity.class);
                // Tells the item screen whether the items belong to an invoice.
                intent.putExtra("isInvoice", isInvoice);
                startActivity(intent);
            }
        });


        customerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewCustomerActivity.class);
                startActivity(intent);
            }
        });

        addNewItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddInvoiceItemActivity.class);
                intent.putExtra("isInvoice", isInvoice);
                startActivity(intent);
            }
        });

        // The calendar is shared between picker openings, so the dialog reopens on the last picked
        // date. It starts on today.
        final Calendar preferredTimeCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener startDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                preferredTimeCalendar.set(Calendar.YEAR, year);
                preferredTimeCalendar.set(Calendar.MONTH, monthOfYear);
                preferredTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Always formatted with US month abbreviations, whatever the device locale, as an
                // abbreviated month, a two-digit day and a four-digit year.
                String myFormat = "MMM dd, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String dateSting = sdf.format(preferredTimeCalendar.getTime());
                dueDateTextView.setText(dateSting);
                if (quoteVoInput == null) {
                    quoteVoInput = new QuoteVo();
                }
                // Stored as epoch milliseconds. Only year, month and day change, so the time of
                // day stays the one from when the calendar was created.
                quoteVoInput.setDueDate(preferredTimeCalendar.getTimeInMillis());
            }

        };

        dueDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(JobQuoteActivity.this, startDatePickerDialog, preferredTimeCalendar
                        .get(Calendar.YEAR), preferredTimeCalendar.get(Calendar.MONTH),
                        preferredTimeCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is one second before now, so today stays selectable and earlier days
                // are disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // Watchers run in the order they were added, so Utility.CheckPercentage sees each change
        // before the recalculation below does.
        discountEditText.addTextChangedListener(new Utility.CheckPercentage());
        discountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke. Text that does not parse as a number, such as a lone
                // ".", is caught inside calculateTotal, so the previous figures stay on screen.
                calculateTotal();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        taxEditText.addTextChangedListener(new Utility.CheckPercentage());
        taxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateTotal();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The paid amount is a plain amount and has no percentage check, unlike discount and tax.
        paidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both save paths read the job's id and home owner fields, so nothing is sent
                // until the job is known.
                if (StaticInfo.job == null) {
                    Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // An editable item that has a server id is resent with that id, which is copied
                // into quoteVoInput first. Anything else is saved as a new record.
                if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getId() != null) {
                    quoteVoInput.setId(InvoiceViewActivity.editableQuoteItem.getId());
                    updateQuote();
                } else {
                    saveInvoice();
                }
            }
        });
    }

    /**
     * Resends the existing item through createInvoice with its id set; the server answers with the
     * item's id. The item check uses quoteVoInput's list, which calculateQuoteTotal last filled
     * with the items not marked deleted.
     */
    private void updateQuote() {
        if (quoteVoInput != null && quoteVoInput.getItems() != null && !quoteVoInput.getItems().isEmpty()) {
            // Refreshes the subtotal and the derived totals from the shared list before anything
            // is sent.
            calculateQuoteTotal();
        } else {
            Toast.makeText(this, R.string.please_add_a_valid_item, Toast.LENGTH_SHORT).show();
            return;
        }
        if (InvoiceViewActivity.editableQuoteItem != null && InvoiceViewActivity.editableQuoteItem.getId() != null) {
            // Swaps the filtered list for the whole shared list, so items flagged deleted are also
            // sent, with their deleted flag set to true.
            quoteVoInput.setItems(InvoiceActivity.quoteItemVos);
        }
        quoteVoInput.setAppType(AppType.PRO);
        quoteVoInput.setDescription(commentEditText.getText().toString());
        quoteVoInput.setJobId(StaticInfo.job.getId());
        UserVo userVo = new UserVo();
        // StaticInfo.user must already be set, or this throws before any request is made.
        userVo.setId(StaticInfo.user.getId());
        quoteVoInput.setSender(userVo);

        // The receiver comes from the job's home owner fields, not from
        // AddNewCustomerActivity.customerVo. A null home owner id leaves the receiver without an
        // id.
        CustomerVo receiver = new CustomerVo();
        if (StaticInfo.job.getHomeOwnerId() != null) {
            receiver.setId(Long.valueOf(StaticInfo.job.getHomeOwnerId()));
        }
        receiver.setFirstName(StaticInfo.job.getHomeOwnerFirstName());
        receiver.setLastName(StaticInfo.job.getHomeOwnerLastName());
        receiver.setEmail(StaticInfo.job.getHomeOwnerEmail());
        receiver.setMobileNumber(StaticInfo.job.getHomeOwnerMobile());
        quoteVoInput.setReceiver(receiver);
        AddressVo addressVo = new AddressVo();
        addressVo.setDisplayAddress(StaticInfo.job.getPropertyDisplayAddress());
        quoteVoInput.setAddress(addressVo);
        quoteVoInput.setReceiverEmails(StaticInfo.job.getHomeOwnerEmail());
        final Dialog loadingDialog = Utility.loadingDialog(this);

        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // Status and type are both set to INVOICE or both to QUOTE, according to isInvoice.
        if (isInvoice) {
            quoteVoInput.setStatus(QuoteStatus.INVOICE);
            quoteVoInput.setType(QuoteType.INVOICE);
            JobHistoryVo historyVo = new JobHistoryVo();
            historyVo.setQuote(quoteVoInput);
            JobVo vo = new JobVo();
            vo.setId(StaticInfo.job.getId());
            historyVo.setJob(vo);
        } else {
            quoteVoInput.setStatus(QuoteStatus.QUOTE);
            quoteVoInput.setType(QuoteType.QUOTE);
            JobHistoryVo historyVo = new JobHistoryVo();
            historyVo.setQuote(quoteVoInput);
            JobVo vo = new JobVo();
            vo.setId(StaticInfo.job.getId());
            historyVo.setJob(vo);
        }
        try {
            // A nonzero "templateId" extra replaces the template. A missing extra or 0 keeps the
            // one copied from the editable item on resume.
            if (getIntent().getExtras() != null && getIntent().getExtras().getLong("templateId", 0) != 0) {
                InvoiceTemplateVo templateVo = new InvoiceTemplateVo();
                templateVo.setId(getIntent().getExtras().getLong("templateId"));
                quoteVoInput.setTemplate(templateVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<ResponseWrapper<Long>> invoice = apiService.createInvoice(quoteVoInput);
        invoice.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                // Tags the device with the returned id under INVOICE_EDIT or
                                // QUOTE_EDIT. A failure while tagging is caught and still lets the
                                // screen close.
                                Long quoteId = response.body().getData();
                                if (isInvoice) {

                                    try {
                                        JSONObject tags = new JSONObject();
                                        tags.put("INVOICE_EDIT", quoteId);
                                        OneSignal.sendTags(tags);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        JSONObject tags = new JSONObject();
                                        tags.put("QUOTE_EDIT", quoteId);
                                        OneSignal.sendTags(tags);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Closing runs onDestroy, which clears the shared list and
                                // customer.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Every failure path below only shows a toast, so the screen stays
                            // open with the user's data and Save can be tried again.
                            Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Applies discount, then tax, then amount paid to the stored subtotal. Example: subtotal 200
     * with a 10% discount gives 20 off, 5% tax on 180 gives 9, so the total is 189; with 50 paid
     * the balance is 139. The method does nothing until calculateQuoteTotal has stored a subtotal.
     */
    public void calculateTotal() {
        try {
            if (quoteVoInput != null && quoteVoInput.getTotal() != null) {
                double total = quoteVoInput.getTotal();
                double tax = 0;
                double discount = 0;
                double amountPaid = 0;
                // The tax field counts only while its row is shown. processQuoteItems hides it
                // when any item carries its own tax.
                if (taxLayout.getVisibility() == View.VISIBLE && !taxEditText.getText().toString().isEmpty()) {
                    tax = Double.parseDouble(taxEditText.getText().toString());
                }
                if (!discountEditText.getText().toString().isEmpty()) {
                    discount = Double.parseDouble(discountEditText.getText().toString());
                }
                if (!paidEditText.getText().toString().isEmpty()) {
                    amountPaid = Double.parseDouble(paidEditText.getText().toString());
                }
                double discountAmount = 0;
                double taxAmount = 0;

                if (discount > 0) {
                    discountAmount = quoteVoInput.getTotal() * discount / 100;
                }
                // Tax is charged on the discounted total
                if (tax > 0) {
                    taxAmount = ((quoteVoInput.getTotal() - discountAmount) / 100) * (tax);
                }
                // The discount is subtracted only when it does not exceed the subtotal. For
                // example, 150% of 200 is 300, so it is not subtracted.
                if (discountAmount <= quoteVoInput.getTotal()) {
                    total = total - discountAmount;
                }
                total = total + taxAmount;
                totalTextView.setText("$" + Utility.getFormattedNumber(total));
                // The figures are written back so save sends them. calculateQuoteTotal later
                // derives the final total and the payable amount from these stored amounts.
                quoteVoInput.setTax(tax);
                quoteVoInput.setTaxAmount(taxAmount);
                quoteVoInput.setDiscountAmount(discountAmount);
                quoteVoInput.setDiscountPercentage(discount);
                quoteVoInput.setAmountPaid(amountPaid);
                // The balance is shown but not stored here; payableAmount is set in
                // calculateQuoteTotal from the stored amount paid.
                balanceTextView.setText("$" + Utility.getFormattedNumber(total - amountPaid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a null deleted flag to false on the shared items themselves, then shows only the items
     * not marked deleted.
     */
    public void processQuoteItems() {
        List<QuoteItemVo> quoteItemVos = new ArrayList<>();
        Boolean isTaxPresent = false;
        for (QuoteItemVo quoteItemVo : InvoiceActivity.quoteItemVos) {
            if (quoteItemVo.getDeleted() == null) {
                quoteItemVo.setDeleted(false);
            }
            if (!quoteItemVo.getDeleted()) {
                quoteItemVos.add(quoteItemVo);
            }

        }
        // Items with their own tax hide the overall tax field
        try {
            // The scan runs over the whole shared list and stops at the first item whose tax is
            // neither null nor zero.
            for (QuoteItemVo quoteItemVo : InvoiceActivity.quoteItemVos) {
                if (quoteItemVo.getTax() != null && !quoteItemVo.getTax().equals(0d)) {
                    isTaxPresent = true;
                    break;
                }
            }
            if (isTaxPresent) {
                taxLayout.setVisibility(View.GONE);
                // Clears the overall tax so it is not sent alongside the item-level taxes.
                quoteVoInput.setTax(0.0);
                quoteVoInput.setTaxAmount(0d);
            } else {
                taxLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter gets the filtered copy, not the shared list.
        itemAdapter = new QuoteItemAdapter(quoteItemVos, this, true);
        invoiceRecyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The subtotal is the sum of the totals of items not marked deleted. An item whose total is
     * null throws while unboxing; the inner catch keeps the sum reached so far and the items
     * collected before it.
     */
    public void calculateQuoteTotal() {
        List<QuoteItemVo> quoteItemVos = new ArrayList<>();
        try {
            double total = 0;
            if (InvoiceActivity.quoteItemVos != null) {
                try {
                    for (QuoteItemVo quoteItemVo : InvoiceActivity.quoteItemVos) {
                        if (quoteItemVo.getDeleted() == null) {
                            quoteItemVo.setDeleted(false);
                        }
                        if (!quoteItemVo.getDeleted()) {
                            total = total + quoteItemVo.getTotal();
                            quoteItemVos.add(quoteItemVo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Total and balance first show the plain subtotal; calculateTotal, when it runs
            // afterwards, overwrites them with the discounted figures.
            subTotalTextView.setText("$" + Utility.getFormattedNumber(total));
            totalTextView.setText("$" + Utility.getFormattedNumber(total));
            balanceTextView.setText("$" + Utility.getFormattedNumber(total));
            if (quoteVoInput == null) {
                quoteVoInput = new QuoteVo();
            }
            // The filtered list becomes quoteVoInput's items, which both save paths require to be
            // non-empty. If every item is marked deleted, saving is refused.
            quoteVoInput.setItems(quoteItemVos);
            quoteVoInput.setTotal(total);
            quoteVoInput.setFinalTotal(total);
            quoteVoInput.setPayableAmount(total);
            // Uses the discount, tax and paid amounts last stored by calculateTotal. With 200, 20,
            // 9 and 50 this gives a final total of 189 and a payable amount of 139.
            if (quoteVoInput.getDiscountAmount() != null) {
                quoteVoInput.setFinalTotal(quoteVoInput.getFinalTotal() - quoteVoInput.getDiscountAmount());
            }
            if (quoteVoInput.getTaxAmount() != null) {
                quoteVoInput.setFinalTotal(quoteVoInput.getFinalTotal() + quoteVoInput.getTaxAmount());
            }
            if (quoteVoInput.getAmountPaid() != null) {
                quoteVoInput.setPayableAmount(quoteVoInput.getFinalTotal() - quoteVoInput.getAmountPaid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new record. The quote is wrapped in a JobHistoryVo that points at the job by id
     * and is posted to saveJobInvoice or saveJobQuote.
     */
    private void saveInvoice() {
        // The empty branch is the valid case; only a missing or empty item list stops the save
        // with a toast.
        if (quoteVoInput != null && quoteVoInput.getItems() != null && !quoteVoInput.getItems().isEmpty()) {

        } else {
            Toast.makeText(this, R.string.please_add_a_valid_item, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving a copy: drop the ids so the server creates new records
        if (quoteVoInput.getId() != null) {
            quoteVoInput.setId(null);
            if (quoteVoInput.getItems() != null && !quoteVoInput.getItems().isEmpty()) {
                List<QuoteItemVo> quoteItemVos = new ArrayList<>();
                for (QuoteItemVo quoteItemVo : quoteVoInput.getItems()) {
                    // These are the same objects as in the shared list, so their ids are cleared
                    // there too, and the recalculation below keeps them cleared.
                    quoteItemVo.setId(null);
                    quoteItemVos.add(quoteItemVo);
                }
                quoteVoInput.setItems(quoteItemVos);
            }
        }
        // Rebuilds the items and totals from the shared list after the ids are dropped, so what is
        // sent matches what is shown.
        calculateQuoteTotal();
        quoteVoInput.setAppType(AppType.PRO);
        quoteVoInput.setDescription(commentEditText.getText().toString());
        quoteVoInput.setJobId(StaticInfo.job.getId());
        UserVo userVo = new UserVo();
        userVo.setId(StaticInfo.user.getId());
        quoteVoInput.setSender(userVo);

        CustomerVo receiver = new CustomerVo();
        if (StaticInfo.job.getHomeOwnerId() != null) {
            receiver.setId(Long.valueOf(StaticInfo.job.getHomeOwnerId()));
        }
        receiver.setFirstName(StaticInfo.job.getHomeOwnerFirstName());
        receiver.setLastName(StaticInfo.job.getHomeOwnerLastName());
        receiver.setEmail(StaticInfo.job.getHomeOwnerEmail());
        receiver.setMobileNumber(StaticInfo.job.getHomeOwnerMobile());
        quoteVoInput.setReceiver(receiver);
        AddressVo addressVo = new AddressVo();
        addressVo.setDisplayAddress(StaticInfo.job.getPropertyDisplayAddress());
        quoteVoInput.setAddress(addressVo);
        quoteVoInput.setReceiverEmails(StaticInfo.job.getHomeOwnerEmail());
        final Dialog loadingDialog = Utility.loadingDialog(this);

        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<JobHistoryVo>> invoice;
        if (isInvoice) {
            quoteVoInput.setStatus(QuoteStatus.INVOICE);
            quoteVoInput.setType(QuoteType.INVOICE);
            JobHistoryVo historyVo = new JobHistoryVo();
            historyVo.setQuote(quoteVoInput);
            JobVo vo = new JobVo();
            vo.setId(StaticInfo.job.getId());
            historyVo.setJob(vo);
            invoice = apiService.saveJobInvoice(historyVo);
        } else {
            quoteVoInput.setStatus(QuoteStatus.QUOTE);
            quoteVoInput.setType(QuoteType.QUOTE);
            JobHistoryVo historyVo = new JobHistoryVo();
            historyVo.setQuote(quoteVoInput);
            JobVo vo = new JobVo();
            vo.setId(StaticInfo.job.getId());
            historyVo.setJob(vo);
            invoice = apiService.saveJobQuote(historyVo);
        }
        try {
            // A nonzero "templateId" extra attaches that template by id; a missing extra or 0
            // leaves quoteVoInput's template unchanged.
            if (getIntent().getExtras() != null && getIntent().getExtras().getLong("templateId", 0) != 0) {
                InvoiceTemplateVo templateVo = new InvoiceTemplateVo();
                templateVo.setId(getIntent().getExtras().getLong("templateId"));
                quoteVoInput.setTemplate(templateVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        invoice.enqueue(new Callback<ResponseWrapper<JobHistoryVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<JobHistoryVo>> call, Response<ResponseWrapper<JobHistoryVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                // The new id comes from the quote inside the returned history
                                // entry. If that quote is null the exception is caught and the
                                // error toast is shown.
                                Long quoteId = response.body().getData().getQuote().getId();
                                // Tags the device with the new id under INVOICE_SAVE or
                                // QUOTE_SAVE. A failure while tagging does not stop the navigation
                                // below.
                                if (isInvoice) {
                                    try {
                                        JSONObject tags = new JSONObject();
                                        tags.put("INVOICE_SAVE", quoteId);
                                        OneSignal.sendTags(tags);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        JSONObject tags = new JSONObject();
                                        tags.put("QUOTE_SAVE", quoteId);
                                        OneSignal.sendTags(tags);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Opens the saved item in the viewer and closes this screen, so
                                // going back from the viewer skips the editor. Closing also clears
                                // the shared state in onDestroy.
                                Intent intent = new Intent(JobQuoteActivity.this, InvoiceViewActivity.class);
                                intent.putExtra("id", quoteId);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<JobHistoryVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
                Toast.makeText(JobQuoteActivity.this, Utility.SOMETHING_WENT_WRONG,
                        Toast.LENGTH_LONG).show();
            }
        });
    }


}
