// Stand-in for smart-location-lib's LocationParams (not served by any registry in a version
// the app can call): how often and after what distance location updates are asked for.
package io.nlopez.smartlocation.location.config;

public final class LocationParams {

    /** Frequent updates for a driver on the road: every second, at any distance moved. */
    public static final LocationParams NAVIGATION = new LocationParams(1000L, 0f);

    private final long interval;
    private final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    /** Minimum time between updates, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    /** Minimum distance between updates, in metres. */
    public float getDistance() {
        return distance;
    }
}
