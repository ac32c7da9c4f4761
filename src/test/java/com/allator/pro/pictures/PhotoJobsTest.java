/*
 * Drives the photo-posting screens: adding photos through the image selector, captioning and
 * editing them, pairing before and after photos, and posting them to the owner's gallery or to a
 * started job. Pictures are written to the device's Pictures folder by picture. The helpers allow,
 * choose and caption play the steps a person takes on the permission prompt, the selector and the
 * caption screen. After posting, the test reads the backend's documents and the job to check
 * captions, the before/after link, and that edited photos were uploaded byte for byte. A second
 * test checks the gates met along the way: no plan, no photos yet, and a placeholder owner name.
 */
package com.allator.pro.pictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import dsphotoeditor.DsPhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45: posting work photos (completed, before and after, captions) to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    @Test
    public void j45_postWorkPhotosToTheGalleryAndToAJob() throws IOException {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        // The job is created, accepted and started over the API, so it can be tapped in the jobs
        // list later.
        long job = startedJob(owner, "Replace water heater");
        picture("heater.jpg");
        picture("sink.jpg");
        picture("trap.jpg");
        picture("before.jpg");
        picture("after.jpg");
        picture("valve.jpg");
        device.signIn(owner);

        device.click(R.id.photos);
        device.waitFor(AddPhotosActivity.class);
        device.settle();
        device.click(R.id.addPhotos);
        // Two permission prompts come up before the selector opens, and each is allowed on the
        // app's explanation and the system dialog.
        allow(device);
        allow(device);
        choose(device, "sink.jpg", "trap.jpg");
        // Edit on the caption screen: the photo editor hands back its new file (RESULT_OK).
        device.waitFor(PhotoCommentActivity.class);
        device.click(R.id.editButton);
        DsPhotoEditorActivity firstEdit = device.waitFor(DsPhotoEditorActivity.class);
        device.tap("Done");
        // Edit again builds on the first edit: the editor opens the file it handed back.
        device.waitFor(PhotoCommentActivity.class);
        device.click(R.id.editButton);
        // The second editor must receive the URI from the first editor's result intent.
        assertEquals(shadowOf(firstEdit).getResultIntent().getData(), device.waitFor(DsPhotoEditorActivity.class).getIntent().getData());
        device.tap("Done");
        caption(device, "New trap fitted");

        // Before/after mode takes one pick for each slot, each followed by its own caption screen,
        // left blank here.
        device.click(R.id.beforeAfter);
        device.click(R.id.selectBefore);
        choose(device, "before.jpg");
        caption(device, null);
        device.click(R.id.selectAfter);
        choose(device, "after.jpg");
        caption(device, null);
        // Edit on the before photo: the editor's new file takes the before slot.
        device.click(R.id.beforeEdit);
        device.waitFor(DsPhotoEditorActivity.class);
        device.tap("Done");
        device.waitFor(AddPhotosActivity.class);
        // Captions are added afterwards through each slot's comment button.
        device.click(R.id.afterComment);
        caption(device, "Basin replaced");
        device.click(R.id.beforeComment);
        caption(device, "Cracked basin");

        device.click(R.id.actionButton);
        // Posting shows the share prompt, and Share sends an ACTION_SEND intent to another app.
        device.waitFor(() -> device.find("Showcase your work"), "the posted photos");
        device.tap("Share");

        List<JsonObject> documents = owner.owned("documents");
        assertEquals(1, documents.size());
        JsonObject gallery = documents.get(0);
        assertEquals("GALLERY", gallery.getAsJsonObject("documentType").get("name").getAsString());
        JsonArray photos = gallery.getAsJsonArray("docAttachmentList");
        // Four photos in all: the two from the first pick plus the before and after photos.
        assertEquals(4, photos.size());
        List<String> attributes = new ArrayList<>();
        JsonObject before = null;
        // Attributes of every photo are flattened into name=value strings, and the photo carrying
        // BEFORE_JOB_IMAGE is kept as before; a photo without an attributes array adds nothing.
        for (JsonElement photo : photos) {
            for (JsonElement a : photo.getAsJsonObject().getAsJsonArray("attributes") == null ? new JsonArray()
                    : photo.getAsJsonObject().getAsJsonArray("attributes")) {
                attributes.add(a.getAsJsonObject().get("name").getAsString() + "=" + a.getAsJsonObject().get("value").getAsString());
                if (a.getAsJsonObject().get("name").getAsString().equals("BEFORE_JOB_IMAGE")) {
                    before = photo.getAsJsonObject();
                }
            }
        }
        String all = attributes.toString();
        assertTrue(all, all.contains("Caption=New trap fitted"));
        assertTrue(all, all.contains("Caption=Basin replaced"));
        assertTrue(all, all.contains("Caption=Cracked basin"));
        // An AFTER_JOB_IMAGE attribute must point at the before photo's physicalFilename, which
        // ties the pair together.
        assertTrue(all, all.contains("AFTER_JOB_IMAGE=" + before.get("physicalFilename").getAsString()));
        // The edited photos are the editor's new files, and those are what was posted.
        for (JsonObject edited : new JsonObject[]{photos.get(0).getAsJsonObject(), before}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), edited.get("filename").getAsString());
            assertTrue(file.getPath(), file.isFile());
            assertArrayEquals(Files.readAllBytes(file.toPath()), download(edited.get("url").getAsString()));
        }

        Intent share = device.external.get(device.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with the gallery document's id under /photos/doc/.
        assertTrue(link, link.endsWith("/photos/doc/" + gallery.get("id").getAsLong()));

        // The same from a job's screen goes to the job.
        com.allator.pro.MainActivity.navigation.setCurrentItem(1);
        device.waitFor(() -> device.find("Replace water heater"), "the jobs list");
        device.tap("Replace water heater");
        device.waitFor(com.allator.pro.jobFlow.JobDetailActivity.class);
        device.settle();
        device.click(R.id.addPhotos);
        device.waitFor(AddPhotosActivity.class);
        device.settle();
        // No allow steps are needed here, because the permissions were granted to the application
        // earlier in this test.
        device.click(R.id.addPhotos);
        choose(device, "heater.jpg");
        caption(device, "Old heater out");
        // A second pick opens the caption screen on its own photo.
        device.click(R.id.addPhotos);
        choose(device, "valve.jpg");
        caption(device, "New valve fitted");
        device.click(R.id.actionButton);
        device.waitFor(() -> device.find("Showcase your work"), "the posted photo");
        // Cancel dismisses the share prompt, so nothing is shared this time.
        device.tap("Cancel");
        JsonObject stored = Accounts.call("GET", "pro/api/v1/job/" + job, owner.token, null).getAsJsonObject();
        JsonArray jobPhotos = stored.getAsJsonObject("document").getAsJsonArray("docAttachmentList");
        // Both picks land on the job's document in pick order, with the valve photo second.
        assertEquals(2, jobPhotos.size());
        JsonObject valve = jobPhotos.get(1).getAsJsonObject();
        assertEquals("valve.jpg", valve.get("filename").getAsString());
        assertTrue(valve.toString(), valve.toString().contains("New valve fitted"));
        assertTrue(jobPhotos.toString(), jobPhotos.toString().contains("Old heater out"));
    }

    /** A job the company accepted and started, set up through the stand-in's REST paths. */
    private static long startedJob(Accounts owner, String description) {
        JsonObject in = new JsonObject();
        in.addProperty("service", "Plumbing");
        in.addProperty("description", description);
        long id = Accounts.call("POST", "pro/api/v1/job", owner.token, in).getAsJsonObject().get("id").getAsLong();
        JsonObject job = new JsonObject();
        job.addProperty("id", id);
        JsonObject change = new JsonObject();
        change.add("job", job);
        Accounts.call("POST", "pro/api/v1/job/status/accept", owner.token, change);
        Accounts.call("POST", "pro/api/v1/job/status/start", owner.token, change);
        return id;
    }

    @Test
    public void theGatesBeforePhotosArePosted() throws IOException {
        Device device = Device.fresh();
        device.signIn(Accounts.ownerWithCompany());
        device.click(R.id.photos);
        device.waitFor(AddPhotosActivity.class);
        // An owner without a subscription meets the plan's gate on opening the photos screen.
        device.waitFor(() -> device.find("Subscribe now to unlock this feature."), "the plan's gate");
        device.tap("Cancel");
        device.back();
        device.more("Logout");
        device.waitFor(com.allator.pro.landing.NewLandingActivity.class);

        // A second owner, subscribed and renamed to the placeholder pair over the API, passes the
        // plan check but is stopped at posting.
        Accounts placeholder = Accounts.ownerWithCompany().subscribe(7);
        JsonObject name = new JsonObject();
        name.addProperty("firstName", "iTrust");
        name.addProperty("lastName", "Pro");
        Accounts.call("PUT", "pro/api/v1/user/" + placeholder.id, placeholder.token, name);
        picture("tiles.jpg");
        device.signIn(placeholder);
        device.click(R.id.photos);
        device.waitFor(AddPhotosActivity.class);
        device.settle();
        // No dialog here means the plan check let this owner through.
        assertEquals(null, device.dialog());
        device.click(R.id.actionButton);
        // Posting with no photos yet shows a toast instead.
        assertEquals("You need to add photos first!", device.toast());

        device.click(R.id.addPhotos);
        allow(device);
        allow(device);
        choose(device, "tiles.jpg");
        caption(device, null);
        device.click(R.id.actionButton);
        // With a photo but the placeholder name, posting asks to personalize, and Update leads to
        // the profile's name form.
        assertTrue(device.texts(), device.texts().contains("Personalize your business"));
        device.tap("Update");
        device.waitFor(com.allator.pro.user.ProfileActivity.class);
        device.waitFor(() -> device.texts().contains("| Personal Information"), "the name form");
        device.tap("Cancel");
        device.back();
        device.waitFor(AddPhotosActivity.class);
        // After returning, the test waits until no dialog is open on the photos screen.
        device.waitFor(() -> device.dialog() == null, "the plan check");

        device.back();
        // Backing out with unposted photos asks for confirmation; Yes leaves the screen, and the
        // backend must hold no documents for this owner.
        assertTrue(device.texts(), device.texts().contains("Are you sure?"));
        device.tap("Yes");
        assertTrue(device.current() + "", !(device.current() instanceof AddPhotosActivity));
        assertEquals(0, placeholder.owned("documents").size());
    }

    // ---- what a person does on these screens ----

    /** Allows on the app's explanation, then on the system's permission dialog. */
    static void allow(Device device) {
        // Accepts the app's explanation dialog, then grants every permission in the last request
        // and dispatches a result whose results array is all zero, the value of
        // PERMISSION_GRANTED, under the request's code.
        device.click(R.id.ok);
        Activity activity = device.current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        Intent granted = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        // Dispatching under the requestPermissions tag delivers the grant through the activity's
        // result path, as the system would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, granted);
        device.settle();
    }

    /** In the image selector: checks these pictures and taps Done. */
    static void choose(Device device, String... names) {
        // Waits for the selector, taps each name in the given order, then taps Done.
        device.waitFor(ImagesSelectorActivity.class);
        for (String name : names) {
            device.tap(name);
        }
        device.tap("Done");
    }

    /** On the caption screen that opens for a new photo: types the caption (if any), taps Done. */
    static void caption(Device device, String text) {
        // A null text leaves the caption empty; either way, the step waits until the photos screen
        // is back.
        device.waitFor(PhotoCommentActivity.class);
        if (text != null) {
            device.type(R.id.commentEdit, text);
        }
        device.click(R.id.doneButton);
        device.waitFor(AddPhotosActivity.class);
    }

    /** A photo in the device's Pictures folder, above the selector's minimum size. */
    static File picture(String name) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] bytes = new byte[120000];
        // The bytes come from a Random seeded by the name's hash, so the same name always yields
        // the same content, which the upload comparison relies on.
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole response body at the URL into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

}
