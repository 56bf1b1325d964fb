/*
 * Shows one place on a Google map. initialize reads a title, coordinates, an address and a flag
 * from the arguments, then requests the map from the child map fragment. onMapReady sets zoom
 * limits and, after a short delay behind a progress indicator, calls render. render places a
 * titled marker at the geocoded address when the flag is set and the address is not empty, and
 * otherwise at the given coordinates. The marker's info window shows a bold title over a gray,
 * multi-line address.
 */
package com.pelvalin.core.Fragments;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class MapFragment extends BasePageFragment implements OnMapReadyCallback
{
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    private boolean useAddress = true;
    private double latitude, longitude;
    private String title, address;

    public void initialize()
    {
        // getArguments must return a bundle, because its values are read without a null check. The
        // keys come from string resources.
        Bundle bundle = getArguments();

        title = bundle.getString(this.getString(R.string.KEY_TITLE));
        // Missing coordinates default to 0 and 0.
        latitude = bundle.getDouble(this.getString(R.string.KEY_LATITUDE), 0);
        longitude = bundle.getDouble(this.getString(R.string.KEY_LONGITUDE), 0);
        address = bundle.getString(this.getString(R.string.KEY_ADDRESS));
        // Without the flag, the address is preferred whenever one is present.
        useAddress = bundle.getBoolean(this.getString(R.string.KEY_TYPE), true);

        // This works because initialize runs only after the layout, with its mapView child
        // fragment, has been inflated.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(title);
    }
    public void onMapReady(GoogleMap googleMap)
    {
        // Zoom limits and the default zoom come from integer resources.
        int minZoom = getResources().getInteger(R.integer.google_map_min_zoom);
        int maxZoom = getResources().getInteger(R.integer.google_map_max_zoom);

        map = googleMap;
        map.setMinZoomPreference(minZoom);
        map.setMaxZoomPreference(maxZoom);

        int zoomLevel = getResources().getInteger(R.integer.google_map_default_zoom);
        // Sets the zoom now. render later also centers the camera on the place at the same zoom.
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));

        // The handler posts to the thread that calls onMapReady, so render runs on that thread.
        Handler handler = new Handler();
        UIManager.showProgress();

        // render runs 1000 ms later, behind the progress indicator, which is hidden after render
        // returns. A screen left by then is not rendered, but the progress is still hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) render();
                UIManager.hideProgress();
            }
        }, 1000);
    }

    private void render()
    {
        // Null means geocoding found no place or failed.
        LatLng latlng = getLatLng();

        if (latlng == null) {
            UIManager.showMessage("No results found."); return;
        }

        MarkerOptions options = new MarkerOptions().position(latlng).title(title);

        // Without an address, the info window shows only the title.
        if (address != null) { options.snippet(address); }

        int zoomLevel = getResources().getInteger(R.integer.google_map_default_zoom);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
        // A null info window keeps the default frame, and getInfoContents fills it with a bold
        // centered title above a gray snippet that can wrap over several lines.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) { return null; }
            @Override
            public View getInfoContents(Marker marker) {
                // getContext falls back to the navigation activity if the fragment has been
                // detached.
                Context context = getContext();

                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView vTitle = new TextView(context);
                vTitle.setTextColor(Color.BLACK);
                vTitle.setGravity(Gravity.CENTER);
                vTitle.setTypeface(null, Typeface.BOLD);
                vTitle.setText(marker.getTitle());

                TextView vDescription = new TextView(context);
                vDescription.setTextColor(Color.GRAY);
                vDescription.setSingleLine(false);
                vDescription.setText(marker.getSnippet());

                info.addView(vTitle);
                info.addView(vDescription);

                return info;
            }
        });
        // The info window opens as soon as the marker is added.
        map.addMarker(options).showInfoWindow();
    }
    private LatLng getLatLng() {
        LatLng latlng = new LatLng(latitude, longitude);

        // The coordinates are used when the address is null, empty or the flag is false. Otherwise
        // newlines in the address become spaces, so a two-line address is geocoded as one line.
        return address == null || address.isEmpty() || useAddress == false ? latlng : getLocationFromAddress(getContext(), address.replace("\n", " "));
    }

    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // Up to 5 matches are requested, and only the first is used.
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            // An empty result list makes get(0) throw. The catch then logs it and null is
            // returned, as for a lookup error.
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    protected int getLayoutId() { return R.layout.map_fragment; }
}
