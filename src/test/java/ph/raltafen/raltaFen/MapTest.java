package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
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

    @Test
    public void theEventsVenueOpensOnTheMap() {
        host.tap("IBP");
        host.tap("Events");
        host.tap("IBP National Convention");
        host.tap("SMX Convention Center");
        // the map page titled with the event, its map view hosted; drawing the map and its marker
        // needs Google Play services, which this host lacks (the maps library says so on the page)
        assertEquals("IBP National Convention", ((androidx.appcompat.app.AppCompatActivity) host.activity).getSupportActionBar().getTitle());
        androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentActivity) host.activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerView).getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(page instanceof com.pelvalin.core.Fragments.MapFragment);
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.mapView) instanceof com.google.android.gms.maps.SupportMapFragment);
    }
}
