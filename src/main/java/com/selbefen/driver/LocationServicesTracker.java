/*
 * Tracks whether system location services are on and reports each change to the server. A
 * mode-change broadcast, or a direct call, compares the current state with the last stored one.
 * Only when auto-login is on and the states differ does it store the new state, the previous state
 * and the change, and then send all three through Yiigurt. The values are kept in StoredData as
 * enum names, and each getter falls back to UNKNOWN when nothing is stored.
 */
package com.selbefen.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.selbefen.burritoclient.exceptions.BurritoRequestException;
import com.selbefen.burritoclient.interfaces.RetrofitBurritoCallback;
import com.selbefen.driver.api.Yiigurt;

import retrofit2.Call;

public class LocationServicesTracker
    extends BroadcastReceiver
{
    /**
     * StoredData keys; the same constants also label the debug log lines.
     */
    public static final String LOCATION_AUTH_STATUS = "location_auth_status";
    public static final String PREV_LOCATION_AUTH_STATUS = "prev_location_auth_status";
    public static final String LOCATION_AUTH_STATUS_CHANGE = "location_auth_status_change";

    public static final String TAG = "LocationServicesTracker";

    /**
     * UNKNOWN is never the current status. It is the default for a key that was never written, and
     * it can be stored as the previous status after the first change.
     */
    public enum  LocationAuthStatus {
        UNKNOWN,
        ENABLED,
        DISABLED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)) return;
        logLocationServiceStatus(context);
    }

    public static void logLocationServiceStatus(Context context)
    {
        // Both checks must pass: with auto-login off, or with the state unchanged, nothing is
        // stored or sent.
        if (StoredData.getBoolean(context, "KEY_AUTO_LOGIN", false))
            if (hasLocationAuthStatusChanged(context))
            {
                // Only take action if the driver has actually enabled
                // or disabled location authorization.

                LocationAuthStatus current_auth_status = currentLocationAuthStatus(context);
                // Read before setLocationAuthStatus overwrites it, because this value becomes the
                // previous status.
                LocationAuthStatus prev_auth_status = getLocationAuthStatus(context);

                // Set change.
                setLocationAuthStatus(context, current_auth_status);
                setPreviousLocationAuthStatus(context, prev_auth_status);
                // The change value recorded and sent is the new status itself. For example, stored
                // ENABLED and location turned off give current DISABLED, previous ENABLED and
                // change DISABLED.
                setLocationAuthStatusChange(context, current_auth_status);

                Eat24Logger.d(TAG, "UPDATED "+LOCATION_AUTH_STATUS+" = " + getLocationAuthStatus(context));
                Eat24Logger.d(TAG, "UPDATED "+PREV_LOCATION_AUTH_STATUS+" = "+getPreviousLocationAuthStatus(context));
                Eat24Logger.d(TAG, "UPDATED "+LOCATION_AUTH_STATUS_CHANGE+" = "+getLocationAuthStatusChange(context));


                // The stored status now matches the device, so a repeat broadcast with the same
                // mode sends nothing.
                logLocationServiceStatus(current_auth_status,
                        prev_auth_status,
                        current_auth_status);
            }
    }


    /**
     * Driver and restaurant ids come from SessionDataManager, and the platform string is "Android
     * " plus the OS release.
     */
    private static void logLocationServiceStatus(LocationAuthStatus current_auth_status,
                                         LocationAuthStatus previous_auth_status,
                                         LocationAuthStatus auth_status_change)
    {
        int driver_id = SessionDataManager.getDriverId();
        int restaurant_id = SessionDataManager.getRestaurantId();

        String device_platform = "Android " + Build.VERSION.RELEASE;
        String app_version = "2.2.4";
        String current_status = current_auth_status.toString();
        String previous_status = previous_auth_status.toString();
        String status_change = auth_status_change.toString();

        // Sent asynchronously. A failure is only logged, with no retry, and the stored values have
        // already been updated before the call.
        Yiigurt.getInstance()
                .driverLocationServiceStatus(device_platform,
                                             app_version,
                                             driver_id,
                                             restaurant_id,
                                             current_status,
                                             previous_status,
                                             status_change)
                .load(new RetrofitBurritoCallback<Object>() {
                          @Override
                          public void onSuccess(Call<Object> call, Object response) {
                              /* Success Callback */
                              Eat24Logger.d(TAG, "RESPONSE : " + response);
                          }

                          @Override
                          public void onFailure(Call<Object> call, Throwable t) {
                              Eat24Logger.e(TAG, "FAILED TO LOG LOCATION SERVICES STATUS");
                              // The stack trace prints only for a BurritoRequestException, and
                              // only in debug mode.
                              if (t instanceof BurritoRequestException) {
                                  Eat24Logger.printDebugStackTrace((BurritoRequestException)t);
                              }
                          }
                      }
                );
    }

    /**
     * A device with no stored location mode counts as off, because LOCATION_MODE_OFF is also the
     * default value.
     */
    public static Boolean isLocationEnabled(Context ctx)
    {
        // Location is enabled unless the system location mode is off.
        return Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static LocationAuthStatus currentLocationAuthStatus(Context context)
    {
        return isLocationEnabled(context) ?
                LocationAuthStatus.ENABLED : LocationAuthStatus.DISABLED;
    }

    public static void setPreviousLocationAuthStatus(Context context, LocationAuthStatus status)
    {
        StoredData.putString(context, PREV_LOCATION_AUTH_STATUS, status.toString());
    }

    public static LocationAuthStatus getPreviousLocationAuthStatus(Context context)
    {
        // valueOf throws IllegalArgumentException if the stored text is not one of the three enum
        // names.
        return LocationAuthStatus.valueOf(StoredData.getString(context, PREV_LOCATION_AUTH_STATUS, LocationAuthStatus.UNKNOWN.toString()));
    }


    public static void setLocationAuthStatus(Context context, LocationAuthStatus status)
    {
        StoredData.putString(context, LOCATION_AUTH_STATUS, status.toString());
    }

    public static LocationAuthStatus getLocationAuthStatus(Context context)
    {
        return LocationAuthStatus.valueOf(StoredData.getString(context, LOCATION_AUTH_STATUS, LocationAuthStatus.UNKNOWN.toString()));
    }


    public static void setLocationAuthStatusChange(Context context, LocationAuthStatus status)
    {
        StoredData.putString(context, LOCATION_AUTH_STATUS_CHANGE, status.toString());
    }

    public static LocationAuthStatus getLocationAuthStatusChange(Context context)
    {
        return LocationAuthStatus.valueOf(StoredData.getString(context, LOCATION_AUTH_STATUS_CHANGE, LocationAuthStatus.UNKNOWN.toString()));
    }


    /**
     * Compares against the stored current status, so on first run, with nothing stored (UNKNOWN),
     * either real status counts as a change.
     */
    public static Boolean hasLocationAuthStatusChanged(Context context)
    {
        // Check if we changed authorization status
        return (currentLocationAuthStatus(context) != getLocationAuthStatus(context));
    }
}
