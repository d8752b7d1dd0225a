// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the base of the kits handed to Fabric.with.
// Fabric is not served by any registry this build uses; nothing here sends anything anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
