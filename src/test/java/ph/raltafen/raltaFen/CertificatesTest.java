/*
 * Robolectric tests of a member's certificates list, reached from the signed-in home list. One
 * test opens an issued certificate as a PDF and shares it to Download; the other generates a new
 * certificate from the list's Request form. setUp signs in as the default member and dismisses the
 * banner, and the second test runs on a 2000dp-tall screen.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import ph.raltafen.raltaFen.Fragments.Ticket.PDFViewerFragment;

@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myCertificatesListsTheIssuedOnesAndOpensOneAsPdf() throws Exception {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The home list is scrolled so the Certificates entry is laid out before it is tapped by
        // its text; settle lets the scroll take effect.
        list.scrollToPosition(2);
        host.settle();
        host.tap("Certificates");
        assertTrue(host.screen(), host.texts().contains("Certificate of Good Standing"));
        assertTrue(host.screen(), host.texts().contains("Employment"));

        host.tap("Certificate of Good Standing");
        // The screen shown is read from the navigation host's primary fragment.
        NavHostFragment nav = (NavHostFragment) ((androidx.fragment.app.FragmentActivity) host.activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment shown = nav.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(PDFViewerFragment.class, shown.getClass());
        // the certificate's PDF was fetched from the server into the viewer's cache
        File pdf = new File(host.activity.getCacheDir(), "1.pdf");
        assertTrue(pdf.exists());
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
        // The pager is the container's first child and holds one page for this certificate.
        ViewPager pages = (ViewPager) ((ViewGroup) host.activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(1, pages.getAdapter().getCount());

        // sharing saves the certificate to Download and offers it once its download has finished
        host.tapMenu("Share");
        host.allow();
        // Nothing is scanned before the download finishes; finishDownload then yields one scanned
        // path under Download ending in .pdf.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        host.finishDownload();
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved, saved.contains("/Download/") && saved.endsWith(".pdf"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aCertificateGeneratedFromTheListAppearsInIt() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(2);
        host.settle();
        host.tap("Certificates");
        // Request opens the request form from the list. Participation is answered with Submit and
        // an Ok dialog rather than billing.
        host.tap("Request");
        host.pick("Certificate *", "Participation");
        host.pick("Event", "IBP National Convention");
        host.tap("Submit");
        host.tap("Ok");
        // back on the list, which reloads with the new certificate first
        assertTrue(host.screen(), host.texts().contains("Certificate of Participation"));
        assertTrue(host.screen(), host.texts().contains("Certificate of Good Standing"));
    }
}
