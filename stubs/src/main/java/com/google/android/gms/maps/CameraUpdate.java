// Stand-in for the maps library's CameraUpdate (com.google.android.gms:play-services-maps): a camera move; null parts stay as they are.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
