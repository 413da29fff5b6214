// Stand-in for Fabric's Kit (not served by any registry): the type of the kits
// passed to Fabric.with, such as Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
