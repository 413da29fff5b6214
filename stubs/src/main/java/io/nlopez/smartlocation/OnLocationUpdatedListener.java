// Stand-in for smart-location-lib's OnLocationUpdatedListener (not served by any registry
// in a version the app can call): the listener type that LocationControl.start takes.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
