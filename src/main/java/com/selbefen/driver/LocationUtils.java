/*
 * Reads the accuracy of SmartLocation's last known location, in meters as Android's Location
 * reports it.
 */
package com.selbefen.driver;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.SmartLocation;

public class LocationUtils {


    /*** getLocationLastKnowLocationAccuracy()
     *
     * Ask SmartLocation for the last know location and get it's accuracy score.
     *
     */
    public static float getLocationLastKnowLocationAccuracy(Context context)
    {
        float result = 0.0f;

        Location l_last_update = SmartLocation.with(context)
                                              .location()
                                              .getLastLocation();

        // With no last known location the result stays 0.0, the same value Location gives when it
        // has no accuracy, so 0.0 does not prove a precise fix.
        if ( l_last_update != null )
            result = l_last_update.getAccuracy();

        return result;
    }

}
