// Stand-in for Google Maps' UiSettings (not served by any registry):
// the stand-in map is a static view, so these switches do nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
