/*
 * Covers the annual-dues dispute form that the dues form's Dispute button opens for a member in
 * arrears. One test files a dispute with receipt, amount, payment mode and proof photo. The server
 * then marks it unverified with a remark, the test reopens it through NavigationManager with the
 * record's user_request_id, and resubmits it with a new receipt. The other test submits nothing
 * and expects the form to be refused. Records are read back from the server's
 * "annual_dues_dispute" list.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Services.AnnualDueDisputeFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

@RunWith(RobolectricTestRunner.class)
public class DuesDisputeTest {
    /**
     * Two years before the current year, kept as a String because it is both chosen as an option
     * label and compared with the stored calendar_year text. Example: in year Y it holds Y minus
     * 2.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2);
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // two years in arrears; the dues form's Dispute opens a new dispute
        ServiceSteps.signInAs(host, "23456");
        ServiceSteps.openDuesForm(host);
        host.tap(host.activity.getString(R.string.TITLE_DISPUTE));
        // Every test starts from the dispute form, so setUp fails early if the Dispute tap opened
        // anything else.
        assertEquals(host.screen(), AnnualDueDisputeFormActivity.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JsonObject dispute() {
        // Reads the first stored record; with none, get(0) throws. The resubmission check reads
        // index 0 as well, so it expects the resent values on that same first record.
        return JsonParser.parseString(host.server.records("annual_dues_dispute")).getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void disputeIsFiledWithProofThenResubmittedWhenUnverified() throws Exception {
        ServiceSteps.choose(host, "calendar_year", YEAR);
        host.fill("official_receipt", "OR-7781");
        ServiceSteps.show(host, 5);
        // the year's arrears on record: 1,500 dues and 300 late fee
        assertTrue(host.screen(), host.texts().contains("Arrears on record ₱1,800.00"));
        // The amount entered equals the arrears shown, 1,500 plus 300.
        host.fill("amount", "1800");
        ServiceSteps.show(host, 6);
        ServiceSteps.choose(host, "mode_payment", "Paid to Chapter");
        ServiceSteps.show(host, 7);
        ServiceSteps.photo(host, host.activity.getString(R.string.proof_payment_placeholder));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), AnnualDueFormActivity.class, host.activity.getClass());

        JsonObject filed = dispute();
        assertEquals(YEAR, filed.get("calendar_year").getAsString());
        assertEquals("Paid to Chapter", filed.get("mode_payment").getAsString());
        // Only the path prefix of the uploaded proof is checked.
        assertTrue(filed.get("image").getAsString().startsWith("/uploads/"));

        // the office finds the receipt unreadable; the member opens the request from the Services tab
        host.server.review("annual_dues_dispute", filed.get("id").getAsString(), false, "The receipt is unreadable.");
        HashMap<String, Serializable> data = new HashMap<>();
        // The form is reopened by the user_request_id stored on the dispute, passed under the
        // app's KEY_ID string; 1101 is the request code handed along with it.
        data.put(host.activity.getString(R.string.KEY_ID), filed.get("user_request_id").getAsString());
        NavigationManager.pushActivity(AnnualDueDisputeFormActivity.class, data, 1101);
        // Following lets the pushed activity start before its texts are checked.
        host.follow();
        assertTrue(host.screen(), host.texts().contains("Unverified"));
        assertTrue(host.screen(), host.texts().contains("The receipt is unreadable."));

        ServiceSteps.show(host, 8);
        host.fill("official_receipt", "OR-7782");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        JsonObject resent = dispute();
        // Status 0 with the new receipt number shows that the dispute was sent again carrying the
        // edited field.
        assertEquals(0, resent.get("status").getAsInt());
        assertEquals("OR-7782", resent.get("official_receipt").getAsString());
    }

    @Test
    public void theYearAndAmountAreRequired() {
        // Submitting with no year or amount stops at validation, and the server's list stays an
        // empty JSON array.
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(host.activity.getString(R.string.MESSAGE_ERROR_FORM_INVALID),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals("[]", host.server.records("annual_dues_dispute"));
    }
}
