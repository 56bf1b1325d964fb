/*
 * Covers sending a government ID photo from the profile. setUp grants the camera and storage
 * permissions. Each test then signs in as a seeded member whose ID is in a set state and opens the
 * Government ID form from the profile. A photo is taken by writing a small JPEG where the camera
 * intent asked, and the form is submitted. The rejected case ends with status 2 and an uploaded
 * file in the user record. The expired case shows the old photo refused and then field errors,
 * with the status left at 1. The h4000dp qualifier gives a very tall screen, so more of each list
 * is laid out at once.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Controllers.Services.ValidIDFormActivity;

/** A member sends a government ID with its photo from the profile's Government ID link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ValidIdTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Granted before any screen opens, so the photo step meets no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AccountSteps.noFingerprintSensor();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void rejectedIdIsSentAgainWithANewPhotoAndShowsAsSubmitted() throws Exception {
        // The review is done before sign-in, so the ID is already rejected with the reason
        // "Blurred photo" when the form opens.
        host.server.review("valid_identification", "1", false, "Blurred photo");
        signIn("12345");
        openGovernmentId();
        assertTrue(host.screen(), host.texts().containsAll(List.of("Rejected", "Blurred photo", "P1234567")));

        photo();
        host.tap("Submit");
        host.tap("Ok"); // "Your government ID has been sent for verification."

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        JsonObject user = user("12345");
        // Sending moves the status to 2, and the photo is stored under an /uploads/ path.
        assertEquals(2, user.get("valid_identification_status").getAsInt());
        assertTrue(user.get("valid_identification_file").getAsString().startsWith("/uploads/"));
        // reopened from the profile, the ID shows as sent and can't be sent again
        host.tap("Government ID");
        assertTrue(host.screen(), host.texts().contains("Submitted for verification"));
        // The form reopens with no Submit text, so the sent ID can't be sent again.
        assertFalse(host.screen(), host.texts().contains("Submit"));
    }

    @Test
    public void expiredIdNeedsANewPhotoAndAnExpiryDateFromToday() throws Exception {
        signIn("23456");
        openGovernmentId();
        assertTrue(host.screen(), host.texts().contains("Expired"));

        // the photo on file can't be sent again
        host.tap("Submit");
        assertEquals("Take a new photo of your government ID before you submit it again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap("Ok");
        // with a new photo, the old expiry date and an empty ID number keep the form from going out
        photo();
        // Clearing the ID number adds a required-field error next to the expiry-date error.
        host.fill("valid_identification_number", "");
        host.tap("Submit");
        host.tap("Ok"); // "Please correct the fields marked below."
        // Formatted as a short month name, an unpadded day and a four-digit year in US English,
        // matching how the error message prints the date.
        String today = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date());
        assertTrue(host.screen(), host.texts().containsAll(List.of(
                "The valid_identification_number field is required.",
                "The valid_identification_expiration_date must be a date on or after " + today + ".")));
        assertEquals(host.screen(), ValidIDFormActivity.class, host.activity.getClass());
        // The failed submit leaves this member's status at 1.
        assertEquals(1, user("23456").get("valid_identification_status").getAsInt());
    }

    /**
     * Unlike StartRoutingTest's signIn, no fingerprint offer is dismissed here, because setUp
     * already called noFingerprintSensor.
     */
    private void signIn(String rollNumber) {
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }

    /** From Main, the profile's Government ID link. */
    private void openGovernmentId() {
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The Government ID link is below the profile's first rows, so row 2 is scrolled into view
        // before tapping.
        list.scrollToPosition(2);
        host.settle();
        host.tap("Government ID");
        assertEquals(host.screen(), ValidIDFormActivity.class, host.activity.getClass());
    }

    /** Takes a new photo of the ID: the camera app writes it where the app asked. */
    private void photo() throws Exception {
        host.tap("Upload Valid ID");
        host.tap(host.activity.getString(R.string.TITLE_TAKE_PHOTO));
        // The camera intent recorded by the host carries the output Uri the app chose. A 40 by 30
        // JPEG at quality 90 is written there, and RESULT_OK is returned with no data, as a camera
        // app does when EXTRA_OUTPUT is given.
        Uri output = host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.answer(Activity.RESULT_OK, null);
    }

    /**
     * Returns the user record whose roll_number equals the given one. If none matches, the test
     * fails with an AssertionError naming the roll number.
     */
    private JsonObject user(String rollNumber) {
        for (var e : JsonParser.parseString(host.server.records("user")).getAsJsonArray()) {
            if (rollNumber.equals(e.getAsJsonObject().get("roll_number").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(rollNumber);
    }
}
