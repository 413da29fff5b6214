// Stand-in for smart-location-lib's SmartLocation (not served by any registry in a version
// the app can call): a small working location helper on Android's LocationManager.
// with(context).location() gives one LocationControl per Context, so start, stop and
// getLastLocation called with the same Context share their state.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {

    private static final String TAG = "SmartLocation";

    private static final Map<Context, LocationControl> CONTROLS = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        synchronized (CONTROLS) {
            LocationControl control = CONTROLS.get(context);
            if (control == null) {
                // The control keeps the application context only, so the map's weak key can go.
                Context app = context.getApplicationContext();
                control = new LocationControl(app != null ? app : context);
                CONTROLS.put(context, control);
            }
            return control;
        }
    }

    public static class LocationControl {

        private final Context context;
        private LocationParams params = LocationParams.NAVIGATION;
        private OnLocationUpdatedListener listener;
        private volatile Location lastUpdate;
        private boolean started;

        private final LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (isNewer(location, lastUpdate)) {
                    lastUpdate = location;
                }
                if (listener != null) {
                    listener.onLocationUpdated(location);
                }
            }
        };

        LocationControl(Context context) {
            this.context = context;
        }

        /** Updates go on until stop(); there is no one-fix mode here. */
        public LocationControl continuous() {
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /** Asks every enabled provider for updates on the main looper; listener may be null. */
        public void start(OnLocationUpdatedListener listener) {
            this.listener = listener;
            LocationManager manager = locationManager();
            if (manager == null) {
                return;
            }
            if (started) {
                manager.removeUpdates(locationListener);
            }
            try {
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(),
                            locationListener, Looper.getMainLooper());
                }
                started = true;
            } catch (SecurityException e) {
                Log.w(TAG, "No location permission: " + e.getMessage());
            }
        }

        public void stop() {
            LocationManager manager = locationManager();
            if (manager != null && started) {
                manager.removeUpdates(locationListener);
            }
            started = false;
            listener = null;
        }

        /** The newest fix among the updates received and the providers' last known locations. */
        public Location getLastLocation() {
            Location newest = lastUpdate;
            LocationManager manager = locationManager();
            if (manager == null) {
                return newest;
            }
            for (String provider : manager.getAllProviders()) {
                try {
                    Location known = manager.getLastKnownLocation(provider);
                    if (isNewer(known, newest)) {
                        newest = known;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.w(TAG, "No last location from " + provider + ": " + e.getMessage());
                }
            }
            return newest;
        }

        private LocationManager locationManager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        private static boolean isNewer(Location candidate, Location current) {
            return candidate != null && (current == null || candidate.getTime() > current.getTime());
        }
    }
}
