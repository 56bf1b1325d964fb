package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Fragments.AnnualDue.AnnualDue;
import ph.raltafen.raltaFen.Models.Services.Constants;

@RunWith(RobolectricTestRunner.class)
public class AnnualDuesTest {
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Selects or unselects the year shown in the given row of the dues form. */
    private void tapYear(int year, int row) {
        ((RecyclerView) host.activity.findViewById(R.id.listView)).scrollToPosition(row);
        host.settle();
        host.tap("CY " + year);
    }

    /** Taps Pay and takes the activity the app starts, without building it. */
    private Intent pay() {
        host.activity.findViewById(R.id.btnPay).performClick();
        host.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void paysTheNextYearInAdvance() {
        ServiceSteps.signInAs(host, "12345");
        ServiceSteps.openDuesForm(host);
        assertTrue(host.screen(), host.texts().contains("Advance Payment"));
        tapYear(YEAR + 1, 1);
        assertTrue(host.screen(), host.texts().contains("₱1,600.00") || host.texts().stream().anyMatch(t -> t.contains("1,600.00")));

        Intent billing = pay();
        assertNotNull(billing);
        assertEquals(FormBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(Constants.PaymentType.Membership, billing.getSerializableExtra(host.activity.getString(R.string.KEY_TYPE)));
        List<AnnualDue> items = (List<AnnualDue>) billing.getSerializableExtra(host.activity.getString(R.string.KEY_ITEMS));
        assertEquals(1, items.size());
        assertEquals(String.valueOf(YEAR + 1), items.get(0).calendar_year);
    }

    @Test
    public void arrearsAreTotalledWithLateFeesAndFundAndYearsMustBeConsecutive() {
        // two years in arrears, with late fees
        ServiceSteps.signInAs(host, "23456");
        ServiceSteps.openDuesForm(host);

        // past dues and this year's come selected: 3 x 1,500 dues, 450 late fees, 100 building fund
        List<String> texts = host.texts();
        assertTrue(host.screen(), texts.stream().anyMatch(t -> t.contains("5,050.00")));
        assertTrue(host.screen(), texts.contains("IBP Building Fund"));

        // skipping next year for the one after is refused
        tapYear(YEAR + 2, 2);
        assertNull(pay());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains("chronologically"));
        error.dismiss();

        // with next year as well, the current and advance years go to billing (past dues are not items)
        tapYear(YEAR + 1, 1);
        Intent billing = pay();
        assertNotNull(billing);
        List<AnnualDue> items = (List<AnnualDue>) billing.getSerializableExtra(host.activity.getString(R.string.KEY_ITEMS));
        assertEquals(3, items.size());
    }
}
