// Stand-in for Crashlytics' CrashlyticsCore (not served by any registry):
// logException writes the exception to the Android log instead of reporting it.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    public CrashlyticsCore() {
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
