/*
 * Tests the registration-status check reached from the sign-in screen. Each test runs check(),
 * which launches the app from the splash screen, opens the status form, types a reference code and
 * taps Confirm. A verified code lets the new lawyer set a password and land on MainActivity with a
 * user saved on the server. A weak password asks for confirmation, and Cancel saves nothing. An
 * unknown code shows an error and leaves the form in place.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationStatusTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app, opens the status check from sign-in and looks the reference code up. */
    private void check(String code) {
        // Each check starts from a fresh splash launch, so the status form is reached the way a
        // member reaches it.
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        host.tap("Check registration status");
        // The status form must be open before the code field is looked up in it.
        assertEquals(RegistrationFragmentController.class, host.activity.getClass());
        ((EditText) host.activity.findViewById(R.id.code)).setText(code);
        host.tap("Confirm");
    }

    @Test
    public void approvedCodeActivatesTheAccountAndSignsIn() {
        // This code must show as Verified before the account can be set up.
        check("RF7K3M8N");
        assertTrue(host.screen(), host.texts().contains("Verified"));

        host.tap("Access your RaltaFen Account");
        host.fill("password", "Torres#2024");
        host.fill("confirm_password", "Torres#2024");
        // The status screen is kept before Submit so the test can check, once MainActivity shows,
        // that it was destroyed.
        Activity status = host.activity;
        host.tap("Submit");

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // The server's user records are read as one JSON text, so the new account is found by its
        // roll number pair.
        String users = host.server.records("user");
        assertTrue(users, users.contains("\"roll_number\":\"89012\""));
        // the status check is gone from the back stack
        assertTrue(status.isDestroyed());
    }

    @Test
    public void weakPasswordNeedsConfirmation() {
        check("RF7K3M8N");
        host.tap("Access your RaltaFen Account");
        host.fill("password", "torres");
        host.fill("confirm_password", "torres");
        // A six-letter, all-lowercase password, entered twice, triggers the weak-password prompt.
        host.tap("Submit");

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm use of weak password?", shadowOf(confirm).getMessage().toString());
        host.tap("Cancel");
        // Cancel keeps the member on the status form.
        assertEquals(RegistrationFragmentController.class, host.activity.getClass());
        // Nothing is saved for roll number 89012 when the weak password is not confirmed.
        assertFalse(host.server.records("user").contains("\"roll_number\":\"89012\""));
    }

    @Test
    public void unknownCodeShowsAnError() {
        check("RF0Z0Z0Z");

        // The error comes as an alert dialog, and the form stays behind it with its Confirm
        // button.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No registration uses this reference code.", shadowOf(error).getMessage().toString());
        assertTrue(host.screen(), host.texts().contains("Confirm"));
    }
}
