/*
 * Checks the IBP ID card screen reached from the dashboard shortcut, both for member 12345, who
 * has an active card, and for member 23456, who does not. openIdCard launches the app from
 * SplashActivity, signs in with the given roll number and a fixed password, and clears the banner
 * if one was shown. It then scrolls the dashboard so the shortcut can be tapped. setUp only
 * creates the host, so each test does its own sign-in.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalin.core.Fragments.List.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Fragments.IBPID.IBPID;
import ph.raltafen.raltaFen.Fragments.IBPID.IBPIDDataAdapter;

@RunWith(RobolectricTestRunner.class)
public class IdCardTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    /** Signs in and taps the dashboard's IBP ID shortcut. */
    private void openIdCard(String rollNumber) {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        // The dialog is dismissed only when one was shown, so the helper works for members who get
        // no banner.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // the new banner
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // Position 2 is scrolled into view so the row holding the IBP ID shortcut is bound before
        // its text is tapped.
        list.scrollToPosition(2);
        host.settle();
        host.tap("IBP ID");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theActiveIdCardShowsTheMembersDetailsAndQr() {
        openIdCard("12345");
        // OR-1001 is checked before scrolling, since it is shown in the card list's first row.
        assertTrue(host.screen(), host.texts().contains("OR-1001"));
        RecyclerView cards = host.activity.findViewById(R.id.listView);
        // The card itself is row 1, which must be scrolled into view before the member's name and
        // number become readable.
        cards.scrollToPosition(1);
        host.settle();
        assertTrue(host.screen(), host.texts().contains("Reyes"));
        assertTrue(host.screen(), host.texts().contains("Maria"));
        assertTrue(host.screen(), host.texts().contains("12345"));
        // an annual member's card has no lifetime rows; the back of the card holds the QR
        assertFalse(host.screen(), host.texts().contains("LIFETIME MEMBER"));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.cardBack).getVisibility());
        // Row 1 of the adapter is a ListItem whose "value" attribute holds the IBPID model; if the
        // adapter or that row changes type, the casts throw a ClassCastException.
        IBPID id = (IBPID) ((ListItem) ((IBPIDDataAdapter) cards.getAdapter()).getItems().get(1)).getAttr("value");
        // The verify path sits inside the QR URL in encoded form, so it is matched through
        // Uri.encode rather than as raw text.
        assertTrue(id.qr_code_url, id.qr_code_url.contains(Uri.encode("/verify/user?id=MQ==&ibp_id=MQ==")));

        // the notice leads to the Services tab for a new ID
        host.tap("Need a new IBP ID?");
        assertTrue(host.screen(), host.texts().contains("My requests"));
    }

    @Test
    public void aMemberWithoutAnActiveIdIsToldWhereItWouldAppear() {
        openIdCard("23456");
        // The notice is matched with startsWith because its text runs on past this opening.
        assertTrue(host.screen(), host.texts().stream().anyMatch(t -> t.startsWith("If you have previously applied for IBP ID")));
        assertTrue(host.screen(), host.texts().contains("Need a new IBP ID?"));
    }
}
