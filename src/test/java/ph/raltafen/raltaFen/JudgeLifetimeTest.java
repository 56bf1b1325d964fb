/*
 * Follows judge 67890 through a lifetime membership application at SDK 35. The applicant details
 * come prefilled from the appointment, the chapter clearance is picked from the photo library as a
 * generated PNG, and the form is submitted. The test then reads the lifetime_member record stored
 * on the test server, opens that request as approved, chooses the second delivery option and
 * checks the billing screen and the stored delivery mode.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;

/** A judge's lifetime membership application, from the Services tab, up to its payment. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JudgeLifetimeTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void judgeAppliesAndGoesToPayment() throws Exception {
        ServiceSteps.openLifetimeApplication(host, "67890");

        // the applicant details come from the judge's appointment, the chapter clearance is uploaded
        assertTrue(host.activity instanceof PageFragmentController);
        ServiceSteps.seek(host, "Regional Trial Court Branch 12");
        assertTrue(host.texts().contains("Judge"));
        ServiceSteps.seek(host, "Upload");
        host.tap("Upload");
        host.tap(host.activity.getString(R.string.TITLE_PHOTO_LIBRARY));
        host.allow();
        // host.external holds the intent the app sent outward; picking from the library must raise
        // ACTION_OPEN_DOCUMENT before a result can be answered.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.getAction());
        File png = new File(host.activity.getCacheDir(), "clearance.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A real 80 by 80 PNG is written to the cache so the app can read an image from the
            // returned URI; PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is delivered as RESULT_OK with the file URI as its data, as a
        // document picker would return it.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_OK));

        assertTrue(host.activity instanceof MainActivity);
        // The first stored record is taken to be this application; the id read from it is used
        // later to open the same request.
        JsonObject application = JsonParser.parseString(host.server.records("lifetime_member")).getAsJsonArray().get(0).getAsJsonObject();
        // The court id "4" is never chosen in the form, so it has to come from the judge's
        // appointment.
        assertEquals("4", application.get("court_id").getAsString());
        assertTrue(application.get("supporting_document").getAsString().startsWith("/uploads/"));

        // its status shows on the request; once approved it goes to payment
        ServiceSteps.openApprovedLifetimeRequest(host, application.get("id").getAsString());
        ServiceSteps.seek(host, "To Pay");
        assertTrue(host.texts().contains("To Pay"));
        host.tapMenu("To Payment");
        // the fee of a lifetime membership, then picked up rather than sent by courier
        assertTrue(host.texts().contains("₱5,000.00"));
        host.tap("Courier");
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // setItemChecked(1) marks the second delivery option, which the test treats as picking up
        // the card instead of courier delivery.
        options.setItemChecked(1, true);
        host.tap("Select");
        host.tapMenu("Next");
        assertTrue(host.activity instanceof FormBillingActivity);
        assertTrue(host.texts().contains("Select your preferred payment method"));
        // The stored record must now show mode_delivery 1, the second option, checked as a
        // substring of the raw JSON.
        assertTrue(host.server.records("lifetime_member").contains("\"mode_delivery\":1"));
    }

    /** Scrolls the shown list until the given text shows. */}
