package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.SurveyActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // the IBP tab's Surveys shortcut (the same navigate call as its card)
        NavigationManager.navigateFragment(host.activity.findViewById(R.id.fragmentContainerView), R.id.surveysFragment, null);
        host.settle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAnsweredPollShowsItsResults() {
        host.tap("Where should the next National Convention be held?");
        assertEquals(host.screen(), SurveyActivity.class, host.activity.getClass());
        host.tap("Cebu");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Thank you for voting.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertTrue(host.screen(), host.texts().contains("100%"));
    }
}
