package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.IBPIDFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.IBPIDGenerateFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;

@RunWith(RobolectricTestRunner.class)
public class IbpIdRequestTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // the member holds an issued IBP ID, so a new request replaces it
        ServiceSteps.signInAs(host, "12345");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the ID request form as the Services tab's Request IBP ID link does. */
    private void openForm() {
        NavigationManager.presentActivity(IBPIDFormActivity.class, new HashMap<>(), 1103);
        host.follow();
        assertEquals(host.screen(), IBPIDFormActivity.class, host.activity.getClass());
    }

    /** The shown dialog's message: the replacement prompt's own view, or an alert's. */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.message);
        if (message == null) message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Fills in a replacement for a damaged card, delivered by courier, and confirms the card. */
    private Intent requestReplacement() throws Exception {
        openForm();
        assertTrue(dialogText(), dialogText().startsWith("Your current IBP ID was issued on"));
        host.tap("Proceed");
        ServiceSteps.choose(host, "replacement_reason", "Damaged/Expired Card");
        ServiceSteps.show(host, 2);
        ServiceSteps.photo(host, "Take a photo of your ID");
        ServiceSteps.show(host, 7);
        ServiceSteps.choose(host, "mode_delivery", "Courier");
        ServiceSteps.show(host, 8);
        // the ID fee and the courier fee
        assertTrue(host.screen(), host.texts().contains("Courier Fee"));
        assertTrue(host.screen(), host.texts().contains("₱650.00"));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));

        // the card preview, with the member's details
        assertEquals(host.screen(), IBPIDGenerateFormActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("12345"));
        assertTrue(host.screen(), host.texts().contains("Maria"));
        host.activity.findViewById(R.id.switchButton).performClick();
        host.settle();
        host.press(host.activity.getString(R.string.TITLE_SUBMIT));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aReplacementIdIsRequestedAndGoesToPayment() throws Exception {
        Intent billing = requestReplacement();
        assertNotNull(billing);
        assertEquals(FormBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(Constants.PaymentType.IBPID, billing.getSerializableExtra(host.activity.getString(R.string.KEY_TYPE)));

        JsonArray ids = JsonParser.parseString(host.server.records("ibp_id")).getAsJsonArray();
        JsonObject sent = ids.get(ids.size() - 1).getAsJsonObject();
        assertEquals(sent.get("user_request_id").getAsString(), billing.getStringExtra("user_request_id"));
        assertEquals("0", sent.get("replacement_reason").getAsString());
        assertEquals(0, sent.get("mode_delivery").getAsInt());
        assertEquals("Pasig", sent.get("delivery_address_city").getAsString());
        assertTrue(sent.get("proof").getAsString().startsWith("/uploads/"));
    }

    @Test
    public void anUnpaidRequestBlocksANewOne() throws Exception {
        requestReplacement();
        // the member leaves payment for later and asks again
        host.activity.finish();
        host.follow();
        host.activity.finish();
        host.follow();
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        openForm();
        assertTrue(dialogText(), dialogText().startsWith("You have a pending IBP ID request that is unpaid."));
        host.tap("Cancel");
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }
}
