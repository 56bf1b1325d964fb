// Stand-in for the maps library's GoogleMap (com.google.android.gms:play-services-maps): keeps the markers and the
// camera instead of rendering tiles; a shown info window is put on the map's plain view.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private float minZoom = 2, maxZoom = 21;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public void setMinZoomPreference(float zoom) { minZoom = zoom; }
    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? Math.max(minZoom, Math.min(maxZoom, update.zoom)) : camera.zoom;
        camera = new CameraPosition(target, zoom);
    }

    /** Ends where moveCamera would, at once. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return camera; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> showInfoWindow(marker[0]));
        markers.add(marker[0]);
        return marker[0];
    }

    /** The markers added so far (the stand-in's record of what is on the map). */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    private void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        view.removeAllViews();
        if (window != null) view.addView(window);
    }
}
