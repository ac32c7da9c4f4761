// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, no longer served by any registry):
// the base type of the kits handed to Fabric.with. Crash reporting is not rebuilt.
package io.fabric.sdk.android;

public abstract class Kit {
}
