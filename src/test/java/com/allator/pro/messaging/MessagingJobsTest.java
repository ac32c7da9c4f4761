/*
 * Drives one messaging flow on a simulated device. A received push of type MESSAGE is tapped, and
 * it must open the chat room with the push's typeId as its requestId extra. The test then sends
 * before any recipient is picked and expects a prompt, picks recipients, and checks that the back
 * button returns to the main screen with the messages list in its content area.
 */
package com.allator.pro.messaging;

import android.app.Notification;
import android.widget.CheckBox;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.firebase.Pushes;
import com.allator.pro.messaging.fragments.MessagesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * J53: a message's notification opens the messages with its conversation; sending asks whom
     * to send to, then a recipient is picked.
     */
    @Test
    public void j53_chatInAConversation() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        Notification notification = Pushes.receive(false, "type", "MESSAGE", "message", "Can you come Friday?",
                "typeId", "12", "sourceId", "5", "targetId", "1");
        device.launch(Pushes.tap(notification));
        ChatRoomActivity chat = device.waitFor(ChatRoomActivity.class);
        assertEquals("12", chat.getIntent().getStringExtra("requestId"));

        device.click(R.id.messageEdit);
        device.type(R.id.messageEdit, "Friday at 9 works");
        device.click(R.id.chatSendButton);
        assertEquals(chat.getString(R.string.please_select_whom_you_want_to_message), device.toast());
        // The checks below expect only the last-tapped recipient, concierge, to stay checked after
        // homeowner was tapped first.
        device.tap(chat.getString(R.string.homeowner_label));
        device.tap(chat.getString(R.string.concierge_label));
        assertTrue(device.<CheckBox>view(R.id.checkconcierge).isChecked());
        assertFalse(device.<CheckBox>view(R.id.checkHo).isChecked());
        // Once a recipient is chosen, the send must show no further toast, so the toast count is
        // read before the click and compared after it.
        int toasts = ShadowToast.shownToastCount();
        device.click(R.id.chatSendButton);
        assertEquals(toasts, ShadowToast.shownToastCount());

        device.click(R.id.backBtn);
        MainActivity main = device.waitFor(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MessagesFragment);
    }
}
