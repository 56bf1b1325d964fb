/*
 * Robolectric tests of the member's tickets. setUp signs in, dismisses the first dialog and opens
 * the tickets tab. The tests switch between the valid and used lists and open a ticket's details.
 * They share the ticket's PDF once its download finishes and transfer a ticket to another member.
 * They also read a used ticket's scan logs, credits, materials and certificate. Results are
 * checked on screen, in the latest alert's message through message(), and in the fake server's
 * record tables.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyTicketsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_TICKETS));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myTicketsShowValidAndUsedTicketsAndATicketWithItsQrAndPdf() {
        List<String> texts = host.texts();
        assertTrue(host.screen(), texts.contains("Regular Pass"));
        assertFalse(host.screen(), texts.contains("Delegate Pass"));
        // Each tab holds only its own passes: the Regular pass is listed as valid and the Delegate
        // pass as used, never both in one tab.
        host.tap(host.activity.getString(R.string.TITLE_USED));
        assertTrue(host.screen(), host.texts().contains("Delegate Pass"));
        assertFalse(host.screen(), host.texts().contains("Regular Pass"));

        host.tap(host.activity.getString(R.string.TITLE_VALID));
        host.tapRow("IBP National Convention");
        texts = host.texts();
        assertTrue(host.screen(), texts.contains("SMX Convention Center"));
        assertTrue(host.screen(), texts.contains("Certificate of Participation"));
        // the QR is drawn from the ticket's code
        assertNotNull(((ImageView) host.activity.findViewById(R.id.qrCode)).getDrawable());
        // sharing first saves the ticket's PDF to Download under the ticket's and the member's names
        host.tapMenu("Share");
        host.allow();
        // the PDF is offered once its download has finished, as DownloadManager reports it
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        host.finishDownload();
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The path is pinned up to the underscore after roll 12345; whatever follows the
        // underscore may vary.
        assertTrue(saved, saved.contains("/Download/Regular Pass - IBP National Convention 12345_"));
        host.tap("View Ticket as PDF");
        assertTrue(host.screen(), host.texts().stream().anyMatch(t -> t.contains("Ticket number: TK1-000001")));
    }

    @Test
    public void aTicketGoesOnlyToAMemberWithPaidDues() {
        host.tapRow("IBP National Convention");
        host.tap("Transfer Ticket");
        // the pass needs updated dues: a member in arrears is marked and refused
        host.tap("Jose M. Cruz");
        assertEquals("Ticket transfer is limited to members with updated annual dues only.", message());
        // The refusal dialog is dismissed directly, without a button, and another member is chosen
        // next.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.tap("Teresita R. Lim");
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("The ticket was transferred.", message());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        // back on my tickets: the pass is gone
        assertTrue(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_VALID)));
        assertFalse(host.screen(), host.texts().contains("IBP National Convention"));
        // The records are compared as JSON text, so this holds only while no record contains that
        // exact user_id and ticket_id pair in this key order.
        assertFalse(host.server.records("user_ticket").contains("\"user_id\":\"1\",\"ticket_id\":\"1\""));
    }

    @Test
    public void aUsedTicketShowsItsScanLogs() {
        host.tap(host.activity.getString(R.string.TITLE_USED));
        host.tapRow("Visayas Regional Convention");
        host.tap("Scan Logs");
        // both days' door scans, each claimed
        assertEquals(host.screen(), 2, host.texts().stream().filter("CLAIMED"::equals).count());
    }

    @Test
    public void aUsedTicketShowsItsMcleCreditsMaterialsAndCertificates() {
        host.tap(host.activity.getString(R.string.TITLE_USED));
        host.tapRow("Visayas Regional Convention");
        // both scanned sessions count: 3 units Remedial Law and 2 units Legal Ethics
        host.tap(host.activity.getString(R.string.TITLE_TICKET_MCLE_CREDITS));
        assertTrue(host.screen(), host.texts().contains("Updates in Remedial Law"));
        assertTrue(host.screen(), host.texts().contains("2 units Legal Ethics"));
        // The total is 5, from the 3 units and 2 units of the two scanned sessions.
        assertEquals("5", ((TextView) host.activity.findViewById(R.id.total)).getText().toString());
        // Each back press plus settle() returns to the ticket's detail page before the next entry
        // is tapped.
        host.activity.onBackPressed();
        host.settle();
        host.tap("Materials");
        assertTrue(host.screen(), host.texts().contains("Remedial law notes"));
        host.activity.onBackPressed();
        host.settle();
        // a certificate is requested once, then opens as a PDF
        host.tap("Certificate of Participation");
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Certificate generated.", message());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        // The new certificate row belongs to user ticket 2, the used ticket opened above.
        assertTrue(host.server.records("user_certificate").contains("\"user_ticket_id\":\"2\""));
        host.tap("Certificate of Participation");
        // The second tap on the same entry, after the certificate exists, lands on the PDF viewer
        // destination instead of asking again.
        assertEquals(R.id.pdfViewerFragment, Navigation.findNavController(host.activity, R.id.fragmentContainerView).getCurrentDestination().getId());
    }

    /**
     * Reads the message view of the latest alert dialog. If no alert has been shown,
     * getLatestAlertDialog() gives null and this throws NullPointerException.
     */
    private String message() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
