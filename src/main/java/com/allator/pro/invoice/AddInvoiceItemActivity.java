/*
 * Edits one line item of an invoice or quote and writes it into the shared list
 * InvoiceActivity.quoteItemVos. The screen runs in edit mode when QuoteItemAdapter.editQuoteItemVo
 * is set, pre-filling the form from that item, and in add mode otherwise. Each change to price,
 * quantity, discount or tax re-runs isValidQuoteItem, which parses the fields, fills quoteItem and
 * shows the line total; saving validates again, then replaces the edited entry or appends a new
 * one and closes. An item picked from InvoiceItemListActivity arrives through the static
 * InvoiceItemAdapter.quoteItem, which onResume consumes.
 */
package com.allator.pro.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.allator.pro.R;
import com.allator.pro.apiManager.enums.QuoteItemType;
import com.allator.pro.apiManager.vo.QuoteItemVo;
import com.allator.pro.invoice.adapters.InvoiceItemAdapter;
import com.allator.pro.pictures.adapters.QuoteItemAdapter;
import com.allator.pro.utilities.Utility;

public class AddInvoiceItemActivity extends AppCompatActivity {

    RadioButton radioService;
    RadioButton radioMaterial;
    CardView loadFromItems;
    EditText descriptionEditText;
    EditText priceEditText;
    EditText quantityEditText;
    EditText discountEditText;
    EditText taxEditText;
    EditText commentEditText;
    TextView totalTextView;
    Switch saveToMyItemsSwitch;
    TextView saveTextView;
    ImageButton backBtn;
    TextView tittleText;

    /**
     * Created by the first passing validation in add mode; in edit mode it is the same object as
     * QuoteItemAdapter.editQuoteItemVo, so each passing validation writes straight into that
     * entry.
     */
    QuoteItemVo quoteItem = null;

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // An item left in InvoiceItemAdapter.quoteItem when this screen resumes is appended to the
        // invoice items and cleared so a later resume does not add it twice; the screen then
        // closes without using the form.
        if(InvoiceItemAdapter.quoteItem != null) {
            InvoiceActivity.quoteItemVos.add(InvoiceItemAdapter.quoteItem);
            InvoiceItemAdapter.quoteItem = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared edit item makes the next opening of this screen start in add mode;
        // a screen recreated for a configuration change goes on editing it.
        if (QuoteItemAdapter.editQuoteItemVo != null && !isChangingConfigurations()) {
            QuoteItemAdapter.editQuoteItemVo = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back press acts as save: a valid form commits the item and closes, an
        // invalid one shows a toast and keeps the screen open. In add mode it leaves without
        // adding anything.
        if (QuoteItemAdapter.editQuoteItemVo != null) {
            if(isValidQuoteItem()) {
                if (saveToMyItemsSwitch.isChecked()) {
                    quoteItem.setSaveItem(true);
                }
                if (QuoteItemAdapter.editQuoteItemVo != null) {
                    // indexOf locates the edited entry in the shared list by equals, and set puts
                    // quoteItem into that slot.
                    InvoiceActivity.quoteItemVos.set(InvoiceActivity.quoteItemVos.indexOf(QuoteItemAdapter.editQuoteItemVo), quoteItem);
                } else {
                    InvoiceActivity.quoteItemVos.add(quoteItem);
                }
                finish();
            } else {
                Toast.makeText(AddInvoiceItemActivity.this, R.string.please_add_valid_quote_item, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);

        radioService = findViewById(R.id.radioService);
        radioMaterial = findViewById(R.id.radioMaterial);
        loadFromItems = findViewById(R.id.loadFromItems);
        descriptionEditText = findViewById(R.id.description);
        descriptionEditText.requestFocus();
        priceEditText = findViewById(R.id.price);
        quantityEditText = findViewById(R.id.quantity);
        discountEditText = findViewById(R.id.discount);
        taxEditText = findViewById(R.id.tax);
        commentEditText = findViewById(R.id.comment);
        totalTextView = findViewById(R.id.total);
        saveToMyItemsSwitch = findViewById(R.id.saveToMyItems);
        saveTextView = findViewById(R.id.save);
        backBtn = findViewById(R.id.backBtn);
        tittleText = findViewById(R.id.tittleText);

        Utility.setupUI(findViewById(R.id.parent), this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The isInvoice extra picks the title: true shows the invoice wording, false or absent
            // the quote wording; with no extras at all the layout's own title stays.
            if (b.getBoolean("isInvoice")) {
                tittleText.setText(R.string.invoice_item);
            } else {
                tittleText.setText(R.string.quote_item);
            }
        }
        // Pre-filling happens before setUpListener registers the text watchers, so loading the
        // stored values does not trigger validation and the stored total is shown until a field
        // changes.
        if (QuoteItemAdapter.editQuoteItemVo != null) {
            try {
                quoteItem = QuoteItemAdapter.editQuoteItemVo;
                // A type other than PRODUCT or SERVICE leaves both radio buttons unchecked, which
                // fails validation until the user picks one.
                if (quoteItem.getType().equals(QuoteItemType.PRODUCT)) {
                    radioMaterial.setChecked(true);
                } else if (quoteItem.getType().equals(QuoteItemType.SERVICE)) {
                    radioService.setChecked(true);
                }
                descriptionEditText.setText(quoteItem.getName());
                priceEditText.setText(Utility.getFormattedNumber(quoteItem.getAmount()));
                quantityEditText.setText(Utility.getFormattedNumber(quoteItem.getQuantity()));
                totalTextView.setText(Utility.getFormattedNumber(quoteItem.getTotal()));
                taxEditText.setText(Utility.getFormattedNumber(quoteItem.getTax()));
                discountEditText.setText(Utility.getFormattedNumber(quoteItem.getDiscount()));
                commentEditText.setText(quoteItem.getDescription());
            } catch (Exception ex) {
                // A failure while filling the form is printed, and the fields after the failing
                // step stay empty.
                ex.printStackTrace();
            }
        }
        setUpListener();
    }

    /**
     * Wires the buttons and text watchers; called once from onCreate after the form is filled.
     */
    private void setUpListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back press, this path also runs in add mode, where the validated item
                // is appended to the shared list instead of replacing an entry.
                if(isValidQuoteItem()) {
                    // The switch only sets the save flag; turning it off does not clear a flag
                    // already true on an edited item.
                    if (saveToMyItemsSwitch.isChecked()) {
                        quoteItem.setSaveItem(true);
                    }
                    if (QuoteItemAdapter.editQuoteItemVo != null) {
                        InvoiceActivity.quoteItemVos.set(InvoiceActivity.quoteItemVos.indexOf(QuoteItemAdapter.editQuoteItemVo), quoteItem);
                    } else {
                        InvoiceActivity.quoteItemVos.add(quoteItem);
                    }
                    finish();
                } else {
                    Toast.makeText(AddInvoiceItemActivity.this, R.string.please_add_valid_quote_item, Toast.LENGTH_SHORT).show();
                }
            }
        });

        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Validating on every keystroke keeps quoteItem and the total label in step with
                // the form; the returned flag is ignored here.
                isValidQuoteItem();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isValidQuoteItem();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The percentage watcher is registered before the validation watcher, so for each change
        // it runs first.
        discountEditText.addTextChangedListener(new Utility.CheckPercentage());
        discountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isValidQuoteItem();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same order as the discount field: the percentage watcher runs before validation.
        taxEditText.addTextChangedListener(new Utility.CheckPercentage());

        taxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isValidQuoteItem();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadFromItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the saved-items list; whatever is in InvoiceItemAdapter.quoteItem when
                // this screen comes back is picked up in onResume.
                Intent intent = new Intent(AddInvoiceItemActivity.this, InvoiceItemListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns whether the form describes a usable item and, when the required fields pass, writes
     * the parsed values and computed amounts into quoteItem and shows the total. Price, quantity
     * and a type are required; blank tax and discount count as 0.
     */
    private boolean isValidQuoteItem() {
        boolean flag = true;
        try {
            if (descriptionEditText.getText() == null) {
                flag = false;
            }
            double amount = 0.0, quantity = 0.0, tax = 0.0, discount = 0.0, taxAmount = 0.0, discountAmount = 0.0, total = 0.0;
            if (Utility.isValidString(priceEditText.getText().toString())) {
                amount = Double.parseDouble(priceEditText.getText().toString());
            } else {
                flag = false;
            }
            if (Utility.isValidString(quantityEditText.getText().toString())) {
                quantity = Double.parseDouble(quantityEditText.getText().toString());
            } else {
                flag = false;
            }
            if (Utility.isValidString(taxEditText.getText().toString())) {
                tax = Double.parseDouble(taxEditText.getText().toString());
            }
            if (Utility.isValidString(discountEditText.getText().toString())) {
                discount = Double.parseDouble(discountEditText.getText().toString());
            }
            if (!(radioService.isChecked() || radioMaterial.isChecked())) {
                flag = false;
            }

            // Only a form that passed the required checks touches quoteItem; otherwise the
            // previous item and total label stay as they were.
            if (flag) {
                if (quoteItem == null) {
                    quoteItem = new QuoteItemVo();
                }
                quoteItem.setName(descriptionEditText.getText().toString());
                quoteItem.setAmount(amount);
                quoteItem.setQuantity(quantity);
                if (commentEditText.getText() != null) {
                    quoteItem.setDescription(commentEditText.getText().toString());
                }
                // With price 50, quantity 2, discount 10 and tax 5, the base total is 100, the
                // discount amount 10, the tax 5% of 90 = 4.5, and the line total 100 - 10 + 4.5 =
                // 94.5.
                total = amount * quantity;

                if (discount > 0) {
                    discountAmount = (total / 100) * discount;
                }
                // tax is applied to the amount left after the discount
                if (tax > 0) {
                    taxAmount = ((total - discountAmount) / 100) * tax;
                }
                quoteItem.setTax(tax);
                quoteItem.setTaxAmount(taxAmount);
                quoteItem.setDiscount(discount);
                quoteItem.setDiscountAmount(discountAmount);

                // A discount of 100% or more makes the item invalid, and so does a zero base
                // total, since 0 >= 0.
                if (discountAmount >= total) {
                    flag = false;
                }

                total = total - discountAmount + taxAmount;
                quoteItem.setTotal(total);

                // Service maps to SERVICE and material to PRODUCT, the same pairing onCreate uses
                // to check a radio button.
                if (radioService.isChecked()) {
                    quoteItem.setType(QuoteItemType.SERVICE);
                }
                if (radioMaterial.isChecked()) {
                    quoteItem.setType(QuoteItemType.PRODUCT);
                }
                // Only this path adds the dollar sign; the total pre-filled in onCreate shows the
                // bare number.
                totalTextView.setText("$" + Utility.getFormattedNumber(total));
            }
        } catch (Exception e) {
            // Parse errors are printed rather than thrown, so a malformed number typed into a
            // field does not crash the screen.
            e.printStackTrace();
        }
        return flag;
    }

    public void setQuoteItem(QuoteItemVo quoteItem) {

    }

}
