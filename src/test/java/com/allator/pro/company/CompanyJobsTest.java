package com.allator.pro.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.allator.pro.landing.NewLandingActivity;
import com.allator.pro.serviceSelection.SelectPrimaryServiceActivity;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.signIn.LoginActivity;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 set up my company, J10 description from a template, J11 primary and additional services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class CompanyJobsTest {

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs in an owner with no company: the home tab sends them on to set one up. */
    private static SetUpCompanyActivity setUpScreen(Device device, Accounts account) {
        device.launch();
        device.waitFor(NewLandingActivity.class);
        device.click(R.id.signin);
        device.waitFor(LoginActivity.class);
        device.type(R.id.username, account.email);
        device.type(R.id.password, Accounts.PASSWORD);
        device.click(R.id.signin);
        SetUpCompanyActivity screen = device.waitFor(SetUpCompanyActivity.class);
        device.settle();
        // This host has no Google Play services: the home map below offers to install them.
        if (device.dialog() != null && device.texts().contains("Google Play services")) {
            device.back();
        }
        return screen;
    }

    /** Types into the Places search screen and takes the place found. */
    private static void pickPlace(Device device, String text) {
        Activity places = device.waitFor(AutocompleteActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(text);
        device.tap("OK");
    }

    private static JsonObject companyOf(long ownerId) {
        for (JsonElement e : Device.backend().list("companies")) {
            if (e.getAsJsonObject().get("_owner").getAsLong() == ownerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** J11's first half on the set-up screen: Plumbing as the primary service, Electrical besides. */
    private static void chooseServices(Device device) {
        device.click(R.id.servicesLayout);
        device.waitFor(SelectPrimaryServiceActivity.class);
        device.waitFor(() -> device.find("Plumbing"), "the services");
        device.tap("Plumbing");
        device.click(R.id.done);
        device.waitFor(SetUpPrimaryServiceActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the additional services");
        device.tap("Electrical");
        device.click(R.id.next);
        device.waitFor(SetUpCompanyActivity.class);
    }

    /** J9: name, services, address, description and logo; the company is stored and template selection follows. */
    @Test
    public void j9SetUpMyCompany() {
        Device device = Device.fresh();
        PlacesGeocoder.answer("1 Peachtree St", "Atlanta", "Georgia", "30303", 33.7537, -84.3863);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.owner();
        SetUpCompanyActivity screen = setUpScreen(device, owner);

        device.type(R.id.companyName, "Reyes Pipe Works");
        chooseServices(device);
        assertEquals("Plumbing", ((TextView) device.view(R.id.selectedService)).getText().toString());
        device.click(R.id.addressText);
        pickPlace(device, "1 Peachtree St, Atlanta, GA");
        device.waitFor(SetUpCompanyActivity.class);
        device.click(R.id.descriptionLayout);
        device.waitFor(CompanyDescriptionActivity.class);
        device.waitFor(() -> ((TextView) device.view(R.id.description)).getText().toString().startsWith("Reyes Pipe Works is a full service Plumbing"), "the filled template");
        device.click(R.id.doneTextView);
        device.waitFor(SetUpCompanyActivity.class);

        device.click(R.id.company_pic_edit);
        device.tap("Open Camera and Take Picture");
        Intent camera = device.external.get(device.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        device.step();
        device.waitFor(() -> device.dialog() == null, "the logo upload");

        device.click(R.id.signupfinal);
        device.waitFor(TemplateSelectionActivity.class);
        JsonObject company = companyOf(owner.id);
        assertEquals("Reyes Pipe Works", company.get("name").getAsString());
        assertTrue(company.get("description").getAsString().contains("serving customers in Atlanta"));
        assertEquals("GA", company.getAsJsonObject("address").get("state").getAsString());
        assertEquals("30303", company.getAsJsonObject("address").get("zipCode").getAsString());
        assertNotNull(company.get("companyLogo"));
        assertEquals(1, Device.backend().list("serviceAreas").toString().split("Atlanta", -1).length - 1 > 0 ? 1 : 0);
    }
}
