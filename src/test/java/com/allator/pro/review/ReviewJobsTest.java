/*
 * Robolectric tests drive the app's Reviews tab through the Device helper, after seeding
 * customers, jobs and review records with REST calls made through Accounts. Each test takes a
 * fresh device and an owner account, seeds data, signs in and opens the tab with openReviews. It
 * then taps through lists and dialogs and checks both the visible text and the review records that
 * owner.owned("reviews") returns. The helpers at the bottom either act on screens or build data;
 * completedJob must run after the customer it names exists.
 */
package com.allator.pro.review;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.customer.CustomerSelectionActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.allator.pro.customer.CustomerJobsTest.customer;
import static com.allator.pro.customer.CustomerJobsTest.reviewAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J47–J52: pending reviews, asking for one, completed reviews, publishing and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    @Test
    public void j47_pendingReviews() {
        Device device = Device.fresh();
        // Plan 8 is what every test expecting review features to work subscribes to; the gating
        // test at the end uses 7 and gets the upgrade offer instead.
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        // Two kinds of pending item are seeded: a completed job tied to a customer, and an
        // independent request that has no job.
        completedJob(owner, ann, "Ann", "Lee", "9 Elm St, Atlanta");
        independentRequest(owner, "Bob", "Stone", "Deck staining");
        device.signIn(owner);

        openReviews(device);
        // Waiting on the independent request's text keeps texts() from being read before the list
        // has loaded.
        device.waitFor(() -> device.find("Deck staining"), "the pending reviews");
        String texts = device.texts();
        // A job row reads service / first last / address, where the service is the one
        // completedJob always sends ("Plumbing").
        assertTrue(texts, texts.contains("Plumbing / Ann Lee / 9 Elm St, Atlanta"));
        assertTrue(texts, texts.contains("Deck staining / Bob Stone / You have requested a review"));
    }

    @Test
    public void j48_askACustomerToReviewAJob() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        long job = completedJob(owner, ann, "Ann", "Lee", "9 Elm St, Atlanta");
        device.signIn(owner);
        openReviews(device);
        device.waitFor(() -> device.find("Ann Lee"), "the pending reviews");

        // The button lives on the row, so rowButton climbs from the name's view up to the row that
        // holds requestReview.
        rowButton(device, "Ann Lee", R.id.requestReview);
        device.tap("Request");
        device.waitFor(() -> device.find("Email and SMS"), "the channel choice");
        device.tap("Email and SMS");
        device.tap("Send");
        device.waitFor(() -> device.find("Request sent"), "the request");
        device.tap("Okay");

        // The request must create exactly one record, PENDING and tied to this job, with the
        // reviewer's customer id and email copied from the customer created above.
        List<JsonObject> reviews = owner.owned("reviews");
        assertEquals(1, reviews.size());
        JsonObject review = reviews.get(0);
        assertEquals(job, review.get("jobId").getAsLong());
        assertEquals("PENDING", review.get("reviewStatus").getAsString());
        assertEquals(ann, review.getAsJsonObject("reviewer").get("customerId").getAsLong());
        assertEquals("ann@example.com", review.getAsJsonObject("reviewer").get("email").getAsString());
    }

    @Test
    public void j49_requestAnIndependentReview() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long carl = customer(owner, "Carl", "Moss", "carl@example.com", "5557778888");
        device.signIn(owner);
        openReviews(device);
        // Nothing is seeded, so there is no row text to wait for; settling alone lets the tab
        // finish loading.
        device.settle();

        device.click(R.id.actionButton);
        reviewFormOnTop(device);
        // Picking the customer leaves the form dialog for AddNewCustomerActivity;
        // loadFromCustomers then fills that screen from an existing customer, as the email check
        // shows.
        device.click(R.id.customerView);
        device.waitFor(AddNewCustomerActivity.class);
        device.click(R.id.loadFromCustomers);
        device.waitFor(CustomerSelectionActivity.class);
        device.waitFor(() -> device.find("Carl Moss"), "my customers");
        device.tap("Carl Moss");
        device.waitFor(AddNewCustomerActivity.class);
        assertEquals("carl@example.com", device.<android.widget.EditText>view(R.id.email).getText().toString());
        device.click(R.id.save);
        // Saving returns to MainActivity, where the form must come back on top and now show the
        // chosen customer.
        device.waitFor(MainActivity.class);
        reviewFormOnTop(device);
        assertTrue(device.texts(), device.texts().contains("Carl Moss"));
        device.type(R.id.description, "Bathroom remodel");
        device.type(R.id.popupComment, "Finished last week");
        device.click(R.id.requestReview);
        device.tap("Email");
        device.tap("Send");
        device.waitFor(() -> device.find("Review requested"), "the request");
        device.tap("Okay");
        device.waitFor(() -> device.find("Bathroom remodel"), "the new pending request");

        // get(0) is safe here because this request is the only review the test creates.
        JsonObject review = owner.owned("reviews").get(0);
        assertEquals("Bathroom remodel", review.get("description").getAsString());
        // A request made from the form is stored with reviewType PROS, the same type
        // independentRequest posts directly.
        assertEquals("PROS", review.get("reviewType").getAsString());
        assertEquals(carl, review.getAsJsonObject("reviewer").get("customerId").getAsLong());
    }

    @Test
    public void j50_completedReviews() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        long job = completedJob(owner, ann, "Ann", "Lee", "9 Elm St, Atlanta");
        reviewAnswered(owner, job, ann, "Ann", "Lee", "Fixed it in an hour");
        device.signIn(owner);

        openReviews(device);
        // The REVIEWS tab holds answered reviews, while the tab's first list holds pending ones.
        device.tap("REVIEWS");
        device.waitFor(() -> device.find("Fixed it in an hour"), "the completed reviews");
        assertTrue(device.texts(), device.texts().contains("Ann Lee"));
        assertEquals(5f, device.<android.widget.RatingBar>view(R.id.ratingBar).getRating(), 0f);
        // An answered review that is not yet published offers Publish.
        assertTrue(device.find("Publish").isShown());
    }

    @Test
    public void j51_publishAReviewToMyWebpage() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        reviewAnswered(owner, completedJob(owner, ann, "Ann", "Lee", "9 Elm St"), ann, "Ann", "Lee", "Great work");
        device.signIn(owner);
        openReviews(device);
        device.tap("REVIEWS");
        device.waitFor(() -> device.find("Great work"), "the completed reviews");

        // Publish asks for confirmation first; only Okay sets the record's published flag.
        device.tap("Publish");
        assertTrue(device.texts(), device.texts().contains("Publish to your webpage"));
        device.tap("Okay");
        device.waitFor(() -> device.find("Published"), "the publishing");
        assertTrue(owner.owned("reviews").get(0).get("published").getAsBoolean());
        device.tap("Cancel");
        // Once published, the row swaps Publish for Share.
        assertTrue(device.texts(), device.find("Publish") == null && device.find("Share") != null);
    }

    @Test
    public void j52_shareAReview() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        reviewAnswered(owner, completedJob(owner, ann, "Ann", "Lee", "9 Elm St"), ann, "Ann", "Lee", "Great work");
        // Publishing here goes straight through the REST path, so the list loads already showing
        // Share.
        JsonObject review = owner.owned("reviews").get(0);
        JsonObject publish = new JsonObject();
        publish.addProperty("id", review.get("id").getAsLong());
        publish.addProperty("published", true);
        Accounts.call("PUT", "review/review/update-published", owner.token, publish);
        device.signIn(owner);
        openReviews(device);
        device.tap("REVIEWS");
        device.waitFor(() -> device.find("Great work"), "the completed reviews");

        assertTrue(device.find("Publish") == null);
        device.tap("Share");
        assertSharedLink(device, owner, review);
    }

    @Test
    public void theReviewRequestsChecks() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        // The customer has an empty email, which is why the Email and the Email-and-SMS choices
        // are disabled below.
        long ann = customer(owner, "Ann", "Lee", "", "5551234567");
        completedJob(owner, ann, "Ann", "Lee", "9 Elm St");
        // The owner's first name is set to a fixed value; with it, every Send in this test stops
        // at the Personalize your business prompt instead of sending.
        JsonObject name = new JsonObject();
        name.addProperty("firstName", "iTrust");
        Accounts.call("PUT", "pro/api/v1/user/" + owner.id, owner.token, name);
        device.signIn(owner);
        openReviews(device);
        device.waitFor(() -> device.find("Ann Lee"), "the pending reviews");

        // Asking for a job's review: a channel is required; a customer without email gets SMS only.
        rowButton(device, "Ann Lee", R.id.requestReview);
        device.tap("Request");
        device.waitFor(() -> device.find("Email and SMS"), "the channel choice");
        assertFalse(device.<RadioButton>view(R.id.radioEmail).isEnabled());
        assertFalse(device.<RadioButton>view(R.id.radioBoth).isEnabled());
        device.tap("Send");
        // Send with no channel chosen only shows a toast and keeps the dialog open.
        assertEquals("Please select an option!", device.toast());
        device.tap("SMS");
        device.tap("Send");
        assertTrue(device.texts(), device.texts().contains("Personalize your business"));
        device.tap("Update");
        device.waitFor(ProfileActivity.class);
        device.waitFor(() -> device.texts().contains("| Personal Information"), "the name form");
        device.tap("Cancel");
        device.back();
        device.waitFor(MainActivity.class);
        // The action button is tapped only once no dialog is showing, so the form is not confused
        // with a dialog still open from loading.
        device.waitFor(() -> device.dialog() == null, "the lists to load");

        // An independent review: customer, description and channel, in that order.
        device.click(R.id.actionButton);
        reviewFormOnTop(device);
        device.click(R.id.requestReview);
        // The form's checks run in order: customer, then description, then channel; each later
        // check is reached only after the earlier one passes.
        assertEquals(string(R.string.please_select_your_customer), device.toast());
        device.click(R.id.customerView);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Eve");
        device.type(R.id.lastname, "Park");
        device.type(R.id.email, "eve@example.com");
        device.click(R.id.save);
        device.waitFor(MainActivity.class);
        reviewFormOnTop(device);
        device.click(R.id.requestReview);
        assertEquals(string(R.string.please_enter_job_description), device.toast());
        device.type(R.id.description, "Gutter cleaning");
        device.click(R.id.requestReview);
        device.tap("Send");
        assertEquals(string(R.string.please_select_an_option), device.toast());
        device.tap("Email");
        device.tap("Send");
        assertTrue(device.texts(), device.texts().contains("Personalize your business"));
        // Reaching the prompt does not store the request, so no review record exists afterwards.
        assertEquals(0, owner.owned("reviews").size());
    }

    @Test
    public void reviewFeaturesNeedThePlanThatGrantsThem() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(7);
        long ann = customer(owner, "Ann", "Lee", "ann@example.com", "5551234567");
        // Seeds both an answered review and a second completed job, so the pending list and the
        // REVIEWS tab each have something to act on.
        reviewAnswered(owner, completedJob(owner, ann, "Ann", "Lee", "9 Elm St"), ann, "Ann", "Lee", "Great work");
        completedJob(owner, ann, "Ann", "Lee", "9 Elm St");
        device.signIn(owner);
        openReviews(device);
        device.waitFor(() -> device.find("Ann Lee"), "the pending reviews");

        rowButton(device, "Ann Lee", R.id.requestReview);
        device.tap("Request");
        // Requesting a review from a row and from the action button each open the upgrade offer
        // under this plan.
        upgradeOffered(device);
        device.click(R.id.actionButton);
        upgradeOffered(device);
        device.tap("REVIEWS");
        device.waitFor(() -> device.find("Great work"), "the completed reviews");
        device.tap("Publish");
        device.tap("Okay");
        device.waitFor(() -> device.find("GROW YOUR BUSINESS"), "the upgrade offer");
        device.tap("Subscribe");
        device.waitFor(PlansActivity.class);
        // Going to the plans screen from Publish leaves the review unpublished.
        assertFalse(owner.owned("reviews").get(0).get("published").getAsBoolean());
    }

    // ---- what a person does on these screens ----

    private static void openReviews(Device device) {
        // Selects page 3 of MainActivity's static navigation, which these tests use as the Reviews
        // tab; settling lets it render.
        MainActivity.navigation.setCurrentItem(3);
        device.settle();
    }

    /** Taps a button (by id) on the list row that shows this text. */
    private static void rowButton(Device device, String rowText, int id) {
        // rowText must be on screen. The loop stops at the nearest ancestor that contains the id,
        // which is the row holding that text.
        View row = device.find(rowText);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        device.settle();
    }

    /** Waits until the review request form is the dialog on top (the lists' loading is over). */
    private static void reviewFormOnTop(Device device) {
        // Requiring customerView tells the request form apart from any other dialog, such as one
        // shown while the lists load.
        device.waitFor(() -> device.dialog() != null && device.dialog().findViewById(R.id.customerView) != null,
                "the review form");
    }

    private static void upgradeOffered(Device device) {
        // Cancel dismisses the offer so the test can go on to the next feature.
        device.waitFor(() -> device.find("GROW YOUR BUSINESS"), "the upgrade offer");
        device.tap("Cancel");
    }

    private static void assertSharedLink(Device device, Accounts owner, JsonObject review) {
        // Only the last intent sent out is checked, and it must be ACTION_SEND.
        device.waitFor(() -> !device.external.isEmpty()
                && Intent.ACTION_SEND.equals(device.external.get(device.external.size() - 1).getAction()), "the share sheet");
        String text = device.external.get(device.external.size() - 1).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with /reviews/ followed by the review's id, for example
        // /reviews/42 for id 42.
        assertTrue(text, text.endsWith("/reviews/" + review.get("id").getAsLong()));
        assertTrue(text, text.contains("/pro/reyes-plumbing"));
        // Sharing also marks the record as shared.
        assertTrue(owner.owned("reviews").get(0).get("shared").getAsBoolean());
    }

    private static String string(int id) {
        // Messages are read from the app's resources, so the toast assertions follow the strings
        // the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- set-up through the stand-in's REST paths ----

    /** A job for this customer that the company accepted, started and completed. */
    private static long completedJob(Accounts owner, long customerId, String first, String last, String address) {
        // Looks up the customer record to copy its email and mobile; a later match would replace
        // an earlier one, and no match leaves it null, so the copy below fails.
        JsonObject customer = null;
        for (JsonObject c : owner.owned("customers")) {
            if (c.get("id").getAsLong() == customerId) {
                customer = c;
            }
        }
        JsonObject in = new JsonObject();
        in.addProperty("service", "Plumbing");
        in.addProperty("description", "Leaking pipe");
        in.addProperty("customerId", customerId);
        // The home owner id is the customer id in string form, e.g. 17 becomes "17".
        in.addProperty("homeOwnerId", String.valueOf(customerId));
        in.addProperty("homeOwnerFirstName", first);
        in.addProperty("homeOwnerLastName", last);
        // The email and mobile elements are copied as they are, so an empty email is sent as an
        // empty string.
        in.add("homeOwnerEmail", customer.get("email"));
        in.add("homeOwnerMobile", customer.get("mobileNumber"));
        in.addProperty("propertyDisplayAddress", address);
        // The POST answers with the created job, whose id the status calls and the caller use.
        long id = Accounts.call("POST", "pro/api/v1/job", owner.token, in).getAsJsonObject().get("id").getAsLong();
        JsonObject job = new JsonObject();
        job.addProperty("id", id);
        JsonObject change = new JsonObject();
        change.add("job", job);
        // Accept, start and complete are sent in that order, each with the same {"job":{"id":…}}
        // body; the tests expect the finished job to appear among pending reviews.
        Accounts.call("POST", "pro/api/v1/job/status/accept", owner.token, change);
        Accounts.call("POST", "pro/api/v1/job/status/start", owner.token, change);
        Accounts.call("POST", "pro/api/v1/job/status/complete", owner.token, change);
        return id;
    }

    private static void independentRequest(Accounts owner, String first, String last, String description) {
        JsonObject reviewer = new JsonObject();
        reviewer.addProperty("firstName", first);
        reviewer.addProperty("lastName", last);
        reviewer.addProperty("email", first.toLowerCase() + "@example.com");
        JsonObject review = new JsonObject();
        review.add("reviewer", reviewer);
        // These fields match what a request made from the form stores, so a seeded request lists
        // like one made through the screens.
        review.addProperty("reviewFromType", "CUSTOMER");
        review.addProperty("reviewType", "PROS");
        review.addProperty("description", description);
        Accounts.call("POST", "review/review", owner.token, review);
    }
}
