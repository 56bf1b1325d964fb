/*
 * Checks the profile screens from the dashboard. setUp signs in as a member, requires MainActivity
 * and taps the profile button. The first test reads the member's own header, then scrolls to the
 * list's end and checks that the e-mail shows and the mobile number does not. The second navigates
 * the fragment container straight to memberFragment with KEY_ID "2". It checks that member's name,
 * roll number and e-mail, and that no sign-out link is shown.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.os.Bundle;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myProfileShowsTheHeaderAndOnlyThePublicFields() {
        // The header's texts are read before any scrolling, while the top of the list is laid out.
        List<String> texts = host.texts();
        assertTrue(host.screen(), texts.contains("Maria S. Reyes"));
        assertTrue(host.screen(), texts.contains("12345"));
        // the public profile sits below the header and the links: scroll down to it
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // Scrolling to the last adapter position brings the public fields into view, and settle
        // lays them out before the texts are read again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        texts = host.texts();
        // e-mail is public, the mobile number is not
        assertTrue(host.screen(), texts.contains("maria.reyes@lawmail.example"));
        assertFalse(host.screen(), texts.contains("09171234567"));
    }

    @Test
    public void aMembersProfileShowsThatMember() {
        Bundle args = new Bundle();
        // The member id goes in under the app's KEY_ID string, the argument key memberFragment
        // reads.
        args.putString(host.activity.getString(R.string.KEY_ID), "2");
        Navigation.findNavController(host.activity, R.id.fragmentContainerView).navigate(R.id.memberFragment, args);
        host.settle();

        List<String> texts = host.texts();
        // The name is matched only by its first and last word, so a middle name or initial between
        // them does not break the test.
        assertTrue(host.screen(), texts.stream().anyMatch(t -> t.startsWith("Jose") && t.endsWith("Cruz")));
        assertTrue(host.screen(), texts.contains("23456"));
        assertFalse(host.screen(), texts.contains("Maria S. Reyes"));
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        // After scrolling to the list's end, the other member's public e-mail must show.
        assertTrue(host.screen(), host.texts().contains("jose.cruz@lawmail.example"));
        // no links to edit someone else's profile
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_SIGN_OUT)));
    }
}
