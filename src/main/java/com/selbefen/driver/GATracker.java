/*
 * Wraps one shared Google Analytics tracker: init creates and configures it, and the track methods
 * send screen-view and event hits through it, some with a custom dimension.
 */
package com.selbefen.driver;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics tracker
 */
public class GATracker {

    private static final String TAG = "GATracker";

    /**
     * Null until init runs, and each track method uses it directly, so init must be called first,
     * as Eat24.onCreate does.
     */
    private static Tracker tracker;

    public static void init(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(Keys.GoogleAnalytics.UA_NUMBER);
        tracker.enableAutoActivityTracking(false);
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        // A new session starts after 300 seconds (five minutes) in the background.
        tracker.setSessionTimeout(300);
    }

    public static void trackScreenView(String screenName) {
        Eat24Logger.d(TAG, "trackScreenView: " + screenName);

        // The screen name stays set on the tracker, so later hits also carry it until it is
        // changed.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void trackDimensionIDWithEvent(String category, String action, String label, Integer dimensionIndex, String dimension) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(dimensionIndex, dimension)
                .build());
    }

    public static void trackDimensionID(String screenName, Integer dimensionIndex, String dimension) {
        // Sets the screen name on the tracker before the hit, as trackScreenView does, and
        // attaches the dimension at the given index.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(dimensionIndex, dimension)
                .build());
    }
}
