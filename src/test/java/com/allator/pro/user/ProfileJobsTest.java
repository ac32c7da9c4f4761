/*
 * Robolectric tests that drive the profile screens through the Device helper and then read the
 * signed-in user's record back from the backend to check what was saved. Both tests start from
 * Device.fresh(), create accounts through Accounts and sign one of them in. They reach
 * ProfileActivity through profile(), which switches the bottom navigation and taps the profile
 * header. In j60EditMyProfile each save is followed by a wait for MainActivity before me() is
 * called, so the queries see the finished update. me() asks the backend again on every call
 * instead of keeping an earlier answer.
 */
package com.allator.pro.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.google.gson.JsonObject;

import dsphotoeditor.DsPhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60 edit my profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static String s(int id) {
        // Resolves a string resource from the Robolectric application, so toast and dialog checks
        // compare against the exact text the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static JsonObject me(Accounts account) {
        // Fetches the account's current record from the ping endpoint, using the account's token
        // and an empty JSON body; the tests read firstName, lastName, mobileNumber and the nested
        // company from the result.
        return Accounts.call("POST", "pro/api/v1/authenticate/ping", account.token, new JsonObject()).getAsJsonObject();
    }

    /** The profile from the More tab's header. */
    private static ProfileActivity profile(Device device) {
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) device.current().findViewById(R.id.navigation)).setCurrentItem(4);
        // setCurrentItem(4) selects the fifth tab, since indexes start at zero; settle lets that
        // switch take effect before the header is tapped.
        device.settle();
        device.click(R.id.layoutprofile);
        // Returns the opened activity so that a caller can deliver activity results to it, as the
        // avatar step does through shadowOf(screen).
        return device.waitFor(ProfileActivity.class);
    }

    /** J60: new names through the personal-info popup, a new company description, then a new avatar through the upload chain. */
    @Test
    public void j60EditMyProfile() {
        Device device = Device.fresh();
        // Grants storage and camera permissions to the application before any screen asks for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.ownerWithCompany();
        // Turns allowMarketTeamToChange on first, so the description step can show that saving a
        // description leaves it true rather than resetting it.
        JsonObject allowTeam = new JsonObject();
        allowTeam.addProperty("allowMarketTeamToChange", true);
        Accounts.call("PUT", "pro/api/v1/company", owner.token, allowTeam);
        device.signIn(owner);
        profile(device);
        device.click(R.id.personalInfoEdit);
        // Only the two name fields are changed in the personal-info popup; updateButton saves them
        // and the flow returns to MainActivity.
        device.type(R.id.f_name, "Danielle");
        device.type(R.id.l_name, "Reyes-Cruz");
        device.click(R.id.updateButton);
        device.waitFor(MainActivity.class);
        // Each me() call queries the backend separately, and both run after the wait for
        // MainActivity, so they read the updated names.
        assertEquals("Danielle", me(owner).get("firstName").getAsString());
        assertEquals("Reyes-Cruz", me(owner).get("lastName").getAsString());

        // A new description leaves the team's permission to change it as it was.
        profile(device);
        device.click(R.id.companyDescription);
        device.type(R.id.description, "Plumbing and heating repairs.");
        device.click(R.id.updateButton);
        device.waitFor(MainActivity.class);
        // The company is nested inside the user record that ping returns.
        JsonObject company = me(owner).getAsJsonObject("company");
        assertEquals("Plumbing and heating repairs.", company.get("description").getAsString());
        // The whole company JSON is the failure message, so a failing run shows every stored
        // company field.
        assertTrue(company.toString(), company.get("allowMarketTeamToChange").getAsBoolean());

        ProfileActivity screen = profile(device);
        // The header should join the new first and last names with a space; the screen's texts
        // serve as the failure message.
        assertTrue(device.texts(), device.texts().contains("Danielle Reyes-Cruz"));
        device.click(R.id.profile_pic_edit);
        device.tapItem("Open Camera and Take Picture");
        // Choosing the camera option starts an outside activity. Device records such intents in
        // external, and the last entry is the camera request that was just sent.
        Intent camera = device.external.get(device.external.size() - 1);
        // Answers the camera request as though a picture was taken: RESULT_OK with a 40 by 40
        // bitmap in the data extra, the extra where a camera capture returns its thumbnail.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        device.waitFor(DsPhotoEditorActivity.class);
        // The picture passes through the DsPhotoEditorActivity editor, and tapping Done ends the
        // upload chain and returns to MainActivity.
        device.tap("Done");
        device.waitFor(MainActivity.class);
        JsonObject saved = me(owner);
        assertTrue(saved.toString(), saved.has("profileImage"));
        // The avatar must be stored on the user as profileImage, and the company must not gain a
        // companyLogo from it.
        assertFalse("the avatar is not the company logo", saved.getAsJsonObject("company").has("companyLogo"));
    }

    /** J60's checks: empty fields, a bad or used mobile number, and what an employee may not change. */
    @Test
    public void profileChecks() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        // Reads the owner's stored mobile number before the employee exists, so it can be reused
        // later to trigger the number-in-use error.
        String used = me(owner).get("mobileNumber").getAsString();
        // The employee belongs to the owner's company without being its owner, and the refusal
        // toasts below rely on that.
        Accounts employee = Accounts.employeeOf(owner);

        device.signIn(employee);
        profile(device);
        // As an employee, tapping the company description or the logo edit shows a refusal toast
        // instead of an editor.
        device.click(R.id.companyDescription);
        assertEquals(s(R.string.dont_have_access_to_edit_des), device.toast());
        device.click(R.id.company_pic_edit);
        assertEquals(s(R.string.dont_have_access_to_logo_change), device.toast());

        device.click(R.id.personalInfoEdit);
        // Clearing the first name makes the save fail with the fill-all-fields toast.
        device.type(R.id.f_name, "");
        device.click(R.id.updateButton);
        assertEquals(s(R.string.please_fill_all_fields), device.toast());
        device.type(R.id.f_name, "Sam");
        // Five digits fail the mobile check; the next attempt uses the owner's number, which is
        // valid but already taken.
        device.type(R.id.mobile, "12345");
        device.click(R.id.updateButton);
        assertEquals(s(R.string.please_enter_valid_mobile_number), device.toast());
        device.type(R.id.mobile, used);
        device.click(R.id.updateButton);
        // The number-in-use answer arrives as a dialog, not as a toast, so the test waits until a
        // dialog is shown that contains the account-exists text.
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.an_account_with_this_mobile_alreeady_exists)), "the mobile-in-use dialog");
        // The employee's record still has no mobileNumber, so the refused number was not saved.
        assertFalse(me(employee).has("mobileNumber"));
    }
}
