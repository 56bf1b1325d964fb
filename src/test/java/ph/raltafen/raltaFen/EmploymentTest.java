/*
 * Opens the profile's employment screen in edit mode for a signed-in member, then checks saving
 * and refusal. The first test picks new entries, rewrites the business address through its address
 * form, and saves. It then reads the stored user record back and reopens the screen. The second
 * test enters a bad email and website and checks that the stored email is unchanged, then empties
 * the street. pick and find locate a select field by its label text so its option dialog can be
 * opened.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalin.core.Components.Form.FormField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ph.raltafen.raltaFen.Activities.Profile.EmploymentActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

/** The profile's Employment link: the member edits the employment details and saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class EmploymentTest {
    /**
     * The business address already on record, joined by newlines in the order the form shows it:
     * street, barangay, city, province, ZIP code. Tapping this text opens the address form.
     */
    private static final String OLD_ADDRESS = "12F Tower One, Ayala Ave\nBel-Air\nMakati\nMetro Manila\n1226";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        host.tap(host.activity.getString(R.string.TITLE_EMPLOYMENT));
        assertEquals(host.screen(), EmploymentActivity.class, host.activity.getClass());
        // Every test starts from the edit mode reached by tapping Edit.
        host.tap("Edit");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pickedSchoolFieldAndAddressAreSavedAndShownOnReopening() {
        // Each pair taps the current value and then the new one, first for the law school and then
        // for the field of specialization.
        host.tap("Ateneo de Manila University School of Law");
        host.tap("San Beda University College of Law");
        host.tap("Criminal Law");
        host.tap("Corporate Law");
        // the address form offers the provinces, their cities and barangays
        host.tap(OLD_ADDRESS);
        // The picks run in this order because the city options follow the province and the
        // barangays follow the city.
        pick("Province *", "Cebu");
        pick("City/Town/District *", "Cebu City");
        pick("Barangay", "Lahug");
        host.fill("street", "88 Osmena Blvd");
        host.fill("zip_code", "6000");
        host.tap("Submit");
        // Submit closes the address form, Save sends the employment details, and Ok dismisses the
        // confirmation, after which the app returns to MainActivity.
        host.tap("Save");
        host.tap("Ok"); // "Your employment details has been updated"
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());

        JsonObject saved = user().getAsJsonObject("employment");
        // The chosen school and field are stored by id, both 3 here. The barangay key is spelled
        // baranggay in the stored record.
        assertEquals(3, saved.get("law_school_id").getAsInt());
        assertEquals(3, saved.get("field_specialization_id").getAsInt());
        assertEquals("Lahug", saved.getAsJsonObject("business_address").get("baranggay").getAsString());
        // reopened, the form shows what was saved
        host.tap(host.activity.getString(R.string.TITLE_EMPLOYMENT));
        // The reopened form shows the address in the same newline-joined order as OLD_ADDRESS.
        assertTrue(host.screen(), host.texts().containsAll(List.of("San Beda University College of Law",
                "Corporate Law", "88 Osmena Blvd\nLahug\nCebu City\nCebu\n6000")));
    }

    @Test
    public void invalidBusinessEmailAndWebsiteAndAnAddressWithoutStreetAreRefused() {
        host.fill("business_email", "office at reyes");
        host.fill("business_website", "reyes law");
        host.tap("Save");
        // The server's validation messages appear on the form, and the screen stays on
        // EmploymentActivity.
        assertTrue(host.screen(), host.texts().containsAll(List.of("The business_email must be a valid email address.",
                "The business_website must be a valid URL.")));
        assertEquals(host.screen(), EmploymentActivity.class, host.activity.getClass());
        // The stored email is unchanged, so the refused save wrote nothing.
        assertEquals("office@reyessantoslaw.example", user().getAsJsonObject("employment").get("business_email").getAsString());

        host.tap(OLD_ADDRESS);
        host.fill("street", "");
        host.tap("Submit");
        // With the street cleared, the address form refuses and shows a required-field error for
        // it.
        host.tap("Ok"); // "Please correct the fields marked below."
        assertTrue(host.screen(), host.texts().contains("The street field is required."));
    }

    /** Opens the select field with the given label and picks an option in its dialog. */
    private void pick(String label, String option) {
        // Precondition: label is the exact text of a view inside a FormField. The walk up the
        // parents stops at the first FormField; if the label is not shown at all, view is null and
        // the loop throws. The settle lets the option dialog open before its option and Select are
        // tapped.
        View view = find(host.activity.getWindow().getDecorView(), label);
        while (!(view instanceof FormField)) view = (View) view.getParent();
        ((FormField<?, ?>) view).vContainer.performClick();
        host.settle();
        host.tap(option);
        host.tap("Select");
    }

    private JsonObject user() {
        // Reads the first record of the server's user list; the assertions treat it as the
        // signed-in member.
        return JsonParser.parseString(host.server.records("user")).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static View find(View view, String text) {
        // Depth-first search in child order, where the first TextView whose text equals the string
        // wins. contentEquals compares characters, so styled text still matches. The method
        // returns null if nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
