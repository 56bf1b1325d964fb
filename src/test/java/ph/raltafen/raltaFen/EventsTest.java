/*
 * Walks the events section as a member: the event list, one event's summary, a programme with its
 * speakers and materials, and a speaker's page. setUp dismisses the banner that the dashboard
 * opens first, then reaches Events through its menu. The h2000dp qualifier gives a tall screen, so
 * more rows are laid out at once.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
        host.tap("IBP");
        host.tap("Events");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anEventShowsItsSummaryProgrammesSpeakersAndMaterials() {
        List<String> texts = host.texts();
        // The list holds at least these two events before one is opened.
        assertTrue(host.screen(), texts.contains("Visayas Regional Convention"));
        assertTrue(host.screen(), texts.contains("MCLE Seminar on Data Privacy"));
        host.tap("IBP National Convention");
        texts = host.texts();
        // the summary: venue, seats left over all ticket kinds, and the tickets on sale
        assertTrue(host.screen(), texts.contains("SMX Convention Center"));
        // 599 is the seat count the opened event's summary shows.
        assertTrue(host.screen(), texts.contains("599"));
        assertTrue(host.screen(), texts.contains("Early bird Full convention access"));
        host.tap("Program");
        // A programme is opened by its row rather than by its label text.
        host.tapRow("Opening Plenary");
        texts = host.texts();
        assertTrue(host.screen(), texts.contains("Justice Rosario Villanueva"));
        assertTrue(host.screen(), texts.contains("Main hall"));
        host.tap("Keynote slides");
        // the material is fetched for the viewer, saved to Downloads, and handed to a PDF app to print
        assertTrue(new File(host.activity.getCacheDir(), "1.pdf").length() > 0);
        host.tap("Download");
        host.allow();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The download completes only after allow, and its success is read from the latest alert's
        // message.
        assertTrue(message.getText().toString(), message.getText().toString().contains("downloaded successfully"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "raltaFen/material_1.pdf");
        assertTrue(saved.length() > 0);
        // The alert is dismissed before Print so the next tap reaches the screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.tap("Print");
        // Print hands off an ACTION_VIEW intent for a PDF whose URI ends in files/material/1.pdf,
        // a different copy from the cached one checked above.
        assertEquals(Intent.ACTION_VIEW, host.external.getAction());
        assertEquals("application/pdf", host.external.getType());
        assertTrue(host.external.getDataString().endsWith("/files/material/1.pdf"));
    }

    @Test
    public void aSpeakerOpensFromAProgramme() {
        host.tap("IBP National Convention");
        host.tap("Program");
        host.tapRow("Opening Plenary");
        host.tap("Justice Rosario Villanueva");
        // The speaker page shows the role, plus a bio sentence that repeats the role in lower
        // case.
        assertTrue(host.screen(), host.texts().contains("Associate Justice, Supreme Court"));
        assertTrue(host.screen(), host.texts().contains("Justice Rosario Villanueva is associate justice, supreme court."));
    }
}
