/*
 * Robolectric tests that walk an owner through the webpage screens reached from More: picking a
 * site template, choosing a short web address, and viewing or sharing the finished page. Each test
 * starts from Device.fresh(), makes an owner with a company through Accounts, subscribes it when
 * the step needs a plan, signs in, and then either opens the options popup or launches a screen
 * directly. Results are checked on screen (texts, dialogs, the last outside intent in
 * device.external) and on the backend through company(), which reads the saved
 * webProfileTemplateId and shortUri. The four helpers at the top are shared by all tests.
 */
package com.allator.pro.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.subscription.PlansActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12 website template, J13 webpage short URL, J14 view or share my webpage. */
@RunWith(RobolectricTestRunner.class)
public class WebpageJobsTest {

    /**
     * Resolves a resource string from the Robolectric application, so assertions follow the app's
     * own text rather than copies of it.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static JsonObject company(Accounts account) {
        // Sends the ping with an empty JSON body and the account's token, then takes its "company"
        // object; a field that was never saved is simply absent, so get() on it returns null,
        // which the negative checks rely on.
        return Accounts.call("POST", "pro/api/v1/authenticate/ping", account.token, new JsonObject())
                .getAsJsonObject().getAsJsonObject("company");
    }

    /** The webpage options popup from More. */
    private static void webpageOptions(Device device) {
        // Opens the webpage entry through the More tab.
        device.more(s(R.string.My_iTrust_Webpage));
        // Any dialog is not enough: the wait holds out for one containing setUpTemplate, which
        // marks the options popup, and device.dialog() is checked for null first so the lambda
        // cannot throw while nothing is shown.
        device.waitFor(() -> device.dialog() != null && device.dialog().findViewById(R.id.setUpTemplate) != null, "the webpage options");
    }

    /** The colour a person sees in the middle of a view. */
    private static int middle(View view) {
        // Math.max keeps both sizes at least 1, because createBitmap rejects zero; a view not yet
        // laid out gives a 1x1 bitmap. For a 300x200 view the pixel read below is (150, 100).
        Bitmap picture = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing the view into the bitmap paints what is really shown, which needs the NATIVE
        // graphics mode set on the test that calls this.
        view.draw(new Canvas(picture));
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /**
     * J12: More, My webpage, template: the picked template's picture shows, it is saved and the
     * screen goes back to More.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j12PickAWebsiteTemplate() {
        Device device = Device.fresh();
        // Subscribed up front so Save stores the pick instead of raising the upgrade popup that
        // templateChecks expects.
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(owner);
        webpageOptions(device);
        device.click(R.id.setUpTemplate);
        TemplateSelectionActivity screen = device.waitFor(TemplateSelectionActivity.class);
        RecyclerView thumbnails = screen.findViewById(R.id.thumnailsBottom);
        // Both thumbnails must be bound before the loop, or it could miss the one it looks for.
        device.waitFor(() -> thumbnails.getChildCount() == 2, "the thumbnails");
        // The loop matches on the shown name, so it does not depend on where the wanted template
        // sits in the list.
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            View item = thumbnails.getChildAt(i);
            if ("Modern".contentEquals(((TextView) item.findViewById(R.id.template_name)).getText())) {
                item.findViewById(R.id.itemImage).performClick();
            }
        }
        // Lets the click's handlers run before the selected name is read.
        device.step();
        assertEquals("Modern", ((TextView) device.view(R.id.selectedTemplateText)).getText().toString());
        // The stand-in's placeholder picture of Modern is a red block.
        device.waitFor(() -> middle(device.view(R.id.preview)) == 0xFFFF0000, "the Modern picture");
        device.click(R.id.save);
        device.waitFor(MainActivity.class);
        // The backend stores the Modern pick as template id 3.
        assertEquals(3, company(owner).get("webProfileTemplateId").getAsLong());
    }

    /**
     * J12's checks: Save before a thumbnail is tapped; without a plan the upgrade popup; back from
     * the plans, Save keeps none.
     */
    @Test
    public void templateChecks() {
        Device device = Device.fresh();
        // No subscription here, so every Save that passes the selection check ends in the upgrade
        // popup.
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        // Launched directly with the fromMore extra set, as the More path opens it.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class).putExtra("fromMore", true));
        RecyclerView thumbnails = device.view(R.id.thumnailsBottom);
        device.waitFor(() -> thumbnails.getChildCount() == 2, "the thumbnails");
        // Save before any thumbnail tap must be refused with the make_your_website_awesome
        // message.
        device.click(R.id.save);
        assertTrue(device.texts(), device.texts().contains(s(R.string.make_your_website_awesome)));
        // Dismisses that message so the thumbnails can be tapped.
        device.tap(s(R.string.okay));
        // A second tap moves the check to the second template.
        thumbnails.getChildAt(0).findViewById(R.id.itemImage).performClick();
        thumbnails.getChildAt(1).findViewById(R.id.itemImage).performClick();
        device.settle();
        assertFalse(((android.widget.CheckBox) thumbnails.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((android.widget.CheckBox) thumbnails.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
        // A template is now checked, but with no plan Save leads to the upgrade popup instead of
        // saving.
        device.click(R.id.save);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.grow_your_bussiness)), "the upgrade popup");
        device.tap(s(R.string.subscribe));
        device.waitFor(PlansActivity.class);
        // Reaching the plans screen must not have stored a template.
        assertTrue(company(owner).get("webProfileTemplateId") == null);

        // Subscribed and back, the screen shows the first template again: Save asks for a pick.
        owner.subscribe(8);
        device.back();
        // After returning, the selection has gone back to the first template.
        device.waitFor(() -> "Classic".contentEquals(((TextView) device.view(R.id.selectedTemplateText)).getText()), "the first template");
        device.click(R.id.save);
        device.settle();
        // With nothing newly picked, Save must still leave the template unset.
        assertNull(company(owner).get("webProfileTemplateId"));
    }

    /** J13: More, My webpage, set up: the name is checked, saved, and the site opens. */
    @Test
    public void j13ChooseMyWebpageShortUrl() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        device.signIn(owner);
        webpageOptions(device);
        device.click(R.id.setupWebpage);
        device.waitFor(ProfileLinkSelectionActivity.class);
        // The owner's id makes the name unique, so earlier tests' names cannot make it look taken.
        String name = "reyes-" + owner.id;
        device.type(R.id.urlEditText, name);
        // The buttons are tapped by their labels.
        device.tap("Check Availability");
        // The availability line must show url_available_message before Save is tried.
        device.waitFor(() -> s(R.string.url_available_message).contentEquals(((TextView) device.view(R.id.availabilityTxt)).getText()), "the availability answer");
        device.tap("Save");
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.smart_website_ready_message)), "the ready popup");
        // The name must be on the backend by the time the ready popup shows.
        assertEquals(name, company(owner).get("shortUri").getAsString());
        device.tap(s(R.string.view_website_button));
        device.waitFor(MainActivity.class);
        // The newest outside intent is the one the view button sent.
        Intent site = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString(), site.getDataString().startsWith("http://127.0.0.1:"));
    }

    /** J13: a name checked and left unsaved is not the webpage's address. */
    @Test
    public void checkedShortUrlLeftUnsaved() {
        Device device = Device.fresh();
        // Unsubscribed: checking a name needs no plan, and the test never saves.
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        webpageOptions(device);
        device.click(R.id.setupWebpage);
        device.waitFor(ProfileLinkSelectionActivity.class);
        device.type(R.id.urlEditText, "reyes-" + owner.id);
        device.tap("Check Availability");
        device.waitFor(() -> s(R.string.url_available_message).contentEquals(((TextView) device.view(R.id.availabilityTxt)).getText()), "the availability answer");
        // Back without saving, then the options popup (still open) anew.
        device.back();
        device.waitFor(MainActivity.class);
        // The second back closes the popup that was still open, so webpageOptions can open it
        // again.
        device.back();
        webpageOptions(device);
        // The set-up entry still shows, so the checked name was never stored as the short URL.
        assertEquals("set-up is still offered", View.VISIBLE, device.dialog().findViewById(R.id.setupWebpage).getVisibility());
    }

    /** J13's checks: an empty name, a taken name, and no plan. */
    @Test
    public void shortUrlChecks() {
        Device device = Device.fresh();
        // A second owner claims a name first, so the later check finds it taken.
        Accounts other = Accounts.ownerWithCompany();
        JsonObject taken = new JsonObject();
        taken.addProperty("shortUri", "taken-" + other.id);
        // availabilityCheck false sends the name to be saved straight away, as it is in j14.
        taken.addProperty("availabilityCheck", false);
        Accounts.call("PUT", "pro/api/v1/company", other.token, taken);
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.launch(new Intent(RuntimeEnvironment.getApplication(), ProfileLinkSelectionActivity.class));
        // Only spaces count as no name, for both Save and Check Availability.
        device.type(R.id.urlEditText, "   ");
        device.tap("Save");
        assertEquals("Please enter a valid name for your company address!", device.toast());
        device.tap("Check Availability");
        assertEquals("Please enter a valid name for your company address!", device.toast());
        device.type(R.id.urlEditText, "taken-" + other.id);
        device.tap("Check Availability");
        device.waitFor(() -> s(R.string.already_taken_error).contentEquals(((TextView) device.view(R.id.availabilityTxt)).getText()), "the taken answer");
        // A free name still needs a plan: with none, Save shows the upgrade popup and shortUri
        // stays unset.
        device.type(R.id.urlEditText, "free-" + owner.id);
        device.tap("Save");
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.grow_your_bussiness)), "the upgrade popup");
        assertNull(company(owner).get("shortUri"));
    }

    /** J14: More, My webpage: view opens the site, share sends its address. */
    @Test
    public void j14ViewOrShareMyWebpage() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        JsonObject shortUri = new JsonObject();
        shortUri.addProperty("shortUri", "dana-" + owner.id);
        // The short URL is set straight on the backend, so the test starts with a webpage already
        // in place.
        shortUri.addProperty("availabilityCheck", false);
        Accounts.call("PUT", "pro/api/v1/company", owner.token, shortUri);
        // The expected address is WEB_BASE_URL, a slash and the short URL; for owner id 42 that is
        // WEB_BASE_URL + "/dana-42".
        String address = ApiClient.WEB_BASE_URL + "/dana-" + owner.id;
        device.signIn(owner);
        webpageOptions(device);
        // With a short URL saved, the set-up entry is hidden.
        assertTrue("set-up is offered only without a short URL", device.dialog().findViewById(R.id.setupWebpage).getVisibility() != View.VISIBLE);
        device.click(R.id.view_webpage);
        Intent view = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(address, view.getDataString());
        // The page is fetched from that address to show it really is served, and must hold both
        // texts checked below.
        String page = Accounts.page(address);
        assertTrue(page, page.contains("Plumbing repairs and installs.") && page.contains("<li>Plumbing</li>"));
        device.click(R.id.share_webpage);
        // Sharing sends a SEND intent whose text ends with the same address.
        Intent share = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out my new business website " + address, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
