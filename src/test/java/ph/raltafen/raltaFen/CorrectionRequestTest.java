package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionChapterFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionMembershipFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionNameFormActivity;
import ph.raltafen.raltaFen.Fragments.Correction.ChangeRequest;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;

@RunWith(RobolectricTestRunner.class)
public class CorrectionRequestTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        ServiceSteps.signInAs(host, "12345");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens a correction form as the Services tab's link (or request row) does. */
    private void open(Class<?> form, HashMap<String, Serializable> data) {
        NavigationManager.presentActivity(form, data, 1100);
        host.follow();
        assertEquals(host.screen(), form, host.activity.getClass());
    }

    private JsonObject changeRequest() {
        JsonArray all = JsonParser.parseString(host.server.records("change_request")).getAsJsonArray();
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private void pickDate(String key, int year) {
        ((FormField<?, ?>) host.input(key)).vContainer.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, 2, 1);
        host.tap("OK");
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void chapterCorrectionIsSentThenResubmittedWhenSentBack() throws Exception {
        open(CorrectionChapterFormActivity.class, new HashMap<>());
        ServiceSteps.choose(host, "chapter_id", "Quezon City");
        pickDate("start_date", Calendar.getInstance().get(Calendar.YEAR) - 1);
        ServiceSteps.show(host, 5);
        host.fill("notes", "Transferred to the Quezon City chapter.");
        ServiceSteps.show(host, 7);
        ServiceSteps.photo(host, host.activity.getString(R.string.supporting_documents_placeholder));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());

        JsonObject sent = changeRequest();
        assertEquals(0, sent.get("type").getAsInt());
        assertTrue(sent.get("details").toString().contains("{\"field\":\"chapter_id\",\"value\":\"4\",\"old_value\":\"3\"}"));
        assertTrue(sent.get("supporting_document").getAsString().startsWith("/uploads/"));

        // sent back for changes; its request row loads the change request and opens it
        host.server.review("change_request", sent.get("id").getAsString(), false, "The certificate is not signed.");
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_request_id", sent.get("user_request_id").getAsString());
        String[] found = new String[1];
        HttpClientApi.loadChangeRequestByRequestId(params, response -> found[0] = (String) response, error -> { });
        host.settle();
        HashMap<String, Serializable> data = new HashMap<>();
        data.put("change_request", (ChangeRequest) ChangeRequest.initWithJson(found[0]).getItems().get(0));
        open(CorrectionChapterFormActivity.class, data);
        assertTrue(host.screen(), host.texts().contains("Resubmit"));
        assertTrue(host.screen(), host.texts().contains("The certificate is not signed."));
        ServiceSteps.show(host, 7);
        assertTrue(host.screen(), host.texts().contains("Quezon City"));

        ServiceSteps.show(host, 10);
        host.fill("notes", "Signed certificate from the chapter secretary.");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        JsonObject resent = changeRequest();
        assertEquals(0, resent.get("status").getAsInt());
        assertEquals("Signed certificate from the chapter secretary.", resent.get("notes").getAsString());
    }

    @Test
    public void nameCorrectionNeedsAReasonADocumentAndAChange() throws Exception {
        open(CorrectionNameFormActivity.class, new HashMap<>());
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        assertEquals(host.activity.getString(R.string.MESSAGE_ERROR_FORM_INVALID), dialogText());
        host.tap(host.activity.getString(R.string.TITLE_OK));

        ServiceSteps.show(host, 7);
        host.fill("notes", "My surname was misspelled.");
        ServiceSteps.show(host, 9);
        ServiceSteps.photo(host, host.activity.getString(R.string.supporting_documents_placeholder));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        assertEquals(host.activity.getString(R.string.change_request_form_no_changes), dialogText());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals("[]", host.server.records("change_request"));

        ServiceSteps.show(host, 4);
        host.fill("last_name", "Reyes-Santos");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        JsonObject sent = changeRequest();
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("[{\"field\":\"last_name\",\"value\":\"Reyes-Santos\",\"old_value\":\"Reyes\"}]", sent.get("details").toString());
    }

    @Test
    public void anAnnualMemberAsksForLifetimeMembership() throws Exception {
        open(CorrectionMembershipFormActivity.class, new HashMap<>());
        assertTrue(host.screen(), host.texts().contains("Annual to Lifetime"));
        ServiceSteps.show(host, 3);
        host.fill("lifetime_roll_number", "LM-0815");
        ServiceSteps.show(host, 4);
        pickDate("lifetime_membership_date", 2015);
        ServiceSteps.show(host, 8);
        ServiceSteps.photo(host, host.activity.getString(R.string.supporting_documents_placeholder));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        JsonObject sent = changeRequest();
        assertEquals(1, sent.get("type").getAsInt());
        assertTrue(sent.get("details").toString().contains("\"value\":\"LM-0815\""));
    }
}
