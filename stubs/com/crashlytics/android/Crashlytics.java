// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit, no longer served by
// any registry). Crash reporting is a remote service that is not rebuilt; this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
