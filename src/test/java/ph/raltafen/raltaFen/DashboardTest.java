/*
 * Signs in as a member and checks the home dashboard in one pass. It covers the one-time banner
 * dialog and its page dots, then the member card and the rows of the records list. The banner is
 * closed and the host settled before any card text is read.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        // Settling lets the banner dialog and the dashboard finish loading before the test
        // inspects them.
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void dashboardShowsUserCardRecordsAnnouncementsAndTheNewBanner() {
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // the pro bono portal banner is new to this member: shown once, and remembered
        Dialog banner = ShadowDialog.getLatestDialog();
        assertNotNull(banner.findViewById(R.id.container));
        assertTrue(banner.isShowing());
        // The value stored under this key is what marks the banner as already seen for this
        // member.
        assertEquals("pro-bono-portal-v1", SessionManager.getData("pro-bono-portal_1"));
        // and the convention banner: a dot each, the second dot turns to its page
        ViewGroup dots = banner.findViewById(R.id.indicators);
        assertEquals(2, dots.getChildCount());
        // Dots are indexed from zero, so the child at index 1 is the second dot and moves the
        // pager to item 1.
        dots.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) banner.findViewById(R.id.container)).getCurrentItem());
        banner.findViewById(R.id.close).performClick();
        host.settle();

        assertTrue(host.screen(), host.texts().contains("Maria S. Reyes"));
        // no lifetime roll number: its row is hidden, "Unknown" with it
        assertFalse(host.screen(), host.texts().contains("Unknown"));
        assertTrue(host.screen(), host.texts().contains("My records"));
        // RecyclerView lays out only the rows near the visible area. The list is therefore
        // scrolled to position 2 and then 5, with a settle each time, before those rows' texts are
        // looked for.
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(2);
        host.settle();
        assertTrue(host.screen(), host.texts().contains("Annual dues"));
        list.scrollToPosition(5);
        host.settle();
        assertTrue(host.screen(), host.texts().contains("Announcements"));
        assertTrue(host.screen(), host.texts().contains("Office closed on the holiday"));
    }
}
