/*
 * Checks that the referral screen, reached from the More menu, shares the owner's own referral
 * link through a send intent. The test reads the expected link straight from the backend's users
 * list, matching on the owner's email. It then expects the shared text to end with that link.
 */
package com.allator.pro.invite;

import android.content.Intent;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J65 share my referral link. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {

    @Test
    public void j65_shareMyReferralLink() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more("Lead Referral Community");
        device.waitFor(ReferralLinkActivity.class);
        // The tap sits inside the wait, so the share is retried on every poll until an outgoing
        // intent has been recorded.
        device.waitFor(() -> {
            device.tap("Share My Invite Link");
            return !device.external.isEmpty();
        }, "the link to share");

        // The first recorded intent is taken, because the loop above stops as soon as the list
        // stops being empty.
        Intent share = device.external.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join PRO Referral Community", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Try it out and get 1 month FREE!"));
        assertTrue(text, text.endsWith(" " + referralLink(owner)));
    }

    /**
     * Linear scan of the backend's users by email. An owner who is not in the list fails the test
     * with an AssertionError instead of returning null.
     */
    private static String referralLink(Accounts owner) {
        for (JsonElement user : Device.backend().list("users")) {
            JsonObject u = user.getAsJsonObject();
            if (owner.email.equals(u.get("email").getAsString())) {
                return u.get("_referralLink").getAsString();
            }
        }
        throw new AssertionError("No user " + owner.email);
    }
}
