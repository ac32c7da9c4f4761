package com.allator.pro.appointments;

import android.widget.TextView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.utilities.Utility;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import static com.allator.pro.jobFlow.Taps.pickPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class AppointmentJobsTest {

    /**
     * Fixed epoch milliseconds used as the start of every seeded appointment; the list test looks
     * for its date as Utility.getDate formats it.
     */
    private static final long START = 1900000000000L;

    /** J74: More → Appointments lists the signed-in pro's appointments, not another company's. */
    @Test
    public void j74_seeMyAppointments() {
        Device device = Device.fresh();
        // Seeded under a separate owner() account, so it belongs to another company and must not
        // reach this pro's list.
        appointment(owner(), "Another company's visit");
        Accounts account = owner();
        appointment(account, "Water heater check");
        device.signIn(account);
        openAppointments(device);
        device.waitFor(() -> device.find("Water heater check"), "the appointment");
        assertFalse(device.texts(), device.texts().contains("Another company's visit"));
        // The row shows the start date in the app's own format, so the expected text comes from
        // Utility.getDate rather than a literal.
        assertNotNull(device.find(Utility.getDate(START)));
    }

    /** J75: the list's "New appointment" → a customer → a place → Save → the appointment stored and listed. */
    @Test
    public void j75_createAnAppointment() {
        Device device = Device.fresh();
        // pickPlace later types "1 Main St", which is part of this address line ("1 Main St,
        // Atlanta, Georgia 30303, USA"), so the shadow's name lookup finds it.
        GeocodingService.add("Main St", "1", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        Accounts account = owner();
        device.signIn(account);
        openAppointments(device);
        // A fresh owner has no schedules, so the empty-list text shows before anything is created.
        device.waitFor(() -> device.find(device.current().getString(R.string.no_appointments_yet)), "the empty list");
        device.click(R.id.fab);
        device.waitFor(NewAppointmentActivity.class);
        // Keeps the start date and time the form fills in by default; the new row is later found
        // by this same text.
        String start = device.<TextView>view(R.id.startDate).getText() + " "
                + device.<TextView>view(R.id.startTime).getText();
        device.click(R.id.customerlayout);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Maya");
        device.type(R.id.lastname, "Lopez");
        device.type(R.id.email, "maya.lopez@example.com");
        device.type(R.id.mobile, "4045550142");
        device.click(R.id.save);
        device.waitFor(NewAppointmentActivity.class);
        device.waitFor(() -> device.find("Maya Lopez"), "the customer");
        pickPlace(device, R.id.locationlayout, "1 Main St");
        device.type(R.id.popupComment, "Bring the replacement valve");
        device.click(R.id.save);
        device.waitFor(() -> device.find(device.current().getString(R.string.appointment_saved)), "the saved dialog");
        // The saved dialog must be dismissed before the list screen comes back.
        device.tap(device.current().getString(R.string.okay));
        device.waitFor(AppointmentsListActivity.class);
        device.waitFor(() -> device.find(start), "the new appointment (" + start + ") in the list");

        // Taking the first schedule relies on this fresh owner having no other schedule.
        JsonObject event = account.owned("schedules").get(0);
        assertEquals("APPOINTMENT", event.get("calendarType").getAsString());
        assertEquals("Bring the replacement valve", event.get("description").getAsString());
        assertEquals("1 Main St", event.getAsJsonObject("address").get("displayAddress").getAsString());
        assertEquals(account.id, event.getAsJsonObject("createdBy").get("id").getAsLong());
        // The customer made in the form is stored as the first participant, identified by the
        // email typed above.
        assertEquals("maya.lopez@example.com", event.getAsJsonArray("participants").get(0).getAsJsonObject()
                .getAsJsonObject("user").get("email").getAsString());
        // The next new appointment starts without a customer again.
        device.click(R.id.fab);
        NewAppointmentActivity next = device.waitFor(NewAppointmentActivity.class);
        // Saving at once, without choosing a customer, shows whether the previous appointment's
        // customer was carried over.
        device.click(R.id.save);
        device.waitFor(() -> device.find(next.getString(R.string.please_add_customer)), "the customer message");
    }

    /** J76: an appointment's row → its detail → "Working Hours" opens the working hours. */
    @Test
    public void j76_appointmentDetail() {
        Device device = Device.fresh();
        Accounts account = owner();
        appointment(account, "Water heater check");
        device.signIn(account);
        openAppointments(device);
        device.waitFor(() -> device.find("Water heater check"), "the appointment");
        device.tap("Water heater check");
        device.waitFor(AppointmentDetailActivity.class);
        // On the detail screen the save id belongs to the "Working Hours" button.
        device.click(R.id.save);
        device.waitFor(WorkingHoursActivity.class);
        // Going back must land on the detail screen, which shows that Working Hours was opened on
        // top of it.
        device.back();
        device.waitFor(AppointmentDetailActivity.class);
    }

    /** A new appointment needs a customer. */
    @Test
    public void newAppointmentNeedsACustomer() {
        Device device = Device.fresh();
        Accounts account = owner();
        device.signIn(account);
        openAppointments(device);
        device.click(R.id.fab);
        NewAppointmentActivity screen = device.waitFor(NewAppointmentActivity.class);
        device.click(R.id.save);
        device.waitFor(() -> device.find(screen.getString(R.string.please_add_customer)), "the customer message");
        assertEquals(0, account.owned("schedules").size());
        // Besides nothing being stored, the static customer slot on AddNewCustomerActivity stays
        // empty.
        assertNull(AddNewCustomerActivity.customerVo);
    }

    /** An owner whose profile has the device's time zone, as the app's sign-up sets it. */
    private static Accounts owner() {
        Accounts account = Accounts.ownerWithCompany();
        JsonObject zone = new JsonObject();
        // Uses the host's default time zone id, written to the profile through the user endpoint
        // with the owner's own token.
        zone.addProperty("timezone", TimeZone.getDefault().getID());
        Accounts.call("PUT", "pro/api/v1/user/" + account.id, account.token, zone);
        return account;
    }

        /**
         * Posts a one-hour schedule (START to START + 3600000 ms) with the account's token, so it
         * belongs to that account.
         */
        private static void appointment(Accounts account, String title) {
        JsonObject event = new JsonObject();
        event.addProperty("title", title);
        event.addProperty("startTime", START);
        event.addProperty("endTime", START + 3600000L);
        event.addProperty("calendarType", "APPOINTMENT");
        Accounts.call("POST", "calendar/schedule", account.token, event);
    }

    private static void openAppointments(Device device) {
        device.tap(device.current().getString(R.string.tab_more));
        // The Appointments entry is scrolled into view before it is tapped; this needs a signed-in
        // screen that shows the More tab.
        device.scrollTo(device.current().getString(R.string.appointments_title));
        device.tap(device.current().getString(R.string.appointments_title));
        device.waitFor(AppointmentsListActivity.class);
    }
}
