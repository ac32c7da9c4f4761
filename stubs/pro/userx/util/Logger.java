// Stand-in for pro.userx.util.Logger (UserX SDK, not served by any registry): the SDK's log
// helper, writing to android.util.Log.
package pro.userx.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
