// Stand-in for the maps library's Marker (com.google.android.gms:play-services-maps): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable infoWindow;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; infoWindow puts this marker's info window on the map's view. */
    public Marker(MarkerOptions options, Runnable infoWindow) {
        this.options = options;
        this.infoWindow = infoWindow;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }

    public void showInfoWindow() {
        infoWindowShown = true;
        infoWindow.run();
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }
}
