/*
 * Checks that the home screen's "My activities" shortcut lists the member's sign-in and payment
 * history. setUp signs in the seeded member and closes the banner dialog. The test then scrolls to
 * the shortcut and taps it.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        // The banner must be closed first, because AppHost looks for tapped text in an open
        // dialog's window before the activity's.
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myActivitiesShortcutListsTheMembersActivities() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // find() skips views that are not shown, so the shortcut's row has to be scrolled into
        // view before it can be tapped.
        list.scrollToPosition(2);
        host.settle();
        host.tap("My activities");
        host.settle();

        assertTrue(host.screen(), host.texts().contains("Sign in"));
        assertTrue(host.screen(), host.texts().contains("Signed in"));
        assertTrue(host.screen(), host.texts().contains("Paid RF-0002"));
    }
}
