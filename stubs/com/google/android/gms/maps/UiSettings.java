// A plain stand-in for Google Maps' UiSettings, used by MapRouteActivity to turn on the zoom
// controls.
package com.google.android.gms.maps;

/**
 * The map's on-screen controls.
 */
public final class UiSettings {

    private final GoogleMap map;
    boolean zoomControlsEnabled;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.render();
    }
}
