package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalin.core.Components.Form.FormField;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;

/** What a member does on the way to the services, dues and request forms, shared by their tests. */
final class ServiceSteps {
    private ServiceSteps() {
    }

    /** First start on a phone without a fingerprint sensor: the seeded member signs in, past the banner. */
    static void signInAs(AppHost host, String rollNumber) {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        Dialog banner = ShadowDialog.getLatestDialog();
        if (banner != null && banner.isShowing()) banner.dismiss();
    }

    /** Opens Main's Services tab, where the request links and the member's requests are listed. */
    static void openServices(AppHost host) {
        host.activity.findViewById(R.id.servicesFragment).performClick();
        host.follow();
    }

    /** Signs in as the given member and starts the lifetime membership application from the Services tab. */
    static void openLifetimeApplication(AppHost host, String rollNumber) {
        signInAs(host, rollNumber);
        host.tap("Services");
        // the Services tab keeps its lifetime membership link hidden; its listener starts the application
        host.activity.findViewById(R.id.btnLifetimeMembership).findViewById(R.id.card).performClick();
        host.follow();
    }

    /** Scrolls the shown list until the given text shows. */
    static void seek(AppHost host, String text) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount() && !host.texts().contains(text); i++) {
            list.scrollToPosition(i);
            host.settle();
        }
    }

    /** From the dashboard's Annual dues card to the dues form, which the pay card opens. */
    static void openDuesForm(AppHost host) {
        // the record shortcuts sit below the user card
        ((RecyclerView) host.activity.findViewById(R.id.listView)).scrollToPosition(2);
        host.settle();
        host.tap(host.activity.getString(R.string.annual_dues));
        host.tap("Pay Now");
        assertEquals(host.screen(), AnnualDueFormActivity.class, host.activity.getClass());
    }

    /** Scrolls the shown list (R.id.listView) so that its given row is on screen. */
    static void show(AppHost host, int row) {
        ((RecyclerView) host.activity.findViewById(R.id.listView)).scrollToPosition(row);
        host.settle();
    }

    /** Opens the select input with the given key and picks the option that reads text. */
    static void choose(AppHost host, String key, String text) {
        ((FormField<?, ?>) host.input(key)).vContainer.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) shadowOf(list).performItemClick(i);
        }
        host.tap("Select");
    }

    /** From the Services tab: the lifetime request shows In Review; once the backend approves it, it is opened again. */
    static void openApprovedLifetimeRequest(AppHost host, String applicationId) {
        seek(host, "Lifetime Membership");
        host.tap("Lifetime Membership");
        seek(host, "In Review");
        assertTrue(host.texts().contains("In Review"));
        host.activity.onBackPressed();
        host.follow();
        assertTrue(host.server.review("lifetime_member", applicationId, true, null));
        host.tap("Lifetime Membership");
    }

    /** Takes a photo for the file input whose button reads placeholder: the camera app writes it. */
    static void photo(AppHost host, String placeholder) throws Exception {
        photo(host, placeholder, host.activity.getString(R.string.TITLE_TAKE_PHOTO));
    }

    /** The same, where the camera is the option named option. */
    static void photo(AppHost host, String placeholder, String option) throws Exception {
        // the member allows the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.tap(placeholder);
        host.tap(option);
        assertNotNull(host.screen(), host.external);
        Uri output = host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.answer(Activity.RESULT_OK, null);
    }
}
