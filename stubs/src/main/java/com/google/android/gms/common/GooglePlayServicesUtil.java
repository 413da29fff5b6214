// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry):
// answers as a phone that has Play services installed and up to date.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
