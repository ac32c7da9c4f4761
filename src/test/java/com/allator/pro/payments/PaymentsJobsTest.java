/*
 * Exercises the card and bank-account screens reached from the More menu, seeding data through the
 * backend API and checking what the backend stored after the device flow. Card tests stop at the
 * step that hands the card to Stripe, which cannot complete here, so they check the validation
 * order, the owner's name update, and that no card is stored. Bank tests fill the form with the
 * helpers below, pick a license photo through the image picker, and check both the saved record
 * and how the screen shows it again. Each form's validation is walked with save, which clicks done
 * and waits for one expected message.
 */
package com.allator.pro.payments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J57 my saved cards, J58 add a card, J59 link a bank account. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {

    @Test
    public void j57_mySavedCards() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // Two cards are saved over the API before sign-in, so the list has content when it opens.
        saveCard(owner, "tok_visa_4242");
        saveCard(owner, "tok_amex_0005");
        device.signIn(owner);
        device.more("Payment Methods");
        device.waitFor(ListCardActivity.class);
        // Waiting on one card's label covers the list's asynchronous load; once it is there, the
        // other card is expected too.
        device.waitFor(() -> device.find("Card Ending 0005"), "the saved cards");
        assertNotNull(device.find("Card Ending 4242"));
        assertEquals("My Cards", text(device, R.id.tittleText));
        // The list opened from the menu is expected to hide its pay button.
        assertEquals(View.GONE, device.view(R.id.payButton).getVisibility());

        device.tap("Add a new card");
        device.waitFor(AddCardActivity.class);
    }

    @Test
    public void j58_addACard() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        openAddCard(device);
        typeCard(device);
        device.type(R.id.nameOnCard, "Dana Reyes");
        device.click(R.id.done);

        // Every check passed and the card went to Stripe, which this host can't reach: the app
        // shows Stripe's error and saves nothing.
        String error = device.waitFor(device::toast, "Stripe's answer");
        assertFalse(error.isEmpty());
        assertTrue(device.current() instanceof AddCardActivity);
        // owner.owned("cards") reads this owner's cards from the backend; zero shows that the
        // failed step saved nothing.
        assertEquals(0, owner.owned("cards").size());
    }

    @Test
    public void j59_linkABankAccount() throws IOException {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        // The license photo must exist and the storage and camera permissions be granted before
        // the picker opens.
        licensePhoto();
        device.more("Customer Payments");
        device.waitFor(LinkBankAccountActivity.class);
        device.tap("Individual");
        fillBank(device);
        // The SSN is typed with dashes; the stored value checked below has them stripped.
        device.type(R.id.ssn, "123-45-6789");
        uploadLicense(device);
        // The state is typed as a full name, and the saved record is expected to hold its
        // two-letter code, GA.
        fillAddress(device, "30303");
        device.click(R.id.done);
        device.waitFor(() -> device.find("Account added"), "the account-added dialog");
        device.tap("Okay");
        device.waitFor(MainActivity.class);

        JsonObject bank = only(owner.owned("bankDetails"));
        assertEquals("110000000", bank.get("routingNumber").getAsString());
        assertEquals("000123456789", bank.get("accountNumber").getAsString());
        assertEquals("Individual", bank.get("accountType").getAsString());
        assertEquals("123456789", bank.get("ssn").getAsString());
        assertEquals("GA", bank.get("state").getAsString());
        JsonObject document = only(owner.owned("documents"));
        assertEquals("STRIPE_DOCUMENTS", document.get("name").getAsString());
        // The bank record links to the uploaded document through the first entry of its docIds.
        assertEquals(document.get("id").getAsLong(), bank.getAsJsonArray("docIds").get(0).getAsLong());

        // Back on the screen the saved details show read-only, the account number masked.
        device.more("Customer Payments");
        device.waitFor(() -> "EDIT".equals(text(device, R.id.done)), "the saved details");
        // Masking keeps the last four digits of 000123456789 and replaces the other eight with X.
        assertEquals("XXXXXXXX6789", text(device, R.id.acNo));
        assertFalse(device.view(R.id.acNo).isEnabled());
        // Clicking EDIT turns the button into UPDATE and empties and enables the account number
        // for re-entry.
        device.click(R.id.done);
        assertEquals("UPDATE", text(device, R.id.done));
        assertEquals("", text(device, R.id.acNo));
        assertTrue(device.view(R.id.acNo).isEnabled());
    }

    /** The card form's messages, in the order the checks run. */
    @Test
    public void cardFormMessagesInOrder() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        openAddCard(device);

        // With nothing typed, the card widget check fails first, and each fix below uncovers the
        // next message in turn.
        save(device, "Invalid card details");
        typeCard(device);
        save(device, "Please enter a valid name on the card");
        // A one-letter name still fails the name check.
        device.type(R.id.nameOnCard, "D");
        save(device, "Please enter a valid name on the card");
        device.type(R.id.nameOnCard, "Dana Reyes");
        // Fields are cleared with an empty string to trigger each later check on its own, first
        // last name and then city.
        device.type(R.id.lastname, "");
        save(device, "Please enter your first and last name");
        device.type(R.id.lastname, "Reyes");
        device.type(R.id.city, "");
        save(device, "Please enter your billing address");
        device.type(R.id.city, "Atlanta");
        device.type(R.id.email, "dana@");
        save(device, "Please enter a valid email address");
        device.type(R.id.email, "dana@example.com");
        // A number with only seven digits fails the 10-digit mobile check.
        device.type(R.id.mobile, "555-0199");
        save(device, "Enter a valid 10-digit mobile number");
        assertEquals(0, owner.owned("cards").size());
    }

    /** An owner still under the placeholder name takes the card form's name as their own. */
    @Test
    public void cardFormNamesAPlaceholderOwner() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // The owner's name is set over the API to the placeholder pair before sign-in, and the
        // card form is expected to prefill that first name.
        JsonObject placeholder = new JsonObject();
        placeholder.addProperty("firstName", "iTrust");
        placeholder.addProperty("lastName", "Pro");
        Accounts.call("PUT", "pro/api/v1/user/" + owner.id, owner.token, placeholder);
        device.signIn(owner);
        openAddCard(device);
        assertEquals("iTrust", text(device, R.id.firstname));

        typeCard(device);
        device.type(R.id.nameOnCard, "Dana Reyes");
        device.type(R.id.firstname, "Dana");
        device.type(R.id.lastname, "Reyes");
        device.click(R.id.done);
        // The backend user record is polled until the new first name arrives, then the last name
        // is checked.
        device.waitFor(() -> "Dana".equals(user(owner).get("firstName").getAsString()), "the owner's new name");
        assertEquals("Reyes", user(owner).get("lastName").getAsString());
        // Stripe's answer is awaited too, so that its task does not end in the next test.
        device.waitFor(device::toast, "Stripe's answer");
    }

    /** The bank form's messages, in the order the checks run. */
    @Test
    public void bankFormMessagesInOrder() throws IOException {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        licensePhoto();
        device.more("Customer Payments");
        device.waitFor(LinkBankAccountActivity.class);

        // Saving with no account type picked fails first.
        save(device, "Please select an account type");
        device.tap("Business");
        // Business shows the tax ID field and Individual hides it again.
        assertEquals(View.VISIBLE, device.view(R.id.taxId).getVisibility());
        device.tap("Individual");
        assertEquals(View.GONE, device.view(R.id.taxId).getVisibility());
        save(device, "Please enter your account details");
        fillBank(device);
        // Eight digits fail the 9-digit routing check.
        device.type(R.id.editText2, "11000000");
        save(device, "Please enter a valid 9-digit routing number");
        device.type(R.id.editText2, "110000000");
        device.type(R.id.firstname, "");
        save(device, "Please enter the representative's details");
        device.type(R.id.firstname, "Dana");
        // With the dashes dropped, 123-45-678 has only eight digits and fails; 123456789 then
        // passes.
        device.type(R.id.ssn, "123-45-678");
        save(device, "Please enter a valid 9-digit SSN");
        device.type(R.id.ssn, "123456789");
        save(device, "Please upload Drivers License!");
        uploadLicense(device);
        save(device, "Please enter your address details");
        // With the address otherwise complete, a four-digit zip fails the 5-digit check.
        fillAddress(device, "3030");
        save(device, "Please enter a valid 5-digit zip code");
        assertEquals(0, owner.owned("bankDetails").size());
    }

    /** A saved business account shows its business name, not the account type. */
    @Test
    public void savedBusinessAccountShowsItsName() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // The bank record is posted straight to the backend with type Company, so only the
        // screen's display of a saved business account is tested.
        JsonObject bank = new JsonObject();
        bank.addProperty("routingNumber", "110000000");
        bank.addProperty("accountNumber", "000123456789");
        bank.addProperty("accountType", "Company");
        bank.addProperty("companyType", "Company");
        bank.addProperty("dob", 479174400000L);
        bank.addProperty("name", "Reyes Plumbing LLC");
        Accounts.call("POST", "payment/api/v1/bank", owner.token, bank);
        device.signIn(owner);
        device.more("Customer Payments");
        device.waitFor(() -> "EDIT".equals(text(device, R.id.done)), "the saved details");
        assertEquals("Reyes Plumbing LLC", text(device, R.id.businessName));
    }

    // ---- helpers ----

    private static void openAddCard(Device device) {
        device.more("Payment Methods");
        device.waitFor(ListCardActivity.class);
        device.tap("Add a new card");
        device.waitFor(AddCardActivity.class);
        // Settling runs pending work so callers start typing on a settled add-card screen.
        device.settle();
    }

    /** Stripe's card widget: number, expiry and CVC. */
    private static void typeCard(Device device) {
        // These ids come from the Stripe library's card widget, not from the app's R class.
        device.type(com.stripe.android.R.id.et_card_number, "4242424242424242");
        device.type(com.stripe.android.R.id.et_expiry_date, "12/34");
        device.type(com.stripe.android.R.id.et_cvc_number, "123");
    }

    /** Bank and representative fields, all but the SSN. */
    private static void fillBank(Device device) {
        device.type(R.id.editText2, "110000000");
        device.type(R.id.acNo, "000123456789");
        device.type(R.id.bankName, "First Bank");
        device.type(R.id.name, "Dana Reyes");
        device.type(R.id.firstname, "Dana");
        device.type(R.id.lastname, "Reyes");
        device.click(R.id.dob);
        // Clicking the date field opens a DatePickerDialog; updateDate takes a zero-based month,
        // so 2 shows as March in the formatted text.
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        picker.updateDate(1985, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals("Mar 05, 1985", text(device, R.id.dob));
    }

    private static void fillAddress(Device device, String zip) {
        device.type(R.id.street, "1 Main St");
        device.type(R.id.city, "Atlanta");
        device.type(R.id.state, "Georgia");
        device.type(R.id.zipcode, zip);
    }

    /** A photo of the driver's license in the device's pictures, readable by the app. */
    private static void licensePhoto() throws IOException {
        // A 120000-byte file is written to public Pictures storage, where the picker lists it by
        // name.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "license.jpg"))) {
            out.write(new byte[120000]);
        }
        // Granting read-storage and camera up front keeps the picker from prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void uploadLicense(Device device) {
        // The picker is awaited by the file name it lists; Done returns to the bank screen, whose
        // upload text then shows the picked name.
        device.click(R.id.uploadingTextView);
        device.waitFor(() -> device.find("license.jpg"), "the image picker");
        device.tap("license.jpg");
        device.tap("Done");
        device.waitFor(LinkBankAccountActivity.class);
        device.waitFor(() -> "license.jpg".equals(text(device, R.id.uploadingTextView)), "the picked image");
    }

    /**
     * Clicking done and then waiting for the message in the visible texts lets each check be
     * asserted in the order the form runs them; the quoted message names what was awaited.
     */
    private static void save(Device device, String message) {
        device.click(R.id.done);
        device.waitFor(() -> device.texts().contains(message), "\"" + message + "\"");
    }

    /**
     * The view is cast to TextView, so the id must name a TextView or a subclass such as an
     * EditText or Button.
     */
    private static String text(Device device, int id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /**
     * Reads the backend's users list directly and matches on email, throwing an AssertionError
     * that names the email when none matches.
     */
    private static JsonObject user(Accounts owner) {
        for (JsonElement user : Device.backend().list("users")) {
            if (owner.email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("No user " + owner.email);
    }

    /**
     * Asserts exactly one item, printing the list on failure, and returns that item.
     */
    private static JsonObject only(List<JsonObject> items) {
        assertEquals(items.toString(), 1, items.size());
        return items.get(0).getAsJsonObject();
    }

    /**
     * Posts a card token to the backend as the owner's default card.
     */
    private static void saveCard(Accounts owner, String token) {
        JsonObject card = new JsonObject();
        card.addProperty("token", token);
        card.addProperty("defaultCard", true);
        Accounts.call("POST", "payment/api/v1/card", owner.token, card);
    }
}
