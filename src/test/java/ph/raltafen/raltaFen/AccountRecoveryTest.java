/*
 * Checks that a member can ask for a password reset from the sign-in screen. The test opens the
 * reset form and submits an address, then checks the confirmation dialog and the backend's outbox.
 * Each test gets a new AppHost in setUp, and tearDown stops it.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Auth.ResetPasswordActivity;
import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // stop() ends the realtime client and both servers that the AppHost constructor started.
        host.stop();
    }

    @Test
    public void resetPasswordSendsTheLinkByEmail() {
        host.launch(SignInActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Reset Password");
        // tap() already follows the app to the screen it opens, so host.activity is the reset form
        // here.
        assertEquals(ResetPasswordActivity.class, host.activity.getClass());

        host.fill("email", "maria.reyes@lawmail.example");
        host.tap("Submit");

        // The confirmation is an alert dialog, not a screen, so it is read from Robolectric's
        // latest alert dialog.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Password reset email sent.", dialog.getTitle().toString());
        assertEquals("We sent a link to reset your password to maria.reyes@lawmail.example.", dialog.getMessage().toString());
        // The outbox text is also the failure message, so a failing run shows what was actually
        // sent.
        assertTrue(host.server.outbox().toString(), host.server.outbox().toString().contains("maria.reyes@lawmail.example"));
    }
}
