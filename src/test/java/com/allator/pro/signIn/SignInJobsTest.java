/*
 * Runs the app's start-up, sign-in, password reset, log-out and token refresh paths end to end
 * through Device, each test starting from Device.fresh() with accounts made by Accounts. Results
 * are read from two places: the session SharedPreferences stored under Utility.LOGIN_PREF_NAME,
 * and the users list held by Device.backend(). Several tests sign in on one Device and then start
 * a second fresh Device. They rely on the stored session carrying over, so the second start
 * behaves like reopening a signed-in app. The version gate test puts the shared backend settings
 * back in a finally block.
 */
package com.allator.pro.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.company.ProfileLinkSelectionActivity;
import com.allator.pro.company.TemplateSelectionActivity;
import com.allator.pro.coverWallet.GetStartedCWActivity;
import com.allator.pro.landing.NewLandingActivity;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.Utility;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and routing, J4 sign in, J5 forgotten password, J8 log out; the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Resolves a string resource through the Robolectric application, so assertions compare
     * against the text the screens show.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The session preferences hold the tokens, the expiry and the login state; tests read them
     * directly, and edit them to force expiry.
     */
    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Utility.LOGIN_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Mimics a tap on the home-screen icon: MAIN with the LAUNCHER category, aimed at
     * SplashActivity. NEW_TASK plus CLEAR_TASK keeps activities left from an earlier Device from
     * staying beneath it.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Scans the backend's users in order and returns the first whose email matches exactly; an
     * unknown email fails the test with an AssertionError instead of returning null.
     */
    private static JsonObject user(String email) {
        for (int i = 0; i < Device.backend().list("users").size(); i++) {
            JsonObject u = Device.backend().list("users").get(i).getAsJsonObject();
            if (email.equals(u.get("email").getAsString())) {
                return u;
            }
        }
        throw new AssertionError("The stand-in holds no user " + email);
    }

    /** J1: a signed-in user opens the app again (a new process): splash pings and the main screen shows. */
    @Test
    public void j1SignedInStartPingsAndOpensMain() {
        Device first = Device.fresh();
        Accounts account = Accounts.ownerWithCompany();
        first.signIn(account);
        // A second fresh Device, launched after first has signed in, stands for a new process; the
        // session that first stored is what lets splash go straight to MainActivity.
        Device device = Device.fresh();
        device.launch(launcher());
        MainActivity main = device.waitFor(MainActivity.class);
        assertEquals(account.email, com.allator.pro.utilities.StaticInfo.user.getEmail());
        // These two fields on the backend's user record show that the splash ping reached the
        // backend.
        assertTrue(user(account.email).get("loggedIn").getAsBoolean());
        assertTrue(user(account.email).has("deviceInfo"));
        assertFalse(main.isFinishing());
    }

    /** J1 version gate: optional update (Later goes on), mandatory update (store only), no recommended version. */
    @Test
    public void versionGateBranches() {
        Device device = Device.fresh();
        try {
            // With only the recommended version raised to 2.0, the popup is the optional kind: it
            // offers Later, and Later goes on to the landing screen.
            Device.backend().setAppSetting("ANDROID_RECOMMAND_VERSION", "2.0");
            device.launch();
            device.waitFor(() -> device.dialog(), "the update popup");
            assertTrue(device.texts(), device.texts().contains(s(R.string.new_version_available)));
            device.tap(s(R.string.later));
            device.waitFor(NewLandingActivity.class);

            // The minimum version now also sits at 2.0, which makes the popup mandatory: it shows
            // the required-update text and no Later button.
            Device.backend().setAppSetting("ANDROID_MIN_VERSION", "2.0");
            Device mandatory = Device.fresh();
            mandatory.launch();
            mandatory.waitFor(() -> mandatory.dialog(), "the update popup");
            assertTrue(mandatory.texts(), mandatory.texts().contains(s(R.string.new_update_required)));
            assertFalse(mandatory.texts(), mandatory.texts().contains(s(R.string.later)));
            // Back must not close a mandatory popup, so the dialog is still there afterwards.
            mandatory.back();
            assertTrue("not cancellable", mandatory.dialog() != null);
            mandatory.tap(s(R.string.update_now));
            assertEquals(Uri.parse("market://details?id=com.allator.pro"), mandatory.external.get(0).getData());
            assertTrue(mandatory.current() == null || mandatory.current().isFinishing());

            // A recommended version the server does not give asks for no update.
            Device.backend().setAppSetting("ANDROID_MIN_VERSION", "1.0");
            // With a null recommended version and the minimum back at 1.0, the start goes straight
            // to the landing screen with no popup.
            Device.backend().setAppSetting("ANDROID_RECOMMAND_VERSION", null);
            Device missing = Device.fresh();
            missing.launch();
            missing.waitFor(NewLandingActivity.class);
        } finally {
            // Both settings return to 1.0 even when an assertion fails, so tests run after this
            // one do not meet an update popup.
            Device.backend().setAppSetting("ANDROID_MIN_VERSION", "1.0");
            Device.backend().setAppSetting("ANDROID_RECOMMAND_VERSION", "1.0");
        }
    }

    /** J1 without a connection: the connection dialog, and Try again goes on once it is back. */
    @Test
    public void noConnectionShowsTheConnectionDialog() {
        Device device = Device.fresh();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored before Try again is
        // tapped.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Having no active network is what makes the app show the connection dialog instead of
        // going on.
        shadowOf(cm).setActiveNetworkInfo(null);
        device.launch();
        device.waitFor(() -> device.dialog(), "the connection dialog");
        assertTrue(device.texts(), device.texts().contains(s(R.string.connection_lost)));
        assertTrue(device.texts(), device.texts().contains(Utility.NO_INTERNET));
        // The network is back before Try again, so the retry finds a connection and reaches the
        // landing screen.
        shadowOf(cm).setActiveNetworkInfo(online);
        device.tap(s(R.string.try_again));
        device.waitFor(NewLandingActivity.class);
    }

    /** J1 links: each allator:// host opens its screen once the ping is through; others open main. */
    @Test
    public void allatorLinksRouteAfterPing() {
        Device first = Device.fresh();
        // Links route after the ping only with a signed-in session, and the fresh Devices in the
        // loop below reuse this one.
        first.signIn(Accounts.ownerWithCompany().subscribe(8));
        Object[][] links = {
                {"myplan", PlansActivity.class}, {"addphotos", AddPhotosActivity.class},
                {"myprofile", ProfileActivity.class}, {"getinsurance", GetStartedCWActivity.class},
                {"templateSelection", TemplateSelectionActivity.class},
                {"createShortUrl", ProfileLinkSelectionActivity.class}, {"elsewhere", MainActivity.class}};
        for (Object[] link : links) {
            // Each link gets its own fresh Device and a new cleared task, so one link's screen
            // cannot be mistaken for another's.
            Device device = Device.fresh();
            device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("allator://" + link[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // The cast is unchecked because the table stores the classes as Object.
            @SuppressWarnings("unchecked")
            Activity shown = device.waitFor((Class<? extends Activity>) link[1]);
            // The host is the failure message; a finishing activity would mean the screen opened
            // and then closed again.
            assertFalse(String.valueOf(link[0]), shown.isFinishing());
        }
    }

    /** J1 Branch links: a link made for a deepLink opens its screen from the main screen; a web-lead push opens Jobs. */
    @Test
    public void branchLinksOpenTheirScreenFromMain() {
        Device first = Device.fresh();
        first.signIn(Accounts.ownerWithCompany().subscribe(8));
        Device device = Device.fresh();
        // The Branch link built for the createShortUrl deep link must end on
        // ProfileLinkSelectionActivity.
        device.openLink(Accounts.branchLink("createShortUrl"));
        device.waitFor(ProfileLinkSelectionActivity.class);

        Device jobs = Device.fresh();
        // A start carrying the extra type JOB_LEAD_FROM_WEB must select bottom navigation item 1,
        // the Jobs tab.
        jobs.launch(launcher().putExtra("type", "JOB_LEAD_FROM_WEB"));
        MainActivity main = jobs.waitFor(MainActivity.class);
        assertEquals(1, ((AHBottomNavigation) main.findViewById(R.id.navigation)).getCurrentItem());
    }

    /** J4: sign in on the log-in screen; the session is stored and the main screen opens. */
    @Test
    public void j4SignIn() {
        Device device = Device.fresh();
        Accounts account = Accounts.ownerWithCompany();
        device.launch();
        device.waitFor(NewLandingActivity.class);
        // The id signin is the button on the landing screen, and later the submit button on
        // LoginActivity.
        device.click(R.id.signin);
        device.waitFor(LoginActivity.class);
        device.type(R.id.username, account.email);
        device.type(R.id.password, Accounts.PASSWORD);
        device.click(R.id.signin);
        device.waitFor(MainActivity.class);
        assertTrue(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
        // An expiry in the future and a non-empty refresh token show that the session was stored
        // with what a later refresh needs.
        assertTrue(session().getLong(Utility.EXPIRES_AT, 0) > System.currentTimeMillis());
        assertFalse(session().getString(Utility.REFRESH_TOKEN, "").isEmpty());
        assertTrue(user(account.email).get("loggedIn").getAsBoolean());
        // Back from the main screen must not return to the log-in screen, so LoginActivity has to
        // be gone.
        device.back();
        assertTrue("log-in screen is gone", device.current() == null || !(device.current() instanceof LoginActivity));
    }

    /** J4 checks: user name, password, wrong password dialog and its way to the reset screen. */
    @Test
    public void signInChecks() {
        Device device = Device.fresh();
        Accounts account = Accounts.owner();
        device.launch();
        device.waitFor(NewLandingActivity.class);
        device.click(R.id.signin);
        LoginActivity login = device.waitFor(LoginActivity.class);
        // A value that is not a usable user name puts the error on the username field itself.
        device.type(R.id.username, "not a name");
        device.click(R.id.signin);
        assertEquals(s(R.string.enter_valid_username), String.valueOf(((android.widget.EditText) device.view(R.id.username)).getError()));
        // A ten-digit number passes the user name check, so the empty password is what gets
        // reported next.
        device.type(R.id.username, "5551234567");
        device.type(R.id.password, "");
        device.click(R.id.signin);
        assertEquals(s(R.string.enter_valid_password), String.valueOf(((android.widget.EditText) device.view(R.id.password)).getError()));
        // A valid user name with the wrong password reaches the backend and fails there, which
        // shows a dialog instead of a field error.
        device.type(R.id.username, account.email);
        device.type(R.id.password, "wrong-password");
        device.click(R.id.signin);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.invalid_username_or_password)), "the failure dialog");
        device.tap(s(R.string.reset_password));
        device.waitFor(ForgetPasswordActivity.class);
        // Leaving for the reset screen from the failure dialog finishes the log-in screen, and no
        // signed-in state was stored.
        assertTrue(login.isFinishing());
        assertFalse(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
    }

    /** J5: reset a forgotten password from the log-in screen; the stand-in records the reset. */
    @Test
    public void j5ForgottenPassword() {
        Device device = Device.fresh();
        Accounts account = Accounts.owner();
        device.launch();
        device.waitFor(NewLandingActivity.class);
        device.click(R.id.signin);
        device.waitFor(LoginActivity.class);
        device.click(R.id.forgotpassword);
        device.waitFor(ForgetPasswordActivity.class);
        device.type(R.id.user, account.email);
        device.click(R.id.submit);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.link_to_reset_password)), "the success dialog");
        // Finding the email in passwordResets shows that the request reached the backend, and not
        // just that the dialog appeared.
        assertTrue(Device.backend().list("passwordResets").toString().contains(account.email));
        device.tap(s(R.string.okay));
        device.waitFor(LoginActivity.class);
    }

    /** J5 checks: empty, short number, bad email, and an unknown account. */
    @Test
    public void forgottenPasswordChecks() {
        Device device = Device.fresh();
        // The reset screen is opened directly, with no account, since only the field checks and an
        // unknown number are under test.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
        android.widget.EditText code = device.view(R.id.user);
        // An empty field is reported as an invalid mobile number.
        device.click(R.id.submit);
        assertEquals(s(R.string.enter_valid_mobilenumber), String.valueOf(code.getError()));
        // Five digits are too short for a mobile number and get the same error.
        device.type(R.id.user, "98765");
        device.click(R.id.submit);
        assertEquals(s(R.string.enter_valid_mobilenumber), String.valueOf(code.getError()));
        // Text containing @ is taken as an email, so a malformed one gets the email error instead.
        device.type(R.id.user, "someone@");
        device.click(R.id.submit);
        assertEquals(s(R.string.enter_valid_email), String.valueOf(code.getError()));
        // Ten digits pass every field check but match no account, so the backend's refusal shows
        // up as the error dialog.
        device.type(R.id.user, "9999999999");
        device.click(R.id.submit);
        device.waitFor(() -> device.dialog() != null && device.texts().contains(s(R.string.we_are_facing_problem_retrieving)), "the error dialog");
    }

    /** J8: More, Logout: the session is gone and the landing screen shows. */
    @Test
    public void j8LogOut() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        // The Logout entry is found by its string resource, so the test follows any change in
        // wording.
        device.more(s(R.string.Logout));
        device.waitFor(NewLandingActivity.class);
        assertFalse(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
        // Log-out clears the access token from the session as well as the logged-in flag.
        assertEquals("", session().getString(Utility.ACCESS_TOKEN, ""));
    }

    /** The refresh in ApiClient: an expired token is refreshed and stored; a refused refresh logs out. */
    @Test
    public void expiredTokenIsRefreshed() {
        Device first = Device.fresh();
        first.signIn(Accounts.ownerWithCompany());
        // The current token is kept so the test can show that the refresh replaced it.
        String old = session().getString(Utility.ACCESS_TOKEN, "");
        // An expiry one second in the past forces a refresh; commit writes at once, so the next
        // Device reads it.
        session().edit().putLong(Utility.EXPIRES_AT, System.currentTimeMillis() - 1000).commit();
        Device device = Device.fresh();
        device.launch(launcher());
        device.waitFor(MainActivity.class);
        String renewed = session().getString(Utility.ACCESS_TOKEN, "");
        assertNotEquals(old, renewed);
        assertTrue(session().getLong(Utility.EXPIRES_AT, 0) > System.currentTimeMillis());
        assertTrue(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));

        // Expired at the stand-in too (an access token it never issued), and a refresh it refuses.
        session().edit().putLong(Utility.EXPIRES_AT, 1).putString(Utility.ACCESS_TOKEN, "expired")
                .putString(Utility.REFRESH_TOKEN, "revoked").commit();
        // With the refresh refused, the app drops the session and lands on NewLandingActivity.
        Device refused = Device.fresh();
        refused.launch(launcher());
        refused.waitFor(NewLandingActivity.class);
        assertFalse(Utility.getIsLoggedin(RuntimeEnvironment.getApplication()));
    }
}
