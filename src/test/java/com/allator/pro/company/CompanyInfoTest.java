package com.allator.pro.company;

import android.content.Intent;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The company's employee screen. No menu row or screen of the app starts it (the More menu's
 * "Company" branch matches none of its rows), so the test opens it as that branch would.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoTest {

    @Test
    public void listsAndInvitesEmployees() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.launch(new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class));
        device.waitFor(CompanyInfoActivity.class);
        device.settle();
        assertTrue(device.texts(), device.texts().contains("You can add your employees by tapping the plus button at the bottom."));

        String email = Accounts.newEmail();
        device.click(R.id.fab);
        device.type(R.id.f_name, "Sam");
        device.type(R.id.l_name, "Ortiz");
        device.type(R.id.email, email);
        device.type(R.id.mobile, "4045550123");
        device.click(R.id.add);
        device.waitFor(() -> device.find("Sam Ortiz"), "the new employee");
        assertNotNull(device.find(email));

        List<JsonObject> invites = new ArrayList<>();
        for (JsonElement invite : Device.backend().list("invites")) {
            if (invite.getAsJsonObject().get("_owner").getAsLong() == owner.id) {
                invites.add(invite.getAsJsonObject());
            }
        }
        assertEquals(1, invites.size());
        assertEquals(email, invites.get(0).get("email").getAsString());
        assertEquals("EMPLOYEE", invites.get(0).get("inviteType").getAsString());
        assertEquals("PENDING", invites.get(0).get("inviteStatus").getAsString());
    }
}
