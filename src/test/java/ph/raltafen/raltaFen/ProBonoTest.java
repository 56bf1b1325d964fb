/*
 * Checks the Pro Bono Portal opt-in from the dashboard. setUp signs in as a member and requires
 * MainActivity. The test opens the portal through a shortcut and follows the web view's loaded
 * URLs as Accept is tapped twice, first on the portal page and then on its terms. It then reads
 * the thank-you dialog and taps OK. The opt-in time must then be on the session's member and in
 * the server's user records, and a second visit must offer no Accept.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.ProBonoActivity;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProBonoTest {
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

    private String page() {
        // Reads the last URL loaded into the webView through its Robolectric shadow, so each call
        // sees the page left by the latest tap.
        return shadowOf((WebView) host.activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theMemberReadsThePortalAndItsTermsAndOptsIn() {
        // The expected URLs are built on the host string resource, so they follow the base address
        // the build sets.
        String site = host.activity.getString(R.string.host);
        CommunitySteps.shortcut(host, "Pro Bono Portal");
        assertEquals(host.screen(), ProBonoActivity.class, host.activity.getClass());
        assertEquals(site + "/pro-bono-portal", page());

        // The first Accept on the portal page moves the web view to its terms.
        host.tap(host.activity.getString(R.string.TITLE_ACCEPT));
        assertEquals(site + "/pro-bono-portal/terms", page());
        // The second Accept, on the terms, completes the opt-in and shows the dialog.
        host.tap(host.activity.getString(R.string.TITLE_ACCEPT));
        assertEquals("Thank you for joining the IBP Pro Bono Portal.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // back on the IBP tab; the opt-in is saved on the member, here and on the server
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertNotNull(SessionManager.auth().pro_bono_portal_opt_in_date_time);
        // The server record must hold the exact timestamp string the session holds, matched as a
        // JSON key and value pair.
        assertTrue(host.server.records("user").contains("\"pro_bono_portal_opt_in_date_time\":\"" + SessionManager.auth().pro_bono_portal_opt_in_date_time + "\""));
        CommunitySteps.shortcut(host, "Pro Bono Portal");
        // An opted-in member sees the portal without an Accept button.
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_ACCEPT)));
    }
}
