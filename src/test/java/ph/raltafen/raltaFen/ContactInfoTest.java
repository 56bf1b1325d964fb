/*
 * Checks the profile's contact form on a phone-sized screen. setUp signs in, opens the profile and
 * then the form through openContact, which the tests reuse to reopen the form after saving. One
 * test edits the mobile number, the mail preference and the number's public switch, then checks
 * them on reopening and on the member's public profile. The other walks the email through a
 * required check, a format check and the server's uniqueness check.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.Switch;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

/** The contact form is as tall as a phone's screen: the screen is a phone's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContactInfoTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        openContact();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void editsAndSwitchesAreSavedAndShownOnReopeningAndOnThePublicProfile() {
        assertTrue(host.screen(), host.texts().contains("09171234567"));
        host.fill("mobile", "09179998888");
        host.choose("preferred_mail_correspondence", "Business Address");
        // the mobile number was private: make it public
        Switch mobilePublic = host.input("mobile").findViewById(R.id.componentSwitch);
        // Each input row carries its own public switch, and the mobile number's starts off.
        assertFalse(mobilePublic.isChecked());
        mobilePublic.performClick();
        // Submit sits in the action-bar menu, so tapMenu is used; OK closes the success dialog
        // back to Main.
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());

        openContact();
        assertTrue(host.screen(), host.texts().contains("09179998888"));
        assertTrue(host.screen(), host.texts().contains("Business Address"));
        assertTrue(((Switch) host.input("mobile").findViewById(R.id.componentSwitch)).isChecked());

        // the member's public profile now lists the mobile number
        Bundle args = new Bundle();
        // Opens member 1's public profile directly through the nav graph, with the id passed as an
        // argument.
        args.putString(host.activity.getString(R.string.KEY_ID), "1");
        Navigation.findNavController(host.activity, R.id.fragmentContainerView).navigate(R.id.memberFragment, args);
        host.settle();
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The test expects the contact rows at the end of the profile list, so it scrolls to the
        // last item to bind them before reading the texts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(host.screen(), host.texts().contains("09179998888"));
    }

    @Test
    public void theEmailIsRequiredValidAndNobodyElses() {
        host.fill("email", "");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        assertTrue(host.screen(), host.texts().contains("The email field is required."));
        host.tap(host.activity.getString(R.string.TITLE_OK));

        host.fill("email", "maria.reyes");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        // A malformed address gets a different email message from the required one; only the
        // message's prefix is checked.
        assertFalse(host.screen(), host.texts().contains("The email field is required."));
        assertTrue(host.screen(), host.texts().stream().anyMatch(t -> t.startsWith("The email")));
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // another member's address: the server refuses it
        host.fill("email", "jose.cruz@lawmail.example");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        // The third message comes from the server and is shown word for word in an alert.
        assertEquals("The e-mail address jose.cruz@lawmail.example is already in use.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The user record still holds the original address, so nothing was saved.
        assertTrue(host.server.records("user").contains("\"email\":\"maria.reyes@lawmail.example\""));
    }

    /** From the profile: the links sit below its header. */
    private void openContact() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The Contact link sits below the header; scrolling to position 2 binds its row before the
        // tap.
        list.scrollToPosition(2);
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_CONTACT));
    }
}
