/*
 * Robolectric tests that take a signed-in member from an event's ticket rows into the shopping
 * cart and on to billing, and check what blocks a purchase on the way. Each test starts on the
 * convention's event summary, reached in setUp through a fresh AppHost. The host holds the current
 * activity and a fake server with records per collection, and offers tap, follow and settle
 * helpers that the tests call in the order the screens need. ticketButtons reads the summary's
 * buttons by position, message reads the newest alert, and buyRegularPassAs switches member
 * partway through a test.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Order.FormTicketCartActivity;
import ph.raltafen.raltaFen.Controllers.Order.OrderActivity;
import ph.raltafen.raltaFen.Controllers.Order.OrdersActivity;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Models.Services.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CartTest {
    /**
     * Created anew in each setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        // settle is called on both sides of the dismiss, so the banner has been shown before
        // getLatestDialog reads it and its dismissal is processed before the taps begin.
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
        // Navigation goes by visible labels, so the tests depend on these exact texts.
        host.tap("IBP");
        host.tap("Events");
        host.tap("IBP National Convention");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The event summary's ticket rows' buttons, in order: regular, early bird, fellowship table. */
    private List<TextView> ticketButtons() {
        ArrayList<android.view.View> views = new ArrayList<>();
        // findViewsWithText matches any text that contains the word, ignoring case, so two passes
        // are needed to collect buyable and sold-out rows, and any other matching view is picked
        // up as well.
        host.activity.getWindow().getDecorView().findViewsWithText(views, "Buy", android.view.View.FIND_VIEWS_WITH_TEXT);
        host.activity.getWindow().getDecorView().findViewsWithText(views, "Sold Out", android.view.View.FIND_VIEWS_WITH_TEXT);
        List<TextView> out = new ArrayList<>();
        // Only views with the id buy are kept. Buy matches are appended before Sold Out ones, so
        // the javadoc's order holds only while the sold-out row is the last row.
        for (android.view.View v : views) if (v.getId() == R.id.buy) out.add((TextView) v);
        return out;
    }

    private String message() {
        // Fails with an exception if no alert has been shown, so call it right after the step that
        // raises the message.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTicketGoesToTheCartWhichIsEditedAndGoesToBilling() {
        // Index 0 is the regular pass. follow() comes after each click that starts a screen and
        // before host.activity is checked.
        ticketButtons().get(0).performClick();
        host.follow();
        assertEquals(FormTicketCartActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Regular Pass"));
        host.tapMenu("Buy");
        host.tap("Checkout");
        assertEquals(OrdersActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("IBP National Convention"));
        assertTrue(host.screen(), host.texts().contains("Regular Pass"));

        // a cart line opens for editing: one more of the same pass
        host.tapRow("IBP National Convention");
        assertEquals(OrderActivity.class, host.activity.getClass());
        // + raises the quantity from 1 to 2. Update saves it and reports in an alert, which is
        // dismissed before the edit screen is finished.
        host.tap("+");
        host.tapMenu("Update");
        assertEquals("Shopping cart updated.", message());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Back on the cart, quantity 2 and a total of ₱7,000.00 mean the only line prices one
        // regular pass at ₱3,500.00.
        host.activity.finish();
        host.follow();
        assertEquals(OrdersActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("2"));
        assertTrue(host.screen(), host.texts().contains("₱7,000.00"));

        // paying is the billing form's: the cart hands over there with the payment type
        host.activity.findViewById(R.id.btnBillingInfo).performClick();
        // The started billing intent is checked by class name and by the payment type extra, whose
        // key is the KEY_TYPE string resource.
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FormBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(Constants.PaymentType.Tickets, billing.getSerializableExtra(host.activity.getString(R.string.KEY_TYPE)));
    }

    @Test
    public void soldOutTicketsAndTheMembersLimitStopABuyAndARemovedLineEmptiesTheCart() {
        // Read once, before any click, and indexed again for the early bird row.
        List<TextView> buttons = ticketButtons();
        // the fellowship table's only seat is taken
        assertEquals("Sold Out", buttons.get(2).getText().toString());
        // The sold-out row is both relabeled and disabled.
        assertFalse(buttons.get(2).isEnabled());

        // one early bird pass a member: the second one is refused
        buttons.get(1).performClick();
        host.follow();
        host.tapMenu("Buy");
        host.tap("Buy More");
        host.tapMenu("Buy");
        assertEquals("A member may buy at most 1 of this ticket.", message());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the cart: a long press removes the line, and an empty cart closes
        host.activity.finish();
        host.follow();
        // Finishing the form goes back, and the menu item titled with the cart count, trailing
        // space included, opens the cart holding the single early bird line.
        host.tapMenu("Checkout 1 ");
        assertTrue(host.screen(), host.texts().contains("Early Bird Pass"));
        android.widget.ListView lines = host.activity.findViewById(android.R.id.list);
        // The long-click listener is called directly with row 0's view and id, and its
        // confirmation is answered with Yes.
        lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(0), 0, lines.getItemIdAtPosition(0));
        host.tap("Yes");
        assertEquals("The item was removed from your shopping cart.", message());
        // Two alerts follow in turn: the removal notice, then, once it is acknowledged, the
        // empty-cart notice, whose OK leaves the cart screen.
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals("You don't have any items in your shopping cart.", message());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertFalse(host.activity instanceof OrdersActivity);
        // The server's shopping_cart collection is an empty JSON array, so the removal reached the
        // server and not just the list.
        assertEquals("[]", host.server.records("shopping_cart"));
    }

    @Test
    public void unpaidDuesAndAMissingPhotoStopTheBuy() {
        // 23456 owes annual dues: the pass can't be bought, and closing the error opens the dues form
        buyRegularPassAs("23456");
        assertEquals("This ticket is for members with updated annual dues. Please settle your annual dues first.", message());
        assertFalse(host.menuItem("Buy").isEnabled());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(AnnualDueFormActivity.class, host.activity.getClass());

        // 78012 has no profile photo: Buy asks for one and offers the camera
        buyRegularPassAs("78012");
        host.tapMenu("Buy");
        assertEquals("This ticket needs a profile photo for your ID at the event. Please add one.", message());
        host.tap("Camera");
        assertEquals(FormCameraActivity.class, host.activity.getClass());
        // Neither block adds a cart record.
        assertEquals("[]", host.server.records("shopping_cart"));
    }

    /** Back on Main, signs out and in as the given member, up to the regular pass's ticket form. */
    private void buyRegularPassAs(String rollNumber) {
        // Screens are finished one at a time, each followed by follow() so that host.activity is
        // current before it is checked again.
        while (!(host.activity instanceof MainActivity)) {
            host.activity.finish();
            host.follow();
        }
        host.tap("Home");
        // Sign-out is reached from Home through its resource title, and sign-in uses the same
        // password as the other tests.
        AccountSteps.signOut(host, host.activity.getString(R.string.TITLE_SIGN_OUT));
        AccountSteps.signIn(host, rollNumber, "Passw0rd!");
        // From here the steps repeat setUp's, ending on the regular pass's ticket form with a
        // final settle before the caller asserts.
        host.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
        host.tap("IBP");
        host.tap("Events");
        host.tap("IBP National Convention");
        ticketButtons().get(0).performClick();
        host.follow();
        host.settle();
    }
}
