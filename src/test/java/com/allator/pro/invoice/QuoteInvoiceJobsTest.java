/*
 * Runs the quote and invoice screens end to end on a simulated Device: creating, editing, listing,
 * deleting, sending, viewing and marking paid, plus the older quote editor. Each test subscribes a
 * fresh owner and builds the jobs, quotes and invoices it needs with REST calls through
 * Accounts.call before signing in. It then drives the screens by taps and typing. Finally it
 * checks the records the backend holds for that owner through owned(). The job helper pushes a job
 * through status moves, and move attaches a quote with a fixed receiver when one is given. Typed
 * amounts are checked both as shown text and as stored totals.
 */
package com.allator.pro.invoice;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.customer.CustomerViewActivity;
import com.allator.pro.jobFlow.JobDetailActivity;
import com.allator.pro.jobFlow.JobQuoteActivity;
import com.allator.pro.jobFlow.QuoteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quotes and invoices (J29–J39, J77, J78), each as a person does it, against the backend
 * stand-in. Jobs are brought to the state a job needs through the stand-in's REST paths.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteInvoiceJobsTest {

    @Test
    public void j29QuoteForAJob() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        // The job is only accepted and has no quote yet when the quote button is used.
        long jobId = job(pro, "Leaky kitchen tap", "accept");
        device.signIn(pro);
        openJob(device, "Leaky kitchen tap");
        device.click(R.id.quoteBtn);
        device.waitFor(JobQuoteActivity.class);
        addItem(device, "Replace washer", "40", "2");
        // Discount and tax are percentages applied in turn: 40 × 2 = 80, less 10 % is 72, plus 5 %
        // tax is 75.60, the finalTotal checked below.
        device.type(R.id.discount, "10");
        device.type(R.id.tax, "5");
        device.type(R.id.comment, "Parts included");
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.settle();

        // only fails the test unless exactly one quote is stored, so a second save would be caught
        // here.
        JsonObject quote = only(pro.owned("quotes"));
        assertEquals("QUOTE", quote.get("type").getAsString());
        assertEquals(jobId, quote.get("jobId").getAsLong());
        assertEquals(75.6, quote.get("finalTotal").getAsDouble(), 0.001);
        assertEquals("Parts included", quote.get("description").getAsString());
        // The receiver is taken from the job's home owner, whose email job() sets.
        assertEquals("ann.lee@example.com", quote.getAsJsonObject("receiver").get("email").getAsString());
        // Saving a quote is expected to move the job's own status to QUOTE.
        assertEquals("QUOTE", jobOf(pro, jobId).get("status").getAsString());
        assertTrue(device.texts(), device.texts().contains("Replace washer") && device.texts().contains("$75.60"));
    }

    @Test
    public void j30InvoiceForACompletedJob() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long jobId = job(pro, "New water heater", "accept");
        // One Service call item of 150 is the whole of the quote that gets approved.
        long quoteId = jobQuote(pro, jobId, "quote", 150, 1);
        // The quote is sent; the customer opens the sent link and approves it.
        Accounts.call("PUT", "invoice/quote/send/" + quoteId, pro.token, new JsonObject());
        // sendForm submits the page at the link the send stored; the next line expects that to
        // mark the quote approved.
        Accounts.sendForm(only(pro.owned("sentQuotes")).get("link").getAsString());
        assertEquals("APPROVED_QUOTE", jobOf(pro, jobId).get("status").getAsString());
        // Start, then complete; after that the detail button is expected to read send invoice.
        move(pro, jobId, "start", null);
        move(pro, jobId, "complete", null);
        device.signIn(pro);
        openJob(device, "New water heater");
        assertEquals(text(R.string.send_invoice_caps), device.<android.widget.Button>view(R.id.quoteBtn).getText().toString());
        device.click(R.id.quoteBtn);
        device.waitFor(JobQuoteActivity.class);
        // The invoice form is prefilled from the approved quote, so its Service call item appears
        // without being added.
        device.waitFor(() -> device.texts().contains("Service call"), "the approved quote's items");
        // The form's text is expected to begin with the invoice title and not the quote one.
        assertTrue(device.texts(), device.texts().startsWith(text(R.string.invoice)));
        // Paying 50 of the 150 total leaves the $100.00 balance due, which is checked at once,
        // before saving.
        device.type(R.id.paid, "50");
        assertEquals("$100.00", device.<android.widget.TextView>view(R.id.balance_due).getText().toString());
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.settle();

        // Index 1 is the invoice; the quote from jobQuote is index 0 in the stored order.
        JsonObject invoice = pro.owned("quotes").get(1);
        assertEquals("INVOICE", invoice.get("type").getAsString());
        assertEquals("Service call", invoice.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(100.0, invoice.get("payableAmount").getAsDouble(), 0.001);
        assertEquals("INVOICE", jobOf(pro, jobId).get("status").getAsString());
        assertTrue(device.texts(), device.texts().contains("$50.00") && device.texts().contains("$100.00"));
    }

    @Test
    public void j31SaveTheJobsCustomer() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        job(pro, "Clogged drain", "accept");
        device.signIn(pro);
        openJob(device, "Clogged drain");
        // Tapping the customer block opens the job's home owner as a customer that can be saved.
        device.click(R.id.customerLayout);
        device.waitFor(CustomerViewActivity.class);
        assertTrue(device.texts(), device.texts().contains("ann.lee@example.com"));
        device.click(R.id.save);
        // Waits for a dialog whose text includes the customer-saved message.
        device.waitFor(() -> device.dialog() != null && device.texts().contains(text(R.string.customer_saved)), "customer saved");
        device.tap(text(R.string.ok));
        device.waitFor(JobDetailActivity.class);

        // Exactly one customer is stored, built from the job's home owner with the first name and
        // mobile that job() set.
        JsonObject customer = only(pro.owned("customers"));
        assertEquals("Ann", customer.get("firstName").getAsString());
        assertEquals("4045550123", customer.get("mobileNumber").getAsString());
    }

    @Test
    public void j32EditAQuoteAndAnInvoice() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long jobId = job(pro, "Dripping shower", "accept");
        long quoteId = jobQuote(pro, jobId, "quote", 100, 1);
        move(pro, jobId, "start", null);
        move(pro, jobId, "complete", null);
        // The quote and the invoice are both 100, and both are edited from the job's tabs below.
        long invoiceId = jobQuote(pro, jobId, "invoice", 100, 1);
        device.signIn(pro);
        openJob(device, "Dripping shower");

        // Opens the QUOTE tab's $100.00 row and then its editor; the 20 % discount applies to
        // whatever items remain.
        editFromTab(device, "QUOTE", "$100.00");
        device.type(R.id.discount, "20");
        // The saved item replaced by a new one, one more added and × again; the discount stays.
        row(device, "Service call").findViewById(R.id.close).performClick();
        device.settle();
        addItem(device, "Washer", "100", "1");
        // The extra item is added and removed again, so the stored quote must end with the Washer
        // alone.
        addItem(device, "Old valve", "5", "1");
        row(device, "Old valve").findViewById(R.id.close).performClick();
        device.settle();
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("$80.00"), "the edited quote");
        device.back();
        device.waitFor(JobDetailActivity.class);
        // The invoice is still listed at its $100.00 total; paying 40 leaves the $60.00 balance.
        editFromTab(device, "INVOICE", "$100.00");
        device.type(R.id.paid, "40");
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("$60.00"), "the edited invoice");

        JsonObject quote = pro.owned("quotes").get(0);
        // The ids must match those created above, which shows the edits updated the records
        // instead of adding new ones; the size check confirms two in all.
        assertEquals(quoteId, quote.get("id").getAsLong());
        assertEquals(80.0, quote.get("finalTotal").getAsDouble(), 0.001);
        assertEquals(1, quote.getAsJsonArray("items").size());
        assertEquals("Washer", quote.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject invoice = pro.owned("quotes").get(1);
        assertEquals(invoiceId, invoice.get("id").getAsLong());
        assertEquals("INVOICE", invoice.get("type").getAsString());
        assertEquals(60.0, invoice.get("payableAmount").getAsDouble(), 0.001);
        assertEquals(2, pro.owned("quotes").size());

        // From the Invoices tab after a new start, and again after another customer's job was
        // opened: the invoice stays on its own job and customer.
        JsonObject other = new JsonObject();
        other.addProperty("service", "Plumbing");
        other.addProperty("description", "Loose railing");
        other.addProperty("homeOwnerFirstName", "Bo");
        other.addProperty("homeOwnerEmail", "bo.kim@example.com");
        // A second job for another home owner is created and accepted, so opening it later can be
        // checked not to move the invoice onto it.
        move(pro, Accounts.call("POST", "pro/api/v1/job", pro.token, other).getAsJsonObject().get("id").getAsLong(), "accept", null);
        // A second Device launches the app anew, with no sign-in call of its own.
        Device restarted = Device.fresh();
        restarted.launch();
        restarted.waitFor(MainActivity.class);
        restarted.back();
        // From the Invoices tab the invoice still shows its 100 total, and 10 % off makes it
        // $90.00.
        editFromTab(restarted, text(R.string.tab_invoices), "$100.00");
        restarted.type(R.id.discount, "10");
        restarted.click(R.id.save);
        restarted.waitFor(() -> restarted.texts().contains("$90.00"), "the edited invoice");
        restarted.back();
        restarted.waitFor(MainActivity.class);
        // The case under test is opening another customer's job between the two edits.
        openJob(restarted, "Loose railing");
        restarted.back();
        restarted.waitFor(MainActivity.class);
        // Editing the same invoice again with 30 % off gives $70.00. The discount is taken from
        // the 100 total, not from the already discounted 90.
        editFromTab(restarted, text(R.string.tab_invoices), "$90.00");
        restarted.type(R.id.discount, "30");
        restarted.click(R.id.save);
        restarted.waitFor(() -> restarted.texts().contains("$70.00"), "the edited invoice");
        invoice = pro.owned("quotes").get(1);
        // After both edits the invoice is expected to keep its own jobId and receiver and to store
        // the last discount of 30.
        assertEquals(jobId, invoice.get("jobId").getAsLong());
        assertEquals("ann.lee@example.com", invoice.getAsJsonObject("receiver").get("email").getAsString());
        assertEquals(30.0, invoice.get("discountPercentage").getAsDouble(), 0.001);
    }

    @Test
    public void j33LineItemsAndSavedItems() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        // A saved item made by posting a quote with saveItem set, so it appears in the saved-items
        // list later.
        savedItem(pro, "Copper pipe", 12.5, 4);
        long jobId = job(pro, "Burst pipe", "accept");
        device.signIn(pro);
        // On a stand-alone invoice, × on an item with its own tax.
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        fillItem(device, "Gasket", "10", "1");
        // The tax is typed on the item screen before saving, which gives this item its own tax.
        device.type(R.id.tax, "5");
        device.click(R.id.save);
        // Saving the item returns to the same stand-alone invoice form.
        device.waitFor(InvoiceActivity.class);
        device.settle();
        row(device, "Gasket").findViewById(R.id.close).performClick();
        device.settle();
        assertNull(device.find("Gasket"));
        // After the only taxed item is removed, the tax row is still expected to be visible on the
        // stand-alone invoice.
        assertEquals(View.VISIBLE, device.view(R.id.taxLayout).getVisibility());
        device.back();
        openJob(device, "Burst pipe");
        device.click(R.id.quoteBtn);
        device.waitFor(JobQuoteActivity.class);

        // A new item with its own discount and tax, kept in my items.
        fillItem(device, "Labour", "50", "2");
        // These fields are on the item screen: 50 × 2 = 100, less 10 % is 90, plus 8 % tax is
        // 97.20, the item total checked below.
        device.type(R.id.discount, "10");
        device.type(R.id.tax, "8");
        // press ticks the check box so the item is also kept in my items.
        press(device, R.id.saveToMyItems);
        device.click(R.id.save);
        device.waitFor(JobQuoteActivity.class);
        // On the job quote the tax row is expected to be hidden, even though the item carries tax.
        assertEquals(View.GONE, device.view(R.id.taxLayout).getVisibility());

        // A saved item, then its quantity changed.
        device.click(R.id.add_new_item);
        device.waitFor(AddInvoiceItemActivity.class);
        device.click(R.id.loadFromItems);
        device.waitFor(InvoiceItemListActivity.class);
        device.waitFor(() -> device.find("Copper pipe"), "the saved item");
        // Picking the saved item returns straight to the quote form with the item added.
        device.tap("Copper pipe");
        device.waitFor(JobQuoteActivity.class);
        device.settle();
        // Tapping the new row reopens it on the item screen for editing.
        device.tap("Copper pipe");
        device.waitFor(AddInvoiceItemActivity.class);
        // Turned while the line is open, the screen goes on editing that line.
        device.rotate();
        device.type(R.id.quantity, "2");
        device.click(R.id.save);
        device.waitFor(JobQuoteActivity.class);

        // One more, removed again.
        addItem(device, "Old valve", "5", "1");
        row(device, "Old valve").findViewById(R.id.close).performClick();
        device.settle();
        assertNull(device.find("Old valve"));
        // The form total is the two kept lines, 97.20 + 25.00 = 122.20; the removed 5.00 line is
        // not counted.
        assertEquals("$122.20", device.<android.widget.TextView>view(R.id.total).getText().toString());

        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        JsonObject quote = null;
        // The loop keeps the last stored quote with this jobId; quotes without a jobId, such as
        // the one savedItem posted, are skipped.
        for (JsonObject q : pro.owned("quotes")) {
            if (q.has("jobId") && q.get("jobId").getAsLong() == jobId) {
                quote = q;
            }
        }
        JsonArray items = quote.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals(97.2, items.get(0).getAsJsonObject().get("total").getAsDouble(), 0.001);
        assertEquals(25.0, items.get(1).getAsJsonObject().get("total").getAsDouble(), 0.001);
        // The line loaded from saved items keeps a savedItemId that links it back to that entry.
        assertTrue(items.get(1).getAsJsonObject().has("savedItemId"));
        List<String> saved = new ArrayList<>();
        for (JsonObject s : pro.owned("savedItems")) {
            saved.add(s.get("name").getAsString());
        }
        // The saved items are expected to include both the item ticked for saving and the one
        // posted with saveItem.
        assertTrue(saved.toString(), saved.contains("Labour") && saved.contains("Copper pipe"));
    }

    @Test
    public void j34MyInvoices() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        // A QUOTE that belongs to no job; the invoice list is expected to leave it out.
        invoice(pro, "Bo", "Chan", "QUOTE", 30);
        invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        // A completed job with an invoice of 90, so the list mixes job invoices and stand-alone
        // invoices.
        long jobId = job(pro, "Gas leak check", "accept", "start", "complete");
        jobQuote(pro, jobId, "invoice", 90, 1);
        device.signIn(pro);
        device.tap(text(R.string.tab_invoices));
        device.waitFor(() -> device.find("Cy Diaz"), "the invoice list");

        String texts = device.texts();
        assertTrue(texts, texts.contains("Ann Lee") && texts.contains("$90.00") && texts.contains("$120.00"));
        // None of these invoices has been sent, so an UNSENT status is expected in the list.
        assertTrue(texts, texts.contains("UNSENT"));
        assertFalse(texts, texts.contains("Bo Chan"));
        device.tap("Cy Diaz");
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("$120.00"), "the invoice");
    }

    @Test
    public void j35AStandAloneInvoice() throws IOException {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        // The picture is written before the picker opens, so it is there to be chosen.
        File photo = picture("sink.jpg");
        // Storage and camera permissions are granted up front, so the photo flow does not stop at
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        device.signIn(pro);
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        device.settle();

        // The receiver is created through the new-customer screen, which then returns to the
        // invoice form.
        device.click(R.id.customerLinearLayout);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Eve");
        device.type(R.id.lastname, "Fox");
        device.type(R.id.email, "eve.fox@example.com");
        device.type(R.id.mobile, "4045550188");
        device.click(R.id.save);
        device.waitFor(InvoiceActivity.class);
        addItem(device, "Boiler service", "200", "1");
        // 200 less 10 % is 180, plus 5 % tax is 189, and 50 paid leaves 139: these are the $139.00
        // balance and the stored totals checked below.
        device.type(R.id.discount, "10");
        device.type(R.id.tax, "5");
        device.type(R.id.paid, "50");
        device.type(R.id.comment, "Due in two weeks");
        device.click(R.id.dueDateLinearLayout);
        Calendar due = Calendar.getInstance();
        // Fourteen days ahead; Calendar rolls over the end of a month or year, so the date stays
        // valid.
        due.add(Calendar.DAY_OF_MONTH, 14);
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button applies the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        device.click(R.id.addPhotos);
        device.waitFor(ImagesSelectorActivity.class);
        device.tap("sink.jpg");
        device.tap("Done");
        device.waitFor(InvoiceActivity.class);
        RecyclerView photos = device.view(R.id.photos_recycler_view);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("$139.00", device.<android.widget.TextView>view(R.id.balance_due).getText().toString());
        device.click(R.id.save);
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("Eve Fox"), "the saved invoice");

        JsonObject invoice = only(pro.owned("quotes"));
        assertEquals("INVOICE", invoice.get("type").getAsString());
        // A stand-alone invoice is stored with no jobId field at all.
        assertFalse(invoice.has("jobId"));
        assertEquals(189.0, invoice.get("finalTotal").getAsDouble(), 0.001);
        assertEquals(139.0, invoice.get("payableAmount").getAsDouble(), 0.001);
        assertEquals("Due in two weeks", invoice.get("description").getAsString());
        // The picked date lies in the future, so the stored due date in milliseconds is later than
        // now.
        assertTrue(invoice.get("dueDate").getAsLong() > System.currentTimeMillis());
        // The code shows the picked photos but never uploads them.
        assertTrue(pro.owned("uploads").isEmpty());
        // The source picture is still on disk after the invoice is saved.
        assertTrue(photo.isFile());
    }

    @Test
    public void j36DeleteAnInvoice() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        // One invoice of no job and one tied to a completed job, so the two delete cases can be
        // compared.
        long loose = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        long jobId = job(pro, "Roof drain", "accept", "start", "complete");
        long linked = jobQuote(pro, jobId, "invoice", 90, 1);
        device.signIn(pro);
        device.tap(text(R.string.tab_invoices));
        device.waitFor(() -> device.find("Cy Diaz"), "the invoice list");

        // Deleting the job's invoice is expected to be refused with a notice.
        menu(device, "Ann Lee", "Delete");
        device.waitFor(() -> device.texts().contains("Unable to Delete!"), "the job-invoice notice");
        device.tap(text(R.string.ok));
        menu(device, "Cy Diaz", "Delete");
        // The stand-alone row disappears from the list once it is deleted.
        device.waitFor(() -> device.find("Cy Diaz") == null, "the row removed");

        List<Long> left = new ArrayList<>();
        for (JsonObject q : pro.owned("quotes")) {
            left.add(q.get("id").getAsLong());
        }
        // The job's invoice is still stored, and the stand-alone one is gone.
        assertTrue(left.toString(), left.contains(linked) && !left.contains(loose));
    }

    @Test
    public void j37SendAnInvoiceAndResend() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long id = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        device.signIn(pro);
        openInvoice(device, "Cy Diaz");
        device.tap(text(R.string.send));
        // No bank details were added for this account, and sending first shows the bank prompt;
        // choosing cheque or cash moves past it.
        device.waitFor(() -> device.texts().contains(text(R.string.add_bank_info)), "the bank prompt");
        device.tap(text(R.string.check_or_cash));
        // Ticks email as the way to send; the address comes from the invoice's customer.
        press(device, R.id.radioEmail);
        device.click(R.id.positivebutton);
        // Resend appears once the first send has gone through.
        device.waitFor(() -> device.find(text(R.string.resend)), "Resend");

        JsonObject sent = only(pro.owned("sentQuotes"));
        assertEquals(id, sent.get("quoteId").getAsLong());
        assertEquals("cy.diaz@example.com", sent.get("email").getAsString());
        // Sent by email only, so the mobile is either absent or JSON null.
        assertTrue(sent.get("mobileNumber") == null || sent.get("mobileNumber").isJsonNull());
        assertEquals("SENT", only(pro.owned("quotes")).get("status").getAsString());
        // After sending, mark as paid is offered.
        assertNotNull(device.texts(), device.find(text(R.string.mark_as_paid)));

        // Resent with Email ticked, then SMS: it goes out by SMS alone.
        device.tap(text(R.string.resend));
        device.waitFor(() -> device.texts().contains(text(R.string.add_bank_info)), "the bank prompt");
        device.tap(text(R.string.check_or_cash));
        press(device, R.id.radioEmail);
        press(device, R.id.radioSms);
        device.click(R.id.positivebutton);
        // The wait is on the stored send count, which shows that the second send has finished.
        device.waitFor(() -> pro.owned("sentQuotes").size() == 2, "the invoice resent");
        JsonObject resent = pro.owned("sentQuotes").get(1);
        assertTrue(resent.toString(), resent.get("email") == null || resent.get("email").isJsonNull());
        assertEquals("4045550123", resent.get("mobileNumber").getAsString());
    }

    @Test
    public void j38ViewAnInvoice() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long jobId = job(pro, "Sump pump", "accept", "start", "complete");
        // One Pump item of 200 with a 10 % discount, 5 % tax and 50 paid, sent as the invoice
        // move's quote.
        JsonObject quote = items(item("Pump", 200, 1));
        quote.addProperty("discountPercentage", 10);
        quote.addProperty("tax", 5);
        quote.addProperty("amountPaid", 50);
        move(pro, jobId, "invoice", quote);
        device.signIn(pro);
        openJob(device, "Sump pump");
        device.tap("INVOICE");
        // The row shows the 189 total: 200 − 20 = 180, plus 9 tax.
        device.waitFor(() -> device.find("$189.00"), "the invoice row");
        device.tap("$189.00");
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.texts().contains("$139.00"), "the invoice");

        String texts = device.texts();
        // Each figure of that sum must appear: price 200, discount 20, tax 9, total 189, paid 50
        // and balance 139.
        for (String shown : new String[]{text(R.string.invoice), "Ann Lee", "Pump", "$200.00", "$20.00", "$9.00",
                "$189.00", "$50.00", "$139.00"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }

    @Test
    public void j39MarkAnInvoicePaidByCheque() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long id = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        JsonObject to = new JsonObject();
        to.addProperty("sendMail", true);
        // The invoice is sent by mail through the REST call, so it opens already sent.
        Accounts.call("PUT", "invoice/quote/send/" + id, pro.token, to);
        device.signIn(pro);
        openInvoice(device, "Cy Diaz");
        device.tap(text(R.string.mark_as_paid));
        device.waitFor(() -> device.dialog() != null, "the payment popup");
        // The payment popup is expected to show the full 120 owed.
        assertTrue(device.texts(), device.texts().contains("$120.00"));
        device.type(R.id.chequeNumber, "1042");
        device.type(R.id.bank, "First Bank");
        device.type(R.id.comment, "Paid on site");
        device.click(R.id.markaspaid);
        device.waitFor(MainActivity.class);
        device.waitFor(() -> device.find("PAID"), "the paid invoice in the list");

        JsonObject invoice = only(pro.owned("quotes"));
        assertEquals("PAID", invoice.get("status").getAsString());
        JsonObject payment = only(pro.owned("invoicePayments"));
        assertEquals("CHEQUE", payment.get("paymentMode").getAsString());
        assertEquals("1042", payment.get("chequeNumber").getAsString());
        // The cheque payment records the whole 120.
        assertEquals(120.0, payment.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void j77PreviewAndSendAnInvoiceAsAWebPage() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long id = invoice(pro, "Cy", "Diaz", "INVOICE", 120);
        bank(pro);
        device.signIn(pro);
        device.click(R.id.invoice);
        device.waitFor(InvoiceActivity.class);
        // On a blank new invoice the preview button is hidden; it is used on the existing invoice
        // below.
        assertEquals(View.GONE, device.view(R.id.preview).getVisibility());
        device.back();
        openInvoice(device, "Cy Diaz");
        device.waitFor(() -> device.find(text(R.string.edit)), "Edit");
        device.tap(text(R.string.edit));
        device.waitFor(InvoiceActivity.class);
        device.settle();
        device.click(R.id.preview);
        InvoiceWebViewActivity preview = device.waitFor(InvoiceWebViewActivity.class);
        WebView page = preview.findViewById(R.id.webview);
        // The preview page's URL is expected to end with the invoice id followed by /1.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("webpages/preview/" + id + "/1"));
        // Accounts.page fetches the HTML at that URL, so the rendered content can be checked.
        String html = Accounts.page(shadowOf(page).getLastLoadedUrl());
        assertTrue(html, html.contains("Cy Diaz") && html.contains("Inspection") && html.contains("Total: $120.00"));
        // An unsent invoice opens the send form at once, filled from the receiver.
        assertEquals("cy.diaz@example.com", device.<android.widget.EditText>view(R.id.email).getText().toString());
        // The mobile is typed in a formatted style; the stored send below checks only the email.
        device.type(R.id.mobile, "(404) 555-0177");
        device.click(R.id.send);
        device.waitFor(() -> device.texts().contains(text(R.string.invoice_sent)), "the sent notice");
        device.tap(text(R.string.okay));
        device.waitFor(InvoiceActivity.class);

        JsonObject sent = only(pro.owned("sentQuotes"));
        assertEquals(id, sent.get("quoteId").getAsLong());
        // Sending is expected to mark the invoice SENT.
        assertEquals("SENT", only(pro.owned("quotes")).get("status").getAsString());
        assertEquals("cy.diaz@example.com", sent.get("email").getAsString());
    }

    @Test
    public void j78TheOlderQuoteEditor() {
        Device device = Device.fresh();
        Accounts pro = Accounts.ownerWithCompany().subscribe(8);
        long jobId = job(pro, "Noisy pipes", "accept");
        // A quote of 80 exists before the job starts, so the status history lists its creation.
        jobQuote(pro, jobId, "quote", 80, 1);
        move(pro, jobId, "start", null);
        device.signIn(pro);
        openJob(device, "Noisy pipes");
        device.waitFor(() -> device.find("Job started"), "the status history");
        device.tap("Job started");
        // Tapping a plain status entry stays on the job detail screen.
        assertTrue(device.current() instanceof JobDetailActivity);
        // The quote entry is scrolled into view before it is tapped.
        device.scrollTo("Quote of $80.00 created");
        device.tap("Quote of $80.00 created");
        device.waitFor(QuoteActivity.class);
        device.click(R.id.addItemBtn);
        device.type(R.id.itemTitle, "Pipe clamps");
        device.type(R.id.itemAmount, "15");
        device.type(R.id.itemQty, "2");
        device.click(R.id.itemSave);
        // Saving without an item type is expected to fail with a toast.
        assertEquals(text(R.string.please_select_item_type), device.toast());
        // A product's tax, then Service: no tax is charged.
        device.tap(text(R.string.product_label));
        device.type(R.id.itemTaxPer, "10");
        device.tap(text(R.string.service_label));
        device.click(R.id.itemSave);
        // 15 × 2 = 30 with no tax, since Service was picked last; this screen shows a space after
        // the dollar sign.
        device.waitFor(() -> device.texts().contains("$ 30.00"), "the quote total");
        // A row opens it in the popup again; × removes a row.
        device.tap("Pipe clamps");
        device.type(R.id.itemQty, "4");
        device.click(R.id.itemSave);
        device.click(R.id.addItemBtn);
        device.type(R.id.itemTitle, "Old valve");
        device.type(R.id.itemAmount, "5");
        device.type(R.id.itemQty, "1");
        device.tap(text(R.string.service_label));
        device.click(R.id.itemSave);
        device.waitFor(() -> device.texts().contains("$ 65.00"), "the edited total");
        row(device, "Old valve").findViewById(R.id.close).performClick();
        device.waitFor(() -> device.texts().contains("$ 60.00"), "the quote total");
        device.click(R.id.done);
        device.waitFor(() -> device.texts().contains(text(R.string.your_quote_sent_successfully)), "the sent notice");
        device.tap(text(R.string.okay));
        device.waitFor(JobDetailActivity.class);

        List<JsonObject> quotes = pro.owned("quotes");
        // Two quotes: the one from jobQuote and the one sent from this editor.
        assertEquals(2, quotes.size());
        JsonObject quote = quotes.get(1);
        assertEquals(60.0, quote.get("finalTotal").getAsDouble(), 0.001);
        assertEquals(1, quote.getAsJsonArray("items").size());
        // The receiver's mobile comes from the job's home owner.
        assertEquals("4045550123", quote.getAsJsonObject("receiver").get("mobileNumber").getAsString());
        // The stored item keeps the Service type chosen last.
        assertEquals("SERVICE", quote.getAsJsonArray("items").get(0).getAsJsonObject().get("type").getAsString());
    }

    // ---- set-up through the stand-in's REST paths ----

    static String text(int id) {
        // Reads a string resource, so checks on screen text follow the app's own strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A job for the home owner Ann Lee, moved through the given status calls. */
    static long job(Accounts pro, String description, String... moves) {
        // Creates the job for a fixed home owner and then sends each move in order; passing
        // accept, start and complete sends those three status calls in that order.
        JsonObject job = new JsonObject();
        job.addProperty("service", "Plumbing");
        job.addProperty("description", description);
        job.addProperty("homeOwnerFirstName", "Ann");
        job.addProperty("homeOwnerLastName", "Lee");
        job.addProperty("homeOwnerEmail", "ann.lee@example.com");
        job.addProperty("homeOwnerMobile", "4045550123");
        job.addProperty("propertyDisplayAddress", "5 Elm St, Atlanta, GA 30303");
        // The response is an object whose id field is the new job's id.
        long id = Accounts.call("POST", "pro/api/v1/job", pro.token, job).getAsJsonObject().get("id").getAsLong();
        for (String move : moves) {
            move(pro, id, move, null);
        }
        return id;
    }

    /**
     * Posts the status change named by move for the job. When a quote is given, the caller's own
     * object is modified to carry the fixed receiver and is then sent along.
     */
    static JsonElement move(Accounts pro, long jobId, String move, JsonObject quote) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", jobId);
        JsonObject body = new JsonObject();
        body.add("job", ref);
        if (quote != null) {
            // The receiver is always the same home owner that job() sets.
            quote.add("receiver", customer("Ann", "Lee"));
            body.add("quote", quote);
        }
        // Returns the raw response, so callers such as jobQuote can read the saved quote from it.
        return Accounts.call("POST", "pro/api/v1/job/status/" + move, pro.token, body);
    }

    /** A quote or invoice for the job (one service item), as JobQuoteActivity saves it; its id. */
    static long jobQuote(Accounts pro, long jobId, String move, double price, double quantity) {
        // The saved quote's id is read from the quote object nested in the move's response.
        return move(pro, jobId, move, items(item("Service call", price, quantity)))
                .getAsJsonObject().getAsJsonObject("quote").get("id").getAsLong();
    }

    /** A quote or invoice of no job, for the named customer; its id. */
    static long invoice(Accounts pro, String first, String last, String type, double price) {
        // One Inspection item at quantity 1. The receiver's email is built from the lower-cased
        // first and last name joined by a dot.
        JsonObject quote = items(item("Inspection", price, 1));
        quote.addProperty("type", type);
        quote.add("receiver", customer(first, last));
        JsonObject template = new JsonObject();
        template.addProperty("id", 1);
        quote.add("template", template);
        // This endpoint returns the new id as a bare number.
        return Accounts.call("POST", "invoice/quote", pro.token, quote).getAsLong();
    }

    /** An item in my saved items (saved with a quote, as "save to my items" does). */
    static void savedItem(Accounts pro, String name, double price, double quantity) {
        JsonObject item = item(name, price, quantity);
        // saveItem set on the item asks for it to be kept in saved items as well.
        item.addProperty("saveItem", true);
        JsonObject quote = items(item);
        quote.addProperty("type", "QUOTE");
        quote.add("receiver", customer("Gil", "Hart"));
        // The quote is posted only to carry the item; its id is not kept.
        Accounts.call("POST", "invoice/quote", pro.token, quote);
    }

    static void bank(Accounts pro) {
        JsonObject bank = new JsonObject();
        bank.addProperty("routingNumber", "110000000");
        bank.addProperty("accountNumber", "000123456789");
        bank.addProperty("bankName", "First Bank");
        Accounts.call("POST", "payment/api/v1/bank", pro.token, bank);
    }

    static JsonObject item(String name, double price, double quantity) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        // Every item built here is of type SERVICE.
        item.addProperty("type", "SERVICE");
        item.addProperty("amount", price);
        item.addProperty("quantity", quantity);
        return item;
    }

    /**
     * Wraps the items in a new quote object that holds only the items array; callers add type,
     * receiver and other fields themselves.
     */
    static JsonObject items(JsonObject... items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject quote = new JsonObject();
        quote.add("items", list);
        return quote;
    }

    static JsonObject customer(String first, String last) {
        JsonObject customer = new JsonObject();
        customer.addProperty("firstName", first);
        customer.addProperty("lastName", last);
        // The email is the lower-cased first and last name joined by a dot at the example domain;
        // the mobile is the same for every customer.
        customer.addProperty("email", first.toLowerCase() + "." + last.toLowerCase() + "@example.com");
        customer.addProperty("mobileNumber", "4045550123");
        return customer;
    }

    /** A picture in the device's Pictures folder, as large as the photo picker asks. */
    static File picture(String name) throws IOException {
        // The public Pictures folder is created if it is missing, and the result of mkdirs is
        // ignored when it already exists.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 120000 zero bytes; try-with-resources closes the stream before the file is
            // returned.
            out.write(new byte[120000]);
        }
        return file;
    }

    // ---- what the stand-in holds ----

        static JsonObject only(List<JsonObject> list) {
        // Fails with the list's contents in the message unless the list holds exactly one element.
        assertEquals(list.toString(), 1, list.size());
        return list.get(0);
    }

    static JsonObject jobOf(Accounts pro, long jobId) {
        // Linear search over this owner's stored jobs; returns null when the id is not found.
        for (JsonObject job : pro.owned("jobs")) {
            if (job.get("id").getAsLong() == jobId) {
                return job;
            }
        }
        return null;
    }

    // ---- the screens ----

    /** Jobs tab, then a tap on the job's row. */
    static JobDetailActivity openJob(Device device, String description) {
        // Waits until the row's text is on screen before tapping, because the list loads after the
        // tab is shown.
        device.tap(text(R.string.tab_jobs));
        device.waitFor(() -> device.find(description), description);
        device.tap(description);
        JobDetailActivity detail = device.waitFor(JobDetailActivity.class);
        // settle lets the detail screen finish loading before the caller acts on it.
        device.settle();
        return detail;
    }

    /** Invoices tab, then a tap on the customer's row. */
    static InvoiceViewActivity openInvoice(Device device, String customer) {
        device.tap(text(R.string.tab_invoices));
        device.waitFor(() -> device.find(customer), customer);
        device.tap(customer);
        InvoiceViewActivity view = device.waitFor(InvoiceViewActivity.class);
        // A second wait on the customer's name confirms the invoice has loaded on the view screen.
        device.waitFor(() -> device.find(customer), "the invoice");
        return view;
    }

    /** A tab (a job's QUOTE or INVOICE, or Invoices), the row of this total, then Edit. */
    static void editFromTab(Device device, String tab, String total) {
        device.tap(tab);
        // The total's text identifies the row, and the view that shows it is tapped.
        device.waitFor(() -> device.find(total), "the " + tab + " row");
        device.tap(total);
        device.waitFor(InvoiceViewActivity.class);
        device.waitFor(() -> device.find(text(R.string.edit)), "Edit");
        device.tap(text(R.string.edit));
        device.waitFor(JobQuoteActivity.class);
        device.settle();
    }

    /** The add-item screen: name, price, quantity, service type, save. */
    static void addItem(Device device, String name, String price, String quantity) {
        // Saves and then waits until the add-item screen is no longer current, whichever form it
        // returns to.
        fillItem(device, name, price, quantity);
        device.click(R.id.save);
        device.waitFor(() -> !(device.current() instanceof AddInvoiceItemActivity), "the item saved");
        device.settle();
    }

    /** The add-item screen opened and filled with name, price, quantity and service type. */
    static void fillItem(Device device, String name, String price, String quantity) {
        device.click(R.id.add_new_item);
        device.waitFor(AddInvoiceItemActivity.class);
        device.type(R.id.description, name);
        device.type(R.id.price, price);
        device.type(R.id.quantity, quantity);
        // Choosing Service sets the item's type before the caller saves.
        device.tap(text(R.string.service_label));
    }

    /** A tap on a check box, switch or radio button (they toggle without a click listener). */
    static void press(Device device, int id) {
        device.view(id).performClick();
        device.step();
    }

    /** The list row that shows this text. */
    static View row(Device device, String text) {
        // Fails with all screen text in the message when the text is not shown.
        View view = device.find(text);
        assertNotNull(device.texts(), view);
        // Climbs from the matching view until its parent is a RecyclerView, which gives the row's
        // root item view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A row's "more" menu, then one of its entries. */
    static void menu(Device device, String rowText, String entry) {
        // Opens the row's more menu, picks the named entry from the popup and then settles.
        row(device, rowText).findViewById(R.id.moreMenu).performClick();
        device.popupPick(entry);
        device.settle();
    }
}
