/*
 * Walks a new owner through company set-up, the description template screen, and the choice of
 * primary and additional services, then checks the companies, service areas and trades the backend
 * holds. setUpScreen signs in an owner without a company and returns the set-up screen that opens.
 * chooseServices, the place picker and the description screen are then visited from it, each
 * ending back on SetUpCompanyActivity. companyOf looks up the stored company by owner id and gives
 * null when none is stored, which the tests use to show that nothing was sent. Error cases compare
 * toasts and field errors with string resources through s.
 */
package com.allator.pro.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import androidx.appcompat.widget.SearchView;
import androidx.test.platform.app.InstrumentationRegistry;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.R;
import com.allator.pro.landing.NewLandingActivity;
import com.allator.pro.serviceSelection.SelectPrimaryServiceActivity;
import com.allator.pro.serviceSelection.SetUpPrimaryServiceActivity;
import com.allator.pro.signIn.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dsphotoeditor.DsPhotoEditorActivity;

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
@Config(shadows = GeocodingService.class)
public class CompanyJobsTest {

    /**
     * Resolves a string resource through the application, so the expected messages follow the
     * app's own strings.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs in an owner with no company: the home tab sends them on to set one up. */
    private static SetUpCompanyActivity setUpScreen(Device device, Accounts account) {
        // Signs in through the landing and login screens by hand rather than with device.signIn,
        // then waits for the set-up screen that the sign-in leads to.
        device.launch();
        device.waitFor(NewLandingActivity.class);
        device.click(R.id.signin);
        device.waitFor(LoginActivity.class);
        device.type(R.id.username, account.email);
        device.type(R.id.password, Accounts.PASSWORD);
        device.click(R.id.signin);
        SetUpCompanyActivity screen = device.waitFor(SetUpCompanyActivity.class);
        // Settles so that a dialog raised after the screen appears is present for the check below.
        device.settle();
        // This host has no Google Play services: the home map below offers to install them.
        if (device.dialog() != null && device.texts().contains("Google Play services")) {
            device.back();
        }
        return screen;
    }

    /** Types into the Places search screen and takes the place found. */
    private static JsonObject companyOf(long ownerId) {
        // Scans every stored company for one whose _owner equals the given id and returns the
        // first match. It returns null when none matches, which j10 and the checks test assert to
        // show that nothing was stored.
        for (JsonElement e : Device.backend().list("companies")) {
            if (e.getAsJsonObject().get("_owner").getAsLong() == ownerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Types into the screen's service search. */
    private static void search(Device device, String text) {
        ((SearchView) device.view(R.id.searchView)).setQuery(text, false);
        // Sets the query without submitting it; settle lets the list filter before a row is
        // tapped.
        device.settle();
    }

    /** J11's first half on the set-up screen: Plumbing as the primary service, Electrical besides. */
    private static void chooseServices(Device device) {
        // Must be called with set-up open. Plumbing is picked as primary, Done leads to the
        // additional-service screen, Electrical is added, and Next returns to set-up.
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
        GeocodingService.add("Peachtree St", "1", "Atlanta", "Georgia", "30303", 33.7537, -84.3863);
        // Storage and camera permissions are granted before the logo step, which then expects a
        // camera capture intent to go out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.owner();
        SetUpCompanyActivity screen = setUpScreen(device, owner);

        device.type(R.id.companyName, "Reyes Pipe Works");
        chooseServices(device);
        assertEquals("Plumbing", ((TextView) device.view(R.id.selectedService)).getText().toString());
        device.click(R.id.addressText);
        // The picked place resolves to the address registered above, which later reappears in the
        // stored company as state GA and zip 30303.
        device.pickPlace("1 Peachtree St, Atlanta, GA");
        device.waitFor(SetUpCompanyActivity.class);
        device.click(R.id.descriptionLayout);
        device.waitFor(CompanyDescriptionActivity.class);
        // The template is filled with the typed company name and the chosen primary service.
        device.waitFor(() -> ((TextView) device.view(R.id.description)).getText().toString().startsWith("Reyes Pipe Works is a full service Plumbing"), "the filled template");
        device.click(R.id.doneTextView);
        device.waitFor(SetUpCompanyActivity.class);

        device.click(R.id.company_pic_edit);
        device.tapItem("Open Camera and Take Picture");
        Intent camera = device.external.get(device.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns the camera result straight to the set-up screen with a 40 x 40 bitmap in the
        // data extra, after which the photo editor is expected to open.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        device.waitFor(DsPhotoEditorActivity.class);
        device.tap("Done");
        device.waitFor(SetUpCompanyActivity.class);
        // The logo upload shows a dialog; its closing is taken as the upload being done, so the
        // final submit is not tapped while it is still showing.
        device.waitFor(() -> device.dialog() == null, "the logo upload");

        // Submitting stores the company and opens template selection. The stored record must carry
        // the name, a description naming the city, the address as GA 30303, and a logo.
        device.click(R.id.signupfinal);
        device.waitFor(TemplateSelectionActivity.class);
        JsonObject company = companyOf(owner.id);
        assertEquals("Reyes Pipe Works", company.get("name").getAsString());
        assertTrue(company.get("description").getAsString().contains("serving customers in Atlanta"));
        assertEquals("GA", company.getAsJsonObject("address").get("state").getAsString());
        assertEquals("30303", company.getAsJsonObject("address").get("zipCode").getAsString());
        assertNotNull(company.get("companyLogo"));
        // A service area owned by this owner must exist, and the trade list read back must include
        // Electrical, the additional service chosen.
        assertTrue(Device.backend().list("serviceAreas").toString().contains("\"_owner\":" + owner.id));
        JsonElement trades = Accounts.call("GET", "pro/api/v1/trade", owner.token, null);
        assertTrue(trades.toString(), trades.toString().contains("Electrical"));
    }

    /** An owner whose primary service is set (J11 done) and who has no company yet. */
    private static Accounts ownerWithService() {
        // Sets the primary trade straight through the user API, so the set-up screen can be used
        // without visiting the service screens.
        Accounts owner = Accounts.owner();
        JsonObject trade = new JsonObject();
        trade.addProperty("name", "Plumbing");
        Accounts.call("PUT", "pro/api/v1/user/primaryTrade", owner.token, trade);
        return owner;
    }

    /** J10: the description screen fills the stand-in's templates; the edited text comes back to set-up, unsent. */
    @Test
    public void j10CompanyDescriptionFromTemplate() {
        Device device = Device.fresh();
        GeocodingService.add("Main St", "20", "Decatur", "Georgia", "30030", 33.7748, -84.2963);
        Accounts owner = ownerWithService();
        setUpScreen(device, owner);
        device.type(R.id.companyName, "Ruiz Plumbing");
        device.click(R.id.addressText);
        device.pickPlace("20 Main St, Decatur, GA");
        device.waitFor(SetUpCompanyActivity.class);
        device.click(R.id.descriptionLayout);
        CompanyDescriptionActivity screen = device.waitFor(CompanyDescriptionActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Waits until both of the backend's templates are in the spinner and the shown one is
        // filled with the picked city.
        device.waitFor(() -> spinner.getAdapter().getCount() == 2
                && ((TextView) device.view(R.id.description)).getText().toString().contains("in Decatur"), "the stand-in's templates");
        // Index 1 is the second template, the family-owned wording checked next.
        spinner.setSelection(1);
        device.settle();
        String family = ((TextView) device.view(R.id.description)).getText().toString();
        assertTrue(family, family.startsWith("Ruiz Plumbing is a family owned Plumbing business serving the Decatur area."));
        device.type(R.id.description, family + " Free estimates.");
        // Leaving the screen and coming back keeps the typed text.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        device.waitFor(() -> device.dialog() == null, "the templates");
        device.settle();
        assertEquals(family + " Free estimates.", ((TextView) device.view(R.id.description)).getText().toString());
        // Toggling the edit switch before Done is what the companyVo assertion below ties to
        // getAllowMarketTeamToChange being true.
        device.view(R.id.editDescriptionSwitch).performClick();
        device.click(R.id.doneTextView);
        device.waitFor(SetUpCompanyActivity.class);
        assertTrue(((TextView) device.view(R.id.description)).getText().toString().endsWith("Free estimates."));
        // companyVo is a static on SetUpCompanyActivity, read after returning there. companyOf
        // still finds nothing, so the edited description came back without being stored.
        assertTrue(SetUpCompanyActivity.companyVo.getAllowMarketTeamToChange());
        assertNull(companyOf(owner.id));
    }

    /** J11 from the home screen's prompt: primary HVAC, Roofing besides; stored, and the screen closes. */
    @Test
    public void j11PrimaryAndAdditionalServices() {
        Device device = Device.fresh();
        Accounts owner = Accounts.owner();
        JsonObject company = new JsonObject();
        // nanoTime keeps the name unique, since the checks test shows that a name already in use
        // is refused.
        company.addProperty("name", "Lopez Air " + System.nanoTime());
        // The company is created through the API with no primary service set, and the home then
        // shows its Setup Now prompt.
        Accounts.call("POST", "pro/api/v1/company", owner.token, company);
        device.signIn(owner);
        device.waitFor(() -> device.find("Setup Now"), "the primary-service prompt");
        device.tap("Setup Now");
        device.waitFor(SetUpPrimaryServiceActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the services");
        // Left and opened again from the prompt, the screen lists each service once.
        int listed = ((RecyclerView) device.view(R.id.recycler_view)).getAdapter().getItemCount();
        device.back();
        device.waitFor(() -> device.find("Setup Now"), "the primary-service prompt again");
        device.tap("Setup Now");
        device.waitFor(SetUpPrimaryServiceActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the services");
        assertEquals(listed, ((RecyclerView) device.view(R.id.recycler_view)).getAdapter().getItemCount());
        device.click(R.id.selectLayout);
        device.waitFor(SelectPrimaryServiceActivity.class);
        // A partial query filters the list before the match is tapped.
        search(device, "HVA");
        device.tap("HVAC");
        device.click(R.id.done);
        device.waitFor(SetUpPrimaryServiceActivity.class);
        assertEquals("HVAC", ((TextView) device.view(R.id.selectedService)).getText().toString());
        RecyclerView others = device.view(R.id.recycler_view);
        // getChildCount covers only the rows currently laid out, so this confirms that none of the
        // visible additional-service rows offers HVAC.
        for (int i = 0; i < others.getChildCount(); i++) {
            TextView row = others.getChildAt(i).findViewById(R.id.service_check);
            assertFalse("the primary service is not offered again", "HVAC".contentEquals(row.getText()));
        }
        search(device, "Roof");
        device.tap("Roofing");
        // Next saves both choices and returns to MainActivity. Ping then reports HVAC as the
        // primary trade, and the trade list holds both services.
        device.click(R.id.next);
        device.waitFor(com.allator.pro.MainActivity.class);
        JsonObject me = Accounts.call("POST", "pro/api/v1/authenticate/ping", owner.token, new JsonObject()).getAsJsonObject();
        assertEquals("HVAC", me.getAsJsonObject("primaryTrade").get("name").getAsString());
        String trades = Accounts.call("GET", "pro/api/v1/trade", owner.token, null).toString();
        assertTrue(trades, trades.contains("Roofing") && trades.contains("HVAC"));
    }

    /** J9's checks in their order, the description row's prerequisites, and a taken name. */
    @Test
    public void setUpCompanyChecks() {
        Device device = Device.fresh();
        GeocodingService.add("Elm St", "5", "Athens", "Georgia", "30601", 33.96, -83.38);
        Accounts other = Accounts.ownerWithCompany();
        // Takes the name of another owner's company from ping, to be typed later as a name already
        // in use.
        String taken = Accounts.call("POST", "pro/api/v1/authenticate/ping", other.token, new JsonObject())
                .getAsJsonObject().getAsJsonObject("company").get("name").getAsString();
        Accounts owner = Accounts.owner();
        setUpScreen(device, owner);

        // Each click below meets the first unmet rule in turn: a missing name, a one-letter name,
        // a taken name, then missing services, address and description. Each is checked through a
        // toast or the name field's error.
        device.click(R.id.descriptionLayout);
        assertEquals(s(R.string.please_enter_your_company_name), device.toast());
        device.type(R.id.companyName, "R");
        device.click(R.id.signupfinal);
        assertEquals(s(R.string.please_enter_valid_companyname), String.valueOf(((EditText) device.view(R.id.companyName)).getError()));
        device.type(R.id.companyName, taken);
        // The taken-name error arrives some time after the name is typed, so the test waits for it
        // rather than reading it at once.
        device.waitFor(() -> "Company name already exist!".equals(String.valueOf(((EditText) device.view(R.id.companyName)).getError())), "the taken-name error");
        device.click(R.id.descriptionLayout);
        assertEquals(s(R.string.please_select_the_services_you_provide), device.toast());
        device.click(R.id.signupfinal);
        assertEquals(s(R.string.please_select_service), device.toast());

        chooseServices(device);
        device.click(R.id.descriptionLayout);
        assertEquals(s(R.string.please_enter_your_business_address), device.toast());
        device.click(R.id.signupfinal);
        assertEquals(s(R.string.primary_service_area_select), device.toast());
        device.click(R.id.addressText);
        device.pickPlace("5 Elm St, Athens, GA");
        device.waitFor(SetUpCompanyActivity.class);
        device.click(R.id.signupfinal);
        assertEquals(s(R.string.please_select_your_company_description), device.toast());

        device.click(R.id.descriptionLayout);
        device.waitFor(CompanyDescriptionActivity.class);
        device.settle();
        // Clearing the description makes Done refuse with a toast and stay on the screen.
        device.type(R.id.description, "");
        device.click(R.id.doneTextView);
        assertEquals(s(R.string.Description_cannot_be_empty), device.toast());
        device.type(R.id.description, "We fix pipes.");
        device.click(R.id.doneTextView);
        device.waitFor(SetUpCompanyActivity.class);
        // Every field is now filled, but the name is still the taken one, so submitting gives the
        // company-exists dialog and stores nothing.
        device.click(R.id.signupfinal);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.company_already_exists)), "the company-exists dialog");
        assertNull(companyOf(owner.id));
    }

    /** J11's checks: Done with no pick, Next with no primary, Next with no additional service. */
    @Test
    public void serviceChecks() {
        Device device = Device.fresh();
        Accounts owner = Accounts.owner();
        JsonObject company = new JsonObject();
        company.addProperty("name", "Check Air " + System.nanoTime());
        Accounts.call("POST", "pro/api/v1/company", owner.token, company);
        device.signIn(owner);
        device.waitFor(() -> device.find("Setup Now"), "the primary-service prompt");
        device.tap("Setup Now");
        device.waitFor(SetUpPrimaryServiceActivity.class);
        device.waitFor(() -> device.find("Electrical"), "the services");
        // Next before any primary is chosen, and then Done with nothing picked, both give the same
        // please-select-primary toast.
        device.click(R.id.next);
        assertEquals(s(R.string.please_select_primary_service), device.toast());
        device.click(R.id.selectLayout);
        device.waitFor(SelectPrimaryServiceActivity.class);
        device.click(R.id.done);
        assertEquals(s(R.string.please_select_primary_service), device.toast());
        search(device, "Paint");
        device.tap("Painting");
        device.click(R.id.done);
        device.waitFor(SetUpPrimaryServiceActivity.class);
        // With a primary chosen but no additional service, Next is refused.
        device.click(R.id.next);
        assertEquals(s(R.string.please_select_additional_services), device.toast());
        // After these refusals the owner's trade list read back from the backend holds no Roofing.
        assertFalse(Accounts.call("GET", "pro/api/v1/trade", owner.token, null).toString().contains("Roofing"));
    }
}
