/*
 * Checks the support entry points reached from the More menu and from the plans screen, each test
 * starting from a fresh device and a signed-in owner. Web pages are checked by the URL last loaded
 * into the chat screen's WebView. Hand-offs to other apps are checked by the last intent recorded
 * in device.external, which the last helper reads.
 */
package com.allator.pro.more;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.allator.pro.calender.SupportActivity;
import com.allator.pro.subscription.PlansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J66 chat with support, J67 email support, J68 rate the app, J69 the support page. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * Both chat entry points are expected to load exactly this URL.
     */
    private static final String CHAT = "https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default";

    @Test
    public void j66_chatWithSupport() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        device.more("Chat With Us");
        assertEquals(CHAT, shadowOf((WebView) device.waitFor(ChatWithUsWebActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());
        // Going back first lets the More menu be used again to reach the plans screen.
        device.back();

        // The plans screen's chat button opens the same page.
        device.more("Subscription");
        device.waitFor(PlansActivity.class);
        device.click(R.id.chatButton);
        assertEquals(CHAT, shadowOf((WebView) device.waitFor(ChatWithUsWebActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void j67_emailSupport() {
        Device device = Device.fresh();
        // A mail app is installed before sign-in so the mailto intent has an app to go to.
        Device.installMailApp();
        device.signIn(Accounts.ownerWithCompany());
        device.more("Email Us");
        Intent mail = last(device);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address travels in EXTRA_EMAIL, while the mailto URI itself is left bare.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void j68_rateTheApp() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        device.more("Rate Us");
        Intent market = last(device);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.allator.pro", market.getDataString());
    }

    @Test
    public void j69_supportPage() {
        Device device = Device.fresh();
        Device.installMailApp();
        device.signIn(Accounts.ownerWithCompany());
        // The Support section's title row opens the support page.
        device.more("Support");
        SupportActivity support = device.waitFor(SupportActivity.class);

        device.tap("Report a problem");
        Intent mail = last(device);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The first tap on "Talk to us" asks for the phone permission; once granted, it calls.
        device.tap("Talk to us");
        // Before the grant, the screen must request CALL_PHONE, and the last outgoing intent is
        // the system's permission request rather than a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", last(device).getAction());
        // Granting through the application shadow lets the second tap skip the request and place
        // the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        device.tap("Talk to us");
        Intent call = last(device);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-010-0100", call.getDataString());
    }

    /**
     * Returns the most recent intent sent to another app, failing with a clear message when none
     * was sent, so each assertion reads the hand-off caused by the latest tap.
     */
    private static Intent last(Device device) {
        assertTrue("Nothing was sent to another app", !device.external.isEmpty());
        return device.external.get(device.external.size() - 1);
    }
}
