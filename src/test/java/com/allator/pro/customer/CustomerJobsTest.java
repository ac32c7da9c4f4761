/*
 * Robolectric tests of the customer screens: the customer list and one customer's history tabs,
 * editing or deleting from a row's menu, and adding a customer from the phone's contacts with a
 * place from the address search. Set-up goes through the backend's REST paths with the helpers at
 * the bottom, which return the ids that link jobs, invoices and reviews to a customer.
 * GeocodingService, installed as a shadow, answers address lookups from entries the tests add, and
 * Contacts serves the one contact the picker returns. Results are read back with owner.owned and
 * record, both of which read backend collections.
 */
package com.allator.pro.customer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40–J42: my customers, editing or deleting one, adding or picking one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class CustomerJobsTest {

    /**
     * The history tabs show a count of one job, one invoice and one review.
     */
    @Test
    public void j40_myCustomersAndACustomersHistory() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // The returned id links the job, invoice and review below to this customer.
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        customer(owner, "Bob", "Stone", "bob@example.com", "5559876543");
        long sink = job(owner, ann, "Ann", "Lee", "Leaking kitchen sink");
        invoice(owner, ann, "Ann", "Lee", 180);
        reviewAnswered(owner, sink, ann, "Ann", "Lee", "Quick and tidy work");
        device.signIn(owner);

        device.more("Customers");
        device.waitFor(CustomerSelectionActivity.class);
        device.waitFor(() -> device.find("Bob Stone"), "the customer list");
        // The mobile number is stored as ten digits but listed formatted.
        assertTrue(device.texts(), device.texts().contains("(555) 123-4567"));

        device.tap("Ann Lee");
        device.waitFor(CustomerHistoryActivity.class);
        device.waitFor(() -> device.find("Jobs (1)"), "the history tabs");
        assertTrue(device.texts(), device.texts().contains("Leaking kitchen sink"));
        device.tap("Invoices (1)");
        device.settle();
        // The invoice amount of 180 shows as $180.00 on its tab.
        assertTrue(device.texts(), device.texts().contains("$180.00"));
        device.tap("Reviews (1)");
        device.settle();
        assertTrue(device.texts(), device.texts().contains("Quick and tidy work"));
    }

    @Test
    public void j41_editAndDeleteACustomer() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        customer(owner, "Bob", "Stone", "bob@example.com", "5559876543");
        device.signIn(owner);
        device.more("Customers");
        device.waitFor(() -> device.find("Ann Lee"), "the customer list");

        // Edit is picked from the row's own menu, not from a screen-wide one.
        rowMenu(device, "Ann Lee");
        device.popupPick("Edit");
        device.waitFor(EditCustomerActivity.class);
        // The form opens filled with the stored display address.
        assertEquals("5 Oak St, Atlanta, GA 30303", device.<android.widget.TextView>view(R.id.addressTxt).getText().toString());
        device.type(R.id.lastname, "Lee-Park");
        device.type(R.id.mobile, "5550001111");
        device.click(R.id.save);
        device.waitFor(() -> device.find("Customer has been updated successfully."), "the update");
        device.click(R.id.positivebutton);
        device.waitFor(CustomerSelectionActivity.class);
        device.waitFor(() -> device.find("Ann Lee-Park"), "the updated row");
        JsonObject stored = record("customers", ann);
        assertEquals("5550001111", stored.get("mobileNumber").getAsString());
        // The address must survive an edit that changed only the name and mobile.
        assertEquals("5 Oak St, Atlanta, GA 30303", stored.getAsJsonObject("address").get("displayAddress").getAsString());

        rowMenu(device, "Bob Stone");
        device.popupPick("Delete");
        // Waits until no view shows the deleted name.
        device.waitFor(() -> device.find("Bob Stone") == null, "the deleted row to go");
        // Only one customer remains on the backend after the delete.
        assertEquals(1, owner.owned("customers").size());
        assertTrue(device.texts(), device.texts().contains("Ann Lee-Park"));
    }

    @Test
    public void j42_addACustomerFromContactsWithAPlace() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // Registers the address the lookup returns for this street and position.
        GeocodingService.add("Pine Rd", "12", "Atlanta", "Georgia", "30303", 33.75, -84.39);
        // The provider is registered under the contacts authority, so the URI the picker returns
        // resolves to Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        device.signIn(owner);
        device.more("Customers");
        device.waitFor(CustomerSelectionActivity.class);
        device.settle();
        device.click(R.id.actionButton);
        Activity form = device.waitFor(AddNewCustomerActivity.class);

        device.click(R.id.loadFromContacts);
        // The newest outside intent must be the contact picker; receiveResult then hands back a
        // data URI as if a person had picked one.
        Intent pick = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        device.settle();
        // The first and last names are split out of the contact's display name.
        assertEquals("Carla", device.<EditText>view(R.id.firstname).getText().toString());
        assertEquals("Diaz", device.<EditText>view(R.id.lastname).getText().toString());
        device.type(R.id.email, "carla@example.com");

        device.click(R.id.address);
        device.pickPlace("12 Pine Rd, Atlanta");
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.comment, "Side gate code 4411");
        // "Save to my customers" is on as the form opens.
        device.click(R.id.save);

        device.waitFor(CustomerSelectionActivity.class);
        device.waitFor(() -> device.find("Carla Diaz"), "the new customer in the list");
        List<JsonObject> customers = owner.owned("customers");
        assertEquals(1, customers.size());
        JsonObject carla = customers.get(0);
        assertEquals("carla@example.com", carla.get("email").getAsString());
        // The number is kept as digits only: (555) 222-3333 from the contact becomes 5552223333.
        assertEquals("5552223333", carla.get("mobileNumber").getAsString());
        assertEquals("Side gate code 4411", carla.get("description").getAsString());
        JsonObject address = carla.getAsJsonObject("address");
        assertEquals("12 Pine Rd", address.get("line1").getAsString());
        // The state is stored as the short form GA, though the lookup gave Georgia.
        assertEquals("GA", address.get("state").getAsString());
        assertEquals("12 Pine Rd, Atlanta", address.get("displayAddress").getAsString());
        // The static hand-off field is emptied once the customer is saved.
        assertNull("a saved customer is no longer handed on", AddNewCustomerActivity.customerVo);
    }

    @Test
    public void theCustomerFormsChecks() {
        // Each Save below fails on the first missing or bad field, in the order first name, last
        // name, email or mobile.
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // A place the Places search finds but with no address at its position.
        GeocodingService.addPlace("1 Nowhere Ln", null, null, null, 33.75, -84.39);
        device.signIn(owner);
        device.more("Customers");
        device.waitFor(CustomerSelectionActivity.class);
        device.settle();
        device.click(R.id.actionButton);
        device.waitFor(AddNewCustomerActivity.class);

        device.click(R.id.save);
        assertEquals(string(R.string.Enter_valid_first_name), device.toast());
        device.type(R.id.firstname, "Dev");
        device.click(R.id.save);
        assertEquals(string(R.string.Enter_valid_last_name), device.toast());
        device.type(R.id.lastname, "Rao");
        device.click(R.id.save);
        assertEquals("neither email nor mobile", string(R.string.Enter_valid_email_or_mobile), device.toast());
        device.type(R.id.email, "dev@");
        device.click(R.id.save);
        assertEquals("a bad email", string(R.string.Enter_valid_email_or_mobile), device.toast());
        device.type(R.id.email, "dev@example.com");
        device.type(R.id.mobile, "555123");
        device.click(R.id.save);
        // A good email does not cover for a mobile that is too short.
        assertEquals("a short mobile next to a good email", string(R.string.Enter_valid_email_or_mobile), device.toast());
        // None of the failed saves reached the backend.
        assertEquals(0, owner.owned("customers").size());

        // A place the Places search finds but whose address can't be fetched back.
        device.type(R.id.mobile, "");
        device.click(R.id.address);
        device.pickPlace("1 Nowhere Ln");
        device.waitFor(AddNewCustomerActivity.class);
        device.click(R.id.save);
        // The unresolved place blocks the save with its own message.
        assertEquals(string(R.string.unable_to_fetch_address_please_try_different_address), device.toast());
        assertEquals(0, owner.owned("customers").size());

        // Email alone is enough once the address can be fetched.
        GeocodingService.add("Pine Rd", "12", "Atlanta", "Georgia", "30303", 33.75, -84.39);
        device.click(R.id.save);
        device.waitFor(CustomerSelectionActivity.class);
        device.waitFor(() -> device.find("Dev Rao"), "the new customer in the list");
        // With no mobile given, the backend holds an empty string, not a missing field.
        assertEquals("", owner.owned("customers").get(0).get("mobileNumber").getAsString());
    }

    // ---- what a person does on these screens ----

    /** Taps the "more" button on the row of this customer. */
    private static void rowMenu(Device device, String name) {
        // The name must sit inside a view with the cardView id; the walk up the parents stops
        // there, and the row's menu button is found under that card.
        View row = device.find(name);
        while (row.getId() != R.id.cardView) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.moreMenu).performClick();
        // Lets the click run so the popup is up before popupPick.
        device.step();
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Scans the whole collection for the given id and throws AssertionError if none matches, so a
     * missing record fails the test with its name and id.
     */
    private static JsonObject record(String collection, long id) {
        for (JsonElement e : Device.backend().list(collection)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("No " + collection + " " + id);
    }

    /** The contacts app's provider: one contact, Carla Diaz, with a phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the asked-for columns, whatever the URI or selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // display_name gets the contact's name and every other column the phone text, so
                // any projection yields one filled row.
                row[i] = "display_name".equals(projection[i]) ? "Carla Diaz" : "(555) 222-3333";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The phone item type marks the picked URI as a phone data row.
            return "vnd.android.cursor.item/phone_v2";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update are not used by the picker, so they do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- set-up through the stand-in's REST paths ----

    public static long customer(Accounts owner, String first, String last, String email, String mobile) {
        // Posts to the customer path with a fixed display address, which j41 expects to see again
        // on the edit form, and returns the new customer's id.
        JsonObject c = new JsonObject();
        c.addProperty("firstName", first);
        c.addProperty("lastName", last);
        c.addProperty("email", email);
        c.addProperty("mobileNumber", mobile);
        JsonObject address = new JsonObject();
        address.addProperty("displayAddress", "5 Oak St, Atlanta, GA 30303");
        c.add("address", address);
        return Accounts.call("POST", "auth/customer", owner.token, c).getAsJsonObject().get("id").getAsLong();
    }

    public static long job(Accounts owner, long customerId, String first, String last, String description) {
        // homeOwnerId is sent as a string while customerId is sent as a number, both set to the
        // same customer.
        JsonObject j = new JsonObject();
        j.addProperty("service", "Plumbing");
        j.addProperty("description", description);
        j.addProperty("customerId", customerId);
        j.addProperty("homeOwnerId", String.valueOf(customerId));
        j.addProperty("homeOwnerFirstName", first);
        j.addProperty("homeOwnerLastName", last);
        return Accounts.call("POST", "pro/api/v1/job", owner.token, j).getAsJsonObject().get("id").getAsLong();
    }

    /** The customer is asked to review the job and answers through the request's link. */
    public static void reviewAnswered(Accounts owner, long jobId, long customerId, String first, String last, String text) {
        JsonObject to = new JsonObject();
        to.addProperty("id", customerId);
        to.addProperty("firstName", first);
        to.addProperty("lastName", last);
        to.addProperty("email", first.toLowerCase(Locale.US) + "@example.com");
        Accounts.call("POST", "review/review/request/" + jobId, owner.token, to);
        // After the request, every review the owner has for this job is answered through its
        // _answerKey with no token.
        for (JsonObject review : owner.owned("reviews")) {
            if (review.get("jobId").getAsLong() == jobId) {
                JsonObject answer = new JsonObject();
                answer.addProperty("finalRating", 5);
                answer.addProperty("reviewText", text);
                Accounts.call("POST", "review/review/answer/" + review.get("_answerKey").getAsString(), null, answer);
            }
        }
    }

    /**
     * Sends one Labour line of the given amount and quantity 1; the reply is a bare number, read
     * here as the new invoice's id.
     */
    static long invoice(Accounts owner, long customerId, String first, String last, double amount) {
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", customerId);
        receiver.addProperty("firstName", first);
        receiver.addProperty("lastName", last);
        JsonObject item = new JsonObject();
        item.addProperty("name", "Labour");
        item.addProperty("amount", amount);
        item.addProperty("quantity", 1);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject q = new JsonObject();
        q.addProperty("type", "INVOICE");
        q.add("receiver", receiver);
        q.add("items", items);
        return Accounts.call("POST", "invoice/quote", owner.token, q).getAsLong();
    }
}
