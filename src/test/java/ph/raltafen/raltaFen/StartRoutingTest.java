/*
 * Checks where each app start leads and what the server holds afterwards. The seeded roll numbers
 * select members in different states: 12345 reaches Main, 45678 is asked for an employment choice,
 * and 34567 is inactive. The signIn helper goes from splash through onboarding to a password
 * sign-in and declines the fingerprint offer. record looks up one server record by a field.
 * refresh spends a refresh token over plain HTTP, outside the app. shownFragment finds Main's
 * current tab through its nav host.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.HomeActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.RequireEmploymentFormActivity;
import ph.raltafen.raltaFen.Fragments.Home.Dashboard.DashboardFragment;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void signedInStartRefreshesTheUserRegistersTheDeviceAndOpensMain() {
        signIn("12345");

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertTrue(shownFragment() instanceof DashboardFragment);
        // The device record is found by the token that Firebase Messaging gives this app, so the
        // check ties this phone's registration to the signed-in member's user_id "1".
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JsonObject device = record("device", "token", token);
        assertEquals("1", device.get("user_id").getAsString());
    }

    @Test
    public void codeLinkOpensTheRegistrationStatusCheck() {
        // The deep link carries a registration code and is sent to HomeActivity as a VIEW intent.
        // After onboarding, the code must show on the status screen.
        Uri link = Uri.parse(host.server.url() + "/app/registration?code=RF2A9C4D");
        host.launch(HomeActivity.class, new Intent(Intent.ACTION_VIEW, link));
        host.tap("Get Started");

        assertEquals(host.screen(), RegistrationFragmentController.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("RF2A9C4D"));
        assertTrue(host.screen(), host.texts().contains("We're verifying your account"));
    }

    @Test
    public void employmentPromptSavesTheChoiceThenOpensMain() {
        signIn("45678");
        assertEquals(host.screen(), RequireEmploymentFormActivity.class, host.activity.getClass());
        // All three employment choices must be listed before one is picked.
        assertTrue(host.screen(), host.texts().containsAll(Arrays.asList("Government", "Private Practice", "Judiciary")));

        host.tap("Private Practice");
        host.tap("Submit");
        host.tap("Ok"); // "You have successfully updated your current employment."

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        JsonObject user = record("user", "roll_number", "45678");
        // The choice is stored in a nested employment object, and the require_employment flag is
        // cleared in the same save.
        assertEquals("Private Practice", user.getAsJsonObject("employment").get("employment").getAsString());
        assertFalse(user.get("require_employment").getAsBoolean());
    }

    @Test
    public void inactiveAccountIsToldSoAndSentBackToSignIn() {
        signIn("34567");
        // Compared against the string resource, so the test follows any change to the message's
        // wording.
        assertEquals(host.activity.getString(R.string.MESSAGE_ERROR_ACCOUNT_INACTIVE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        host.tap("Ok");

        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        assertNull(SessionManager.auth());
    }

    @Test
    public void refusedTokenRefreshEndsTheSessionAndReturnsToSignIn() throws Exception {
        signIn("12345");
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());

        // the saved refresh token is used up elsewhere, and the access tokens run out
        String saved = SessionManager.getData(host.activity.getString(R.string.KEY_ACCESS_TOKEN));
        // The refresh token is read out of the saved access-token JSON and spent here, so the one
        // the app holds has already been used.
        refresh(JsonParser.parseString(saved).getAsJsonObject().get("refresh_token").getAsString());
        host.server.expireAccessTokens();

        // the badge poll a minute later is refused, and so is its token refresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        host.follow();
        Dialog expired = ShadowDialog.getLatestDialog();
        // The expiry dialog uses its own layout, so its text is read from txtDescription rather
        // than from an AlertDialog message.
        assertEquals("Session has expired. Please re-login.", ((TextView) expired.findViewById(R.id.txtDescription)).getText().toString());

        host.tap("Ok");

        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        assertNull(SessionManager.auth());
    }

    /**
     * Parses the collection's records as a JSON array and returns the first object whose key, read
     * as a string, equals value. Objects without the key are skipped. If nothing matches, the test
     * fails with an AssertionError naming the collection, key and value.
     */
    private JsonObject record(String collection, String key, String value) {
        for (JsonElement e : JsonParser.parseString(host.server.records(collection)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        throw new AssertionError("No " + collection + " with " + key + " " + value);
    }

    /** Trades a refresh token at the token endpoint, as another copy of the session would. */
    private void refresh(String refreshToken) throws Exception {
        // Posts a form-encoded refresh_token grant with the client id and secret from the app's
        // string resources. Only a 200 response passes, and the connection is closed afterwards.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/oauth").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String body = "grant_type=refresh_token&refresh_token=" + refreshToken
                + "&client_id=" + host.activity.getString(R.string.client_id)
                + "&client_secret=" + host.activity.getString(R.string.client_secret);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** First start: onboarding, then the member signs in with roll number and password. */
    private void signIn(String rollNumber) {
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        assertEquals(SignInActivity.class, host.activity.getClass());
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        host.tap("No"); // fingerprint sign-in is offered after a password sign-in: not now
    }

    /** The tab Main shows. */
    private Fragment shownFragment() {
        // Main's NavHostFragment sits in fragmentContainerView. The navigation component marks the
        // current destination as the primary navigation fragment of the nav host's child manager,
        // so that fragment is the shown tab.
        NavHostFragment nav = (NavHostFragment) ((MainActivity) host.activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
