/*
 * Walks the subscription screens reached from the More menu: the plan list, the payment summary
 * with its coupon and switches, and paying with a saved card. openSummary is the shared way into
 * PaymentSummaryActivity. The text and shows helpers read a TextView or wait for its contents, and
 * card finds one plan's row. Charges and plans are checked on the backend and filtered to the
 * owner by email. Unless a test overrides it with setBilling, the billing declines charges, so the
 * paying tests meet the failed popup first.
 */
package com.allator.pro.subscription;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.payments.ListCardActivity;
import com.allator.pro.utilities.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J54 browse plans, J55 payment summary and coupon, J56 pay a subscription with a saved card. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {

    @Test
    public void j54_browsePlans() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(7);
        device.signIn(owner);
        device.more("Subscription");
        device.waitFor(PlansActivity.class);

        // card sees only rows the RecyclerView has laid out, so each plan is scrolled into view
        // before its card is looked up.
        device.scrollTo("Essential");
        View essential = card(device, "Essential");
        // The owner's current plan shows ACTIVE in the empty-style button, and tapping that card
        // leaves the plan list open.
        assertEquals("ACTIVE", text(essential, R.id.subscribeButtonEmpty));
        essential.performClick();
        device.settle();
        assertTrue(device.current() instanceof PlansActivity);

        device.scrollTo("Pro");
        View pro = card(device, "Pro");
        // The Pro card starts at $49.00/month; one click on monthlySwitch shows $59.00/month, and
        // a second click brings back $49.00.
        assertEquals("$49.00/month", text(pro, R.id.subscribeButtonFilled));
        assertEquals("+ $12.00 for 2 - 6 employees/month", text(pro, R.id.offerText));
        pro.findViewById(R.id.monthlySwitch).performClick();
        assertEquals("$59.00/month", text(pro, R.id.subscribeButtonFilled));
        pro.findViewById(R.id.monthlySwitch).performClick();
        assertEquals("$49.00/month", text(pro, R.id.subscribeButtonFilled));
    }

    @Test
    public void j55_paymentSummaryAndCoupon() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        openSummary(device, "Pro");
        assertEquals("Pro", text(device, R.id.planName));
        assertEquals("Monthly", text(device, R.id.billingCycle));
        // The expected next billing date is today plus one calendar month, formatted with
        // Utility.getDateOnly.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        assertEquals(Utility.getDateOnly(month.getTimeInMillis()), text(device, R.id.nextBillingDate));
        assertEquals("Pay $59.00", text(device, R.id.payButton));

        device.type(R.id.couponCode, "WELCOME10");
        device.click(R.id.applyButton);
        // WELCOME10 takes 10%: $5.90 off $59.00 leaves $53.10, and the pay button follows the
        // discounted total.
        shows(device, "$5.90 discount applied for coupon code WELCOME10.\nNow you pay only $53.10", R.id.discountText);
        assertEquals("Pay $53.10", text(device, R.id.payButton));
    }

    @Test
    public void j56_payASubscriptionWithASavedCard() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // The card is saved through the API before sign-in, so the card list already holds it.
        saveCard(owner, "tok_visa_4242");
        device.signIn(owner);
        openSummary(device, "Pro");
        // Employees added, then taken off again before paying.
        toggle(device, R.id.employeeSwitch);
        // The employee switch stays on across the trip to the card list and back, so the second
        // toggle turns it off and the price returns to $59.00.
        device.click(R.id.payButton);
        device.waitFor(ListCardActivity.class);
        device.back();
        device.waitFor(PaymentSummaryActivity.class);
        toggle(device, R.id.employeeSwitch);
        assertEquals("Pay $59.00", text(device, R.id.payButton));
        device.click(R.id.payButton);
        device.waitFor(ListCardActivity.class);
        shows(device, "Payment Mode", R.id.tittleText);
        device.waitFor(() -> device.find("Card Ending 4242"), "the saved card");
        device.tap("Card Ending 4242");
        device.click(R.id.payButton);

        // The billing stand-in declines: the app offers to try again or to email support.
        device.waitFor(() -> device.texts().contains("Oops, something went wrong"), "the payment-failed popup");
        assertTrue(device.texts(), device.texts().contains("Try Again"));
        // Exactly one charge of $59.00 was tried, and the declined payment added no plan to the
        // user.
        JsonArray charges = charges(owner);
        assertEquals(1, charges.size());
        assertEquals(59.0, charges.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(0, plans(owner).size());
    }

    /** The coupon answers: none typed, unknown, for another plan, valid, and per cycle and employees. */
    @Test
    public void couponAnswers() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        openSummary(device, "Essential");

        // With the coupon field empty, Apply only raises a toast.
        device.click(R.id.applyButton);
        assertEquals("Please enter a coupon code!", device.toast());

        // An unknown code opens the invalid-coupon dialog, which also empties the field.
        device.type(R.id.couponCode, "BOGUS");
        device.click(R.id.applyButton);
        invalidCoupon(device);

        // Annual billing makes Essential $288.00; WELCOME10 then takes 10%, $28.80, leaving
        // $259.20.
        toggle(device, R.id.monthlySwitch);
        assertEquals("Annually", text(device, R.id.billingCycle));
        assertEquals("$288.00", text(device, R.id.totalAmount));
        device.type(R.id.couponCode, "WELCOME10");
        device.click(R.id.applyButton);
        shows(device, "$28.80 discount applied for coupon code WELCOME10.\nNow you pay only $259.20", R.id.discountText);

        // The employee add-on drops the coupon; the percentage then applies to the base price only.
        toggle(device, R.id.employeeSwitch);
        // Adding employees raises the total to $384.00, $96.00 above the base, and clears the
        // applied coupon text.
        assertEquals("", text(device, R.id.discountText));
        assertEquals("$384.00", text(device, R.id.totalAmount));
        // Applied again, the discount stays $28.80, 10% of $288.00 and not the $38.40 of $384.00,
        // so $384.00 less $28.80 gives $355.20.
        device.type(R.id.couponCode, "WELCOME10");
        device.click(R.id.applyButton);
        shows(device, "$28.80 discount applied for coupon code WELCOME10.\nNow you pay only $355.20", R.id.discountText);
    }

    /** Unpaid versus paid: the failed popup's email and retry, then a retry the billing accepts. */
    @Test
    public void unpaidVersusPaid() {
        Device device = Device.fresh();
        Device.installMailApp();
        Accounts owner = Accounts.ownerWithCompany();
        saveCard(owner, "tok_visa_5556");
        device.signIn(owner);
        openSummary(device, "Pro");
        // PRO20 takes $20.00 off the $59.00 Pro price, so the button reads Pay $39.00.
        device.type(R.id.couponCode, "PRO20");
        device.click(R.id.applyButton);
        shows(device, "Pay $39.00", R.id.payButton);
        device.click(R.id.payButton);
        device.waitFor(() -> device.find("Card Ending 5556"), "the saved card");
        // The first attempt is declined and records the first unpaid charge.
        device.click(R.id.payButton);
        device.waitFor(() -> device.find("Try Again"), "the payment-failed popup");

        device.tap("Email");
        // The newest outside intent is the email to support: a SENDTO with a bare mailto: address.
        Intent mail = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        // A second attempt is also declined and records the charge at index 1.
        device.click(R.id.payButton);
        device.waitFor(() -> device.find("Try Again"), "the payment-failed popup");
        // The billing now accepts every charge, so Try Again makes the third charge, a paid one;
        // finally clears the override so it cannot outlast this test.
        Device.backend().setBilling((email, what, amount) -> true);
        try {
            device.tap("Try Again");
            device.waitFor(() -> device.find("You're all set!"), "the success popup");
        } finally {
            Device.backend().setBilling(null);
        }
        device.tap("OK");
        device.waitFor(MainActivity.class);

        JsonArray charges = charges(owner);
        // Charges come back in the backend's list order: two declined, then the paid $39.00 one.
        assertEquals(3, charges.size());
        assertEquals(false, charges.get(1).getAsJsonObject().get("paid").getAsBoolean());
        assertEquals(true, charges.get(2).getAsJsonObject().get("paid").getAsBoolean());
        assertEquals(39.0, charges.get(2).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        JsonArray plans = plans(owner);
        assertEquals(1, plans.size());
        // The paid charge leaves one plan, with id 8, that keeps the PRO20 coupon.
        assertEquals(8, plans.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("PRO20", plans.get(0).getAsJsonObject().get("coupon").getAsString());
    }

    // ---- helpers ----

    private static void openSummary(Device device, String plan) {
        device.more("Subscription");
        device.waitFor(PlansActivity.class);
        device.scrollTo(plan);
        device.tap(plan);
        device.waitFor(PaymentSummaryActivity.class);
        // settle lets the summary finish filling its fields before callers read them.
        device.settle();
    }

    /**
     * Scans the laid-out rows and returns the one whose title equals plan; a plan that is not on
     * screen fails with an AssertionError.
     */
    private static View card(Device device, String plan) {
        RecyclerView list = device.view(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (plan.equals(text(list.getChildAt(i), R.id.tittleText))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No plan card " + plan);
    }

    /**
     * Checks the whole invalid-coupon answer: the dialog shows, the coupon field is emptied, and
     * no dialog is left after Okay.
     */
    private static void invalidCoupon(Device device) {
        device.waitFor(() -> device.find("Invalid coupon"), "the invalid-coupon dialog");
        assertEquals("", text(device, R.id.couponCode));
        device.tap("Okay");
        assertSame(null, device.dialog());
    }

    /**
     * Clicks a switch and settles so the recomputed prices are in place before the next read.
     */
    private static void toggle(Device device, int id) {
        device.view(id).performClick();
        device.settle();
    }

    /**
     * Polls until the view's text equals text exactly; the quoted text names what was awaited if
     * the wait fails.
     */
    private static void shows(Device device, String text, int id) {
        device.waitFor(() -> text.equals(text(device, id)), "\"" + text + "\"");
    }

    private static String text(Device device, int id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /**
     * Reads a TextView inside one row, such as a plan card, instead of searching the whole screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A card saved earlier (J58 saves one through Stripe's token, which this host can't reach). */
    private static void saveCard(Accounts owner, String token) {
        JsonObject card = new JsonObject();
        card.addProperty("token", token);
        // The card is posted as the owner's default card.
        card.addProperty("defaultCard", true);
        Accounts.call("POST", "payment/api/v1/card", owner.token, card);
    }

    /**
     * Collects the owner's subscription charges in the backend's list order, matched by email and
     * by a what field that starts with Subscription.
     */
    private static JsonArray charges(Accounts owner) {
        JsonArray mine = new JsonArray();
        for (JsonElement charge : Device.backend().list("payments")) {
            if (owner.email.equals(charge.getAsJsonObject().get("email").getAsString())
                    && charge.getAsJsonObject().get("what").getAsString().startsWith("Subscription")) {
                mine.add(charge);
            }
        }
        return mine;
    }

    private static JsonArray plans(Accounts owner) {
        for (JsonElement user : Device.backend().list("users")) {
            if (owner.email.equals(user.getAsJsonObject().get("email").getAsString())) {
                JsonElement plans = user.getAsJsonObject().get("plans");
                // A user with no plans, or with plans set to JSON null, gives an empty array, so
                // callers can check size directly; an unknown email fails the test.
                return plans == null || plans.isJsonNull() ? new JsonArray() : plans.getAsJsonArray();
            }
        }
        throw new AssertionError("No user " + owner.email);
    }
}
