package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // the IBP tab's Forum shortcut (the same navigate call as its card)
        NavigationManager.navigateFragment(host.activity.findViewById(R.id.fragmentContainerView), R.id.forumsFragment, null);
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTwoListsAndATopicWithANewComment() {
        assertTrue(host.screen(), host.texts().contains("Guidelines for the National Convention"));
        assertFalse(host.screen(), host.texts().contains("Tips for e-filing in the trial courts"));
        host.tap(host.activity.getString(R.string.TITLE_COMMUNITY_TOPICS));
        assertTrue(host.screen(), host.texts().contains("Tips for e-filing in the trial courts"));
        assertFalse(host.screen(), host.texts().contains("Guidelines for the National Convention"));

        host.tap("Tips for e-filing in the trial courts");
        assertEquals(host.screen(), ForumActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Keep the hard copies ready; some branches still ask for them."));
        ((EditText) host.activity.findViewById(R.id.commentContainer).findViewById(R.id.comment)).setText("The e-filing help desk answers within a day.");
        host.tap(host.activity.getString(R.string.TITLE_POST));
        assertTrue(host.screen(), host.texts().contains("The e-filing help desk answers within a day."));
        assertTrue(host.server.records("comment").contains("The e-filing help desk answers within a day."));
    }
}
