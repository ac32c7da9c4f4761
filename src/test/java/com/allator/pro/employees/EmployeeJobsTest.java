/*
 * Drives the employee screens on a simulated Device: the employee list, inviting someone picked
 * from the phone's contacts, the upgrade prompt on a plan without employee units, and the invite
 * form's checks. Each test sets up the owner and any invites directly with REST calls through
 * Accounts.call, then signs in and opens Employees from the More menu. withEmployees runs before
 * sign-in in the tests that need it, so the subscription already exists when the list loads. Its
 * billing hook approves charges only while that subscription is being made. The tests check what
 * the screens show and what the backend stored for the owner.
 */
package com.allator.pro.employees;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.allator.pro.customer.CustomerJobsTest;
import com.allator.pro.subscription.PlansActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43–J44: my employees and inviting one, within the plan's employee limit. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeJobsTest {

    @Test
    public void j43_myEmployees() {
        Device device = Device.fresh();
        Accounts owner = withEmployees(Accounts.ownerWithCompany());
        // Embedding owner.id in the address ties it to this owner's account; the mobile is given
        // as ten bare digits.
        invite(owner, "Sam", "Ortiz", "sam" + owner.id + "@example.com", "5553334444");
        // The second invite has an empty mobile, and its returned id is kept for the join call
        // below.
        long joined = invite(owner, "Lia", "Chen", "lia" + owner.id + "@example.com", "");
        JsonObject password = new JsonObject();
        password.addProperty("token", "joined123");
        // The join request goes out with no auth token and a body whose token field holds the new
        // password; the assertion below expects it to turn this invite from PENDING to JOINED.
        Accounts.call("POST", "pro/api/v1/invite/join/" + joined, null, password);
        // Sign-in comes after both invites exist, so the list fetched when the screen opens
        // already holds them.
        device.signIn(owner);

        device.more("Employees");
        device.waitFor(EmployeesListActivity.class);
        // Waiting on the first row's text makes sure the list has loaded before all screen texts
        // are read at once.
        device.waitFor(() -> device.find("Sam Ortiz"), "the employee list");
        String texts = device.texts();
        // The ten digits 5553334444 are expected back formatted as (555) 333-4444, with the
        // invite's status last in the row.
        assertTrue(texts, texts.contains("Sam Ortiz / sam" + owner.id + "@example.com / (555) 333-4444 / PENDING"));
        // With an empty mobile, the row is expected to leave out the phone part and go straight
        // from the email to the status.
        assertTrue(texts, texts.contains("Lia Chen / lia" + owner.id + "@example.com / JOINED"));
    }

    @Test
    public void j44_inviteAnEmployeeFromContacts() {
        Device device = Device.fresh();
        Accounts owner = withEmployees(Accounts.ownerWithCompany());
        // Registers the contacts provider class from CustomerJobsTest under the contacts
        // authority, so the URI handed back below resolves to one of its rows.
        Robolectric.setupContentProvider(CustomerJobsTest.Contacts.class, "com.android.contacts");
        device.signIn(owner);
        device.more("Employees");
        device.waitFor(EmployeesListActivity.class);
        // settle lets the list finish loading before the add button is searched for.
        device.settle();

        tapAdd(device);
        Activity form = device.waitFor(AddNewEmployeeActivity.class);
        // The button is found by its resource string, so the test follows whatever text that
        // resource holds.
        device.tap(RuntimeEnvironment.getApplication().getString(R.string.load_from_contacts));
        // The form's pick request is read as the last intent recorded in device.external.
        Intent pick = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the form a successful pick result that points at data row 7 of the registered
        // provider.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        device.settle();
        // Only the names are checked as filled from the contact; the email is typed by hand
        // afterwards.
        assertEquals("Carla", device.<EditText>view(R.id.f_name).getText().toString());
        assertEquals("Diaz", device.<EditText>view(R.id.l_name).getText().toString());
        String email = "carla" + owner.id + "@example.com";
        device.type(R.id.email, email);
        device.tap("Send invite");

        device.waitFor(() -> device.find("Invite sent"), "the invitation");
        device.tap("Got It");
        device.waitFor(EmployeesListActivity.class);
        device.waitFor(() -> device.find("Carla Diaz"), "the new row");
        // The invite is read from what the backend stored for this owner, which shows that the
        // contact's mobile was sent with the typed email.
        JsonObject invite = owner.owned("invites").get(0);
        assertEquals(email, invite.get("email").getAsString());
        assertEquals("5552223333", invite.get("mobileNumber").getAsString());
        assertEquals("EMPLOYEE", invite.get("inviteType").getAsString());
        assertEquals("PENDING", invite.get("inviteStatus").getAsString());
    }

    @Test
    public void aPlanWithoutEmployeesOffersAnUpgrade() {
        Device device = Device.fresh();
        // Plan 8 is subscribed without the extra units that withEmployees buys. This is the case
        // where tapping add is expected to show the upgrade prompt.
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(owner);
        device.more("Employees");
        device.waitFor(EmployeesListActivity.class);
        device.settle();

        tapAdd(device);
        assertTrue(device.texts(), device.texts().contains("GROW YOUR BUSINESS"));
        device.tap("Subscribe");
        device.waitFor(PlansActivity.class);
        // Waits until no dialog is showing, taken as the plans having loaded, before going back.
        device.waitFor(() -> device.dialog() == null, "the plans to load");
        device.back();
        device.waitFor(EmployeesListActivity.class);
        // A second tap on add brings the prompt up again, and this time Cancel is chosen.
        tapAdd(device);
        device.tap("Cancel");
        // Cancel is expected to leave the employee list, not just close the prompt.
        assertFalse(device.current() instanceof EmployeesListActivity);
    }

    @Test
    public void theInviteFormsChecks() {
        Device device = Device.fresh();
        Accounts owner = withEmployees(Accounts.ownerWithCompany());
        // A separate owner whose email is used later as an address that already belongs to an
        // account.
        Accounts taken = Accounts.owner();
        device.signIn(owner);
        device.more("Employees");
        device.waitFor(EmployeesListActivity.class);
        device.settle();
        tapAdd(device);
        device.waitFor(AddNewEmployeeActivity.class);

        device.type(R.id.f_name, "Tom");
        device.type(R.id.l_name, "Ruiz");
        // No email has been entered yet, so sending must fail with the mandatory-fields message.
        device.tap("Send invite");
        assertShows(device, R.string.please_enter_mandatory_fields);
        // An address with nothing after the @ is expected to fail the email format check.
        device.type(R.id.email, "tom@");
        device.tap("Send invite");
        assertShows(device, R.string.enter_valid_email);
        device.type(R.id.email, "tom" + owner.id + "@example.com");
        // Only five digits, with the space typed as it stands; this is expected to fail the mobile
        // check.
        device.type(R.id.mobile, "555 12");
        device.tap("Send invite");
        assertShows(device, R.string.enter_valid_mobilenumber);
        // Clearing the mobile leaves the taken email as the only thing the server can reject.
        device.type(R.id.mobile, "");
        device.type(R.id.email, taken.email);
        device.tap("Send invite");
        device.waitFor(() -> device.find("Account already exists"), "the existing account");
        // None of the rejected attempts stored an invite, including the one the server turned
        // down.
        assertEquals(0, owner.owned("invites").size());
    }

    // ---- helpers ----

    /** Taps the list's "+" button. */
    private static void tapAdd(Device device) {
        // Searches the whole window from the decor view, because the button is found by its
        // content description and not by id or text.
        View add = byDescription(device.current().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.add_employee));
        add.performClick();
        device.settle();
    }

    /**
     * Depth-first search that returns the first view, in pre-order, whose content description
     * equals the given text, or null when no view matches.
     */
    private static View byDescription(View view, String description) {
        // String.valueOf turns a missing description into the four letters null, so a view with no
        // description never matches an ordinary label.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Only view groups are descended into; children are tried in index order, and the first
        // hit stops the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a resource string to appear on screen, using the string itself as the wait's
     * label.
     */
    private static void assertShows(Device device, int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        device.waitFor(() -> device.find(text), text);
    }

    /** Subscribes to plan 8 with the employee add-on, as the payment summary's switch does. */
    private static Accounts withEmployees(Accounts owner) {
        // The billing hook approves every charge only while the card and subscription calls below
        // run.
        Device.backend().setBilling((email, what, amount) -> true);
        try {
            JsonObject card = new JsonObject();
            card.addProperty("token", "tok_4242");
            card.addProperty("defaultCard", true);
            // The card is posted as the default one, then the card list is fetched to learn the id
            // the backend gave it.
            Accounts.call("POST", "payment/api/v1/card", owner.token, card);
            JsonElement cards = Accounts.call("GET", "payment/api/v1/card", owner.token, null);
            JsonObject subscribe = new JsonObject();
            subscribe.addProperty("id", 8);
            // Takes the id of the first card in the returned list.
            subscribe.addProperty("cardId", cards.getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
            subscribe.addProperty("monthlyPlan", true);
            subscribe.addProperty("numberOfUnits", 7);
            Accounts.call("POST", "payment/api/v1/subscribe", owner.token, subscribe);
        } finally {
            // The finally block sets the hook back to one that answers false even if a call above
            // throws, so later charges in the test are not approved.
            Device.backend().setBilling((email, what, amount) -> false);
        }
        return owner;
    }

    /**
     * Posts one EMPLOYEE invite under the owner's id with the owner's token, and returns the new
     * invite's id, which the response holds as a bare number.
     */
    private static long invite(Accounts owner, String first, String last, String email, String mobile) {
        JsonObject in = new JsonObject();
        in.addProperty("firstName", first);
        in.addProperty("lastName", last);
        in.addProperty("email", email);
        in.addProperty("mobileNumber", mobile);
        in.addProperty("inviteType", "EMPLOYEE");
        return Accounts.call("POST", "pro/api/v1/invite/" + owner.id, owner.token, in).getAsLong();
    }

    }
