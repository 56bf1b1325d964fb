/*
 * Tests the Services tab's request links, request list and blocking notices. openServices turns
 * off the fingerprint sensor, launches the app from the splash screen, signs in with the given
 * roll number, dismisses any banner and opens the Services tab. The tests check that a clear
 * member can use both request links and open paid or delivered requests, and that a rejected ID or
 * unpaid dues disables links and shows a notice that opens the matching form. The last test builds
 * a CardLink on its own to check that disabling it before a listener is set keeps its card from
 * taking taps.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextThemeWrapper;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ph.raltafen.raltaFen.Components.CardLink;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CertificateRequestFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.ValidIDFormActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openServices(String rollNumber) {
        // With no fingerprint sensor, sign-in goes through the roll number and password form.
        AccountSteps.noFingerprintSensor();
        host.launch(ph.raltafen.raltaFen.Controllers.Home.SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        // Every member here signs in with the same password.
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // the new banner
        // Clicks the Services item by its id, then follows to the screen it opens.
        host.activity.findViewById(R.id.servicesFragment).performClick();
        host.follow();
    }

    @Test
    public void servicesTabListsTheMembersRequestsWithTheirStatus() {
        openServices("12345");
        assertTrue(host.screen(), host.texts().contains("My requests"));
        // With no blocks, both request links are enabled.
        assertTrue(host.activity.findViewById(R.id.btnRequestCertificate).isEnabled());
        assertTrue(host.activity.findViewById(R.id.btnRequestIBPID).isEnabled());

        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The requests sit at the end of the list, so scrolling to the last position shows them.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(host.screen(), host.texts().contains("Certificate of Good Standing"));
        assertTrue(host.screen(), host.texts().contains("Paid"));
        assertTrue(host.screen(), host.texts().contains("IBP ID"));
        assertTrue(host.screen(), host.texts().contains("Delivered"));

        // a delivered ID request opens the ID in place
        host.tap("IBP ID");
        // A delivered ID request opens the ID in place, and the ID shows its receipt number.
        assertTrue(host.screen(), host.texts().contains("OR-1001"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aPaidCertificateRequestOpensReadOnlyWithItsCertificate() {
        openServices("12345");
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        host.tap("Certificate of Good Standing");
        assertEquals(CertificateRequestFormActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Paid"));
        assertTrue(host.screen(), host.texts().contains("OR-1002"));
        // A read-only form shows no Next button.
        assertFalse(host.screen(), host.texts().contains("Next"));
        // the issued certificate is listed under Files and opens as a PDF
        RecyclerView form = host.activity.findViewById(R.id.listView);
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        host.settle();
        // The issued certificate's row is found by its size label, 2 KB.
        host.tap("2 KB");
        ViewPager pages = (ViewPager) ((ViewGroup) host.activity.findViewById(R.id.container)).getChildAt(0);
        // The PDF viewer's ViewPager is the container's first child, and the one-page certificate
        // gives it a single page.
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void blockingNoticesOpenTheirFix() {
        // a rejected government ID (code 99) blocks both request links
        host.server.review("valid_identification", "1", false, "The photo is blurred.");
        // The review is set on the server before sign-in, so the notice shows on the first load.
        openServices("12345");
        assertTrue(host.screen(), host.texts().contains("The photo is blurred."));
        assertFalse(host.activity.findViewById(R.id.btnRequestCertificate).isEnabled());
        assertFalse(host.activity.findViewById(R.id.btnRequestIBPID).isEnabled());
        host.activity.findViewById(R.id.notice).findViewById(R.id.card).performClick();
        // The started intent is read from the application shadow, so the test checks which form
        // was asked for without running it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ValidIDFormActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unpaidDuesBlockTheIdRequestAndOpenTheDuesForm() {
        // 23456 owes past years (code 1): the dues notice is a link, the certificate link stays
        openServices("23456");
        // Member 23456 owes dues for past years, so the tab shows the dues notice and its link.
        assertTrue(host.screen(), host.texts().contains("Pay your dues"));
        assertTrue(host.screen(), host.texts().stream().anyMatch(t -> t.startsWith("You have unpaid annual dues for CY")));
        assertTrue(host.activity.findViewById(R.id.btnRequestCertificate).isEnabled());
        // Unpaid dues disable only the ID request link, while the certificate link stays enabled.
        assertFalse(host.activity.findViewById(R.id.btnRequestIBPID).isEnabled());
        host.press("Pay your dues");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnnualDueFormActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLinkCardDisabledBeforeItsListenerIsSetTakesNoTap() {
        // The themed context gives the card the app's theme, as it has when built inside a screen.
        CardLink link = new CardLink(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        link.setEnabled(false);
        // Android's setOnClickListener makes a view clickable, so the card must stay unclickable
        // even though the listener is set after setEnabled(false).
        link.setOnClickListener(v -> { });
        assertFalse(link.findViewById(R.id.card).isClickable());
    }
}
