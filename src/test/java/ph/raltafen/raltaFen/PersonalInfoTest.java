/*
 * Robolectric tests of the personal-info form, run on a 411 by 891 dp screen. setUp signs in as a
 * member, opens the profile tab and then the Personal link, so each test begins on the form. One
 * test edits the place of birth and picks a PNG through the photo library. It checks the session's
 * new photo path, the reopened form and the server's activity log. The other checks when the
 * married-name field shows and that it is saved with the civil status.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

/** The personal form is as tall as a phone's screen: the screen is a phone's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PersonalInfoTest {
    /**
     * A new harness for each test, built in setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        // The profile tab must be open first, since openPersonal looks for the Personal link in
        // the profile's list.
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        openPersonal();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void editsAndANewPhotoAreSavedAndShownOnReopening() throws Exception {
        host.fill("place_birth", "Cebu City");
        host.tap(host.activity.getString(R.string.TITLE_CHANGE_PHOTO));
        host.tap(host.activity.getString(R.string.TITLE_PHOTO_LIBRARY));
        host.allow();
        // Choosing the library must send a document-picker intent, which the harness keeps in
        // host.external.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.getAction());
        // An 80 by 80 ARGB bitmap, saved as a PNG at quality 100 in the cache dir, gives the
        // picker's answer a real image file to decode.
        File png = new File(host.activity.getCacheDir(), "portrait.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with RESULT_OK and a file Uri to that PNG, as a document picker
        // returns its choice.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // After the picker the app must be back on MainActivity before the form can be submitted.
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // back on the profile: the new photo is the member's, and the form shows both on reopening
        assertTrue(SessionManager.auth().photo, SessionManager.auth().photo.contains("/uploads/"));
        // Reopening reloads the form, so the new place of birth shows only if it was saved.
        openPersonal();
        assertTrue(host.screen(), host.texts().contains("Cebu City"));
        // The user_activity records go in as the failure message, so a miss prints what was
        // logged.
        assertTrue(host.server.records("user_activity"), host.server.records("user_activity").contains("Changed the profile photo"));
    }

    @Test
    public void theMarriedNameIsAskedOnlyOfAMarriedWoman() {
        // With no civil status chosen yet, the married-name label is absent.
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_MARRIED_NAME)));
        host.choose("civil_status", host.activity.getString(R.string.TITLE_MARRIED));
        assertTrue(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_MARRIED_NAME)));
        // Choosing Male hides the field again even though Married is still chosen.
        host.choose("gender", "Male");
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_MARRIED_NAME)));
        host.choose("gender", host.activity.getString(R.string.TITLE_FEMALE));
        host.fill("married_name", "Maria R. Dizon");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        // Submitting after OK puts the married name and the stored value "Married" on the
        // session's member.
        assertEquals("Maria R. Dizon", SessionManager.auth().married_name);
        assertEquals("Married", SessionManager.auth().civil_status);
    }

    /** From the profile: the links sit below its header. */
    private void openPersonal() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // Position 2 brings the links below the header into view, and settle lays the list out
        // before the tap looks for the link's text.
        list.scrollToPosition(2);
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_PERSONAL));
    }
}
