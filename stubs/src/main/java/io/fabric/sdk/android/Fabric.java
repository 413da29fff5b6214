// Stand-in for Fabric's Fabric entry point (not served by any registry):
// with() only logs the kits it is given; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with: " + kit.getClass().getSimpleName());
        }
    }
}
