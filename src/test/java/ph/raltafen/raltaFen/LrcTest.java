/*
 * Robolectric tests of signing the LRC for a member whose registration is approved. Each test
 * signs in as roll 90123 from the splash screen and reaches the dashboard showing the "Complete
 * your LRC" prompt. It then supplies a signature, either drawn on the pad or picked as a PNG
 * through the document picker. After submitting, the tests check that the dashboard prompt is gone
 * and that the server's registration record for 90123 has status 5. One AppHost per test drives
 * taps, permission grants and activity results, and is stopped in tearDown.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;

@RunWith(RobolectricTestRunner.class)
public class LrcTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // 90123's registration is approved and waits for the signed LRC
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, "90123", "Passw0rd!");
        // Passing host.screen() as the assertion message makes a failure report what was showing
        // at that moment.
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Complete your LRC"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aDrawnSignatureIsSubmitted() {
        // the prompt at the first sign-in after approval opens the LRC
        host.tap("Proceed");
        assertEquals(host.screen(), PageFragmentController.class, host.activity.getClass());
        // Matched by substring because the shown text holds more than the roll number itself.
        assertTrue(host.screen(), host.texts().stream().anyMatch(t -> t.contains("Roll number: 90123")));
        assertTrue(host.screen(), host.texts().contains("1 out of 1"));
        host.tap(host.activity.getString(R.string.TITLE_LRC_SIGN));
        sign(host.activity.findViewById(R.id.signature));
        host.tapMenu("Submit");
        // In this flow, Submit is followed by a permission prompt; allow() answers it before OK
        // closes the result dialog.
        host.allow();
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // back on the dashboard, the user card no longer asks for the LRC
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertFalse(host.screen(), host.texts().contains("Complete your LRC"));
        JsonObject reg = registration();
        // Status 5 is what the record holds once the signature is accepted, and the stored
        // signature's file name ends in .png.
        assertEquals(5, reg.get("status").getAsInt());
        assertTrue(reg.toString(), reg.get("lrc_signature").getAsString().endsWith(".png"));
    }

    @Test
    public void aPickedImageIsSubmittedAndAnEmptyPadIsNot() throws Exception {
        // the LRC card on the dashboard opens the LRC too
        host.tap("Cancel");
        host.tap("Complete your LRC");
        host.tap(host.activity.getString(R.string.TITLE_LRC_SIGN));
        // Submit starts disabled on an empty pad and returns to disabled after Clear, so an empty
        // pad cannot be submitted.
        assertFalse(host.menuItem("Submit").isEnabled());
        sign(host.activity.findViewById(R.id.signature));
        host.tap(host.activity.getString(R.string.TITLE_CLEAR));
        assertFalse(host.menuItem("Submit").isEnabled());

        host.tap(host.activity.getString(R.string.TITLE_LRC_PICK_SIGNATURE));
        host.allow();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.getAction());
        // A 60 by 20 ARGB PNG is written to the app's cache directory and handed back as the
        // picker's result through a file URI.
        File png = new File(host.activity.getCacheDir(), "my-signature.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        host.tapMenu("Submit");
        host.tap(host.activity.getString(R.string.TITLE_OK));

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertEquals(5, registration().get("status").getAsInt());
    }

    /**
     * Parses the server's registration table as a JSON array and returns the first row whose
     * roll_number is 90123. If no row matches, the test fails with an AssertionError.
     */
    private JsonObject registration() {
        for (var e : JsonParser.parseString(host.server.records("registration")).getAsJsonArray()) {
            if ("90123".equals(e.getAsJsonObject().get("roll_number").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no registration of 90123");
    }

    /** Draws a stroke across the pad, as a finger would. */
    private void sign(View pad) {
        // The stroke goes down at (20, 40). It then makes eight moves 20 ms apart: x = 20 + 25i
        // runs 45 to 220, and y = 40 + (i % 3) * 30 cycles 70, 100, 40. It lifts at (220, 60) at t
        // + 200. All events share the same down time t.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 25, 40 + (i % 3) * 30, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 220, 60, 0));
        // settle() is called before returning so the pad's reaction to the stroke reaches the
        // views the caller checks next.
        host.settle();
    }
}
