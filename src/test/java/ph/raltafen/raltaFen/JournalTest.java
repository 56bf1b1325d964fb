/*
 * Opens the IBP Journal list from the community shortcut, checks that the journals sit under the
 * current year's heading, opens one as a paged PDF and downloads it. The download is checked
 * through Robolectric's DownloadManager shadow, which records each enqueued request. The media
 * scan is checked through ShadowMediaScannerConnection, whose saved paths must stay empty until
 * the host finishes the download.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.time.Year;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void journalsByYearOpenAsAPdfThatDownloads() {
        // The year is read from the clock when the test runs, so the server's journals must be
        // dated in the current year for the title checks to match.
        String year = String.valueOf(Year.now().getValue());
        CommunitySteps.shortcut(host, "IBP Journal");
        assertTrue(host.screen(), host.texts().contains(year));
        // indexOf gives the heading's position before the title's; if the title is missing,
        // indexOf returns -1 and the comparison fails.
        assertTrue(host.screen(), host.texts().indexOf(year) < host.texts().indexOf("IBP Journal Q2, " + year));

        host.tap("IBP Journal Q2, " + year);
        host.settle();
        LinearLayout pages = host.activity.findViewById(R.id.containers);
        // The first child of containers must be the ViewPager, or the cast throws a
        // ClassCastException.
        ViewPager pdf = (ViewPager) pages.getChildAt(0);
        assertNotNull(host.screen(), pdf.getAdapter());
        assertTrue(host.screen(), pdf.getAdapter().getCount() > 0);

        host.tapMenu("Download");
        host.allow();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The expected URL is the app's host string resource followed by the journal's file path.
        assertEquals(host.activity.getString(R.string.host) + "/files/journal/2.pdf", shadowOf(downloads.getRequest(0)).getUri().toString());
        // the saved journal is scanned into the media store once its download has finished
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        host.finishDownload();
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The saved file name carries the member's number 12345 followed by an underscore, under
        // the Download folder.
        assertTrue(saved, saved.contains("/Download/IBP Journal -  12345_"));
    }
}
