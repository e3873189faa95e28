// A plain stand-in for Google Maps' GoogleMap, used by MapRouteActivity and
// SmartTrackAddNewCustomerActivity. It keeps what the app puts on the map (markers, lines, camera)
// so a run can read it back (getters below), and writes it out as text in SupportMapFragment's
// plain view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one SupportMapFragment. Camera moves take effect at once (no animation).
 */
public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private TextView view;

    GoogleMap() {
    }

    /**
     * Returns nothing in this stub, unlike GoogleMap, which returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    /**
     * Returns nothing in this stub, unlike GoogleMap, which returns the Polyline it added.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        render();
    }

    /**
     * Removes every marker and line; the camera stays where it is.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        render();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        render();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only a flag in this stub; GoogleMap throws a SecurityException when the app lacks
        // location permission.
        myLocationEnabled = enabled;
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The markers on the map, in the order they were added. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines on the map, in the order they were added. */
    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** The camera's centre, or null before the first camera move. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * Shows the map in the given view from now on (null: no view).
     */
    void attach(TextView view) {
        this.view = view;
        render();
    }

    void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append("camera: ").append(cameraTarget == null ? "not moved" : cameraTarget + " zoom " + cameraZoom);
        text.append("\nmy location: ").append(myLocationEnabled ? "on" : "off");
        text.append(", zoom controls: ").append(uiSettings.zoomControlsEnabled ? "on" : "off");
        for (MarkerOptions marker : markers) {
            text.append("\nmarker ").append(marker.getPosition());
            if (marker.getTitle() != null) {
                text.append(" \"").append(marker.getTitle()).append('"');
            }
            if (marker.getSnippet() != null) {
                text.append(" ").append(marker.getSnippet());
            }
            if (marker.getIcon() != null) {
                text.append(" [").append(marker.getIcon()).append(']');
            }
        }
        for (PolylineOptions line : polylines) {
            text.append("\nline of ").append(line.getPoints().size()).append(" points, width ").append(line.getWidth());
        }
        view.setText(text);
    }
}
