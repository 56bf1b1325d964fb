/*
 * Shows a live Google map with a marker for one MapItem. initialize finds the map fragment in the
 * host activity and asks for the map asynchronously. onMapReady sets the zoom limits and schedules
 * renderMap after 1000 ms, and setMapItem copies the item's coordinates and address and schedules
 * it after 500 ms. renderMap draws only once both the item and the map exist. This means the order
 * of the two callbacks does not matter, as long as one of the delayed calls runs after both are
 * set.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import ph.raltafen.raltaFen.Models.Components.MapItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class DisplayMapRealtime extends DisplayDefault implements OnMapReadyCallback {

    private GoogleMap map;
    private SupportMapFragment mapFragment;
    protected MapItem mapItem;
    protected MarkerOptions option;
    protected double latitude;
    protected double longitude;
    protected String address;

    public DisplayMapRealtime(Context context) {
        super(context);
    }

    public DisplayMapRealtime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_map_realtime, this, true);
    }

    /**
     * The view's context must be an AppCompatActivity, or the cast throws. The fragment is looked
     * up in the activity's fragment manager by R.id.mapView. If no such fragment exists, the map
     * is never requested and renderMap always returns early.
     */
    @Override
    public void initialize() {
        super.initialize();

        mapFragment = (SupportMapFragment) ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.mapView);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * The zoom limits and the default zoom come from integer resources. The camera is zoomed
     * before any position is known, and the delayed renderMap then moves it onto the item.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        final int MIN_ZOOM = getResources().getInteger(R.integer.google_map_min_zoom);
        final int MAX_ZOOM = getResources().getInteger(R.integer.google_map_max_zoom);

        map = googleMap;
        map.setMinZoomPreference(MIN_ZOOM);
        map.setMaxZoomPreference(MAX_ZOOM);

        int zoom = getResources().getInteger(R.integer.google_map_default_zoom);

        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));

        Utilities.setTimeout(new Runnable() {
            @Override
            public void run() {
                renderMap();
            }
        }, 1000);
    }

    /**
     * The camera centres on getLatLong, which may be a geocoded point, while the marker from
     * getMarker is placed at the stored latitude and longitude.
     */
    private void renderMap(){
        // Either the item or the map may not be ready yet; the other callback renders later
        if (mapItem == null || map == null) {
            return;
        }

        LatLng latLong = getLatLong();
        option = getMarker();
        int zoom = getResources().getInteger(R.integer.google_map_default_zoom);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLong, zoom));
        map.addMarker(option).showInfoWindow();
    }

    /**
     * The marker carries only a position built from the stored coordinates. Subclasses can
     * override this method to return richer marker options.
     */
    protected MarkerOptions getMarker(){
        MarkerOptions marker = new MarkerOptions()
                .position(new LatLng(latitude, longitude));

        return marker;
    }

    /**
     * mapItem must not be null, because its fields are read at once. The address copied here is
     * later preferred over the coordinates when it geocodes to a result.
     */
    public void setMapItem(MapItem mapItem) {
        this.mapItem = mapItem;
        this.latitude = mapItem.latitude;
        this.longitude = mapItem.longitude;
        this.address = mapItem.address;
        Utilities.setTimeout(new Runnable() {
            @Override
            public void run() {
                renderMap();
            }
        }, 500);
    }

    /**
     * Starts from the stored coordinates and replaces them with the geocoded address only when
     * that lookup returns a point. Newlines become spaces first, so "12 Main St\nCity" is looked
     * up as "12 Main St City".
     */
    private LatLng getLatLong(){
        LatLng coordinates = new LatLng(latitude, longitude);

        if (address != null && !address.isEmpty()) {
            LatLng location = getLocationFromAddress(getContext(), address.replace("\n", " "));
            if (location != null) {
                coordinates = location;
            }
        }

        return coordinates;
    }

    /**
     * Asks the Geocoder for up to five matches and uses the first one. It returns null when the
     * result is null or empty, or when an IOException is caught, and getLatLong then keeps the
     * stored coordinates.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng latitudeLongitude = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            latitudeLongitude = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return latitudeLongitude;
    }

}
