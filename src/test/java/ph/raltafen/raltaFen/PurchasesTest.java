package ph.raltafen.raltaFen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Fragments.AnnualDue.AnnualDue;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;

/** The member's purchases to pay and paid, and one purchase's detail, from the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PurchasesTest {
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
    public void showsPurchasesToPayAndPaidWithTheirDetail() {
        AccountSteps.signInAsMember(host);
        String reference = bayadReferenceForNextYearsDues();

        openPurchases();
        // to pay: the Bayad reference still waiting at an outlet
        assertTrue(host.texts().contains("Payment Reference Number: " + reference));
        assertTrue(host.texts().contains("₱1,615.00"));

        // once paid at the outlet it leaves the list to pay for the history, with its receipt
        assertTrue(host.server.markPaid(reference));
        host.tap("History");
        assertFalse(host.texts().contains("Payment Reference Number: " + reference));
        assertTrue(host.texts().contains("Official Receipt Number: OR-100004"));
        host.tap("To Pay");
        assertFalse(host.texts().contains("Payment Reference Number: " + reference));

        host.tap("History");
        seek("Order Number: RF-0002");
        host.tap("Order Number: RF-0002");
        seek("OR-1003");
        assertTrue(host.texts().contains("OR-1003"));
        seek("₱1,640.00");
        assertTrue(host.texts().contains("₱1,640.00"));
    }

    /** Scrolls the shown list until the given text shows. */
    private void seek(String text) {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount() && !host.texts().contains(text); i++) {
            list.scrollToPosition(i);
            host.settle();
        }
    }

    /** The dashboard's Purchases shortcut, below the user card. */
    private void openPurchases() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(2);
        host.settle();
        host.tap("Purchases");
    }

    /** Pays next year's dues at a Bayad outlet, from the billing flow, and returns to the dashboard. */
    private String bayadReferenceForNextYearsDues() {
        AnnualDue due = new AnnualDue();
        due.calendar_year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ArrayList<AnnualDue> items = new ArrayList<>();
        items.add(due);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(host.activity.getString(R.string.KEY_TYPE), Constants.PaymentType.Membership);
        params.put(host.activity.getString(R.string.KEY_ITEMS), items);
        NavigationManager.pushActivity(FormBillingActivity.class, params);
        host.follow();
        host.tap(host.texts().get(1));
        host.tap("Proceed");
        String reference = host.texts().get(1);
        host.activity.onBackPressed();
        host.follow();
        assertTrue(host.activity instanceof MainActivity);
        return reference;
    }
}
