/*
 * Checks the app's entry screens under Robolectric: quick sign-up on the landing screen, the full
 * sign-up form, joining through an employee invitation, and switching language. Tests act through
 * Device and read results from three places: the screens, field errors, and the users and invites
 * stored on the test backend. Small helpers resolve string resources, find a stored user by email,
 * and read an EditText's error, returning null when none is set. Counting the backend's users
 * before and after a refused sign-up shows that no account was created.
 */
package com.allator.pro.landing;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.company.SetUpCompanyActivity;
import com.allator.pro.signIn.LoginActivity;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.signUp.SignUpActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2 quick sign-up, J3 accept an employee invitation, J6 the full sign-up form, J7 switch language. */
@RunWith(RobolectricTestRunner.class)
public class LandingJobsTest {

    /**
     * Resolves a string resource in the running app's current locale, so the expected messages
     * follow the same resources the screens use.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the first stored user whose email equals the given one, or null if none does.
     */
    private static JsonObject user(String email) {
        for (JsonElement e : Device.backend().list("users")) {
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Returns the field's error text, or null when no error is set, so a test can also assert that
     * an error is absent.
     */
    private static String error(Device device, int id) {
        CharSequence error = ((EditText) device.view(id)).getError();
        return error == null ? null : error.toString();
    }

    private static NewLandingActivity landing(Device device) {
        device.launch();
        return device.waitFor(NewLandingActivity.class);
    }

    /** J2: email and password on the landing screen, opened from a pro's referral link (J65), make an account with that referrer and open the main screen. */
    @Test
    public void j2QuickSignUp() {
        Device device = Device.fresh();
        Accounts referrer = Accounts.owner();
        String email = Accounts.newEmail();
        // Asks the backend for the referrer's referral link and opens it on the device, so the
        // landing screen starts from that link.
        device.openLink(Accounts.call("POST", "pro/api/v1/branchio/refferal/" + referrer.id, referrer.token, null)
                .getAsJsonObject().get("link").getAsString());
        device.waitFor(NewLandingActivity.class);
        device.type(R.id.username, email);
        device.type(R.id.password, "longenough");
        device.click(R.id.signup);
        // The main screen opens, and its home tab sends an owner with no company on to set one up.
        device.waitFor(SetUpCompanyActivity.class);
        JsonObject stored = user(email);
        // The new account carries the SP role and is marked logged in, with a timezone and the
        // referrer's id stored as a string.
        assertTrue(stored.get("roles").toString().contains("SP"));
        assertTrue(stored.get("loggedIn").getAsBoolean());
        assertTrue(stored.has("timezone"));
        assertEquals(String.valueOf(referrer.id), stored.get("referredBy").getAsString());
        assertTrue(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
    }

    /** J2 checks: email and password messages, the button's colour, the taken-account dialog, the terms link. */
    @Test
    public void quickSignUpChecks() {
        Device device = Device.fresh();
        Accounts existing = Accounts.owner();
        NewLandingActivity screen = landing(device);
        Button signUp = device.view(R.id.signup);
        ColorStateList grey = ContextCompat.getColorStateList(screen, R.color.grayDark);
        ColorStateList blue = ContextCompat.getColorStateList(screen, R.color.blueButton);

        device.type(R.id.username, "not-an-email");
        device.click(R.id.signup);
        assertEquals(s(R.string.Enter_valid_email), error(device, R.id.username));
        // While the email is invalid, the sign-up button keeps the grey tint.
        assertEquals(grey.getDefaultColor(), signUp.getBackgroundTintList().getDefaultColor());

        device.type(R.id.username, existing.email);
        device.click(R.id.signup);
        assertEquals(s(R.string.password_too_short), error(device, R.id.password));
        device.type(R.id.password, "  abcdef  ");
        device.click(R.id.signup);
        // A short password padded with spaces is still refused as too short.
        assertEquals(s(R.string.password_too_short), error(device, R.id.password));
        assertEquals(grey.getDefaultColor(), signUp.getBackgroundTintList().getDefaultColor());

        device.type(R.id.password, Accounts.PASSWORD);
        // The tint turns blue as soon as a valid password is typed, before any click.
        assertEquals(blue.getDefaultColor(), signUp.getBackgroundTintList().getDefaultColor());
        // Counts the users now, so the count after the taken-account dialog shows that no account
        // was added.
        int users = Device.backend().list("users").size();
        device.click(R.id.signup);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.account_exist_tittle)), "the account-exists dialog");
        assertEquals(users, Device.backend().list("users").size());
        device.tap("Log In");
        LoginActivity login = device.waitFor(LoginActivity.class);
        // Log In from the dialog carries the typed email and password over into the login screen.
        assertEquals(existing.email, ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals(Accounts.PASSWORD, ((TextView) login.findViewById(R.id.password)).getText().toString());

        device.back();
        TextView terms = device.waitFor(NewLandingActivity.class).findViewById(R.id.terms);
        // Both clickable spans of the terms text are fired directly. The two intents they send out
        // are then checked by their data.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        links[0].onClick(terms);
        links[1].onClick(terms);
        device.step();
        assertEquals(2, device.external.size());
        String opened = device.external.get(0).getDataString() + " " + device.external.get(1).getDataString();
        assertTrue(opened, opened.contains("https://www.serviceapp.example/terms/"));
        assertTrue(opened, opened.contains("https://stripe.com/us/legal"));
    }

    /** J3: an owner invites; the invitee opens the invitation's link, accepts on the landing screen and joins. */
    @Test
    public void j3AcceptEmployeeInvitation() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        String email = Accounts.newEmail();
        JsonObject invite = new JsonObject();
        invite.addProperty("firstName", "Sam");
        invite.addProperty("lastName", "Lopez");
        invite.addProperty("email", email);
        Accounts.call("POST", "pro/api/v1/invite/" + owner.id, owner.token, invite);

        // The link the invitation mail carries.
        device.openLink(owner.owned("invites").get(0).get("_link").getAsString());
        device.waitFor(NewLandingActivity.class);
        device.waitFor(() -> device.dialog(), "the invitation popup");
        assertTrue(device.texts(), device.texts().contains("invited to join Reyes Plumbing"));
        device.back();
        // The invitation popup survives Back, so the invitee must choose an action.
        assertTrue("not cancellable", device.dialog() != null);
        device.tap("Create Account");
        EditText emailField = device.view(R.id.username);
        assertEquals(email, emailField.getText().toString());
        // The invitation fixes the email: the field is filled in and cannot be edited.
        assertFalse(emailField.isEnabled());
        device.type(R.id.password, "joinme123");
        device.click(R.id.signup);
        device.waitFor(MainActivity.class);
        assertEquals(email, StaticInfo.user.getEmail());

        JsonObject joined = user(email);
        assertTrue(joined.get("roles").toString().contains("ITRUST_EMPLOYEE"));
        // The joined user has the employee role, is linked to the inviting owner by id, and takes
        // the first name from the invitation.
        assertEquals(owner.id, joined.get("ownerUserId").getAsLong());
        assertEquals("Sam", joined.get("firstName").getAsString());
        assertTrue(Device.backend().list("invites").toString().contains("JOINED"));
    }

    /** J6: swipe page, full sign-up form, then company set-up. */
    @Test
    public void j6FullSignUpForm() {
        Device device = Device.fresh();
        String email = Accounts.newEmail();
        landing(device);
        // The full form is reached through the swipe page's own sign-up button, not from the
        // landing screen.
        device.click(R.id.swipeText);
        device.waitFor(LandingActivity.class);
        device.click(R.id.signupButton);
        device.waitFor(SignUpActivity.class);
        device.type(R.id.f_name, "Ana");
        device.type(R.id.l_name, "Ruiz");
        device.type(R.id.email, email);
        device.type(R.id.mobile, "(404) 555-0142");
        device.type(R.id.password, "abcdefgh");
        device.type(R.id.confirm_password, "abcdefgh");
        device.click(R.id.signupButton);
        device.waitFor(SetUpCompanyActivity.class);
        JsonObject stored = user(email);
        assertEquals("Ana", stored.get("firstName").getAsString());
        assertEquals("Ruiz", stored.get("lastName").getAsString());
        // The formatted mobile number is stored as its digits only.
        assertEquals("4045550142", stored.get("mobileNumber").getAsString());
        assertTrue(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
    }

    /** J6 checks in their order, the mismatch, and a number already in use. */
    @Test
    public void fullSignUpChecks() {
        Device device = Device.fresh();
        Accounts existing = Accounts.owner();
        String taken = user(existing.email).get("mobileNumber").getAsString();
        // Opens the form directly, without the landing screen, since only its checks are tested
        // here.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        device.type(R.id.email, "nobody");
        // The checks fire one per click, in order: the email, the empty password, the empty
        // confirmation, the password's length, the confirmation's length, the mismatch, and the
        // taken number.
        device.click(R.id.signupButton);
        assertEquals(s(R.string.Enter_valid_email), error(device, R.id.email));
        device.type(R.id.email, Accounts.newEmail());
        device.click(R.id.signupButton);
        assertEquals(s(R.string.enter_valid_password), error(device, R.id.password));
        device.type(R.id.password, "abcdef");
        device.click(R.id.signupButton);
        assertEquals(s(R.string.enter_valid_password), error(device, R.id.confirm_password));
        device.type(R.id.confirm_password, "abcdef");
        device.click(R.id.signupButton);
        // Six characters pass the emptiness checks but fall short of the eight the length check
        // needs.
        assertEquals(s(R.string.password_needs_8_charcters), error(device, R.id.password));
        device.type(R.id.password, "abcdefgh");
        device.click(R.id.signupButton);
        assertEquals(s(R.string.password_needs_8_charcters), error(device, R.id.confirm_password));

        int users = Device.backend().list("users").size();
        device.type(R.id.confirm_password, "abcdefgX");
        ((EditText) device.view(R.id.confirm_password)).setError(null);
        ((EditText) device.view(R.id.password)).setError(null);
        // Both errors were cleared just before this click, so any error seen afterwards comes from
        // this click alone.
        device.click(R.id.signupButton);
        device.settle();
        assertNull(error(device, R.id.password));
        // Both values are eight characters long and differ only in the last one, so only the
        // confirmation field reports the mismatch. No dialog opens, and no user is created.
        assertEquals(s(R.string.enter_valid_password), error(device, R.id.confirm_password));
        assertNull(device.dialog());
        assertEquals(users, Device.backend().list("users").size());

        device.type(R.id.confirm_password, "abcdefgh");
        device.type(R.id.mobile, taken);
        device.click(R.id.signupButton);
        // With valid fields, a mobile number already on another user opens the account-exists
        // dialog and adds no user.
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.account_exist_tittle)), "the account-exists dialog");
        assertEquals(users, Device.backend().list("users").size());
    }

    /** J7: Español on the landing screen restarts the app in Spanish; after the app's next start, English switches back. */
    @Test
    public void j7SwitchLanguage() {
        Device device = Device.fresh();
        landing(device);
        assertTrue(device.texts().contains("Create Account"));
        device.click(R.id.langSpanish);
        // Choosing Spanish passes through the splash screen before the landing screen reopens in
        // Spanish.
        device.waitFor(SplashActivity.class);
        device.waitFor(NewLandingActivity.class);
        assertTrue(device.texts(), device.texts().contains("Crear cuenta"));
        assertTrue(device.texts(), device.texts().contains("Haz crecer tu negocio"));
        device.click(R.id.signin);
        device.waitFor(LoginActivity.class);
        // The login screen also shows Spanish, so the language applies beyond the landing screen.
        assertTrue(device.texts(), device.texts().contains("Iniciar sesión"));
        // The app's process starts anew (its statics as at start, its preferences kept).
        device = Device.fresh();
        landing(device);
        // After a fresh process, the landing screen is still in Spanish, so the choice was kept in
        // preferences rather than in memory.
        assertTrue(device.texts(), device.texts().contains("Crear cuenta"));
        device.click(R.id.langEnglish);
        device.waitFor(SplashActivity.class);
        device.waitFor(NewLandingActivity.class);
        // English switches back the same way, through the splash screen.
        assertTrue(device.texts(), device.texts().contains("Create Account"));
    }
}
