/*
 * Drives sign-in through the real screens under Robolectric. Each test starts at the splash
 * screen, taps through onboarding to the sign-in form, signs in with a roll number and password,
 * then checks where the app lands, what SessionManager holds and what the host's server recorded.
 * setUp reads the access-token preference key from the app's strings so tests can look up the
 * saved token, and tearDown stops the host after every test.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppHost host;
    private String tokenKey;

    @Before
    public void setUp() {
        host = new AppHost();
        // Called before the launch. StartRoutingTest skips this call and has to dismiss a
        // fingerprint offer after signing in.
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        assertEquals(SignInActivity.class, host.activity.getClass());
        // Read once from a live activity's resources, then reused as the SessionManager key for
        // the saved token in these tests.
        tokenKey = host.activity.getString(R.string.KEY_ACCESS_TOKEN);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void signInWithPasswordLandsOnMain() {
        AccountSteps.signIn(host, "12345", "Passw0rd!");

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertEquals("12345", SessionManager.auth().roll_number);
        // the first call that needed a token got one from /oauth with the same credentials
        assertNotNull(SessionManager.getData(tokenKey));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        AccountSteps.signIn(host, "12345", "Wrong0ne!");

        assertEquals(SignInActivity.class, host.activity.getClass());
        // The dialog text must match word for word.
        assertEquals("Invalid roll number or password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(SessionManager.auth());
    }

    @Test
    public void emptyFieldIsCaughtByTheFormAndNothingIsSent() {
        // The user_activity records are captured before the attempt so that comparing the same
        // string afterwards shows the empty password never reached the server.
        String activities = host.server.records("user_activity");
        AccountSteps.signIn(host, "12345", "");

        assertEquals(SignInActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("The password field is required."));
        assertEquals(activities, host.server.records("user_activity"));
        assertNull(SessionManager.auth());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAtTheNextStart() {
        AccountSteps.signIn(host, "12345", "Passw0rd!");
        // Kept so the relaunch below can be shown to have replaced it.
        String token = SessionManager.getData(tokenKey);

        // The tokens run out on the server and the app starts again without a new sign-in, so
        // reaching Main depends on the app refreshing on its own.
        host.server.expireAccessTokens();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertNotNull(SessionManager.auth());
        assertNotEquals(token, SessionManager.getData(tokenKey));
    }
}
