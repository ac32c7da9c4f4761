/*
 * Drives the service areas screen through Device from a signed-in owner's session, and checks each
 * change on screen against the areas that owned("serviceAreas") returns for that owner.
 * GeocodingService is installed as a Robolectric shadow, and each test first calls knownPlaces so
 * the place picker resolves Atlanta, Savannah, Austin and Lake Lanier to fixed addresses. The
 * helpers add and menu wrap the taps for adding a place and for choosing Edit or Delete from a
 * row's menu. only asserts that exactly one area is stored and returns it.
 */
package com.allator.pro.serviceAreas;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.R;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J63 manage service areas (list, add, edit), J64 delete a service area. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class ServiceAreasJobsTest {

    @Test
    public void j63_addAndEditServiceAreas() {
        Device device = Device.fresh();
        knownPlaces();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("Service Areas");
        device.waitFor(ServiceAreasActivity.class);

        // The stored address carries the short state GA and the zip 30303, even though knownPlaces
        // registers the state as Georgia.
        add(device, "Atlanta, GA");
        device.waitFor(() -> device.find("Atlanta"), "the new area");
        JsonObject area = only(owner.owned("serviceAreas"));
        assertEquals("Atlanta", address(area).get("city").getAsString());
        assertEquals("GA", address(area).get("state").getAsString());
        assertEquals("30303", address(area).get("zipCode").getAsString());

        menu(device, "Edit");
        device.pickPlace("Savannah, GA");
        device.waitFor(ServiceAreasActivity.class);
        device.waitFor(() -> device.find("Savannah"), "the edited area");
        assertNull(device.find("Atlanta"));
        JsonObject edited = only(owner.owned("serviceAreas"));
        // The id is the same before and after, which shows that Edit changed the existing area in
        // place instead of adding a second one.
        assertEquals(area.get("id").getAsLong(), edited.get("id").getAsLong());
        assertEquals("Savannah", address(edited).get("city").getAsString());

        // An edit given up in the place picker; Add then adds a new area beside it.
        menu(device, "Edit");
        device.waitFor(AutocompleteActivity.class);
        // Backing out of the place picker leaves Savannah as it was, and the count of two below
        // shows that the cancelled edit saved nothing.
        device.back();
        add(device, "Austin, TX");
        device.waitFor(() -> device.find("Austin"), "the added area");
        assertEquals(2, owner.owned("serviceAreas").size());
        assertTrue(device.texts(), device.texts().contains("Savannah"));
    }

    @Test
    public void j64_deleteAServiceArea() {
        Device device = Device.fresh();
        knownPlaces();
        Accounts owner = Accounts.ownerWithCompany();
        JsonObject address = new JsonObject();
        address.addProperty("city", "Austin");
        address.addProperty("state", "TX");
        JsonObject area = new JsonObject();
        area.add("address", address);
        // The area is posted before sign-in, so the list already holds Austin when the screen
        // first loads; the area carries only a city and a state.
        Accounts.call("POST", "pro/api/v1/service-area", owner.token, area);
        device.signIn(owner);
        device.more("Service Areas");
        device.waitFor(ServiceAreasActivity.class);
        device.waitFor(() -> device.find("Austin"), "the saved area");

        menu(device, "Delete");
        device.waitFor(() -> device.find("Austin") == null, "the area to go");
        assertEquals(0, owner.owned("serviceAreas").size());
    }

    /** A place with no street address is refused; a city already listed is skipped silently. */
    @Test
    public void serviceAreaChecks() {
        Device device = Device.fresh();
        knownPlaces();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("Service Areas");
        device.waitFor(ServiceAreasActivity.class);

        // Lake Lanier is registered with a null city, state and zip, and that is why the app
        // refuses it with a toast.
        add(device, "Lake Lanier");
        assertEquals("Unable to fetch the address. Please try a different address.", device.toast());
        assertEquals(0, owner.owned("serviceAreas").size());

        add(device, "Atlanta, GA");
        device.waitFor(() -> device.find("Atlanta"), "the new area");
        // A skipped duplicate changes nothing on screen, so there is nothing to wait for; settle
        // lets pending work finish before the count is read, and the count must stay at one.
        add(device, "Downtown Atlanta");
        device.settle();
        assertEquals(1, owner.owned("serviceAreas").size());
    }

    private static void add(Device device, String place) {
        device.click(R.id.add);
        device.pickPlace(place);
        // The helper waits for the list screen and then settles, so callers can read stored areas
        // or toasts as soon as add returns.
        device.waitFor(ServiceAreasActivity.class);
        device.settle();
    }

    /** Taps the row's menu button and picks an item of the menu that opens. */
    private static void menu(Device device, String item) {
        device.click(R.id.moreMenu);
        device.popupPick(item);
    }

    /** The places the geocoding service knows: three cities, and a lake with no street address. */
    private static void knownPlaces() {
        GeocodingService.addPlace("Atlanta", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        GeocodingService.addPlace("Savannah", "Savannah", "Georgia", "31401", 32.0809, -81.0912);
        GeocodingService.addPlace("Austin", "Austin", "Texas", "78701", 30.2672, -97.7431);
        GeocodingService.addPlace("Lake Lanier", null, null, null, 34.2500, -83.9500);
    }

        private static JsonObject only(List<JsonObject> items) {
        // The list itself is the failure message, so a wrong count shows what was stored.
        assertEquals(items.toString(), 1, items.size());
        return items.get(0).getAsJsonObject();
    }

    private static JsonObject address(JsonObject area) {
        return area.getAsJsonObject("address");
    }
}
