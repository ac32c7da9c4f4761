// Stand-in for pro.userx.util.Clock (UserX SDK, not served by any registry): the SDK's clock.
// There is no server time sync here, so getSyncTime is null.
package pro.userx.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Clock {

    private Clock() {
    }

    /**
     * Milliseconds since boot, so ticks keep their order when the wall clock is changed.
     */
    public static long getTick() {
        return SystemClock.elapsedRealtime();
    }

    public static long getDeviceTime() {
        return System.currentTimeMillis();
    }

    public static Long getSyncTime() {
        return null;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The device time as text, e.g. "2024-05-01 14:03:27.512".
     */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(getDeviceTime()));
    }
}
