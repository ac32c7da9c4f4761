/*
 * Follows two push notifications into screens that are not reached from the main tabs. An invoice
 * notification opens the invoice list, and a job-request notification opens the request history.
 * An invoice is posted for the account first so the list has a row. Each payload is then delivered
 * through Pushes.receive with the app in the background, and its tap intent is launched on the
 * device.
 */
package com.allator.pro.invoice;

import android.app.Notification;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.firebase.Pushes;
import com.allator.pro.jobFlow.JobRequestHistroy;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LeftoverScreensTest {

    /**
     * J79: an invoice's notification opens the invoice list, whose button starts a new invoice; a job
     * request's, the request history.
     */
    @Test
    public void j79_invoiceListAndJobRequestHistory() {
        Device device = Device.fresh();
        Accounts account = Accounts.ownerWithCompany().subscribe(8);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("type", "INVOICE");
        JsonObject receiver = new JsonObject();
        receiver.addProperty("firstName", "Maya");
        receiver.addProperty("lastName", "Lopez");
        invoice.add("receiver", receiver);
        JsonObject item = new JsonObject();
        item.addProperty("name", "Valve replacement");
        item.addProperty("amount", 120);
        item.addProperty("quantity", 1);
        JsonArray items = new JsonArray();
        items.add(item);
        invoice.add("items", items);
        // Posted before sign-in, so the list loaded after the tap already includes this invoice.
        // One item of 120 at quantity 1 gives the $120.00 total checked below.
        Accounts.call("POST", "invoice/quote", account.token, invoice);
        device.signIn(account);

        // targetId carries the account id; payloadRouting shows that an INVOICE payload without it
        // posts no notification, so receive would return null.
        Notification paid = Pushes.receive(false, "type", "INVOICE", "message", "Maya Lopez paid her invoice",
                "typeId", "1", "sourceId", "5", "targetId", String.valueOf(account.id));
        device.launch(Pushes.tap(paid));
        device.waitFor(InvoiceListActivity.class);
        device.waitFor(() -> device.find("Maya Lopez"), "the invoice");
        device.waitFor(() -> device.find("$120.00"), "its total");
        device.click(R.id.fab);
        // The new-invoice screen is expected to get templateId 1. The default of 0 applies when
        // the extra is missing, so the check also fails if no id is passed.
        assertEquals(1L, device.waitFor(InvoiceActivity.class).getIntent().getLongExtra("templateId", 0));
        device.back();
        device.waitFor(InvoiceListActivity.class);
        // The list's own back button returns to MainActivity before the second notification is
        // delivered.
        device.click(R.id.backBtn);
        device.waitFor(MainActivity.class);

        Notification request = Pushes.receive(false, "type", "REQUEST", "message", "New job request",
                "typeId", "3", "sourceId", "5", "targetId", String.valueOf(account.id));
        device.launch(Pushes.tap(request));
        device.waitFor(JobRequestHistroy.class);
    }
}
