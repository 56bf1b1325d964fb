/*
 * Robolectric tests that an event venue or a chapter address is shown as a marker on the map page.
 * Geocoder is shadowed by ShadowPlaces, whose static table a test fills before navigating, so an
 * address resolves to fixed coordinates. map() finds the map fragment inside the page on screen
 * and waits for its GoogleMap. Each test then compares the first marker's position with the
 * expected LatLng and with the camera target. setUp signs in and dismisses the first dialog before
 * any test runs.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvalin.core.Fragments.MapFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapTest.ShadowPlaces.class)
public class MapTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The host's geocoding service, answering the places a test gives it (ShadowGeocoder answers only the listener form; the app asks the blocking one). */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Kept static because Robolectric creates shadow instances itself, so a test can only
         * reach the table through the class. Entries stay in place for later tests that run in the
         * same class loader.
         */
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Looks the name up exactly and returns a one-element list or an empty one. maxResults
            // is not consulted, and a name differing in case or spacing finds nothing.
            return places.containsKey(name) ? List.of(places.get(name)) : List.of();
        }
    }

    private GoogleMap map() {
        // Goes from the activity's fragment container through its child manager to the primary
        // navigation fragment, which is the page on screen.
        Fragment page = ((FragmentActivity) host.activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerView).getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(page instanceof MapFragment);
        // A one-element array lets the callback lambda store the map. If the callback has not run
        // by the end of settle(), map() returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        host.settle();
        return map[0];
    }

    @Test
    public void theEventsVenueIsMarkedAtTheEventsCoordinates() {
        host.tap("IBP");
        host.tap("Events");
        host.tap("IBP National Convention");
        host.tap("SMX Convention Center");
        assertEquals("IBP National Convention", ((AppCompatActivity) host.activity).getSupportActionBar().getTitle());
        GoogleMap map = map();
        // The expected coordinates come from the fake server's event data; the next line expects
        // the camera centred on that same marker.
        assertEquals(new LatLng(14.5352, 120.9822), map.getMarkers().get(0).getPosition());
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void aChaptersAddressIsGeocodedAndMarked() {
        Address hall = new Address(Locale.getDefault());
        hall.setLatitude(14.5731);
        hall.setLongitude(121.0857);
        // The address must be in the table before navigating, so that the chapter page's lookup
        // finds it.
        ShadowPlaces.places.put("Hall of Justice, Pasig City", hall);
        // Navigates straight to the chapters destination by id with no arguments, instead of
        // tapping through menus.
        NavigationManager.navigateFragment(host.activity.findViewById(R.id.fragmentContainerView), R.id.chaptersFragment, null);
        host.settle();
        host.tapRow("Pasig, San Juan, Pateros");
        host.tap("Hall of Justice, Pasig City");
        GoogleMap map = map();
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(14.5731, 121.0857), marker.getPosition());
        assertEquals("Hall of Justice, Pasig City", marker.getSnippet());
        assertTrue(host.screen(), marker.isInfoWindowShown() && host.texts().contains("Hall of Justice, Pasig City"));
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        // A delta of 0 means the zoom must be exactly 15.
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }
}
