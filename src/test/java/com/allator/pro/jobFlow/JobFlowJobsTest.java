/*
 * Drives the Jobs screens end to end under Robolectric. Each test builds an owner account with a
 * company, seeds jobs through StandInJobs or creates them through the New Lead screens, signs a
 * fresh Device in and taps through the UI. It then checks both what the screens show and what
 * Device.backend() stored. GeocodingService is installed as a shadow, so place picks resolve to
 * the addresses registered with GeocodingService.add. The shared helpers work on the view tree and
 * the stored data: row climbs from a matched text to its list row, texts flattens a row's visible
 * text into one " / "-joined string, and jobOf, attachmentOf and download look up the stored job,
 * its single attachment and that attachment's bytes.
 */
package com.allator.pro.jobFlow;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.GeocodingService;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.calender.SchedulerActivity;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.employees.EmployeesListActivity;
import com.allator.pro.invoice.InvoiceViewActivity;
import com.allator.pro.pictures.AddJobPicturesActivity;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import static com.allator.pro.jobFlow.Taps.pickPlace;
import static com.allator.pro.jobFlow.Taps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs and leads (J18–J28): the Jobs tab, a new lead with its photos, job details and each
 * status change, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class JobFlowJobsTest {

    /** J19: the Jobs tab lists the company's jobs; the lead's tab and row carry a badge. */
    @Test
    public void j19_theJobsTabListsJobsAndBadgesTheLead() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        // Two leads are seeded and only the second is accepted, so exactly one job stays a lead.
        // That single lead is what the badge count of "1" expects.
        long accepted = StandInJobs.lead(owner, "Plumbing", "Blocked drain");
        StandInJobs.change(owner, accepted, "accept");
        device.signIn(owner);
        // Position 1 of the bottom navigation is the Jobs tab. Its flattened text must contain the
        // badge count before the test goes on, which keeps the rest of the test from racing the
        // job load.
        device.waitFor(() -> texts(MainActivity.navigation.getViewAtPosition(1)).contains("1"), "the lead badge");

        device.tap("Jobs");
        device.waitFor(() -> device.find("Leaking tap"), "the jobs");
        View lead = row(device, "Leaking tap");
        // texts joins every visible non-empty TextView with " / ", so the lead's row reads
        // "Plumbing / Leaking tap / NEW REQUEST / 1 / …". The string itself is passed as the
        // failure message, so a mismatch prints what the row really showed.
        assertTrue(texts(lead), texts(lead).contains("Plumbing / Leaking tap / NEW REQUEST / 1 /"));
        // The accepted job's row must carry no badge count. " / 1 /" is matched with its
        // separators so that a stray "1" inside other text does not count.
        assertFalse(texts(row(device, "Blocked drain")), texts(row(device, "Blocked drain")).contains(" / 1 /"));
        device.tap("Blocked drain");
        device.waitFor(JobDetailActivity.class);
        device.waitFor(() -> text(device, R.id.description).equals("Blocked drain"), "the job");
        // StaticInfo.job is the job the detail screen opened. Its id must be the one returned when
        // the accepted job was seeded.
        assertEquals(accepted, (long) StaticInfo.job.getId());
    }

    /** J20: a lead made on the phone, with customer, place, time and a photo sent through the upload chain. */
    @Test
    public void j20_aNewLeadIsStoredWithItsPhotoAndListed() throws IOException {
        Device device = Device.fresh();
        // Registers the address that pickPlace will resolve for "1 Main St", with its city, state,
        // zip and coordinates.
        GeocodingService.add("Main St", "1", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        // Writes a 150000-byte photo into the public Pictures directory so the image selector can
        // list it. The same bytes are kept to compare with the uploaded copy.
        byte[] photo = photo("sink.jpg", 150000);
        // The photo picker and camera need these runtime permissions. Without them, Add Photos
        // could not read the Pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        newLead(device, owner);
        // Waits for the customer saved on the lead to show before its location is read.
        device.waitFor(() -> text(device, R.id.customerTxt).equals("Sam Ortiz"), "the customer");
        assertEquals("1 Main St", text(device, R.id.locationTxt));

        device.click(R.id.accessKeyView);
        device.popupPick("Contact Home Owner");
        device.click(R.id.preferredTimeView);
        device.popupPick("By Date");
        // The visit date is set to tomorrow, taken from the current clock, so the picked date is
        // always in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) device.dialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Confirming the date dialog opens a time dialog, which the next lines read from the
        // device and fill in.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        TimePickerDialog time = (TimePickerDialog) device.dialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        // 9:30 is shown in 12-hour form, so the field must end with "09:30 am".
        assertTrue(text(device, R.id.preferredTimeTxt), text(device, R.id.preferredTimeTxt).endsWith("09:30 am"));

        pickPhoto(device, "sink.jpg");
        // One selected file gives the count text "1 Image(s)".
        assertEquals("1 Image(s)", text(device, R.id.photoCountText));
        device.type(R.id.popupComment, "Kitchen sink leaks under the cabinet");
        device.type(R.id.make, "Moen");

        device.click(R.id.done);
        device.waitFor(() -> device.find("Plumbing job added"), "the job added dialog");
        // The job is found in the stored jobs by owner and comment text, not by id. Its id is
        // never shown on screen.
        JsonObject job = jobOf(owner, "Kitchen sink leaks under the cabinet");
        assertEquals("ACCEPTED", job.get("status").getAsString());
        assertEquals("PRO", job.get("requestedFrom").getAsString());
        assertEquals("SELF", job.get("appType").getAsString());
        assertEquals("CONTACT_ME_FOR_ACCESS_KEY", job.get("accessKey").getAsString());
        // The "By Date" choice is stored as "Date", and "Contact Home Owner" as
        // CONTACT_ME_FOR_ACCESS_KEY.
        assertEquals("Date", job.get("preferredTime").getAsString());
        assertEquals("sam@example.com", job.get("homeOwnerEmail").getAsString());
        assertEquals("1 Main St", job.get("propertyDisplayAddress").getAsString());
        assertEquals("Moen", job.get("productMake").getAsString());
        JsonObject attachment = attachmentOf(job);
        // The single attachment's first attribute marks the photo as belonging to the request.
        assertEquals("REQUEST", attachment.getAsJsonArray("attributes").get(0).getAsJsonObject().get("name").getAsString());
        // The bytes fetched from the attachment URL must equal the written file byte for byte,
        // which proves the full upload chain.
        assertArrayEquals(photo, download(attachment.get("url").getAsString()));

        device.tap("Close");
        device.waitFor(MainActivity.class);
        device.waitFor(() -> device.find("Kitchen sink leaks under the cabinet"), "the new job in the list");
    }

    /** J20 with the picked photo gone by Done: its upload fails, which is said, and the lead is not accepted. */
    @Test
    public void j20_aLeadWhosePhotoIsGoneSaysSo() throws IOException {
        Device device = Device.fresh();
        GeocodingService.add("Main St", "1", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        // The written bytes are not kept, because the file is deleted before it can be uploaded.
        photo("gone.jpg", 150000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        newLead(device, owner);
        pickPhoto(device, "gone.jpg");
        // The file is removed after it is picked but before Done. The photo count still holds it,
        // so the upload that follows has nothing to read.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.jpg").delete());
        device.type(R.id.popupComment, "Dripping shower head");

        device.click(R.id.done);
        // The failed upload is reported with the app's generic failure toast,
        // Utility.SOMETHING_WENT_WRONG.
        device.waitFor(() -> Utility.SOMETHING_WENT_WRONG.equals(device.toast()), "the failure message");
        // The job record exists, but it stays at LEAD because the step that accepts it comes after
        // a successful upload.
        assertEquals("LEAD", jobOf(owner, "Dripping shower head").get("status").getAsString());
    }

    /** Signs in and starts a new lead with Plumbing and the customer Sam Ortiz at 1 Main St. */
    private static void newLead(Device device, Accounts owner) {
        device.signIn(owner);
        device.tap("Jobs");
        // On the Jobs tab, the floating action button opens the New Lead screen.
        device.click(R.id.actionButton);
        device.waitFor(NewLeadActivity.class);
        device.click(R.id.serviceView);
        device.waitFor(JobServiceSelectionActivity.class);
        device.waitFor(() -> device.find("Plumbing"), "the services");
        device.tap("Plumbing");
        // Done on the service list returns to the lead with Plumbing chosen. Each return is
        // awaited before the next view is clicked.
        device.click(R.id.done);
        device.waitFor(NewLeadActivity.class);
        device.click(R.id.customerView);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Sam");
        device.type(R.id.lastname, "Ortiz");
        device.type(R.id.email, "sam@example.com");
        device.type(R.id.mobile, "4045550123");
        // pickPlace resolves "1 Main St" through the registered GeocodingService address, so
        // callers must call GeocodingService.add first.
        pickPlace(device, R.id.address, "1 Main St");
        device.click(R.id.save);
        device.waitFor(NewLeadActivity.class);
    }

    /** On a new lead: Add Pictures, this photo picked, back on the lead. */
    private static void pickPhoto(Device device, String name) {
        device.click(R.id.photosView);
        device.waitFor(AddJobPicturesActivity.class);
        // Add Photos opens the image selector, which lists the Pictures directory where photo
        // wrote the file.
        device.click(R.id.addPhotos);
        device.waitFor(ImagesSelectorActivity.class);
        device.tap(name);
        device.tap("Done");
        device.waitFor(AddJobPicturesActivity.class);
        // The action button on the pictures screen closes it and returns the picked photos to the
        // lead.
        device.click(R.id.actionButton);
        device.waitFor(NewLeadActivity.class);
    }

    /** J21: a lead's row menu deletes it. */
    @Test
    public void j21_aJobIsDeletedFromItsRowMenu() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long lead = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.lead(owner, "Plumbing", "Blocked drain");
        device.signIn(owner);
        device.tap("Jobs");
        device.waitFor(() -> device.find("Leaking tap"), "the jobs");
        // moreMenu is looked up inside the row, not the whole screen, so the menu opened belongs
        // to "Leaking tap" and not to the other row.
        row(device, "Leaking tap").findViewById(R.id.moreMenu).performClick();
        device.popupPick("Delete");
        // The row is awaited until it is gone. Then the stored job must be gone, and the other
        // lead must still be listed.
        device.waitFor(() -> device.find("Leaking tap") == null, "the row to go");
        assertNull(StandInJobs.stored(lead));
        assertNotNull(device.find("Blocked drain"));
    }

    /** J22: details of a quoted job with its STATUS, PHOTOS (slideshow), QUOTE and INVOICE tabs and the quote view. */
    @Test
    public void j22_jobDetailsShowTheTabsAndTheQuote() throws IOException {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Replace the faucet");
        StandInJobs.change(owner, job, "accept");
        // The seeded photo's first two bytes are the JPEG start marker, 0xFF 0xD8.
        StandInJobs.photo(owner, job, "faucet.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The quote has a single $200 line. Its status appears as "WAITING FOR QUOTE APPROVAL" and
        // its history entry as "Quote of $200.00 created".
        StandInJobs.quote(owner, job, false, "Faucet", 200);
        openJob(device, owner, "Replace the faucet");

        assertEquals("WAITING FOR QUOTE APPROVAL", text(device, R.id.status));
        assertEquals("1 Main St, Atlanta, GA", text(device, R.id.location));
        assertEquals("Sam Ortiz", text(device, R.id.customerName));
        device.waitFor(() -> device.find("Quote of $200.00 created"), "the history");

        device.tap("PHOTOS");
        RecyclerView photos = device.view(R.id.request_image_view_list);
        // The photo list fills after the tab opens, so its child count is awaited rather than read
        // at once.
        device.waitFor(() -> photos.getChildCount() == 1, "the photo");
        photos.getChildAt(0).findViewById(R.id.itemImage).performClick();
        // Tapping the only image opens the slideshow at position "1 of 1". Back returns to the job
        // details.
        device.waitFor(() -> device.find("1 of 1"), "the slideshow");
        device.back();

        device.tap("INVOICE");
        device.tap("QUOTE");
        device.waitFor(() -> device.find("$200.00"), "the quote row");
        device.tap("$200.00");
        // A quote row opens in the invoice viewer. Back must land on the job details again before
        // actionLayout is clicked.
        device.waitFor(InvoiceViewActivity.class);
        device.back();
        device.waitFor(JobDetailActivity.class);

        device.click(R.id.actionLayout);
        device.waitFor(QuoteViewActivity.class);
        device.waitFor(() -> text(device, R.id.quoteTotal).equals("$200.00"), "the quote");
        assertEquals("Quote for Plumbing", text(device, R.id.tittleText));
        // The quote view splits the $200.00 total into $180.00 payable to the pro and a $20.00
        // margin, since 180 + 20 = 200.
        assertEquals("$180.00", text(device, R.id.payableToPro));
        assertEquals("$20.00", text(device, R.id.itrustMargin));
    }

    /** J23: Accept on a lead's details. */
    @Test
    public void j23_aLeadIsAccepted() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long lead = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        openJob(device, owner, "Leaking tap");
        // An unaccepted lead shows the Accept/Decline bar. Accepting hides it and shows the
        // manageJobs actions.
        assertEquals(View.VISIBLE, device.view(R.id.acceptLayout).getVisibility());
        device.click(R.id.acceptBtn);
        device.waitFor(() -> device.view(R.id.manageJobs).getVisibility() == View.VISIBLE, "the job's actions");
        assertEquals("ACCEPTED", StandInJobs.stored(lead).get("status").getAsString());
        assertEquals(View.GONE, device.view(R.id.acceptLayout).getVisibility());
    }

    /** J24: Decline on a lead's details. */
    @Test
    public void j24_aLeadIsDeclined() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long lead = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.declineBtn);
        device.waitFor(() -> text(device, R.id.status).equals("REQUEST DENIED"), "the declined job");
        // A decline is stored as DENY_REQUEST and shown as "REQUEST DENIED". After it, neither the
        // accept bar nor the job actions stay visible.
        assertEquals("DENY_REQUEST", StandInJobs.stored(lead).get("status").getAsString());
        assertEquals(View.GONE, device.view(R.id.acceptLayout).getVisibility());
        assertEquals(View.GONE, device.view(R.id.manageJobs).getVisibility());
    }

    /** J25: a date picked in the scheduler's calendar is proposed to the customer by email. */
    @Test
    public void j25_aVisitForTheQuoteIsProposed() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.scheduleBtn);
        device.waitFor(ScheduleActivity.class);
        device.click(R.id.lineardocument1);
        device.waitFor(SchedulerActivity.class);
        Calendar today = Calendar.getInstance();
        // Taps today's cell in the scheduler calendar, and the time dialog then sets 3:00 pm on
        // that day.
        Taps.tapDay(device, today);
        device.click(R.id.select_time);
        TimePickerDialog time = (TimePickerDialog) device.dialog();
        time.updateTime(15, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        // After the first time is picked, the scheduler asks for a second availability. Back and
        // "No Thanks" keep only the first.
        assertEquals("Select your second availability", text(device, R.id.tittle));
        device.back();
        device.tap("No Thanks");
        device.waitFor(ScheduleActivity.class);
        // The expected text is built the way the screen shows it. For example, 15:00 on today's
        // date becomes "MMM dd, yyyy 03:00 pm" in the US locale.
        String picked = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(today.getTime()) + " 03:00 pm";
        assertEquals(picked, text(device, R.id.text1));

        device.click(R.id.schedule);
        // SMS first, then Email: only the last choice counts.
        device.view(R.id.radioSms).performClick();
        device.view(R.id.radioEmail).performClick();
        device.click(R.id.positivebutton);
        device.waitFor(() -> device.find("Schedule request sent"), "the sent dialog");
        assertEquals("VISIT_REQUESTED", StandInJobs.stored(job).get("status").getAsString());
        // The customer opens the link sent by email and confirms the date.
        JsonObject sent = owner.owned("sentSchedules").get(0);
        assertEquals("sam@example.com", sent.get("email").getAsString());
        // Accounts.sendForm submits the link's form as the customer, which confirms the visit. The
        // app then shows a dialog dismissed with "Okay".
        Accounts.sendForm(sent.get("link").getAsString());
        device.tap("Okay");
        device.waitFor(JobDetailActivity.class);
        device.waitFor(() -> text(device, R.id.status).equals("VISIT CONFIRMED"), "the job");
        // The stored schedule's start time is formatted with Utility.getDate, so the expected
        // history text matches whatever time was saved.
        long date = owner.owned("schedules").get(0).get("startTime").getAsLong();
        device.waitFor(() -> device.texts().contains("You have requested the following dates: ")
                && device.texts().contains("Visit scheduled on " + Utility.getDate(date)), "the STATUS tab");
    }

    /** J26: the job is assigned to an employee who joined through the invitation. */
    @Test
    public void j26_aJobIsAssignedToAJoinedEmployee() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        StandInJobs.employee(owner, "Lee", "Park", true);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.assignBtn);
        device.waitFor(EmployeesListActivity.class);
        // The employee list may show the full name or only the first name. Either one is accepted,
        // and the tap uses whichever is on screen.
        device.waitFor(() -> device.find("Lee Park") != null || device.texts().contains("Lee"), "the employees");
        device.tap(device.texts().contains("Lee Park") ? "Lee Park" : "Lee");
        // The confirmation names the employee in full even if the list showed only "Lee".
        assertTrue(device.texts(), device.texts().contains("Are you sure you want to assign this job to Lee Park?"));
        device.tap("Yes");
        device.waitFor(() -> device.find("Job has been assigned!"), "the assigned dialog");
        JsonObject stored = StandInJobs.stored(job);
        assertEquals("ASSIGNED", stored.get("status").getAsString());
        assertEquals("Lee Park", stored.get("assignedToName").getAsString());
        device.tap("Okay");
        device.waitFor(JobDetailActivity.class);
        // Once a job is assigned, the assign button is relabelled "Reassign".
        device.waitFor(() -> text(device, R.id.assignBtn).equals("Reassign"), "Reassign");
    }

    /** J27: Start, which opens the broadcast popup (J18). */
    @Test
    public void j27_aJobIsStartedAndOffersABroadcast() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.startBtn);
        device.waitFor(() -> device.find("Broadcast your work"), "the broadcast popup");
        // Start stores STARTED before the broadcast popup is shown, and the popup is filled with
        // the job's service.
        assertEquals("STARTED", StandInJobs.stored(job).get("status").getAsString());
        assertEquals("Plumbing", text(device, R.id.whatService));
        device.click(R.id.cancel);
        // Cancelling the popup leaves the job started. The same startBtn now reads "COMPLETE JOB",
        // which is what j28 clicks.
        device.waitFor(() -> text(device, R.id.startBtn).equals("COMPLETE JOB"), "the started job");
    }

    /** J28: Complete, then "Upload now" opens the photos of the finished work. */
    @Test
    public void j28_aStartedJobIsCompleted() {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        // The job is seeded already started, so startBtn here completes it and does not start it.
        StandInJobs.change(owner, job, "start");
        openJob(device, owner, "Leaking tap");
        device.click(R.id.startBtn);
        device.waitFor(() -> device.find("Job well done!"), "the well done dialog");
        assertEquals("COMPLETED", StandInJobs.stored(job).get("status").getAsString());
        device.tap("Upload Now");
        AddPhotosActivity photos = device.waitFor(AddPhotosActivity.class);
        // Upload Now opens AddPhotosActivity with the "CompleteJob" status and the fromJob flag,
        // which mark the photos as the finished work.
        assertEquals("CompleteJob", photos.getIntent().getStringExtra("status"));
        assertTrue(photos.getIntent().getBooleanExtra("fromJob", false));
    }

    /** J18: a broadcast from the job, where the device's position (GPSTracker) and the picked neighbourhood are known. */
    @Test
    public void j18_aBroadcastIsPostedFromTheJob() {
        Device device = Device.fresh();
        GeocodingService.add("Peachtree St NE", "100", "Atlanta", "Georgia", "30303", 33.7590, -84.3880);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The device's last known GPS fix is 33.7490, -84.3880. It differs from the 33.7590 of the
        // registered Peachtree address, so the stored latitude shows which of the two was used.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.7490);
        here.setLongitude(-84.3880);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        long job = StandInJobs.lead(owner, "Plumbing", "Leaking tap");
        StandInJobs.change(owner, job, "accept");
        openJob(device, owner, "Leaking tap");

        device.click(R.id.broadcast);
        device.waitFor(() -> device.find("Broadcast your work"), "the broadcast popup");
        device.click(R.id.whatAction);
        device.popupPick("Replacing");
        device.type(R.id.performingService, "Faucet");
        pickPlace(device, R.id.neighbourhood, "100 Peachtree");
        // The neighbourhood field fills after the place is resolved, so it is awaited before Next.
        device.waitFor(() -> text(device, R.id.neighbourhood).length() > 0, "the neighbourhood");
        // The first Next builds the message preview from service, action, item and neighbourhood.
        // The second Next posts it.
        device.click(R.id.next);
        assertTrue(text(device, R.id.broadcastMessage), text(device, R.id.broadcastMessage)
                .startsWith("Helping customer with Plumbing service. Replacing Faucet in 100 Peachtree"));
        device.click(R.id.next);
        device.waitFor(() -> device.find("Your broadcast has been posted"), "the posted dialog");
        JsonObject broadcast = null;
        // There is no break, so if several broadcasts belong to the owner's email, the last one in
        // the list is checked.
        for (JsonElement b : Device.backend().list("broadcasts")) {
            if (owner.email.equals(b.getAsJsonObject().getAsJsonObject("user").get("email").getAsString())) {
                broadcast = b.getAsJsonObject();
            }
        }
        assertNotNull(broadcast);
        assertEquals("Replacing", broadcast.get("action").getAsString());
        JsonObject address = broadcast.getAsJsonObject("address");
        assertEquals("GA", address.get("state").getAsString());
        // The stored latitude is the picked neighbourhood's 33.759, not the device position.
        assertEquals("33.759", address.getAsJsonObject("location").get("lat").getAsString());
    }

    // ---- helpers ----

    /** Signs in, opens the Jobs tab and the job with this description. */
    static JobDetailActivity openJob(Device device, Accounts owner, String description) {
        device.signIn(owner);
        device.tap("Jobs");
        // The job list loads after the tab opens, so the row text is awaited before it is tapped.
        device.waitFor(() -> device.find(description), "the jobs");
        device.tap(description);
        JobDetailActivity detail = device.waitFor(JobDetailActivity.class);
        // The detail screen is returned only once its description matches. This is how callers
        // know the job's data has loaded.
        device.waitFor(() -> text(device, R.id.description).equals(description), "the job");
        device.settle();
        return detail;
    }

    /** The list row that shows this text. */
    static View row(Device device, String text) {
        // Returns null when no view shows the text.
        View view = device.find(text);
        // Climbs the parents of the matched text until it reaches the row's root layout with id
        // linearLayout. If no ancestor has that id, the result is null.
        while (view != null && view.getId() != R.id.linearLayout) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Flattens a view subtree into one string, each non-empty visible text followed by " / ".
     * Callers match badges and messages against it.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children, so texts reflects only
        // what is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so no blank " /  / " gaps appear between entries.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append(" / ");
        }
        // Children are visited depth first in child order, which gives the left-to-right reading
        // order the row checks expect.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Writes a file of the given size to the public Pictures directory and returns its bytes. The
     * content comes from a Random seeded with the size, so the same size always gives the same
     * bytes.
     */
    private static byte[] photo(String name, int size) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        // The first two bytes are overwritten with the JPEG start marker, so the file begins like
        // a JPEG image.
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xD8;
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
        }
        return bytes;
    }

    /**
     * Returns the first stored job with this owner and description, matched on the _owner id. If
     * none matches, it fails the test with an AssertionError.
     */
    private static JsonObject jobOf(Accounts owner, String description) {
        for (JsonElement job : Device.backend().list("jobs")) {
            JsonObject o = job.getAsJsonObject();
            if (o.get("_owner").getAsLong() == owner.id && description.equals(o.get("description").getAsString())) {
                return o;
            }
        }
        throw new AssertionError("The stand-in holds no job " + description);
    }

    /**
     * Follows the job's _documentId to its stored document. It asserts that the document holds
     * exactly one attachment and returns that attachment, or fails if the document is absent.
     */
    private static JsonObject attachmentOf(JsonObject job) {
        long document = job.get("_documentId").getAsLong();
        for (JsonElement d : Device.backend().list("documents")) {
            if (d.getAsJsonObject().get("id").getAsLong() == document) {
                JsonArray list = d.getAsJsonObject().getAsJsonArray("docAttachmentList");
                assertEquals(1, list.size());
                return list.get(0).getAsJsonObject();
            }
        }
        throw new AssertionError("No document " + document);
    }

    /**
     * Opens the URL and reads the whole response into memory. The stream is closed even if reading
     * fails.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
