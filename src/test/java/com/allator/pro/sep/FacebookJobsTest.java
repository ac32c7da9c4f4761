package com.allator.pro.sep;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.utilities.Utility;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook (J71-J73). Facebook can't be reached here: the real SDK runs and its Graph calls fail.
 * The test plays the Facebook app at sign-in (it answers the SDK's ProxyAuth request), and where a
 * job needs Graph's page list or posts, it holds the SDK's requests back (and hands the screen the list).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

    private static final String PAGES = "{\"data\":[{\"id\":\"881\",\"name\":\"Reyes Plumbing\","
            + "\"category\":\"Plumbing Service\",\"access_token\":\"PAGE881\"}]}";

    /** J71: More → Promote on Facebook → sign in with Facebook → the Graph page list (offline: fails). */
    @Test
    public void j71_connectFacebookAndPickAPage() {
        Device device = Device.fresh();
        openPromoteOnFacebook(device);
        signInOnFacebookApp(device, "5550001");
        // Graph's /5550001/accounts can't be reached: the app treats it as no page.
        device.waitFor(MainActivity.class);
        assertEquals("Please create a facebook page!", device.toast());
        assertEquals("fb://pages/", device.external.get(device.external.size() - 1).getDataString());
        assertEquals("", Utility.getInstance(device.current()).getString("pref_user_id"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** J72: the page picked from the list → PostActivity → Post sends the Graph feed post. */
    @Test
    public void j72_postToMyPage() {
        Device device = Device.fresh();
        Executor sdk = FacebookSdk.getExecutor();
        List<Runnable> held = new ArrayList<>();
        FacebookSdk.setExecutor(held::add);
        // With debugging on, the SDK logs each request it is handed (graph path, method, parameters).
        FacebookSdk.setIsDebugEnabled(true);
        try {
            openPromoteOnFacebook(device);
            signInOnFacebookApp(device, "5550002");
            answerPages(device);
            device.tap("Reyes Plumbing");
            PostActivity post = device.waitFor(PostActivity.class);
            assertEquals("881", Utility.getInstance(post).getString("pref_page_id"));
            assertEquals("PAGE881", Utility.getInstance(post).getString("pref_page_access_token"));
            device.click(R.id.btnPost);
            assertEquals(device.current().getString(R.string.err_empty_msg), device.toast());
            device.type(R.id.inputMessage, "Spring special: 10% off drain cleaning");
            device.click(R.id.btnPost);
        } finally {
            FacebookSdk.setExecutor(sdk);
            FacebookSdk.setIsDebugEnabled(false);
        }
        // Graph can't be reached here: the request is held, and what was asked of it is checked.
        String sent = ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.contains("graphPath: /881/feed"))
                .findFirst().orElse("no feed post");
        assertTrue(sent, sent.contains("httpMethod: POST") && sent.contains("access_token=PAGE881")
                && sent.contains("message=Spring special: 10% off drain cleaning"));
    }

    /** J73: the page list's "Create Facebook page" → the form from the company → Create (offline: fails). */
    @Test
    public void j73_createAFacebookPage() {
        Device device = Device.fresh();
        Executor sdk = FacebookSdk.getExecutor();
        List<Runnable> held = new ArrayList<>();
        FacebookSdk.setExecutor(held::add);
        try {
            openPromoteOnFacebook(device);
            signInOnFacebookApp(device, "5550003");
            answerPages(device);
        } finally {
            FacebookSdk.setExecutor(sdk);
        }
        device.tap(device.current().getString(R.string.create_facebook_page));
        device.waitFor(CreatePageActivity.class);
        device.settle();
        String texts = device.texts();
        assertTrue(texts, texts.contains("is a full service Plumbing provider, proudly serving customers in the Atlanta"));
        assertEquals("1 Main St, Atlanta, GA 30303", text(device, R.id.inputPageAddress));
        device.type(R.id.tvPageCategory, "Plumbing Service");
        device.click(R.id.btnCreatePage);
        // POST /5550003/accounts can't reach Graph: its error is shown and Create comes back.
        device.waitFor(() -> device.view(R.id.btnCreatePage).getVisibility() == View.VISIBLE, "Graph's answer");
        assertTrue(device.toast(), device.toast() != null && !device.toast().isEmpty());
        assertTrue(device.current() instanceof CreatePageActivity);
    }

    /** The Create Page form's checks, first failing field first; with no Facebook sign-in, Create does nothing. */
    @Test
    public void createPageFormMessages() {
        Device device = Device.fresh();
        openPromoteOnFacebook(device);
        device.click(R.id.createPage);
        CreatePageActivity form = device.waitFor(CreatePageActivity.class);
        int[] fields = {R.id.inputPageName, R.id.inputPageAbout, R.id.inputPageWebSite, R.id.inputPagePhone,
                R.id.inputPageAddress, R.id.inputPageCity, R.id.inputPageState, R.id.tvPageCategory};
        int[] messages = {R.string.err_empty_name, R.string.err_empty_about, R.string.err_empty_website,
                R.string.err_empty_phone, R.string.err_empty_address, R.string.err_empty_city, R.string.err_empty_state,
                R.string.err_empty_category};
        device.type(R.id.tvPageCategory, "Plumbing Service");
        for (int i = 0; i < fields.length; i++) {
            String kept = text(device, fields[i]);
            device.type(fields[i], " ");
            device.click(R.id.btnCreatePage);
            assertEquals(form.getString(messages[i]), String.valueOf(((EditText) device.view(fields[i])).getError()));
            device.type(fields[i], kept);
        }
        device.type(R.id.inputPagePhone, "12");
        device.click(R.id.btnCreatePage);
        assertEquals(form.getString(R.string.err_valid_phone), String.valueOf(((EditText) device.view(R.id.inputPagePhone)).getError()));
        device.type(R.id.inputPagePhone, "(404) 555-0142");
        device.click(R.id.btnCreatePage);
        device.settle();
        for (int field : fields) {
            assertNull(((EditText) device.view(field)).getError());
        }
        assertEquals(View.VISIBLE, device.view(R.id.btnCreatePage).getVisibility());
        assertEquals(View.GONE, device.view(R.id.progress_circular).getVisibility());
        assertTrue(device.current() instanceof CreatePageActivity);
    }

    private static void openPromoteOnFacebook(Device device) {
        device.signIn(Accounts.ownerWithCompany());
        device.tap(device.current().getString(R.string.tab_more));
        device.scrollTo(device.current().getString(R.string.promote_on_facebook));
        device.tap(device.current().getString(R.string.promote_on_facebook));
        device.waitFor(FacebookLoginActivity.class);
    }

    /**
     * Log in with Facebook; the Facebook app (asked through its ProxyAuth screen) answers that the
     * person signed in, as its signed request says.
     */
    private static void signInOnFacebookApp(Device device, String userId) {
        device.click(R.id.btnFacebook);
        Intent asked = null;
        for (Intent intent : device.external) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".ProxyAuth")) {
                asked = intent;
            }
        }
        String payload = Base64.encodeToString(("{\"user_id\":\"" + userId + "\"}").getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
        Intent answer = new Intent()
                .putExtra("access_token", "EAA" + userId)
                .putExtra("expires_in", "5183999")
                .putExtra("signed_request", "signature." + payload);
        shadowOf(device.current()).receiveResult(asked, Activity.RESULT_OK, answer);
        device.settle();
    }

    /** Graph's answer to /{userId}/accounts: one page, handed to the page list. */
    private static void answerPages(Device device) {
        FacebookLoginActivity screen = device.waitFor(FacebookLoginActivity.class);
        try {
            Method loadPages = FacebookLoginActivity.class.getDeclaredMethod("loadPages", PageListVo.class);
            loadPages.setAccessible(true);
            loadPages.invoke(screen, new Gson().fromJson(PAGES, PageListVo.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        device.waitFor(() -> device.find("Reyes Plumbing"), "the page list");
    }

    private static String text(Device device, int id) {
        return ((EditText) device.view(id)).getText().toString();
    }
}
