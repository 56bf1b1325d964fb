/*
 * Robolectric test of the notification bell. After sign-in and dismissing the first dialog, the
 * badge starts hidden. The fake server then approves the member's ID, and the main looper idles a
 * minute so the app polls again; the badge should then show 1. Clicking the badge's parent opens
 * the list, which shows only this member's alerts and leaves "0" as the session's stored badge
 * count.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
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
    public void aNewNotificationRaisesTheBadgeAndTheBellOpensTheList() throws InterruptedException {
        TextView badge = host.activity.findViewById(R.id.badge);
        assertEquals(View.GONE, badge.getVisibility());

        Thread.sleep(1100); // the server's times are whole seconds: after the member's last poll
        // Approving valid_identification record 1 on the server creates the alert that the next
        // poll should pick up.
        host.server.review("valid_identification", "1", true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the next poll of /alert
        host.settle();
        // The badge is looked up again instead of reusing the earlier reference, because the view
        // may have been replaced while the poll was handled.
        badge = host.activity.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        ((View) badge.getParent()).performClick();
        host.settle();
        assertTrue(host.screen(), host.texts().contains("Government ID approved"));
        assertTrue(host.screen(), host.texts().contains("Ticket issued"));
        assertFalse(host.screen(), host.texts().contains("Unpaid annual dues")); // another member's
        assertEquals("0", SessionManager.getData("badge"));
    }
}
