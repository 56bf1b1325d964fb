package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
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

import com.pelvalin.core.Components.Form.FormField;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.LifetimeMembershipFragmentController;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer.LawyerRequestDataAdapter;

/** A lawyer's lifetime membership application in four steps. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LawyerLifetimeTest {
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
    public void lawyerAppliesThroughTheFourStepsThenPays() {
        toConventions();
        assertFalse(host.menuItem("Submit").isEnabled());

        // the four other conventions a certificate of compliance asks for, one corrected after
        for (int i = 1; i < 5; i++) convention(i, "Convention " + i, 2019 + i);
        convention(2, "Luzon Regional Convention", 2021);
        assertTrue(host.texts().contains("Luzon Regional Convention"));
        assertFalse(host.texts().contains("Convention 2"));
        host.tapMenu("Submit");
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // the application is stored with its clearance, certificate and the four new attendance certificates
        assertTrue(host.activity instanceof MainActivity);
        JsonObject application = JsonParser.parseString(host.server.records("lifetime_member")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1", application.get("certification_type").getAsString());
        assertTrue(application.get("chapter_clearance").getAsString().startsWith("/uploads/"));
        assertTrue(application.get("legal_aid_certificate").getAsString().startsWith("/uploads/"));
        JsonArray conventions = JsonParser.parseString(application.get("conventions").getAsString()).getAsJsonArray();
        assertEquals(5, conventions.size());
        assertEquals("Luzon Regional Convention", conventions.get(2).getAsJsonObject().get("event_title").getAsString());
        assertEquals("2021-03-10", conventions.get(2).getAsJsonObject().get("event_start").getAsString());
        for (int i = 1; i < 5; i++) {
            assertTrue(conventions.get(i).getAsJsonObject().get("certificate_attendance").getAsString().startsWith("/uploads/"));
        }

        // its status screen; once approved it goes to payment, picked up rather than sent by courier
        ServiceSteps.openApprovedLifetimeRequest(host, application.get("id").getAsString());
        ServiceSteps.seek(host, "Proceed to payment");
        host.tap("Proceed to payment");
        assertTrue(host.texts().contains("₱5,000.00"));
        host.tap("Courier");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        host.tap("Select");
        host.tapMenu("Next");
        assertTrue(host.activity instanceof FormBillingActivity);
        assertEquals(application.get("user_request_id").getAsString(), host.activity.getIntent().getStringExtra("user_request_id"));
        assertTrue(host.texts().contains("Select your preferred payment method"));
        assertTrue(host.server.records("lifetime_member").contains("\"mode_delivery\":1"));
    }

    @Test
    public void aConventionTitleAlreadyListedIsRefused() {
        toConventions();
        // the event log's convention again, typed in another case and spacing
        convention(1, " visayas regional CONVENTION ", 2022);
        assertTrue(host.activity instanceof PageFragmentController);
        assertTrue(host.texts().contains("Convention title already added."));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        host.fill("event_title", "Mindanao Regional Convention");
        host.tapMenu("Submit");
        assertTrue(host.activity instanceof LifetimeMembershipFragmentController);
        assertTrue(host.texts().contains("Mindanao Regional Convention"));
    }

    /** Signs in as an officer of 13 years and walks the first three steps to the conventions. */
    private void toConventions() {
        ServiceSteps.openLifetimeApplication(host, "11223");
        host.tap("Lawyer");
        assertTrue(host.texts().contains("Lifetime membership fee: ₱5,000.00"));
        host.tapMenu("Next");

        // step 1: the requirements the records meet
        assertTrue(host.activity instanceof LifetimeMembershipFragmentController);
        ServiceSteps.seek(host, "13");
        assertTrue(host.texts().contains("Years of Continuous Membership (10 years and above)"));
        host.tapMenu("Next");

        // step 2: the chapter clearance
        upload("Take a photo of chapter clearance", "clearance.png");
        ServiceSteps.seek(host, "Proceed");
        host.tap("Proceed");

        // step 3: the legal aid certificate and its type
        ServiceSteps.seek(host, "Certificate Type *");
        View type = host.input("certification_type");
        ((View.OnClickListener) type).onClick(type);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        host.tap("Select");
        upload("Take a photo of your certificate", "legal-aid.png");
        ServiceSteps.seek(host, "Proceed");
        host.tap("Proceed");

        // step 4: the conventions, the member's attended one filled in from the event log
        ServiceSteps.seek(host, "Visayas Regional Convention");
        assertTrue(host.texts().contains("Visayas Regional Convention"));
    }

    /** Adds or changes the convention of the given slot through its own form. */
    private void convention(int slot, String title, int year) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        int position = ((LawyerRequestDataAdapter) list.getAdapter()).getPositionById("conventions_" + slot);
        list.scrollToPosition(position);
        host.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.follow();
        host.fill("event_title", title);
        date("event_start", year, 2, 10);
        date("event_end", year, 2, 12);
        // a new one needs its certificate of attendance; a corrected one keeps it
        if (host.texts().contains("Add Convention")) upload("Take a photo of certificate", "attendance-" + slot + ".png");
        host.tapMenu("Submit");
    }

    /** Picks a date in the shown date input, as a user does in its picker. */
    private void date(String key, int year, int month, int day) {
        ((FormField<?, ?>) host.input(key)).vContainer.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        host.tap("OK");
    }

    /** Picks a picture from the photo library for the file input showing the given text. */
    private void upload(String text, String name) {
        ServiceSteps.seek(host, text);
        host.tap(text);
        host.tap(host.activity.getString(R.string.TITLE_PHOTO_LIBRARY));
        // the storage permission is asked the first time only
        if (host.external == null || !Intent.ACTION_OPEN_DOCUMENT.equals(host.external.getAction())) host.allow();
        File png = new File(host.activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Scrolls the shown list until the given text shows. */}
