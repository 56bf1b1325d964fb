package ph.raltafen.raltaFen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Controllers.Services.LifetimeMembershipFragmentController;

/** J31: a lawyer's lifetime membership application in four steps. */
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
    public void lawyerWalksTheStepsToTheConventionsFromTheEventLog() {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, "11223", "Passw0rd!");
        host.tap("Services");
        // the Services tab keeps its lifetime membership link hidden; its listener starts the application
        host.activity.findViewById(R.id.btnLifetimeMembership).findViewById(R.id.card).performClick();
        host.follow();
        host.tap("Lawyer");
        assertTrue(host.texts().contains("Lifetime membership fee: ₱5,000.00"));
        host.tapMenu("Next");

        // step 1: the requirements the records meet
        assertTrue(host.activity instanceof LifetimeMembershipFragmentController);
        seek("13");
        assertTrue(host.texts().contains("Years of Continuous Membership (10 years and above)"));
        host.tapMenu("Next");

        // step 2: the chapter clearance
        upload("Take a photo of chapter clearance", "clearance.png");
        seek("Proceed");
        host.tap("Proceed");

        // step 3: the legal aid certificate and its type
        seek("Certificate Type *");
        View type = host.input("certification_type");
        ((View.OnClickListener) type).onClick(type);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        host.tap("Select");
        upload("Take a photo of your certificate", "legal-aid.png");
        seek("Proceed");
        host.tap("Proceed");

        // step 4: the conventions, the member's attended one filled in from the event log
        seek("Visayas Regional Convention");
        assertTrue(host.texts().contains("Visayas Regional Convention"));
        assertFalse(host.menuItem("Submit").isEnabled());
    }

    /** Picks a picture from the photo library for the file input showing the given text. */
    private void upload(String text, String name) {
        seek(text);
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

    /** Scrolls the shown list until the given text shows. */
    private void seek(String text) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount() && !host.texts().contains(text); i++) {
            list.scrollToPosition(i);
            host.settle();
        }
    }
}
