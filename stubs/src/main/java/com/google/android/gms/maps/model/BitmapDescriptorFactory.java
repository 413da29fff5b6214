// Stand-in for Google Maps' BitmapDescriptorFactory (not served by any registry):
// only fromResource, which the order details screen uses for its pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
