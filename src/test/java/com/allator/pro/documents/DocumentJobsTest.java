/*
 * A Robolectric test of uploading a business document: it puts a photo file into the shared
 * Pictures folder and grants the storage and camera permissions. It then goes from More to the
 * document types, picks one, tries Upload with no document, picks the photo in the image selector
 * and uploads it. Success is checked both on screen and by reading the document types back from
 * the backend with the owner's token.
 */
package com.allator.pro.documents;

import android.Manifest;
import android.os.Environment;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonElement;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 upload business documents. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    /**
     * Resolves a resource string from the Robolectric application, so checks follow the app's own
     * text.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A photo of a paper document in the device's Pictures folder. */
    private static void photo(String name) throws IOException {
        // mkdirs is needed because the Pictures folder may not exist yet on a fresh device.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // The content is all zero bytes; the test later finds the file only by its name.
            out.write(new byte[150000]);
        }
    }

    /** J15: More, Documents, a type, pick a photo, upload: the stand-in holds it and the list says so. */
    @Test
    public void j15UploadBusinessDocuments() throws IOException {
        Device device = Device.fresh();
        photo("license.jpg");
        // Both permissions are granted ahead of time, so no permission prompt comes between the
        // taps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Accounts owner = Accounts.ownerWithCompany();
        device.signIn(owner);
        device.more(s(R.string.documents_menu));
        device.waitFor(SetUpDocumentsActivity.class);
        device.waitFor(() -> device.find("Business License"), "the document types");
        device.tap("Business License");
        device.waitFor(UploadDocumentActivity.class);
        // Upload with nothing selected must show please_select_a_document and stay on the screen.
        device.click(R.id.upload);
        assertTrue(device.texts(), device.texts().contains(s(R.string.please_select_a_document)));
        device.click(R.id.select);
        device.waitFor(ImagesSelectorActivity.class);
        // The photo is picked by its file name in the selector.
        device.tap("license.jpg");
        device.tap("Done");
        device.waitFor(UploadDocumentActivity.class);
        device.click(R.id.upload);
        device.waitFor(SetUpDocumentsActivity.class);
        assertEquals(s(R.string.document_uploaded), device.toast());
        // The list marks the uploaded type with AVAILABLE.
        device.waitFor(() -> device.find("AVAILABLE"), "the uploaded document in the list");
        // The raw reply text must mention the uploaded file's name.
        String documents = Accounts.call("GET", "pro/api/v1/document/docTypes", owner.token, null).toString();
        assertTrue(documents, documents.contains("license.jpg"));
        // Read again as JSON to check that the first document type carries a userDocumentList.
        JsonElement types = Accounts.call("GET", "pro/api/v1/document/docTypes", owner.token, null);
        assertTrue(types.getAsJsonArray().get(0).getAsJsonObject().has("userDocumentList"));
    }
}
