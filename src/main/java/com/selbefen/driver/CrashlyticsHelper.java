package com.selbefen.driver;

import com.crashlytics.android.Crashlytics;

// Logs a handled exception to Fabric Crashlytics
// via the formal Crashlytics SDK
public class CrashlyticsHelper {

    // Prevent instantiation
    private CrashlyticsHelper() {

    }

    /**
     * Null throwables are ignored, so callers may pass an exception that can be absent.
     */
    public static void logException(Throwable throwable){
        if ( throwable != null ) {
            Crashlytics.getInstance().core.logException(throwable);
        }
    }
}
