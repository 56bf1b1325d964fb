/*
 * Robolectric tests, on SDK 35, of the billing flow for next year's annual dues. payDues() builds
 * the parameters the dues screen would pass and pushes FormBillingActivity. pick() scrolls the
 * method list until the wanted text shows, then taps it. The first test pays through the PAYNAMICS
 * checkout by marking its reference paid on the fake server and delivering the page's payment_done
 * message. The second signs in as 67890 to check which methods are offered and to enter a TIN. The
 * third takes the BAYAD reference slip, then opens the MAYA checkout and cancels it. Server state
 * is read through records() and through plain HTTP GETs to the server's URL.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.FormCheckoutActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.WebActivity;
import ph.raltafen.raltaFen.Controllers.Services.PaymentMethodSummaryActivity;
import ph.raltafen.raltaFen.Components.CodeEditText;
import ph.raltafen.raltaFen.Fragments.AnnualDue.AnnualDue;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;

/** The billing flow the dues, the cart and the requests hand their payment to. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PaymentFlowTest {
    private static final String BAYAD = "You will be given a Payment Reference Number that you can use to pay at Bayad Centers or outlets within 24 hours."
            + "\n\nPLEASE NOTE: NOT ALL BAYAD CENTERS ARE ACCEPTING IBP YET. Before choosing this option, go to More and check the available Bayad Centers near you.";
    private static final String PAYNAMICS = "You will be redirected to Paynamics upon checkout. Choose from any of the available payment options like Credit/Debit, E-wallets, and more.";
    private static final String MAYA = "You will be redirected to Maya upon checkout. Choose from any of the available payment options like Credit/Debit, E-wallets, and more.";

    private AppHost host;
    /**
     * Computed from the current year when each test instance is created, so the expected year
     * strings move forward with the calendar.
     */
    private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void paysDuesThroughPaynamicsCheckout() {
        AccountSteps.signInAsMember(host);
        payDues();
        assertTrue(host.texts().contains("Select your preferred payment method"));

        pick(PAYNAMICS);
        // the summary from the server: the year, the building fund, the gateway's fee with VAT
        assertTrue(host.texts().contains("Annual Dues CY " + nextYear));
        assertTrue(host.texts().contains("₱1,600.00"));
        assertTrue(host.texts().contains("*+VAT"));
        assertTrue(host.texts().contains("₱1,663.84"));
        assertTrue(host.texts().contains("123 - 456 - 789"));

        host.tap("Proceed");
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertTrue(host.activity instanceof FormCheckoutActivity);
        // The URL carries a token, and its last parameter is payment_type=membership, matching the
        // Membership type that payDues() passes.
        assertTrue(host.pageUrl().startsWith(host.server.url() + "/payments/checkout?token="));
        assertTrue(host.pageUrl().endsWith("&payment_type=membership"));

        String page = host.page();
        assertTrue(page.contains("Paynamics Checkout"));
        assertTrue(page.contains("PHP 1663.84"));
        // Pulls the reference out of the checkout page's script.
        String ref = reference(page);
        // the gateway answers unpaid until the payment is made
        assertTrue(status(ref).contains("\"status\":0"));

        // markPaid returns true here because the payment was still unpaid; in the cancel test
        // below it returns false.
        assertTrue(host.server.markPaid(ref));
        // Calls postMessage on the page's androidPost bridge with the payment_done event and the
        // paid status JSON, as the checkout page would after payment.
        host.callPage("androidPost", "postMessage", "payment_done", status(ref));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertTrue(host.activity instanceof MainActivity);
        // Matched as JSON text: the year string must be followed directly by the amount key in the
        // new annual_due record.
        assertTrue(host.server.records("annual_due").contains("\"calendar_year\":\"" + nextYear + "\",\"amount\""));
    }

    @Test
    public void showsOnlyTheMethodsTheMemberMayUseAndAsksForTheTin() {
        // the judge may not pay through Maya and has no TIN on file
        AccountSteps.noFingerprintSensor();
        host.launch(ph.raltafen.raltaFen.Controllers.Home.SplashActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, "67890", "Passw0rd!");
        payDues();
        // the header, Bayad and Paynamics
        assertEquals(3, ((RecyclerView) host.activity.findViewById(R.id.listView)).getAdapter().getItemCount());
        // Scrolling to the last row brings the PAYNAMICS text on screen so host.texts() can
        // contain it.
        scrollTo(2);
        assertTrue(host.texts().contains(PAYNAMICS));
        assertFalse(host.texts().contains(MAYA));

        pick(PAYNAMICS);
        assertTrue(host.texts().contains("_ _ _ - _ _ _ - _ _ _"));
        // OK stays disabled while no TIN is on file, shown as the blank underscore pattern.
        assertFalse(host.activity.findViewById(R.id.ok).isEnabled());

        host.tap("_ _ _ - _ _ _ - _ _ _");
        assertTrue(host.activity instanceof PaymentMethodSummaryActivity);
        // Code box i gets the digit 9 - i, so the boxes read 9, 8, ..., 1 and the billing screen
        // shows 987 - 654 - 321.
        int[] codes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5, R.id.code6, R.id.code7, R.id.code8, R.id.code9};
        for (int i = 0; i < codes.length; i++) {
            ((CodeEditText) host.activity.findViewById(codes[i])).setText(String.valueOf(9 - i));
        }
        // settle() runs before Done so the text changes in the nine boxes are processed first.
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_DONE));
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertTrue(host.activity instanceof FormBillingActivity);
        assertTrue(host.texts().contains("987 - 654 - 321"));
        assertTrue(host.activity.findViewById(R.id.ok).isEnabled());
    }

    @Test
    public void bayadGivesAReferenceSlipAndMayaCanBeCancelled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AccountSteps.signInAsMember(host);
        payDues();
        pick(BAYAD);
        assertTrue(host.texts().contains("Bayad Service Fee"));
        host.tap("Proceed");
        // the slip shows the reference the server gave, to pay at an outlet
        String records = host.server.records("transaction");
        // (?s) lets .* span line breaks. The greedy leading .* picks the last transaction whose
        // payment_date is null. If none matches, replaceAll returns the whole records text and the
        // next assertion fails.
        String number = records.replaceAll("(?s).*\"payment_reference_number\":\"([0-9A-Z]+)\",\"payment_date\":null.*", "$1");
        assertTrue(host.texts().contains(number));
        assertTrue(host.texts().contains("₱1,615.00"));
        pick("See Bayad Center Outlets");
        assertTrue(host.activity instanceof WebActivity);
        assertTrue(host.page().contains("Bayad Center Outlets"));
        // The outlet web page is finished and followed back to the slip; one back press then
        // leaves the slip for MainActivity.
        host.activity.finish();
        host.follow();
        host.activity.onBackPressed();
        host.follow();
        assertTrue(host.activity instanceof MainActivity);

        // Maya opens its own page; its Cancel leaves the payment unpaid and cancelled
        payDues();
        pick(MAYA);
        host.tap("Proceed");
        assertTrue(host.activity instanceof FormCheckoutActivity);
        assertTrue(host.pageUrl().startsWith(host.server.url() + "/payments/maya?reference="));
        String page = host.page();
        assertTrue(page.contains("Maya Checkout"));
        String ref = reference(page);
        get("/payments/cancel?reference=" + ref);
        host.callPage("androidPost", "postMessage", "payment_done", "{\"status\":0,\"message\":\"Payment cancelled.\"}");
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertTrue(host.activity instanceof MainActivity);
        // After the cancel, markPaid refuses the reference, and the status endpoint still reports
        // it as waiting with status 0.
        assertFalse(host.server.markPaid(ref));
        assertEquals("{\"status\":0,\"reference\":\"" + ref + "\",\"message\":\"Waiting for payment.\"}", status(ref));
    }

    /** What the annual dues screen hands the billing flow for next year's dues. */
    private void payDues() {
        // Only calendar_year is set on the due; the remaining billing details shown come from the
        // server.
        AnnualDue due = new AnnualDue();
        due.calendar_year = String.valueOf(nextYear);
        ArrayList<AnnualDue> items = new ArrayList<>();
        items.add(due);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(host.activity.getString(R.string.KEY_TYPE), Constants.PaymentType.Membership);
        params.put(host.activity.getString(R.string.KEY_ITEMS), items);
        // The params map is keyed by string resources, as the dues screen passes them; follow()
        // then moves host to the pushed activity.
        NavigationManager.pushActivity(FormBillingActivity.class, params);
        host.follow();
    }

    /** Taps a row of the shown list, scrolled into view. */
    private void pick(String method) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // Scrolls row by row from position 0 and stops once the text is on screen. If the list
        // ends first, tap is still attempted with the method text.
        for (int i = 0; i < list.getAdapter().getItemCount() && !host.texts().contains(method); i++) scrollTo(i);
        host.tap(method);
    }

    /** Scrolls the shown list down to the given row, as a user does. */
    private void scrollTo(int position) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(position);
        host.settle();
    }

    private static String reference(String page) {
        // (?s) lets .* cross line breaks and captures whatever sits between the quotes after var
        // ref=. When the page has no such script, the whole page comes back unchanged.
        return page.replaceAll("(?s).*var ref='([^']+)'.*", "$1");
    }

    /** The payment's state, as the checkout page's script asks for it. */
    private String status(String reference) {
        return get("/payments/status?reference=" + reference);
    }

    /**
     * Opens a plain GET through URL.openStream and reads the whole body as UTF-8. An IOException
     * is rethrown as IllegalStateException so the calling test fails with it.
     */
    private String get(String path) {
        try (InputStream in = new URL(host.server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
