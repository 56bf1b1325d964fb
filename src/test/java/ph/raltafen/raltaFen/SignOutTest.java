/*
 * Checks both sign-out choices from Main. setUp signs in as the seeded member, and each test picks
 * a sign-out option by its string-resource title. It then checks that the app is back at sign-in
 * with no session and no saved token, and what the server's device and user_activity records show.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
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
    public void signOutOfThisDeviceReturnsToSignIn() {
        // Read before signing out, because the check afterwards needs this token to show that its
        // device record is gone.
        String fcmToken = NotificationManager.getToken();
        AccountSteps.signOut(host, host.activity.getString(R.string.TITLE_SIGN_OUT));

        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        assertNull(SessionManager.auth());
        assertNull(SessionManager.getData(host.activity.getString(R.string.KEY_ACCESS_TOKEN)));
        // this phone's push registration is gone from the account
        assertFalse(host.server.records("device"), host.server.records("device").contains(fcmToken));
        assertTrue(host.server.records("user_activity").contains("\"Signed out\""));
    }

    @Test
    public void signOutOfAllDevicesEndsEverySession() {
        AccountSteps.signOut(host, host.activity.getString(R.string.TITLE_SIGN_OUT_ALL_DEVICES));

        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        assertNull(SessionManager.auth());
        // This test checks by user id rather than by one token, so no device record for user_id
        // "1" may remain.
        assertFalse(host.server.records("device"), host.server.records("device").contains("\"user_id\":\"1\""));
        assertTrue(host.server.records("user_activity").contains("\"Signed out of all devices\""));
    }
}
