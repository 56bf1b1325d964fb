/*
 * Walks a new lawyer's registration through the wizard's seven steps on a 4000 dp tall screen, so
 * each step lays out its fields in one screen. setUp grants the camera and storage permissions,
 * starts at sign-in and opens the wizard. The helpers work together: field() finds a form field by
 * its label through find(), type() writes into it, and photo() answers the camera intent by
 * writing a JPEG to the Uri the app supplies. The main test then reads the last registration
 * record on the server and checks its roll number, last name, upload paths and shown reference
 * code. A second test checks that a roll number already in use shows the contact options.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalin.core.Components.Form.FormField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.Calendar;

import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;

/** A new lawyer registers from the sign-in screen through the wizard's seven steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class RegistrationWizardTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // The permissions are granted before launch so no permission prompt stands between the
        // photo buttons and the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.launch(SignInActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("New lawyer registration");
        // The wizard is a RegistrationFragmentController, the same screen as the status check.
        assertEquals(RegistrationFragmentController.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void sevenStepsGiveAReferenceCode() throws Exception {
        // Step 1, member info. Away from the live hosts the form opens with sample values.
        type("Roll Number *", "56789");
        // Only these fields are typed; the rest keep the sample values the form opens with.
        type("First Name *", "Liza");
        type("Last Name *", "Mendoza");
        type("Email *", "liza.mendoza@newlawyer.example");
        host.tap("Next");
        // Step 2, confirm the member info.
        assertTrue(host.screen(), host.texts().contains("liza.mendoza@newlawyer.example"));
        host.tap("Confirm");
        // Steps 3 and 4, personal and professional info.
        assertTrue(host.screen(), host.texts().contains("Place of Birth *"));
        host.tap("Next");
        assertTrue(host.screen(), host.texts().contains("Law School *"));
        host.tap("Next");
        // Step 5, the certificate of membership from the camera.
        photo("Take a photo of your certificate");
        host.tap("Next");
        // Step 6, the government ID: its sample expiry date has passed, so a later one is picked.
        field("Valid until").vContainer.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the expiry becomes January 31 five years from now, past any
        // current date.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 5, 0, 31);
        host.tap("OK");
        photo("Take a photo of your gov ID");
        host.tap("Next");
        // Step 7, the selfie, then the terms.
        photo("Take a selfie");
        host.tap("Submit");
        // Agree opens up once the terms page has been scrolled through.
        View terms = host.activity.findViewById(R.id.webView);
        // A one-pixel scroll and back registers a scroll without moving the page.
        terms.scrollTo(0, 1);
        terms.scrollTo(0, 0);
        host.tap("Agree");

        JsonArray registrations = JsonParser.parseString(host.server.records("registration")).getAsJsonArray();
        // The last record is the one this run added, since records come in the order they were
        // saved.
        JsonObject saved = registrations.get(registrations.size() - 1).getAsJsonObject();
        assertEquals("56789", saved.get("roll_number").getAsString());
        assertEquals("Mendoza", saved.get("last_name").getAsString());
        // Each uploaded file is stored on the record as a server path under /uploads/.
        assertTrue(saved.get("photo").getAsString().startsWith("/uploads/"));
        assertTrue(saved.get("certificate_membership_file").getAsString().startsWith("/uploads/"));
        assertTrue(saved.get("valid_gov_id").getAsString().startsWith("/uploads/"));
        // The final screen shows the reference code the server gave the registration.
        assertTrue(host.screen(), host.texts().contains(saved.get("reference_code").getAsString()));
    }

    @Test
    public void aRegisteredRollNumberShowsTheContacts() {
        // Roll number 12345 already belongs to a member, so Next shows the contact options instead
        // of the confirm step.
        type("Roll Number *", "12345");
        type("Email *", "maria.reyes@lawmail.example");
        host.tap("Next");
        assertTrue(host.screen(), host.texts().contains("Call IBP National"));
        assertTrue(host.screen(), host.texts().contains("E-mail the membership office"));
    }

    /** The form field whose label is the given text. */
    private FormField field(String label) {
        // Starts from the window's decor view, finds the TextView showing the label, then climbs
        // parents until the enclosing FormField.
        View view = find(host.activity.getWindow().getDecorView(), label);
        while (!(view instanceof FormField)) view = (View) view.getParent();
        return (FormField) view;
    }

    private void type(String label, String text) {
        ((EditText) field(label).vValue).setText(text);
    }

    /** Takes a photo for the field whose button reads placeholder: the camera app writes it. */
    private void photo(String placeholder) throws Exception {
        // The placeholder opens the photo choice, and Take photo sends the camera intent that the
        // harness keeps.
        host.tap(placeholder);
        host.tap(host.activity.getString(R.string.TITLE_TAKE_PHOTO));
        // The app names the output Uri in EXTRA_OUTPUT, and the camera writes the image there.
        Uri output = host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 bitmap is written as a JPEG at quality 90 through the content resolver, since
        // the Uri may be a content Uri.
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, since the image is already at the output Uri.
        host.answer(Activity.RESULT_OK, null);
    }

    private static View find(View view, String text) {
        // contentEquals compares the text with any CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first over the children in order: the first match wins, and null means no view
            // in this subtree shows the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
