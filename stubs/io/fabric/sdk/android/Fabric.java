// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, no longer served by any registry).
// Crash reporting is a remote service that is not rebuilt, so with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
