// Stand-in for pro.userx.SdkRuntime (UserX SDK internals, not served by any registry): the SDK's
// run-time state that the first commit's pro/userx/util/ScreenshotUtils reads. Recording is not
// rebuilt, so nothing fills it: no context, activity or map, no highlighted views, map snapshots
// off.
package pro.userx;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SdkRuntime {
    private static final List<WeakReference<View>> highlightedViews = new ArrayList<>();

    private SdkRuntime() {
    }

    public static Context getContext() {
        return null;
    }

    public static Activity getCurrentActivity() {
        return null;
    }

    /**
     * The recorded com.google.android.gms.maps.GoogleMap, held as Object so the SDK does not need
     * the maps library.
     */
    public static Object getGoogleMap() {
        return null;
    }

    public static List<WeakReference<View>> getHighlightedViews() {
        return highlightedViews;
    }

    public static boolean isMapSnapshotEnabled() {
        return false;
    }

    public static long getMapSnapshotInterval() {
        return 1000L;
    }

    public static View getMapView() {
        return null;
    }

    /**
     * -1 (View.NO_ID) when no map view is registered.
     */
    public static int getMapViewId() {
        return View.NO_ID;
    }
}
