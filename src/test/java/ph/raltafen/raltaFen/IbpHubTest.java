/*
 * Drives the IBP tab of the main screen for a signed-in member and checks its headings, the badge
 * flags on the two survey cards, the item counts of the events and help galleries, and the help
 * center's page titles. setUp signs in through AccountSteps and dismisses the dialog shown after
 * sign-in, so each test starts on the main screen with nothing on top. The gallery helper reaches
 * into one row of the outer list to read the adapter of the inner list that row holds.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ph.raltafen.raltaFen.Components.CardLink;

@RunWith(RobolectricTestRunner.class)
public class IbpHubTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        host.settle();
        // getLatestDialog is not null-checked here, so a dialog must be showing after sign-in or
        // this line throws a NullPointerException.
        ShadowDialog.getLatestDialog().dismiss(); // the new banner
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void ibpTabShowsShortcutsBadgeGalleriesAndTheHelpCenter() {
        host.tap("IBP");
        List<String> texts = host.texts();
        assertTrue(host.screen(), texts.contains("IBP Members"));
        assertTrue(host.screen(), texts.contains("Forum"));
        // the member's badge: open surveys mark the survey card
        CardLink surveys = host.activity.findViewById(R.id.btnSurvey);
        // tag is a plain boolean on CardLink; true is the badge state the test expects for a
        // member with open surveys.
        assertTrue(surveys.tag);
        assertTrue(((CardLink) host.activity.findViewById(R.id.jbcSurvey)).tag);
        // the events gallery holds the first page of events, the help gallery the help pages
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // Scrolling to position 2 gets rows 1 and 2 laid out, because
        // findViewHolderForAdapterPosition returns null for rows without a view, and gallery would
        // then throw.
        list.scrollToPosition(2);
        host.settle();
        texts = host.texts();
        assertTrue(host.screen(), texts.contains("Events"));
        assertTrue(host.screen(), texts.contains("Need help"));
        // Rows 1 and 2 are the events and help galleries, each expected to hold 3 items from the
        // test server's data.
        assertEquals(3, gallery(list, 1).getItemCount());
        assertEquals(3, gallery(list, 2).getItemCount());
        host.tap("Visit Help Center");
        texts = host.texts();
        assertTrue(host.screen(), texts.contains("Paying your annual dues"));
        assertTrue(host.screen(), texts.contains("Buying event tickets"));
    }

    /**
     * row is an adapter position in the outer list; the row's view must already be bound, and it
     * must contain an itemListView, or the lookup throws.
     */
    private static RecyclerView.Adapter<?> gallery(RecyclerView list, int row) {
        return ((RecyclerView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.itemListView)).getAdapter();
    }
}
