/*
 * Opens the membership dues fragment directly through the navigation controller, for a member in
 * arrears. It checks the table's year rows and totals, then the free-text dispute sent from that
 * screen. Server records in the "dispute" list are checked as raw JSON text.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class DuesTableTest {
    /**
     * The current year. The table's oldest row is expected two years before it.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // a member with two years in arrears, late fees on both
        ServiceSteps.signInAs(host, "23456");
        // the membership display's dues button (and the payment notice) navigate here
        Navigation.findNavController(host.activity, R.id.fragmentContainerView).navigate(R.id.membershipDueFragment);
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void duesTableTotalsTheYearsAndTheDisputeIsSent() {
        List<String> texts = host.texts();
        assertTrue(host.screen(), texts.contains(String.valueOf(YEAR - 2)));
        // 3 x 1,500 dues and 450 late fees, then the building fund
        assertTrue(host.screen(), texts.contains("₱4,950.00"));
        assertTrue(host.screen(), texts.contains("IBP Building Fund"));
        // The grand total is 100 more than the dues-and-fees total, 5,050 against 4,950; that
        // difference is the building-fund line.
        assertTrue(host.screen(), texts.contains("₱5,050.00"));

        host.tap(host.activity.getString(R.string.TITLE_DISPUTE));
        host.fill("dispute", "CY " + (YEAR - 2) + " was paid at the chapter office.");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertTrue(host.server.records("dispute").contains("was paid at the chapter office"));
        // dispute_type 0 is the value the dispute sent from this table carries.
        assertTrue(host.server.records("dispute").contains("\"dispute_type\":0"));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        // After OK the table is still shown with the same grand total.
        assertTrue(host.screen(), host.texts().contains("₱5,050.00"));
    }

    @Test
    public void aShortDisputeIsNotSent() {
        host.tap(host.activity.getString(R.string.TITLE_DISPUTE));
        host.fill("dispute", "Wrong");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        // "Wrong" has five characters and is too short to send. Nothing reaches the server, and
        // Submit stays on screen, so the dispute input is still open.
        assertEquals("[]", host.server.records("dispute"));
        assertTrue(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_SUBMIT)));
    }
}
