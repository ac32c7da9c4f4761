package com.allator.pro.serviceAreas;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.allator.pro.more.MoreTab;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J63 manage service areas (list, add, edit), J64 delete a service area. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KnownPlaces.class)
public class ServiceAreasJobsTest {

    @Test
    public void j63_addAndEditServiceAreas() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        MoreTab.open(device, "Service Areas");
        device.waitFor(ServiceAreasActivity.class);

        add(device, "Atlanta, GA");
        device.waitFor(() -> device.find("Atlanta"), "the new area");
        JsonObject area = only(mine(owner));
        assertEquals("Atlanta", address(area).get("city").getAsString());
        assertEquals("GA", address(area).get("state").getAsString());
        assertEquals("30303", address(area).get("zipCode").getAsString());

        menu(device, "Edit");
        KnownPlaces.search(device, "Savannah, GA");
        device.waitFor(ServiceAreasActivity.class);
        device.waitFor(() -> device.find("Savannah"), "the edited area");
        assertNull(device.find("Atlanta"));
        JsonObject edited = only(mine(owner));
        assertEquals(area.get("id").getAsLong(), edited.get("id").getAsLong());
        assertEquals("Savannah", address(edited).get("city").getAsString());
    }

    @Test
    public void j64_deleteAServiceArea() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        JsonObject address = new JsonObject();
        address.addProperty("city", "Austin");
        address.addProperty("state", "TX");
        JsonObject area = new JsonObject();
        area.add("address", address);
        Accounts.call("POST", "pro/api/v1/service-area", owner.token, area);
        device.signIn(owner);
        MoreTab.open(device, "Service Areas");
        device.waitFor(ServiceAreasActivity.class);
        device.waitFor(() -> device.find("Austin"), "the saved area");

        menu(device, "Delete");
        device.waitFor(() -> device.find("Austin") == null, "the area to go");
        assertEquals(0, mine(owner).size());
    }

    /** A place with no street address is refused; a city already listed is skipped silently. */
    @Test
    public void serviceAreaChecks() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        MoreTab.open(device, "Service Areas");
        device.waitFor(ServiceAreasActivity.class);

        add(device, "Lake Lanier");
        assertEquals("Unable to fetch the address. Please try a different address.", device.toast());
        assertEquals(0, mine(owner).size());

        add(device, "Atlanta, GA");
        device.waitFor(() -> device.find("Atlanta"), "the new area");
        add(device, "Downtown Atlanta");
        device.settle();
        assertEquals(1, mine(owner).size());
    }

    private static void add(Device device, String place) {
        device.click(R.id.add);
        KnownPlaces.search(device, place);
        device.waitFor(ServiceAreasActivity.class);
        device.settle();
    }

    /** Taps the row's menu button and picks an item of the menu that opens. */
    private static void menu(Device device, String item) {
        device.click(R.id.moreMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem menuItem = popup.getMenu().getItem(i);
            if (item.contentEquals(menuItem.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
                device.step();
                return;
            }
        }
        throw new AssertionError("No menu item " + item);
    }

    private static JsonArray mine(Accounts owner) {
        JsonArray mine = new JsonArray();
        for (JsonElement item : Device.backend().list("serviceAreas")) {
            if (item.getAsJsonObject().get("_owner").getAsLong() == owner.id) {
                mine.add(item);
            }
        }
        return mine;
    }

    private static JsonObject only(JsonArray items) {
        assertEquals(items.toString(), 1, items.size());
        return items.get(0).getAsJsonObject();
    }

    private static JsonObject address(JsonObject area) {
        return area.getAsJsonObject("address");
    }
}
