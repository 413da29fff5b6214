// Stand-in for Google Play services' analytics HitBuilders (not served by any registry):
// builders that turn screen-view and event fields into a hit map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    /** Shared part of the builders; T is the concrete builder so calls can be chained. */
    public abstract static class HitBuilder<T extends HitBuilder<T>> {

        final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put("&t", hitType);
        }

        abstract T self();

        public T setCustomDimension(int index, String dimension) {
            fields.put("&cd" + index, dimension);
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            super("screenview");
        }

        @Override
        AppViewBuilder self() {
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        @Override
        EventBuilder self() {
            return this;
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }
    }
}
