/*
 * Drives the change-password form end to end through the app host. setUp signs in, opens the
 * profile and follows its Change Password link, then asserts the form screen is up before any test
 * runs. One test changes the password and proves it by signing out and back in with the new one.
 * The other checks that a weak password asks for confirmation, that cancelling records nothing,
 * and that proceeding saves it.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        // the profile's Change Password link opens the password form
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The link sits below the profile header, so scrolling to position 2 binds that row before
        // tap looks for its title.
        list.scrollToPosition(2);
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_CHANGE_PASSWORD));
        // host.screen() is the failure message, so an assertion on the wrong screen reports what
        // was showing.
        assertEquals(host.screen(), PageFragmentController.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void newPasswordSignsInAfterwards() {
        host.fill("current_password", "Passw0rd!");
        host.fill("password", "N3w#Secret");
        host.fill("confirm_password", "N3w#Secret");
        // Submit saves, and the OK of the success dialog returns the app to the profile on Main.
        host.tap("Submit");
        host.tap(host.activity.getString(R.string.TITLE_OK));

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // back on the profile: sign out there and sign in with the new password
        host.tap(host.activity.getString(R.string.TITLE_SIGN_OUT));
        host.tap(host.activity.getString(R.string.TITLE_SIGN_OUT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        // Signs in again with the same member number and the new password, so landing on Main
        // shows the server took the change.
        AccountSteps.signIn(host, "12345", "N3w#Secret");
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }

    @Test
    public void weakPasswordNeedsConfirmation() {
        host.fill("current_password", "Passw0rd!");
        host.fill("password", "secret");
        host.fill("confirm_password", "secret");
        host.tap("Submit");

        // Submitting "secret" does not save yet: it raises a confirmation dialog, and the test
        // checks that dialog's exact message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm use of weak password?", shadowOf(confirm).getMessage().toString());
        host.tap("Cancel");
        assertEquals(PageFragmentController.class, host.activity.getClass());
        // Cancel must leave the form open and add no "Changed the password" entry to the
        // user_activity records.
        assertTrue(host.server.records("user_activity"), !host.server.records("user_activity").contains("Changed the password"));

        host.tap("Submit");
        // the profile's form asks again after the activation form's own check
        host.tap("Proceed");
        host.tap("Proceed");
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertTrue(host.server.records("user_activity").contains("Changed the password"));
    }
}
