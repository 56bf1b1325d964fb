/*
 * Walks a new member's sign-up, starting from the sign-in screen. The form is filled by input key
 * and the birth date is set through the date picker. The terms page must then be scrolled through
 * before Agree is enabled. Tapping Agree shows a confirmation dialog, and the server's user
 * records then hold the new email.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Auth.SignUpActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.FormTermsActivity;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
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
    public void signUpAfterReadingTheTermsCreatesTheAccount() {
        host.launch(SignInActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Sign Up");
        assertEquals(SignUpActivity.class, host.activity.getClass());

        host.fill("roll_number", "56789");
        host.fill("first_name", "Liza");
        host.fill("last_name", "Mendoza");
        host.fill("email", "liza.mendoza@lawmail.example");
        host.activity.findViewById(R.id.inputBirthDate).findViewById(R.id.inputContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 7 here is August and the date entered is 30 August
        // 1993.
        picker.updateDate(1993, 7, 30);
        host.tap("OK");
        // The second "Sign Up" is the form's own submit button, not the link that opened the form.
        host.tap("Sign Up");

        assertEquals(host.screen(), FormTermsActivity.class, host.activity.getClass());
        View agree = host.activity.findViewById(R.id.btnAgree);
        assertFalse(agree.isEnabled());
        // Agree opens up once the terms page has been scrolled through (its end is at 0 here).
        View terms = host.activity.findViewById(R.id.webView);
        // View.scrollTo reports a change only when the position moves, so the page is moved to 1
        // and back to 0 to fire the scroll event that enables Agree.
        terms.scrollTo(0, 1);
        terms.scrollTo(0, 0);
        host.tap("Agree");

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your registration was received. Please check your email for the next steps.", shadowOf(done).getMessage().toString());
        // The records come back as one JSON string, and the match is on the exact quoted key and
        // value, with no spaces.
        String users = host.server.records("user");
        assertTrue(users, users.contains("\"email\":\"liza.mendoza@lawmail.example\""));
    }
}
