/*
 * Robolectric tests that drive the quote and invoice screens through a Device, signed in as an
 * owner account built by Accounts, and then read back what that account holds. Data is seeded
 * either through the screens or directly with Accounts.call and the static helpers borrowed from
 * QuoteInvoiceJobsTest. Each test makes its own fresh device and owner, acts by clicking, typing
 * and tapping, and then checks on-screen totals, toasts, which views are shown, and the JSON in
 * owned("quotes") and owned("sentQuotes"). The private open helper launches InvoiceViewActivity by
 * id and waits for it to load, and assertButtons builds its checks on top of open.
 */
package com.allator.pro.invoice;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.jobFlow.JobQuoteActivity;
import com.allator.pro.payments.LinkBankAccountActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.allator.pro.invoice.QuoteInvoiceJobsTest.addItem;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.bank;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.fillItem;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.invoice;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.job;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.only;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.openJob;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.press;
import static com.allator.pro.invoice.QuoteInvoiceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the quote and invoice jobs rest on: totals with discount and tax (the app's figures,
 * and what it sends), the input checks and their messages, the gates, and InvoiceViewActivity's
 * buttons by type and status.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteInvoiceRulesTest {

    /**
     * Builds a stand-alone invoice with two items through the editor, then checks both the figures
     * on screen and the numbers stored for the owner.
     */
    @Test
    public void theEditorsTotalsAndWhatItSends() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(pro);
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        device.click(R.id.customerLinearLayout);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Eve");
        device.type(R.id.lastname, "Fox");
        device.type(R.id.email, "eve.fox@example.com");
        device.click(R.id.save);
        // Saving the new customer returns to the invoice editor with that customer attached, which
        // the save at the end requires.
        device.waitFor(InvoiceActivity.class);
        // The invoice's own tax, typed first, is not charged once an item carries its tax.
        device.type(R.id.tax, "5");
        // An item's discount comes off price x quantity, its tax is on what is left: 100 - 10 + 7.20.
        fillItem(device, "Labour", "50", "2");
        // These two fields belong to the item editor. The 10% discount takes 10 off 50 x 2 = 100,
        // and the 8% tax is then taken on the remaining 90, giving 7.20.
        device.type(R.id.discount, "10");
        device.type(R.id.tax, "8");
        assertEquals("$97.20", this.<TextView>view(device, R.id.total).getText().toString());
        device.click(R.id.save);
        device.waitFor(InvoiceActivity.class);
        addItem(device, "Parts", "30", "1");
        // An item with its own tax hides the invoice's tax; the discount is 10% of 127.20.
        assertEquals(View.GONE, device.view(R.id.taxLayout).getVisibility());
        device.type(R.id.discount, "10");
        device.type(R.id.paid, "14.48");
        // The sub total is the taxed Labour line plus Parts: 97.20 + 30 = 127.20. The 10% invoice
        // discount removes 12.72, leaving 114.48. Paying 14.48 leaves a balance of exactly 100.00.
        assertEquals("$127.20", this.<TextView>view(device, R.id.sub_total).getText().toString());
        assertEquals("$114.48", this.<TextView>view(device, R.id.total).getText().toString());
        assertEquals("$100.00", this.<TextView>view(device, R.id.balance_due).getText().toString());
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("Eve Fox"), "the saved invoice");

        // What the app sent, as the stand-in keeps it: the item's own discount and tax, the
        // invoice's discount and what was paid.
        JsonObject sent = only(pro.owned("quotes"));
        // Reads the item at index 0 as Labour, so it relies on items being stored in the order
        // they were added.
        JsonObject labour = sent.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(10.0, labour.get("discount").getAsDouble(), 0.001);
        assertEquals(8.0, labour.get("tax").getAsDouble(), 0.001);
        assertEquals(10.0, sent.get("discountPercentage").getAsDouble(), 0.001);
        assertEquals(14.48, sent.get("amountPaid").getAsDouble(), 0.001);
    }

    /**
     * Checks that discount fields stop at 100 in both the item editor and the quote, and that a
     * discount can remove the whole amount.
     */
    @Test
    public void percentagesStopAtAHundredAndAFullDiscountIsTaken() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        job(pro, "Loose fitting", "accept");
        device.signIn(pro);
        openJob(device, "Loose fitting");
        device.click(R.id.quoteBtn);
        device.waitFor(JobQuoteActivity.class);
        // An item whose discount takes all of it is not a valid item.
        device.click(R.id.add_new_item);
        device.waitFor(AddInvoiceItemActivity.class);
        device.tap(text(R.string.service_label));
        device.type(R.id.description, "Fitting");
        device.type(R.id.price, "60");
        device.type(R.id.quantity, "1");
        device.type(R.id.discount, "250");
        // Typing 250 leaves the field reading 100, so the value is capped while typing and not
        // only when saving.
        assertEquals("100", this.<TextView>view(device, R.id.discount).getText().toString());
        device.click(R.id.save);
        // A 60 price with a 100% discount leaves the item worth nothing, and saving is refused
        // with the quote-item message.
        assertEquals(text(R.string.please_add_valid_quote_item), device.toast());
        // Clearing the discount is enough to make the same item valid, and saving then returns to
        // the quote.
        device.type(R.id.discount, "");
        device.click(R.id.save);
        device.waitFor(JobQuoteActivity.class);
        device.settle();
        // On the quote a 100% discount takes all of it off, and the tax is on nothing.
        device.type(R.id.discount, "150");
        device.type(R.id.tax, "7");
        assertEquals("100", this.<TextView>view(device, R.id.discount).getText().toString());
        // A discount of 100 removes all 60, and 7% tax on 0 is 0, so the total shows zero.
        assertEquals("$0.00", this.<TextView>view(device, R.id.total).getText().toString());
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);

        // What the app sent, as the stand-in keeps it.
        JsonObject sent = only(pro.owned("quotes"));
        assertEquals(100.0, sent.get("discountPercentage").getAsDouble(), 0.001);
        // The tax rate is still sent as typed, even though it applied to nothing.
        assertEquals(7.0, sent.get("tax").getAsDouble(), 0.001);
    }

    /**
     * Walks through the refusals of both editors in order and ends by checking that nothing was
     * saved.
     */
    @Test
    public void theEditorsChecksAndTheirMessages() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        job(pro, "Running toilet", "accept");
        device.signIn(pro);

        // A stand-alone invoice needs a customer, then an item.
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        device.click(R.id.save);
        // The stand-alone invoice editor's messages are compared as literal text, while the quote
        // editor's come from string resources.
        assertEquals("Please select customer!", device.toast());
        device.click(R.id.customerLinearLayout);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Eve");
        device.type(R.id.lastname, "Fox");
        device.type(R.id.email, "eve.fox@example.com");
        device.click(R.id.save);
        device.waitFor(InvoiceActivity.class);
        device.click(R.id.save);
        assertEquals("Please add a valid item!", device.toast());
        // Leaving the empty invoice editor returns straight to the main screen without asking
        // first.
        device.back();
        device.waitFor(com.allator.pro.MainActivity.class);

        // A job's quote: an item needs a price, a quantity and a type; the quote needs an item.
        openJob(device, "Running toilet");
        device.click(R.id.quoteBtn);
        device.waitFor(JobQuoteActivity.class);
        device.click(R.id.save);
        assertEquals(text(R.string.please_add_a_valid_item), device.toast());
        device.click(R.id.add_new_item);
        device.waitFor(AddInvoiceItemActivity.class);
        device.type(R.id.description, "Flapper");
        device.type(R.id.quantity, "1");
        device.tap(text(R.string.service_label));
        device.click(R.id.save);
        // Description, quantity and type are set but the price is not, so the item is refused.
        assertEquals(text(R.string.please_add_valid_quote_item), device.toast());
        device.back();
        device.waitFor(JobQuoteActivity.class);
        // Adds a valid item so that leaving the quote triggers the confirmation prompt below.
        addItem(device, "Flapper", "12", "1");
        // Leaving with items asks first; No stays.
        device.back();
        assertTrue(device.texts(), device.texts().contains(text(R.string.are_you_sure)));
        device.tap(text(R.string.no));
        device.settle();
        assertTrue(device.current() instanceof JobQuoteActivity);
        // Answering No keeps the quote unsaved, so the owner still has no quotes.
        assertTrue(pro.owned("quotes").isEmpty());
    }

    /**
     * Covers three send paths: a quote sent directly, an invoice sent from its web preview, and an
     * invoice whose receiver has no mobile number.
     */
    @Test
    public void sendingChecksTheBankAndTheChannel() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long quoteId = invoice(pro, "Bo", "Chan", "QUOTE", 30);
        long invoiceId = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        JsonObject noMobile = QuoteInvoiceJobsTest.items(QuoteInvoiceJobsTest.item("Inspection", 80, 1));
        noMobile.addProperty("type", "INVOICE");
        JsonObject receiver = QuoteInvoiceJobsTest.customer("Di", "Eng");
        // Removes the mobile number from the receiver, which is what disables the SMS options at
        // the end of this test.
        receiver.remove("mobileNumber");
        noMobile.add("receiver", receiver);
        // The POST returns the new record's id, which is read as a long.
        long noMobileId = Accounts.call("POST", "invoice/quote", pro.token, noMobile).getAsLong();
        device.signIn(pro);

        // A quote goes straight to the channels; one must be chosen; once sent the screen closes.
        open(device, quoteId);
        device.tap(text(R.string.send));
        // Confirming with no channel selected is refused.
        device.click(R.id.positivebutton);
        assertEquals(text(R.string.please_select_an_option), device.toast());
        press(device, R.id.radioBoth);
        device.click(R.id.positivebutton);
        device.waitFor(com.allator.pro.MainActivity.class);
        // After the quote is sent with both channels, its stored status becomes SENT.
        assertEquals("SENT", quote(pro, quoteId).get("status").getAsString());

        // The web preview of an invoice: no bank sends to linking one; then the address and the
        // number are checked.
        open(device, invoiceId);
        device.tap(text(R.string.edit));
        device.waitFor(InvoiceActivity.class);
        device.click(R.id.preview);
        device.waitFor(InvoiceWebViewActivity.class);
        device.click(R.id.send);
        device.waitFor(LinkBankAccountActivity.class);
        assertEquals(text(R.string.please_add_banking_details_before_sending_invoice), device.toast());
        // The send form stays open under the bank screen (Device.back() would close that form).
        device.current().onBackPressed();
        device.settle();
        device.waitFor(InvoiceWebViewActivity.class);
        // Links a bank account for the owner, so the next send gets past the bank check and
        // reaches the address and number checks.
        bank(pro);
        // An address with nothing after the @ fails the email check.
        device.type(R.id.email, "cy.diaz@");
        device.click(R.id.send);
        device.waitFor(() -> text(R.string.Enter_valid_email).equals(device.toast()), "the email message");
        device.type(R.id.email, "cy.diaz@example.com");
        device.type(R.id.mobile, "555-01");
        device.click(R.id.send);
        device.waitFor(() -> text(R.string.Enter_valid_mobile).equals(device.toast()), "the mobile message");
        // The single sent record is the quote sent earlier; neither refused invoice send added
        // one.
        assertEquals(1, pro.owned("sentQuotes").size());
        // Two backs close the send form and the preview. The third back, on the editor, asks for
        // confirmation, and Yes returns to the invoice view.
        device.back();
        device.back();
        device.waitFor(InvoiceActivity.class);
        device.back();
        device.tap(text(R.string.yes));
        device.waitFor(InvoiceViewActivity.class);
        device.back();

        // With a bank linked an invoice shows the card-fee notice; a receiver without a mobile
        // number can only be sent an email.
        open(device, noMobileId);
        device.tap(text(R.string.send));
        device.waitFor(() -> device.texts().contains(text(R.string.credit_card_fees)), "the fee notice");
        device.tap(text(R.string.Continue));
        // With no mobile number, only the email option stays enabled.
        assertTrue(device.view(R.id.radioEmail).isEnabled());
        assertFalse(device.view(R.id.radioSms).isEnabled());
        assertFalse(device.view(R.id.radioBoth).isEnabled());
    }

    /**
     * Uses an owner with no subscription whose profile name is set to a placeholder, so both gates
     * come into play.
     */
    @Test
    public void thePermissionAndPlaceholderNameGates() {
        Device device = Device.fresh();
        // No subscribe call here, which is what makes the editor offer plans.
        Accounts pro = Accounts.ownerWithCompany();
        long invoiceId = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        JsonObject name = new JsonObject();
        name.addProperty("firstName", "iTrust");
        name.addProperty("lastName", "Pro");
        // Renames the user through the profile endpoint so that the personalise-your-business
        // prompt appears on send.
        Accounts.call("PUT", "pro/api/v1/user/" + pro.id, pro.token, name);
        device.signIn(pro);

        // No plan: a new invoice offers a subscription.
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        device.waitFor(() -> device.texts().contains(text(R.string.grow_your_bussiness)), "the upgrade offer");
        device.tap(text(R.string.subscribe));
        device.waitFor(PlansActivity.class);
        device.back();
        device.waitFor(InvoiceActivity.class);
        device.back();

        // A profile never personalised must be updated before anything is sent.
        open(device, invoiceId);
        device.tap(text(R.string.send));
        assertTrue(device.texts(), device.texts().contains(text(R.string.personalize_your_business)));
        device.tap(text(R.string.update));
        device.waitFor(ProfileActivity.class);
        // The prompt stops the send before any record is made.
        assertTrue(pro.owned("sentQuotes").isEmpty());
    }

    /**
     * Sets up invoices and quotes in different states and checks the buttons the view shows for
     * each.
     */
    @Test
    public void invoiceViewButtonsFollowTypeAndStatus() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long unsentInvoice = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        long sentInvoice = invoice(pro, "Di", "Eng", "INVOICE", 80);
        long paidInvoice = invoice(pro, "Ed", "Fay", "INVOICE", 60);
        long unsentQuote = invoice(pro, "Bo", "Chan", "QUOTE", 30);
        long sentQuote = invoice(pro, "Al", "Bay", "QUOTE", 40);
        JsonObject email = new JsonObject();
        email.addProperty("sendMail", true);
        // Sending by mail through the API moves these records to the sent state without using the
        // screens.
        Accounts.call("PUT", "invoice/quote/send/" + sentInvoice, pro.token, email);
        Accounts.call("PUT", "invoice/quote/send/" + sentQuote, pro.token, email);
        JsonObject cash = new JsonObject();
        cash.addProperty("paymentMode", "CASH");
        // Recording a cash payment makes this invoice paid.
        Accounts.call("POST", "invoice/pay/" + paidInvoice, pro.token, cash);
        device.signIn(pro);

        // Send (or Resend), Mark as paid, Edit, the paid rows: shown or not.
        assertButtons(device, unsentInvoice, text(R.string.invoice), text(R.string.send), false, true, true);
        assertButtons(device, sentInvoice, text(R.string.invoice), text(R.string.resend), true, false, true);
        // A paid invoice shows no send button at all, but it does show its paid rows.
        assertButtons(device, paidInvoice, text(R.string.invoice), null, false, false, true);
        assertButtons(device, unsentQuote, text(R.string.quote), text(R.string.send), false, true, false);
        assertButtons(device, sentQuote, text(R.string.quote), text(R.string.resend), false, false, false);
    }

    /**
     * Opens a record by id and checks the title, the send button and its label, Mark as paid, Edit
     * and the paid rows. The label is checked only when the button is expected.
     */
    private void assertButtons(Device device, long id, String title, String send, boolean markAsPaid, boolean edit,
                               boolean paidRows) {
        open(device, id);
        // Every assertion message carries the record's id and all visible texts, so a failure
        // shows what was on screen.
        String what = title + " " + id + ": " + device.texts();
        assertEquals(what, title, this.<TextView>view(device, R.id.tittleText).getText().toString());
        Button sendButton = device.view(R.id.send);
        assertEquals(what, send != null, sendButton.isShown());
        if (send != null) {
            assertEquals(what, send, sendButton.getText().toString());
        }
        assertEquals(what, markAsPaid, device.view(R.id.markaspaid).isShown());
        assertEquals(what, edit, device.view(R.id.edit).isShown());
        assertEquals(what, paidRows, device.view(R.id.paidLayout).isShown());
        // Closes the view before the next id is opened.
        device.back();
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private <V extends View> V view(Device device, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (V) device.view(id);
    }

    /**
     * Finds one of the owner's quotes by a linear scan over its id field, and returns null when no
     * entry has that id.
     */
    private static JsonObject quote(Accounts pro, long id) {
        for (JsonObject q : pro.owned("quotes")) {
            if (q.get("id").getAsLong() == id) {
                return q;
            }
        }
        return null;
    }

    /** InvoiceViewActivity for a quote or invoice, as the lists open it (extra "id"). */
    private static InvoiceViewActivity open(Device device, long id) {
        // Starts the activity with the record id in the long extra "id", the same way the lists
        // open it.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), InvoiceViewActivity.class).putExtra("id", id));
        InvoiceViewActivity view = device.waitFor(InvoiceViewActivity.class);
        // The view counts as loaded once any of Send, Resend or Edit appears, or any text contains
        // "$". The last case covers a paid invoice, which shows none of those buttons.
        device.waitFor(() -> device.find(text(R.string.send)) != null || device.find(text(R.string.resend)) != null
                || device.find(text(R.string.edit)) != null || device.texts().contains("$"), "the quote");
        device.settle();
        return view;
    }
}
