/*
 * Shows one marker on a Google map for a place passed in the launching intent, at either the given
 * coordinates or a position geocoded from an address. initialize reads the extras, initializeUI
 * asks the map fragment for its map, and onMapReady sets the zoom limits and then runs render one
 * second later while a progress indicator is shown. render gets the position from getLatLng, which
 * chooses between the coordinates and a Geocoder lookup, centres the camera on it, and adds a
 * marker whose info window shows the title and the address. If no position can be resolved, a
 * message is shown and no marker is added.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class FormMapActivity extends BaseActivity implements OnMapReadyCallback {

    private String title, address;
    private double latitude, longitude;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private boolean useAddress = true;

    @Override
    protected int getLayoutId() {
        return R.layout.form_map_activity;
    }

    @Override
    protected void initialize() {

        Bundle extras = getIntent().getExtras();
        title = extras.getString(getString(R.string.KEY_TITLE));
        // A missing coordinate reads as 0, so an intent without coordinates still gives a
        // position, at 0,0, when the address path is not taken.
        latitude = extras.getDouble(getString(R.string.KEY_LATITUDE), 0);
        longitude = extras.getDouble(getString(R.string.KEY_LONGITUDE), 0);
        address = extras.getString(getString(R.string.KEY_ADDRESS));
        // Defaults to true, so the address is geocoded whenever one is present unless the caller
        // passes false.
        useAddress = extras.getBoolean(getString(R.string.KEY_TYPE), true);

    }

    @Override
    protected void initializeUI() {

        super.initializeUI();

        appToolbar.setTitle(title);
        appToolbar.applyBackButton();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady; until then the map field is null and render
        // must not run.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap map) {
        int minZoom, maxZoom;
        minZoom = getResources().getInteger(R.integer.google_map_min_zoom);
        maxZoom = getResources().getInteger(R.integer.google_map_max_zoom);
        // Stored because render uses this field and not the callback argument.
        this.map = map;
        this.map.setMinZoomPreference(minZoom);
        this.map.setMaxZoomPreference(maxZoom);
        int defaultZoom = getResources().getInteger(R.integer.google_map_default_zoom);
        this.map.animateCamera(CameraUpdateFactory.zoomTo(defaultZoom));
        // A Handler built without a looper posts to the calling thread's looper, so render, and
        // the synchronous Geocoder call inside it, run on that thread after the one-second delay.
        Handler handler = new Handler();
        UIManager.showProgress();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                render();
                UIManager.hideProgress();
            }
        }, 1000);
    }

    private void render() {

        LatLng latlng = getLatLng();
        MarkerOptions marker;

        // Only the geocoding path can give null; the coordinate path always builds a LatLng.
        if (latlng == null) {
            UIManager.showMessage("No results found.");
            return;
        }

        marker = new MarkerOptions().position(latlng).title(title);
        // The address becomes the snippet even when useAddress is false and the coordinates place
        // the marker.
        if (address != null) {
            marker.snippet(address);
        }
        int defaultZoom = getResources().getInteger(R.integer.google_map_default_zoom);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, defaultZoom));
        GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the map keep its default window frame and fill it from
                // getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                Context context = getApplicationContext();
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);

                // This local hides the title field; its text comes from the marker being shown.
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                // Multi-line so that a long address wraps rather than being cut to one line.
                snippet.setSingleLine(false);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        };

        map.setInfoWindowAdapter(infoWindowAdapter);
        // The info window opens straight away, without the user tapping the marker.
        map.addMarker(marker).showInfoWindow();
    }

    private LatLng getLatLng() {

        LatLng latlng = new LatLng(latitude, longitude);

        // Coordinates win when there is no address, it is empty, or address use is off, e.g.
        // useAddress false with any address; otherwise line breaks in the address are turned into
        // spaces before geocoding.
        if (address == null || address.isEmpty() || !useAddress) {
            return latlng;
        }

        // Use address
        return getLocationFromAddress(this, address.replace("\n", " "));

    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first; a null list gives null, an
     * empty list makes get(0) throw, and that or any other exception is printed and leaves latlng
     * null.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng latlng = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location;
            location = address.get(0);
            latlng = new LatLng((location.getLatitude()), location.getLongitude());
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return latlng;
    }

}
