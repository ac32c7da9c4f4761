package com.allator.pro.firebase;

import android.app.Notification;
import android.content.Intent;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.broadcast.BroadcastFragment;
import com.allator.pro.jobFlow.fragments.JobsFragment;
import com.allator.pro.signIn.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /** J80: a new web lead arrives as a data message; its notification opens the Jobs tab. */
    @Test
    public void j80_receivePushNotifications() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        Notification notification = Pushes.receive(false, "type", "JOB_LEAD_FROM_WEB",
                "message", "New lead: kitchen sink leak", "typeId", "41", "sourceId", "7", "targetId", "1");
        assertEquals("iTrust PRO", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New lead: kitchen sink leak", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        device.launch(Pushes.tap(notification));
        MainActivity main = device.waitFor(MainActivity.class);
        device.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof JobsFragment, "the Jobs tab");
    }

    /**
     * The payload's routing: a message while the app is open only goes to the app (no tray
     * notification); a payload without its ids shows nothing; any other type is shown even while
     * the app is open, and a type with no screen of its own opens the home tab.
     */
    @Test
    public void payloadRouting() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        assertNull(Pushes.receive(true, "type", "MESSAGE", "message", "Hi", "typeId", "12", "sourceId", "5", "targetId", "1"));
        assertNull(Pushes.receive(false, "type", "INVOICE", "message", "Paid", "typeId", "1", "sourceId", "5"));
        Notification review = Pushes.receive(true, "type", "REVIEW", "message", "You have a new review",
                "typeId", "9", "sourceId", "5", "targetId", "1", "extra", "5 stars");
        Intent tap = Pushes.tap(review);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5 stars", tap.getStringExtra("extra"));
        device.launch(tap);
        MainActivity main = device.waitFor(MainActivity.class);
        device.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BroadcastFragment);
        assertSame(main, device.current());
    }
}
