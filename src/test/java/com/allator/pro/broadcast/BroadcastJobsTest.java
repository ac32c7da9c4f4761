/*
 * Signs a subscribed company owner into the home screen and checks its counters, shortcuts, tab
 * links and the neighbourhood-broadcast flow against the test backend. GeocodingService is
 * shadowed, so a place picked by text resolves to an address the test registered. Tests seed data
 * through StandInJobs or Accounts calls before sign-in, drive the screens through Device and Taps,
 * and then read the backend's broadcasts list to see what was posted. broadcastsOf narrows that
 * list to one owner, opens checks that a button reaches a screen and comes back home, and tab
 * reads the fragment shown in the main content area.
 */
package com.allator.pro.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.invoice.InvoiceActivity;
import com.allator.pro.invoice.InvoicesListFragment;
import com.allator.pro.GeocodingService;
import com.allator.pro.jobFlow.NewLeadActivity;
import com.allator.pro.jobFlow.StandInJobs;
import com.allator.pro.jobFlow.Taps;
import com.allator.pro.jobFlow.fragments.JobsFragment;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.review.ReviewFragment;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (J16) and "I'm in your neighbourhood" broadcasts from it (J17), against the
 * backend stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class BroadcastJobsTest {

    /** J16: the counters the stand-in counts, the map as MapView shows it here, taps to tabs and screens. */
    @Test
    public void j16_theDashboardShowsTheCompanysCountsAndLeadsOn() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.lead(owner, "Plumbing", "Blocked drain");
        long heater = StandInJobs.lead(owner, "Plumbing", "New water heater");
        // Three leads are made and only the heater is moved through accept, start and complete, so
        // the counters expect 2 leads and 1 job. The quote on that job is what the assertions then
        // count as the one unsent invoice.
        StandInJobs.change(owner, heater, "accept");
        StandInJobs.change(owner, heater, "start");
        StandInJobs.change(owner, heater, "complete");
        StandInJobs.quote(owner, heater, true, "Water heater", 900);

        MainActivity main = device.signIn(owner);
        // Only the leads counter is waited on; once it reads 2 the other counters are read at
        // once.
        device.waitFor(() -> Taps.text(device, R.id.leadsCount).equals("2 Leads"), "the counters");
        assertEquals("1 Jobs", Taps.text(device, R.id.jobsCount));
        assertEquals("0 Pending", Taps.text(device, R.id.pendingJobsCount));
        assertEquals("1 Invoices", Taps.text(device, R.id.invoicesCount));
        assertEquals("1 Unsent", Taps.text(device, R.id.unsentInvoicesCount));
        assertEquals("0 Reviews", Taps.text(device, R.id.reviewsCount));
        assertEquals("1 Pending", Taps.text(device, R.id.pendingReviewsCount));
        // The map is only checked to be a MapView, not for anything drawn on it.
        assertTrue(device.view(R.id.mapView) instanceof MapView);
        assertTrue(device.texts(), device.texts().contains("Dana Reyes"));

        opens(device, R.id.lead, NewLeadActivity.class);
        opens(device, R.id.invoice, InvoiceActivity.class);
        opens(device, R.id.customer, AddNewCustomerActivity.class);
        opens(device, R.id.photos, AddPhotosActivity.class);
        opens(device, R.id.header, ProfileActivity.class);

        // Each counter area switches main's content to its tab, and Taps.home is called between
        // clicks so each click starts from the home screen.
        device.click(R.id.leadsLayout);
        assertTrue(tab(device, main) instanceof JobsFragment);
        Taps.home(device);
        device.click(R.id.invoicesLayout);
        assertTrue(tab(device, main) instanceof InvoicesListFragment);
        Taps.home(device);
        device.click(R.id.reviewsLayout);
        assertTrue(tab(device, main) instanceof ReviewFragment);
    }

    /** J17: the popup's fields, the message, POST user/broadcast, the posted dialog and its share. */
    @Test
    public void j17_aBroadcastIsPostedWithTheNeighbourhoodAndShared() {
        Device device = Device.fresh();
        // Registers the geocoded place that the later neighbourhood pick returns, with the state
        // given in full.
        GeocodingService.add("Peachtree St NE", "100", "Atlanta", "Georgia", "30303", 33.7590, -84.3880);
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(owner);

        device.click(R.id.broadcast_button);
        device.waitFor(() -> device.find("Broadcast your work"), "the broadcast popup");
        // The service field comes prefilled with the owner's trade, so only action, product and
        // neighbourhood are entered.
        assertEquals("Plumbing", Taps.text(device, R.id.whatService));
        device.click(R.id.whatAction);
        device.popupPick("Repairing");
        device.type(R.id.performingService, "Faucet");
        Taps.pickPlace(device, R.id.neighbourhood, "100 Peachtree");
        device.waitFor(() -> Taps.text(device, R.id.neighbourhood).length() > 0, "the neighbourhood");
        device.click(R.id.next);
        // The message joins service, action, product and neighbourhood, with the state shortened
        // from Georgia to GA. It is followed by one hashtag each for service, action and product.
        assertEquals("Helping customer with Plumbing service. Repairing Faucet in Peachtree St NE, Atlanta, GA.\n\n"
                + "#Plumbing #Repairing #Faucet", Taps.text(device, R.id.broadcastMessage));
        device.click(R.id.next);
        device.waitFor(() -> device.find("Your broadcast has been posted"), "the posted dialog");

        // Reads what was actually posted: exactly one broadcast for this owner, carrying the
        // chosen action, product and a GA address.
        JsonArray broadcasts = broadcastsOf(owner);
        assertEquals(1, broadcasts.size());
        JsonObject broadcast = broadcasts.get(0).getAsJsonObject();
        assertEquals("Repairing", broadcast.get("action").getAsString());
        assertEquals("Faucet", broadcast.get("product").getAsString());
        JsonObject address = broadcast.getAsJsonObject("address");
        assertEquals("Atlanta", address.get("city").getAsString());
        assertEquals("GA", address.get("state").getAsString());
        // The latitude registered as 33.7590 is expected back as the string 33.759.
        assertEquals("33.759", address.getAsJsonObject("location").get("lat").getAsString());

        device.tap("Share");
        // The share is taken as the last external intent sent. Its text must end with this
        // broadcast's id path, so it links the post just stored.
        Intent share = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/broadcasts/" + broadcast.get("id").getAsLong()));
        assertEquals("YOU ARE NOW BROADCASTING...", Taps.text(device, R.id.broadcast_button));
        // While broadcasting a tap does nothing, and the home shows no button.
        device.click(R.id.broadcast_button);
        assertFalse(device.texts(), device.texts().contains("Broadcast your work"));
        device.tap("Jobs");
        Taps.home(device);
        assertEquals(View.GONE, device.view(R.id.broadcast_button).getVisibility());
    }

    /** A profile still named "iTrust" (as sign-up leaves it) is sent to personalise it first. */
    @Test
    public void aPlaceholderNameIsSentToPersonaliseTheProfile() {
        Device device = Device.fresh();
        // The account is subscribed so the plan gate tested below does not stop the tap; only the
        // name check is left to act.
        Accounts unnamed = Accounts.ownerWithCompany().subscribe(8);
        JsonObject placeholder = new JsonObject();
        placeholder.addProperty("firstName", "iTrust");
        placeholder.addProperty("lastName", "Pro");
        // Resets first and last name through the user API before sign-in, so the app loads the
        // placeholder name.
        Accounts.call("PUT", "pro/api/v1/user/" + unnamed.id, unnamed.token, placeholder);
        device.signIn(unnamed);
        device.click(R.id.broadcast_button);
        assertTrue(device.texts(), device.texts().contains("Personalize your business"));
        device.tap("Update");
        device.waitFor(ProfileActivity.class);
    }

    /**
     * Without a plan that grants WEB/HOME_BRODCAST the owner is offered the plans (the home shows
     * the renewal banner); with it the popup opens, and it needs all four fields.
     */
    @Test
    public void thePlansPermissionGateAndThePopupsCheck() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        // Without a plan the statistics block is hidden, and the expiry banner is tapped to reach
        // the plans screen.
        assertEquals(View.GONE, device.view(R.id.statics_layout).getVisibility());
        device.click(R.id.expiryLayout);
        device.waitFor(PlansActivity.class);
        device.back();
        device.waitFor(MainActivity.class);
        device.click(R.id.broadcast_button);
        device.waitFor(() -> device.find("Grow your business"), "the upgrade popup");
        device.tap("Subscribe");
        device.waitFor(PlansActivity.class);
        device.back();
        device.waitFor(MainActivity.class);

        // The plan is granted while the owner stays signed in, and the very next tap opens the
        // popup, so the gate is checked on each tap.
        owner.subscribe(8);
        device.click(R.id.broadcast_button);
        device.waitFor(() -> device.find("Broadcast your work"), "the broadcast popup");
        // Only the product is typed, leaving action and neighbourhood empty. Next must then show
        // the toast, keep the popup open and post nothing.
        device.type(R.id.performingService, "Faucet");
        device.click(R.id.next);
        assertEquals("Please fill all the fields to continue!", device.toast());
        assertTrue(device.texts(), device.texts().contains("Broadcast your work"));
        assertEquals(0, broadcastsOf(owner).size());
    }

    /** With location off, the home points to the location settings. */
    @Test
    public void locationOffPointsToTheSettings() {
        Device device = Device.fresh();
        // Both GPS and network providers are switched off through the Robolectric shadow before
        // sign-in, so the home finds location off when it starts.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        device.signIn(Accounts.ownerWithCompany().subscribe(8));
        device.waitFor(() -> device.find("Location Settings"), "the location dialog");
        assertTrue(device.texts(), device.texts().contains("Your Locations Settings is set to 'Off'"));
        device.tap("Location Settings");
        // The settings button must send the location-source settings intent, read as the last
        // external intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, device.external.get(device.external.size() - 1).getAction());
    }

    // ---- helpers ----

    private static JsonArray broadcastsOf(Accounts owner) {
        // Keeps only broadcasts whose nested user email matches the owner. It returns an empty
        // array when there are none, which the plan test relies on.
        JsonArray mine = new JsonArray();
        for (JsonElement b : Device.backend().list("broadcasts")) {
            if (owner.email.equals(b.getAsJsonObject().getAsJsonObject("user").get("email").getAsString())) {
                mine.add(b);
            }
        }
        return mine;
    }

    private static void opens(Device device, int button, Class<? extends Activity> screen) {
        // Ends back on MainActivity, so the next call starts from the home screen.
        device.click(button);
        device.waitFor(screen);
        device.back();
        device.waitFor(MainActivity.class);
    }

    private static Fragment tab(Device device, MainActivity main) {
        // Settles first, so the fragment change started by the click has run before the content
        // container is read.
        device.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
