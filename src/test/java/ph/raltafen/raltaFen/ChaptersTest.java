/*
 * Checks two shortcut cards on the IBP tab for a signed-in member. Chapters is browsed from region
 * to chapter to an officer's profile. IBP National's contact page lists trunk lines that dial
 * directly. Every step finds rows by their shown text and asserts on host.texts().
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aChapterByRegionShowsItsOfficersAndAnOfficersProfile() {
        CommunitySteps.shortcut(host, "Chapters");
        assertTrue(host.screen(), host.texts().containsAll(List.of("Greater Manila", "Mindanao")));
        // Rows are matched by their shown text, so the chapter name, the section title, the role
        // and the officer's name must match exactly.
        host.tapRow("Pasig, San Juan, Pateros");
        assertTrue(host.screen(), host.texts().contains("Chapter Officers"));
        assertTrue(host.screen(), host.texts().contains("President"));
        host.tapRow("Andres V. Bonifacio");
        assertTrue(host.screen(), host.texts().contains("11223"));
    }

    @Test
    public void ibpNationalsContactListsItsTrunkLinesAndDialsOne() {
        CommunitySteps.shortcut(host, "IBP National");
        assertTrue(host.screen(), host.texts().contains("IBP National"));
        host.tap(host.activity.getString(R.string.TITLE_CONTACT_US));
        assertTrue(host.screen(), host.texts().contains("+63 2 8631 3014"));
        // CALL_PHONE is granted before the tap. The intent the app then launches is read from
        // host.external and must be ACTION_CALL with a tel: URI that holds the number exactly as
        // shown, spaces included.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.tapRow("+63 2 8631 3014");
        assertEquals(Intent.ACTION_CALL, host.external.getAction());
        assertEquals("tel:+63 2 8631 3014", host.external.getData().toString());
    }
}
