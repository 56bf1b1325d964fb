/*
 * Robolectric test of the member directory. After signing in as a member, it opens the members
 * shortcut and submits a search. It checks that a non-matching name drops out of the list, then
 * opens a matching row and expects roll number 23456 on the profile shown.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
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
    public void aSearchedMemberOpensWithTheirPublicProfile() {
        CommunitySteps.shortcut(host, "IBP Members");
        assertTrue(host.screen(), host.texts().contains("Andres V. Bonifacio"));

        SearchView search = host.activity.findViewById(R.id.searchView);
        // The second argument submits the query rather than only setting the text.
        search.setQuery("Cruz", true);
        host.settle();
        assertFalse(host.screen(), host.texts().contains("Andres V. Bonifacio"));
        // Takes the first shown text with the searched first name as its prefix, so the row's
        // exact format does not matter. The fixed fallback is passed to tapRow when no such text
        // is shown.
        String jose = host.texts().stream().filter(t -> t.startsWith("Jose")).findFirst().orElse("Jose Cruz");

        host.tapRow(jose);
        assertTrue(host.screen(), host.texts().contains("23456"));
    }
}
