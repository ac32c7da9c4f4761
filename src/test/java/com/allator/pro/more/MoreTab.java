package com.allator.pro.more;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.Device;
import com.allator.pro.R;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on the main screen's More tab: open it, scroll a list, tap a row. */
public final class MoreTab {
    private MoreTab() {
    }

    /** Taps the More tab, scrolls its menu to the row with this label and taps it. */
    public static void open(Device device, String label) {
        device.tap("More");
        device.settle();
        scrollTo(device, R.id.more_recycler_view, label);
        device.tap(label);
    }

    /** Scrolls the list row by row until a view reading this text is shown. */
    public static void scrollTo(Device device, int listId, String text) {
        device.waitFor(() -> ((RecyclerView) device.view(listId)).getAdapter(), "the list");
        RecyclerView list = device.view(listId);
        for (int i = 0; device.find(text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            device.step();
        }
    }

    /** The device has a mail app, so mailto: links resolve (the app checks before sending). */
    public static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.ComposeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }
}
