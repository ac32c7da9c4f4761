/*
 * Seeds a subscribed owner's gallery with three pictures over the backend API, then on the device
 * opens My Gallery, pages through the slideshow and deletes one picture. The slideshow position is
 * read from the screen's visible texts as "n of 3". The deletion is confirmed both in the grid's
 * adapter and by fetching the gallery back from the backend.
 */
package com.allator.pro.mypictures;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J46: browsing my gallery in the slideshow and deleting a picture. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    @Test
    public void j46_browseAndDeleteMyGallery() throws IOException {
        Device device = Device.fresh();
        Accounts owner = Accounts.ownerWithCompany().subscribe(8);
        postToGallery(owner, "deck.jpg", "fence.jpg", "porch.jpg");
        device.signIn(owner);

        device.more("My Gallery");
        device.waitFor(MyPicturesActivity.class);
        RecyclerView grid = device.view(R.id.recyclerView);
        // The grid fills asynchronously, so the test waits for an adapter and three child views
        // before clicking into it.
        device.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3, "the gallery's pictures");

        // Clicking the thumbnail at index 1 opens the slideshow on it, labelled 2 of 3; moving the
        // pager to item 2 then shows 3 of 3, since pager items count from zero and labels from
        // one.
        grid.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        device.settle();
        assertTrue(device.texts(), device.texts().contains("2 of 3"));
        ViewPager pager = device.view(R.id.pager);
        pager.setCurrentItem(2);
        device.settle();
        assertTrue(device.texts(), device.texts().contains("3 of 3"));
        device.click(R.id.close);
        // Closing must leave no dialog open.
        assertEquals(null, device.dialog());

        grid.getChildAt(0).findViewById(R.id.thumbnail).performLongClick();
        // One step lets the long-click's popup menu appear before Delete is picked.
        device.step();
        device.popupPick("Delete");
        assertTrue(device.texts(), device.texts().contains("Are you sure you want to delete this picture?"));
        device.tap("Yes");
        device.waitFor(() -> grid.getAdapter().getItemCount() == 2, "the deleted picture to go");

        JsonArray left = Accounts.call("GET", "pro/api/v1/user/gallery/" + owner.id + "/0", owner.token, null).getAsJsonArray();
        assertEquals(2, left.size());
        // The first thumbnail held deck.jpg, so that name must be gone while fence.jpg stays.
        assertTrue(left.toString(), left.toString().contains("fence.jpg") && !left.toString().contains("deck.jpg"));
    }

    /** Uploads pictures the way the app does (upload URL, PUT of the bytes) and posts them to the gallery. */
    private static void postToGallery(Accounts owner, String... names) throws IOException {
        // For each name, the backend hands out an upload target, and the name's own bytes are PUT
        // to its url as the picture content. The target's filename, physicalFilename, mimeType and
        // url are copied into the gallery entry, and all entries are then sent in one PUT as the
        // GALLERY attachment list.
        JsonArray list = new JsonArray();
        for (String name : names) {
            // The file name is URL-encoded because it goes into the query string.
            JsonObject target = Accounts.call("GET", "pro/api/v1/document/upload?uploadType=GALLERY&mimeType=image/jpeg&id="
                    + owner.id + "&filename=" + URLEncoder.encode(name, "UTF-8"), owner.token, null).getAsJsonObject();
            HttpURLConnection put = (HttpURLConnection) new URL(target.get("url").getAsString()).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = put.getOutputStream()) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
            // A failed upload stops the test here instead of surfacing later in the app.
            assertEquals(200, put.getResponseCode());
            JsonObject photo = new JsonObject();
            for (String key : new String[]{"filename", "physicalFilename", "mimeType", "url"}) {
                photo.add(key, target.get(key));
            }
            photo.addProperty("name", name);
            list.add(photo);
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        Accounts.call("PUT", "pro/api/v1/document/attachment/" + owner.id + "/GALLERY", owner.token, body);
    }
}
