/*
 * Walks a member through a JBC survey: from the community shortcut into JBCSurveyActivity,
 * choosing the second position in the picker, then into SurveyQuestionnaireActivity to answer two
 * questions and confirm. It then checks the exact thank-you alert, the return to JBCSurveyActivity
 * with its responses button, and the survey_response records the test server stored. setUp signs
 * in and requires MainActivity to be on top before each test.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.JBCSurveyActivity;
import ph.raltafen.raltaFen.Controllers.Services.SurveyQuestionnaireActivity;

@RunWith(RobolectricTestRunner.class)
public class JbcSurveyTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anApplicantsSurveyForAChosenPositionIsAnswered() {
        CommunitySteps.shortcut(host, "JBC Surveys");
        host.tap("JBC Survey: Hon. Teresita R. Lim");
        assertEquals(host.screen(), JBCSurveyActivity.class, host.activity.getClass());

        // The same title is tapped a second time, now on JBCSurveyActivity, where it opens the
        // position picker.
        host.tap("JBC Survey: Hon. Teresita R. Lim");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView positions = picker.getListView();
        // Index 1 picks the picker's second position; getChildAt(1) needs the dialog's list to
        // have at least two rows laid out, or it passes null.
        positions.performItemClick(positions.getChildAt(1), 1, 1);
        host.tap("Select");
        assertTrue(host.screen(), host.texts().contains("Supreme Court"));

        // the start button sits below the survey: scroll down to it
        RecyclerView list = host.activity.findViewById(R.id.listView);
        // getItemCount() - 1 is the adapter's last position, which is where the start button sits.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        host.tap("PROCEED TO SURVEY");
        assertEquals(host.screen(), SurveyQuestionnaireActivity.class, host.activity.getClass());
        // "Colleague" answers the first question and "5" the second, after Next moves the
        // questionnaire on.
        host.tap("Colleague");
        host.tap(host.activity.getString(R.string.TITLE_NEXT));
        host.tap("5");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Thank you. Your assessment goes to the Judicial and Bar Council.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), JBCSurveyActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("VIEW MY RESPONSES"));
        // the answers go to the chosen position's survey
        String answers = host.server.records("survey_response");
        // These checks are substring matches on raw JSON text, so they also depend on the key
        // order and the absence of spaces in the stored record.
        assertTrue(answers, answers.contains("\"collection\":\"jbc_survey\",\"survey_id\":\"2\""));
        // The first answer is stored under key "1" as option "2" with an empty value, while the
        // rating is stored as its value "5".
        assertTrue(answers, answers.contains("\"1\":{\"options\":[{\"value\":\"\",\"option\":\"2\"}]"));
        assertTrue(answers, answers.contains("\"value\":\"5\""));
    }
}
