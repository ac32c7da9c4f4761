/*
 * Checks the screen where an owner edits the trades they offer, through Robolectric and the Device
 * helper. Each test signs in a fresh owner whose company already has one trade, opens My Services
 * from the More menu, and ticks services. The tests then read back the owner's userTrades records
 * from the test backend with the trades helper and compare them with the ticks. A second pass
 * reopens the screen to check that the saved picks come back ticked and that each trade is listed
 * once.
 */
package com.allator.pro.jobFlow;

import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J61 update the services I offer. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesJobsTest {

    @Test
    public void j61_updateMyServices() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("My Services");
        device.waitFor(JobServiceSelectionActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the services");
        // The same selection screen serves the new lead flow; opened from My Services, its title
        // reads the update wording.
        assertEquals("Update My Services", device.<android.widget.TextView>view(R.id.tittle).getText().toString());

        device.tap("Electrical");
        device.tap("HVAC");
        device.click(R.id.done);
        device.waitFor(MainActivity.class);
        // The saved trades in backend order: the company's existing trade first, then the two
        // ticked here.
        assertEquals(Arrays.asList("Plumbing", "Electrical", "HVAC"), trades(owner));

        // Opened again: the stand-in's 8 trades once each, the picks checked.
        device.more("My Services");
        device.waitFor(JobServiceSelectionActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the services");
        assertEquals(8, device.<RecyclerView>view(R.id.servicesRecyclerView).getAdapter().getItemCount());
        // The saved picks must come back checked on reopening.
        assertTrue(((CheckedTextView) device.find("Electrical")).isChecked());
        assertTrue(((CheckedTextView) device.find("HVAC")).isChecked());
    }

    /** Saving needs at least one service besides the primary one. */
    @Test
    public void aServiceMustBeSelected() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("My Services");
        device.waitFor(() -> device.find("Electrical"), "the services");

        device.click(R.id.done);
        assertEquals("Please select a service", device.toast());
        // Tapping Electrical twice ticks it and unticks it again, so Done sees no pick and the
        // same refusal as with none.
        device.tap("Electrical");
        device.tap("Electrical");
        device.click(R.id.done);
        assertEquals("Please select a service", device.toast());
        // A refused Done keeps the selection screen open and writes nothing: the owner keeps only
        // the original trade.
        assertEquals(JobServiceSelectionActivity.class, device.current().getClass());
        assertEquals(Arrays.asList("Plumbing"), trades(owner));
    }

    /**
     * The names of this owner's userTrades on the backend, in the backend's list order, filtered
     * by the _owner id. It returns an empty list when none match.
     */
    private static List<String> trades(Accounts owner) {
        List<String> names = new ArrayList<>();
        for (JsonElement trade : Device.backend().list("userTrades")) {
            if (trade.getAsJsonObject().get("_owner").getAsLong() == owner.id) {
                names.add(trade.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }
}
