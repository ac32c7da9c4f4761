package com.allator.pro.coverWallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test builds its own device and owner, so no state carries from one to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceJobsTest {

    /** J70: More → Get Insurance Quote → company type and details → industry → liability → the quote listed. */
    @Test
    public void j70_getABusinessInsuranceQuote() {
        Device device = Device.fresh();
        Accounts account = Accounts.ownerWithCompany();
        device.signIn(account);
        // Labels come from the current activity's resources, so the taps follow the app's text.
        device.tap(device.current().getString(R.string.tab_more));
        // The entry may sit below the visible part of the More list, so it is scrolled into view
        // before the tap.
        device.scrollTo(device.current().getString(R.string.Get_Insurance_Quote));
        device.tap(device.current().getString(R.string.Get_Insurance_Quote));
        device.waitFor(GetStartedCWActivity.class);
        device.click(R.id.startBtn);
        device.waitFor(CompanyDetailsActivity.class);
        device.click(R.id.companyType);
        device.waitFor(CompanyTypeActivity.class);
        // The company type is picked on its own screen and carried back to the details form by
        // Done.
        device.tap(device.current().getString(R.string.company_type_llc));
        device.click(R.id.done);
        device.waitFor(CompanyDetailsActivity.class);
        device.type(R.id.year, "2012");
        device.type(R.id.experience, "15");
        // Above 2^24, where a float can no longer hold every whole number: stored exactly all the same.
        device.type(R.id.revenue, "16777217");
        device.click(R.id.save);
        device.waitFor(IndustryTypeActivity.class);
        // The industries arrive after the screen opens, so the test waits until a view with the
        // name exists.
        device.waitFor(() -> device.find("Construction"), "the industries");
        device.tap("Construction");
        device.waitFor(() -> device.find("Plumbing contractor"), "the sub-industries");
        device.tap("Plumbing contractor");
        device.waitFor(GeneralLiabilityActivity.class);
        device.type(R.id.payroll, "90000");
        device.type(R.id.fulltimeEmployees, "3");
        device.type(R.id.parttimeEmployees, "1");
        device.click(R.id.submit);

        device.waitFor(CWListActivity.class);
        device.waitFor(() -> device.find(account.email), "the saved quote in the list");
        // The toast is read only once the list screen is up and shows the saved quote.
        assertEquals(device.current().getString(R.string.quote_request_sent), device.toast());
        JsonArray requests = Device.backend().list("coverWalletQuoteRequests");
        // Exactly one request was sent for the single pass through the form.
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals(device.current().getString(R.string.company_type_llc), request.get("business_type").getAsString());
        // sub-plumbing is the id the backend holds for the sub-industry tapped above.
        assertEquals("sub-plumbing", request.get("subindustry_uuid").getAsString());
        // Compared as a whole number, so the typed revenue must reach the request exactly.
        assertEquals(16777217, request.get("annual_revenue").getAsInt());
        // Atlanta was never typed in this flow, so the location in the request comes from data the
        // account already holds.
        assertEquals("Atlanta", request.getAsJsonArray("locations").get(0).getAsJsonObject().get("city").getAsString());
        JsonArray saved = Device.backend().list("coverWalletQuotes");
        assertEquals(1, saved.size());
        // The saved quote carries the signed-in owner's email, which is also the text the list
        // showed.
        assertEquals(account.email, saved.get(0).getAsJsonObject().get("email").getAsString());
    }

    /** The quote flow's checks, and allator://getinsurance with no quote yet. */
    @Test
    public void quoteFormChecksAndTheInsuranceLink() {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        // The link opens the quote list, which has none yet and starts a quote.
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("allator://getinsurance")));
        device.waitFor(GetStartedCWActivity.class);
        device.click(R.id.startBtn);
        // The details activity is kept to read its resource strings after other screens open.
        Activity details = device.waitFor(CompanyDetailsActivity.class);
        // Save with nothing filled is refused first for the missing company type.
        device.click(R.id.save);
        assertSnackbar(device, details.getString(R.string.please_select_company_type));
        device.click(R.id.companyType);
        device.waitFor(CompanyTypeActivity.class);
        // Done with no type picked stays on the type screen with its own message.
        device.click(R.id.done);
        assertSnackbar(device, "Please select one!");
        device.tap(details.getString(R.string.company_type_individual));
        device.click(R.id.done);
        device.waitFor(CompanyDetailsActivity.class);
        device.type(R.id.year, "2012");
        // A year alone is not enough; the form stays open with the fill-all-fields message.
        device.click(R.id.save);
        assertSnackbar(device, details.getString(R.string.please_fill_all_fields));
        assertTrue(device.current() instanceof CompanyDetailsActivity);
    }

    /**
     * These messages are found as views on screen, unlike device.toast(), so this waits until a
     * view with the text appears.
     */
    private static void assertSnackbar(Device device, String text) {
        device.waitFor(() -> device.find(text), "the message \"" + text + "\"");
    }
}
