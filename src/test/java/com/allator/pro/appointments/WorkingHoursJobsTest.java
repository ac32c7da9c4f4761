/*
 * Drives the working-hours week list and its day editor, then reads the saved day back from the
 * test backend. Each test signs in a fresh owner, opens the editor by tapping a day name and
 * answers the time dialogs through pick. day then finds the saved record by owner id and day name,
 * so the assertions cover what was stored as well as what is shown.
 */
package com.allator.pro.appointments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J62 working hours: the week list and the editor its rows open. */
@RunWith(RobolectricTestRunner.class)
public class WorkingHoursJobsTest {

    @Test
    public void j62_setWorkingHours() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("Working Hours");
        device.waitFor(WorkingHoursActivity.class);
        device.waitFor(() -> device.find("Monday"), "the week");

        device.tap("Monday");
        device.waitFor(WorkHourTimeSelctionActivity.class);
        pick(device, R.id.startlayout, 9, 30);
        pick(device, R.id.endlayout, 17, 0);
        device.click(R.id.save);
        device.waitFor(WorkingHoursActivity.class);
        // The list shows the picked 9:30 and 17:00 in 12-hour form.
        device.waitFor(() -> device.find("09:30 AM - 05:00 PM"), "Monday's hours");

        JsonObject monday = day(owner, "Monday");
        // startTime is held as millis whose time of day matches the pick once the zone's offset at
        // epoch 0 is added. For 9:30 that sum is 9.5 h = 34,200,000 ms, so at UTC-5 the stored
        // value is 52,200,000. The delta of 0 demands an exact match.
        assertEquals(9.5 * 3600 * 1000, monday.get("startTime").getAsLong()
                + java.util.TimeZone.getDefault().getOffset(0), 0);
        assertEquals(17 * 3600 * 1000, monday.get("endTime").getAsLong()
                + java.util.TimeZone.getDefault().getOffset(0), 0);
        assertFalse(monday.get("allDay").getAsBoolean());
    }

    /** The editor saves only with both a start and an end time. */
    @Test
    public void startAndEndTimeRequired() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("Working Hours");
        device.waitFor(() -> device.find("Tuesday"), "the week");
        device.tap("Tuesday");
        device.waitFor(WorkHourTimeSelctionActivity.class);

        device.click(R.id.save);
        device.waitFor(() -> device.texts().contains("Please select a start and an end time"), "the message");
        pick(device, R.id.startlayout, 8, 0);
        // With only a start set, save is still refused: the editor stays current and Tuesday gets
        // no startTime.
        device.click(R.id.save);
        device.settle();
        assertEquals(WorkHourTimeSelctionActivity.class, device.current().getClass());
        assertFalse(day(owner, "Tuesday").has("startTime"));
    }

    /**
     * Sets the dialog with updateTime and confirms it with the positive button; settle lets the
     * chosen time reach the row before the next step.
     */
    private static void pick(Device device, int field, int hour, int minute) {
        device.click(field);
        TimePickerDialog picker = (TimePickerDialog) device.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    private static JsonObject day(Accounts owner, String name) {
        // A missing day fails the test with an AssertionError naming it, rather than returning
        // null.
        for (JsonElement day : Device.backend().list("workingHours")) {
            JsonObject d = day.getAsJsonObject();
            if (d.get("userId").getAsLong() == owner.id && name.equals(d.get("displayText").getAsString())) {
                return d;
            }
        }
        throw new AssertionError("No " + name + " for " + owner.email);
    }
}
