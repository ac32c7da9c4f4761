package com.allator.pro.jobFlow;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.calender.SchedulerActivity;
import com.allator.pro.employees.EmployeesListActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static com.allator.pro.jobFlow.JobFlowJobsTest.openJob;
import static com.allator.pro.jobFlow.JobFlowJobsTest.row;
import static com.allator.pro.jobFlow.Taps.pickPlace;
import static com.allator.pro.jobFlow.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs and leads rest on: the new lead's checks, the plan's JOB and WEB gates, the
 * placeholder-name gate, the buttons each status offers, the scheduling checks and who a job can
 * be assigned to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class JobFlowRulesTest {

    /** Done on a new lead checks, in order: the address, the service, the customer. */
    @Test
    public void aNewLeadNeedsAddressServiceAndCustomerInThatOrder() {
        Device device = Device.fresh();
        GeocodingService.add("Main St", "1", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(owner);
        device.tap("Jobs");
        device.click(R.id.actionButton);
        device.waitFor(NewLeadActivity.class);
        device.settle();
        // Done with nothing filled in must stop at the first check, the address, before anything
        // else is looked at.
        device.click(R.id.done);
        assertEquals("Please select your customer's address", device.toast());
        pickPlace(device, R.id.locationView, "1 Main St");
        // The field's label fills in only after the screen comes back from the place picker, so
        // Done is pressed only once it shows the typed place.
        device.waitFor(() -> text(device, R.id.locationTxt).equals("1 Main St"), "the place");
        device.click(R.id.done);
        assertEquals("Please select your service", device.toast());
        device.click(R.id.serviceView);
        device.waitFor(JobServiceSelectionActivity.class);
        // The service list has its own Done check, and it fires while nothing in the list is
        // ticked.
        device.click(R.id.done);
        assertEquals("Please select a service", device.toast());
        device.waitFor(() -> device.find("Plumbing"), "the services");
        device.tap("Plumbing");
        device.click(R.id.done);
        // A Done with Plumbing ticked closes the service list and returns to the new lead screen,
        // where the third check, the customer, is reached.
        device.waitFor(NewLeadActivity.class);
        device.click(R.id.done);
        assertEquals("Please select your customer", device.toast());
        // All three refusals must leave no job behind; countJobs filters the backend's jobs by
        // this owner's id, so jobs from other accounts don't count.
        assertEquals(0, countJobs(owner));
    }

    /**
     * Scrolled up from the lead past the list's 20 cached rows, so that its row is reused, only
     * the lead's row carries the badge.
     */
    @Test
    public void onlyTheLeadsRowKeepsTheBadgeWhenRowsAreReused() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        // Creates 30 accepted jobs in addition to the one lead. The list then holds 31 rows,
        // enough that scrolling makes the list reuse row views.
        for (int i = 0; i < 30; i++) {
            StandInJobs.change(owner, StandInJobs.lead(owner, "Plumbing", "Accepted job " + i), "accept");
        }
        device.signIn(owner);
        device.tap("Jobs");
        device.waitFor(() -> device.find("Plumbing"), "the jobs");
        RecyclerView list = (RecyclerView) row(device, "Plumbing").getParent();
        // Position 30 is the last of the 31 rows (indices 0 to 30). The scroll then starts from
        // the bottom end of the list.
        list.scrollToPosition(30);
        device.settle();
        // Thirty upward steps of 300 px, 9000 px in all. Each step is followed by a check of every
        // row currently attached, so a reused view that still carries the badge is caught at the
        // step where it reappears.
        for (int step = 0; step < 30; step++) {
            list.scrollBy(0, -300);
            device.step();
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = JobFlowJobsTest.texts(list.getChildAt(i));
                // The row's text is the failure message. The assertion holds only when " / 1 /"
                // appears exactly in the row that shows the lead's description. For example, an
                // accepted job's row showing " / 1 /" makes the two sides false and true, and the
                // test fails.
                assertEquals(row, row.contains("Leaking tap"), row.contains(" / 1 /"));
            }
        }
    }

    /**
     * Without a plan granting them, the JOB/Job permission (new lead, accept) and the
     * WEB/HOME_BRODCAST one (broadcast from a job) offer the plans instead.
     */
    @Test
    public void withoutThePlansPermissionsJobsOfferThePlans() {
        Device device = Device.fresh();
        // No subscribe call is made here, unlike the other tests. That leaves the owner without a
        // plan, which is the case these gates are checked in.
        Accounts owner = Accounts.ownerWithCompany();
        long lead = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.acceptBtn);
        device.waitFor(() -> device.find("Subscribe now to unlock this feature."), "the upgrade popup");
        device.tap("Cancel");
        // Cancelling the upgrade popup must leave the lead unaccepted on the backend, not just on
        // screen.
        assertEquals("LEAD", StandInJobs.stored(lead).get("status").getAsString());
        device.click(R.id.broadcast);
        device.waitFor(() -> device.find("Grow your business"), "the upgrade popup");
        device.tap("Cancel");
        // Leaves the job's detail screen for the main screen, whose action button leads to the
        // third gate, the new lead screen.
        device.back();
        device.waitFor(MainActivity.class);
        device.click(R.id.actionButton);
        device.waitFor(NewLeadActivity.class);
        device.waitFor(() -> device.find("Grow your business"), "the upgrade popup");
        // Unlike the two Cancels above, Subscribe on the popup must move on to the plans screen.
        device.tap("Subscribe");
        device.waitFor(PlansActivity.class);
    }

    /** A profile still named "iTrust" is sent to personalise it before a broadcast or a schedule request. */
    @Test
    public void aPlaceholderNameIsSentToPersonaliseTheProfile() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        JsonObject placeholder = new JsonObject();
        placeholder.addProperty("firstName", "iTrust");
        placeholder.addProperty("lastName", "Pro");
        // Writes the placeholder first and last name straight to the backend's user record, before
        // sign-in, so the app loads the profile with that name.
        Accounts.call("PUT", "pro/api/v1/user/" + owner.id, owner.token, placeholder);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        // The broadcast and schedule buttons are only reached on an accepted job, so the lead is
        // accepted directly on the backend.
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.broadcast);
        assertTrue(device.texts(), device.texts().contains("Personalize your business"));
        device.tap("Update");
        device.waitFor(ProfileActivity.class);
        // The profile opens on its personal details; the person leaves it unchanged.
        device.waitFor(() -> device.find("Personal Information"), "the profile");
        device.tap("Cancel");
        device.back();
        device.waitFor(JobDetailActivity.class);

        // The second gate is on sending a schedule request. An availability is picked first, so
        // the request gets past the slot check to the name check.
        device.click(R.id.scheduleBtn);
        device.waitFor(ScheduleActivity.class);
        pickFirstAvailability(device, 10);
        device.click(R.id.schedule);
        assertTrue(device.texts(), device.texts().contains("Personalize your business!"));
        device.tap("Update");
        device.waitFor(ProfileActivity.class);
        // The schedule request was stopped by the name prompt, so the job's status on the backend
        // is unchanged.
        assertEquals("ACCEPTED", StandInJobs.stored(job).get("status").getAsString());
    }

    /**
     * The row menu (delete) and the detail buttons follow the job's status: a lead is accepted or
     * declined; an accepted job is quoted, scheduled, started and assigned; a started one is
     * completed; a completed one invoiced; an invoiced one has no actions left.
     */
    @Test
    public void theButtonsFollowTheJobsStatus() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        StandInJobs.lead(owner, "Plumbing", "A lead");
        long accepted = StandInJobs.lead(owner, "Plumbing", "An accepted job");
        StandInJobs.change(owner, accepted, "accept");
        long started = StandInJobs.lead(owner, "Plumbing", "A started job");
        StandInJobs.change(owner, started, "accept");
        StandInJobs.change(owner, started, "start");
        long completed = StandInJobs.lead(owner, "Plumbing", "A completed job");
        StandInJobs.change(owner, completed, "accept");
        StandInJobs.change(owner, completed, "start");
        StandInJobs.change(owner, completed, "complete");
        long invoiced = StandInJobs.lead(owner, "Plumbing", "An invoiced job");
        StandInJobs.change(owner, invoiced, "accept");
        StandInJobs.change(owner, invoiced, "start");
        StandInJobs.change(owner, invoiced, "complete");
        // An invoice (invoice = true) on the completed job moves it to the invoiced status this
        // test expects.
        StandInJobs.quote(owner, invoiced, true, "Labour", 150);
        device.signIn(owner);
        device.tap("Jobs");
        // The invoiced job is the last one created. Waiting for it means the list has loaded the
        // other rows too, which rowShown then scrolls to.
        device.waitFor(() -> device.find("An invoiced job"), "the jobs");
        // The row's more menu stays only on the lead and the accepted job; from started onward it
        // is hidden.
        assertEquals(View.VISIBLE, rowShown(device, "A lead").findViewById(R.id.moreMenu).getVisibility());
        assertEquals(View.VISIBLE, rowShown(device, "An accepted job").findViewById(R.id.moreMenu).getVisibility());
        assertEquals(View.GONE, rowShown(device, "A started job").findViewById(R.id.moreMenu).getVisibility());
        assertEquals(View.GONE, rowShown(device, "A completed job").findViewById(R.id.moreMenu).getVisibility());
        assertEquals(View.GONE, rowShown(device, "An invoiced job").findViewById(R.id.moreMenu).getVisibility());

        // A lead shows only the accept/decline block and no management buttons.
        open(device, "A lead");
        assertEquals(View.VISIBLE, device.view(R.id.acceptLayout).getVisibility());
        assertEquals(View.GONE, device.view(R.id.manageJobs).getVisibility());
        close(device);

        open(device, "An accepted job");
        assertEquals(View.GONE, device.view(R.id.acceptLayout).getVisibility());
        assertEquals(View.VISIBLE, device.view(R.id.manageJobs).getVisibility());
        assertShown(device, R.id.quoteBtn, "Quote");
        assertShown(device, R.id.scheduleBtn, "SCHEDULE VISIT FOR QUOTE");
        assertShown(device, R.id.startBtn, "Start Job");
        assertShown(device, R.id.assignBtn, "Assign");
        close(device);

        open(device, "A started job");
        // On a started job the start button is reused: the same view now reads COMPLETE JOB.
        assertShown(device, R.id.startBtn, "COMPLETE JOB");
        assertEquals(View.GONE, device.view(R.id.quoteBtn).getVisibility());
        assertEquals(View.GONE, device.view(R.id.scheduleBtn).getVisibility());
        close(device);

        open(device, "A completed job");
        // On a completed job the quote button is likewise reused, to send the invoice.
        assertShown(device, R.id.quoteBtn, "SEND INVOICE");
        assertEquals(View.GONE, device.view(R.id.startBtn).getVisibility());
        assertEquals(View.GONE, device.view(R.id.assignBtn).getVisibility());
        close(device);

        open(device, "An invoiced job");
        // With the invoice sent, the status line reads the awaiting state, the management block is
        // gone, and only the activities remain.
        assertEquals("WAITING FOR INVOICE APPROVAL", text(device, R.id.status));
        assertEquals(View.GONE, device.view(R.id.manageJobs).getVisibility());
        assertEquals(View.VISIBLE, device.view(R.id.activities).getVisibility());
    }

    /**
     * Scheduling: at least one slot; no past day; leaving the calendar early asks for the
     * availability; the channels the customer can't receive are off, and one must be chosen.
     */
    @Test
    public void schedulingChecks() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap", null);
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.scheduleBtn);
        device.waitFor(ScheduleActivity.class);
        // Schedule with no availability picked is refused with a message dialog, not a toast.
        device.click(R.id.schedule);
        assertTrue(device.texts(), device.texts().contains("Please select at least one date and time!"));

        device.click(R.id.lineardocument1);
        device.waitFor(SchedulerActivity.class);
        // Moves the calendar back a month, so every day cell shown belongs to a month already
        // past.
        device.click(R.id.prev_button);
        // Taps the middle column at y = 3.5 times the day height, the centre of the cell row that
        // tapDay numbers 3. After the move back a month, that day is surely in the past.
        Taps.touch(device, device.view(R.id.compactcalendar_view), device.view(R.id.compactcalendar_view).getWidth() / 2f,
                ((CompactCalendarView) device.view(R.id.compactcalendar_view)).getHeightPerDay() * 3.5f);
        assertEquals("Please select a future date", device.toast());
        // A refused past day must not open the time picker.
        assertEquals(View.GONE, device.view(R.id.select_time).getVisibility());
        device.back();
        // Leaving the calendar with no day chosen asks for the first availability. OK dismisses
        // the message and stays in the calendar, so a day can be chosen.
        assertTrue(device.texts(), device.texts().contains("Please select a date and time for your first availability."));
        device.tap("OK");
        // Returns to the current month, so tapDay can find today.
        device.click(R.id.next_button);
        Taps.tapDay(device, Calendar.getInstance());
        device.click(R.id.select_time);
        pickTime(device, 10);
        device.back();
        // Declines the offer shown after leaving with a slot, which returns to the schedule screen
        // with that slot.
        device.tap("No Thanks");
        device.waitFor(ScheduleActivity.class);

        device.click(R.id.schedule);
        // With no customer email, the email and both-channels options are disabled and only SMS
        // stays enabled.
        assertFalse(device.view(R.id.radioEmail).isEnabled());
        assertFalse(device.view(R.id.radioBoth).isEnabled());
        assertTrue(device.view(R.id.radioSms).isEnabled());
        // Confirming without ticking a channel is refused.
        device.click(R.id.positivebutton);
        assertEquals("Please select an option!", device.toast());
    }

    /** Only an employee who joined can take a job; "No" assigns nothing. */
    @Test
    public void onlyJoinedEmployeesCanBeAssigned() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        // The false flag leaves this employee invited but not joined, shown as PENDING; the other
        // one joins and shows as JOINED.
        StandInJobs.employee(owner, "Ana", "Invited", false);
        StandInJobs.employee(owner, "Lee", "Park", true);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.assignBtn);
        device.waitFor(EmployeesListActivity.class);
        device.waitFor(() -> device.find("PENDING"), "the employees");
        device.tap("PENDING");
        // Tapping the pending employee is refused and assigns nothing.
        assertEquals("You can only assign to the joined employees.", device.toast());
        device.tap("JOINED");
        // Tapping the joined employee asks for a confirmation; answering No must leave the job
        // unassigned and still accepted on the backend.
        device.tap("No");
        assertFalse(StandInJobs.stored(job).has("assignedTo"));
        assertEquals("ACCEPTED", StandInJobs.stored(job).get("status").getAsString());
    }

    // ---- helpers ----

    /** The row of the list that shows this text, scrolled to as a person swipes to it. */
    private static View rowShown(Device device, String text) {
        // The jobs list of the main screen. The adapter's item count bounds the search, so a text
        // that never appears ends the loop and returns null.
        androidx.recyclerview.widget.RecyclerView list = device.view(R.id.recycler_view);
        // Scrolls to positions 0, 1, 2 and so on, and stops as soon as the row is attached. For a
        // row at adapter position 25, the loop runs until scrolling to a nearby position brings it
        // on screen; settle lets each layout pass finish before the next search.
        for (int i = 0; row(device, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            device.settle();
        }
        return row(device, text);
    }

    /**
     * Opens a job's detail screen from its row in the main list. Waiting on the description keeps
     * a screen still holding the previously opened job from passing as loaded.
     */
    private static void open(Device device, String description) {
        rowShown(device, description);
        device.tap(description);
        device.waitFor(JobDetailActivity.class);
        device.waitFor(() -> text(device, R.id.description).equals(description), "the job");
        device.settle();
    }

    /**
     * Returns from a detail screen to the main screen and lets it settle before the next row
     * lookup.
     */
    private static void close(Device device) {
        device.back();
        device.waitFor(MainActivity.class);
        device.settle();
    }

    /**
     * Checks that a detail button is visible and reads exactly the given label. The label also
     * serves as the failure message of the visibility check.
     */
    private static void assertShown(Device device, int id, String label) {
        Button button = device.view(id);
        assertEquals(label, View.VISIBLE, button.getVisibility());
        assertEquals(label, button.getText().toString());
    }

    /** Picks today at this hour as the first availability and leaves the calendar. */
    private static void pickFirstAvailability(Device device, int hour) {
        // Opens the calendar from the schedule screen; the rest repeats the availability pick of
        // schedulingChecks, for today at the given hour.
        device.click(R.id.lineardocument1);
        device.waitFor(SchedulerActivity.class);
        Taps.tapDay(device, Calendar.getInstance());
        device.click(R.id.select_time);
        pickTime(device, hour);
        device.back();
        device.tap("No Thanks");
        device.waitFor(ScheduleActivity.class);
    }

    /**
     * Sets the open time picker dialog to hour:00 and presses its positive button. Step then runs
     * the work the click posts, so the chosen time has taken effect when the method returns.
     */
    private static void pickTime(Device device, int hour) {
        TimePickerDialog time = (TimePickerDialog) device.dialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
    }

    /**
     * Counts the backend's jobs whose _owner is this owner's id. With no jobs at all it returns 0.
     */
    private static int countJobs(Accounts owner) {
        int n = 0;
        for (JsonElement job : Device.backend().list("jobs")) {
            if (job.getAsJsonObject().get("_owner").getAsLong() == owner.id) {
                n++;
            }
        }
        return n;
    }
}
