// Stand-in for pro.userx.UserX (the UserX session-recording SDK's facade, not served by any
// registry). Session recording and upload are a remote service that is not rebuilt, so these
// calls record nothing.
package pro.userx;

import android.view.View;

public final class UserX {

    private UserX() {
    }

    public static void init(String apiKey) {
    }

    public static void setScrollRenderingEnabled(boolean enabled) {
    }

    public static void setUserId(String userId) {
    }

    public static void addSensitiveView(View view) {
    }
}
