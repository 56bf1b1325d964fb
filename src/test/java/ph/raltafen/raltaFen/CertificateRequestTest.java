/*
 * Robolectric tests of the certificate request form. Each test launches the app, signs in as a
 * chosen member and opens the form from the services tab, and that member's fixture data decide
 * which certificates, purposes and fees are offered. Paid certificates end by starting the billing
 * screen with the new request's id, which record looks up in the fake server. Certificates
 * answered with Submit are written to the user_certificate collection. options opens a select
 * field's picker to read its choices, and find searches the view tree for an exact text.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalin.core.Components.Form.FormField;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Models.Services.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CertificateRequestTest {
    private AppHost host;

    @Before
    public void setUp() {
        // setUp does not sign in here; each test picks its member through openForm.
        host = new AppHost();
        // a phone without the Play Store: the in-app review answers that it is not available
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openForm(String rollNumber) {
        // Set before the splash is launched, so the screens started afterwards see no fingerprint
        // sensor.
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        // The banner is dismissed only if a dialog exists, so members who get none still pass.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // the new banner
        // The services tab is clicked by id, and follow() brings host.activity up to date before
        // Request Certificate is tapped.
        host.activity.findViewById(R.id.servicesFragment).performClick();
        host.follow();
        host.tap("Request Certificate");
    }

    @Test
    public void aGoodStandingCertificateIsCreatedAndHandedToPayment() {
        openForm("12345");
        // an annual member is not offered the certificate of life membership
        assertFalse(options("Certificate *").contains("Life Membership"));
        host.pick("Certificate *", "Good Standing and No Pending Case");
        host.pick("Purpose *", "Employment", "Promotion");
        host.pick("Issue date *", "Dated today (receive next business day)");
        // two certificates per purpose, at both types' fees
        assertTrue(host.screen(), host.texts().contains("Certification Fee x4"));
        assertTrue(host.screen(), host.texts().contains("\u20b1500.00"));

        host.press("Next");
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FormBillingActivity.class.getName(), billing.getComponent().getClassName());
        // Here the type extra is read with the literal key "type", and the request id arrives as a
        // string extra used to find the created record.
        assertEquals(Constants.PaymentType.UserRequest, billing.getSerializableExtra("type"));
        JsonObject created = record("user_request", billing.getStringExtra("user_request_id"));
        // The stored request keeps the picked purposes comma-joined in pick order, along with
        // numeric codes for the certificate type and the issue date choice.
        assertEquals(1, created.get("type").getAsInt());
        assertEquals("Employment,Promotion", created.get("purpose").getAsString());
        assertEquals(1, created.get("issue_date_preference").getAsInt());
    }

    @Test
    public void aLifetimeMemberRequestsTheLifeMembershipCertificateWithNoPurpose() {
        // Picking Life Membership hides the Purpose field and bills one certificate. The record is
        // still saved with the purpose Others.
        openForm("78012");
        host.pick("Certificate *", "Life Membership");
        assertFalse(host.screen(), host.texts().contains("Purpose *"));
        assertTrue(host.screen(), host.texts().contains("Certification Fee x1"));
        host.press("Next");
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JsonObject created = record("user_request", billing.getStringExtra("user_request_id"));
        assertEquals(5, created.get("type").getAsInt());
        assertEquals("Others", created.get("purpose").getAsString());
    }

    @Test
    public void anAttendanceCertificateIsGeneratedFromAScannedTicket() {
        openForm("12345");
        host.pick("Certificate *", "Attendance/Appearance");
        // only the ticket scanned at its event counts for attendance
        host.pick("Event", "Visayas Regional Convention");
        host.tap("Submit");
        // Submit shows a confirmation dialog instead of starting billing, and its Ok returns to
        // the My requests list.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Certificate generated.", message.getText().toString());
        host.tap("Ok");
        assertTrue(host.screen(), host.texts().contains("My requests"));
        JsonArray certificates = JsonParser.parseString(host.server.records("user_certificate")).getAsJsonArray();
        // The newest certificate is the array's last element; it links to user ticket 2 from the
        // fixture.
        JsonObject made = certificates.get(certificates.size() - 1).getAsJsonObject();
        assertEquals(6, made.get("type").getAsInt());
        assertEquals("2", made.get("user_ticket_id").getAsString());
    }

    @Test
    public void unpaidDuesOrNoTicketKeepTheRequestFromGoingOn() {
        // Good Standing shows a pay-your-dues notice, and Next stays disabled even with every
        // field filled.
        openForm("23456");
        host.pick("Certificate *", "Good Standing");
        assertTrue(host.screen(), host.texts().contains("Pay your dues"));
        host.pick("Purpose *", "Employment");
        host.pick("Issue date *", "Dated today (receive next business day)");
        assertFalse(host.screen(), find(host.activity.getWindow().getDecorView(), "Next").isEnabled());
        // a member without event tickets has no event to choose
        host.pick("Certificate *", "Participation");
        assertTrue(host.screen(), host.texts().contains("No Tickets"));
        assertFalse(host.screen(), find(host.activity.getWindow().getDecorView(), "Submit").isEnabled());
    }

    /**
     * Parses the whole collection on each call and compares ids by their string form, so numeric
     * ids match too. A missing id fails the test with the collection name and the id.
     */
    private JsonObject record(String collection, String id) {
        for (JsonElement e : JsonParser.parseString(host.server.records(collection)).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("No " + collection + " " + id);
    }

    /** The options the select field with the given label offers; the picker is closed again. */
    private List<String> options(String label) {
        View view = find(host.activity.getWindow().getDecorView(), label);
        while (!(view instanceof FormField)) view = (View) view.getParent();
        ((FormField<?, ?>) view).vContainer.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        // Each adapter item is turned into text with String.valueOf, so the list holds each
        // option's toString form.
        for (int i = 0; i < list.getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        // Closing the picker leaves the form ready for the next pick.
        host.tap("Close");
        return out;
    }

    /**
     * Depth-first, parent before children: returns the first view whose text matches exactly and
     * case-sensitively, hidden views included, or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
