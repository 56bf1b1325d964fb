/*
 * Exercises the Surveys and Polls list reached from Main's shortcut. setUp signs in as the seeded
 * member and opens the list. Most tests tap a survey by its title and answer through the poll or
 * questionnaire screens. They submit through the menu and a Yes confirmation, then check the
 * thank-you dialog, the screen and the survey_response records on the server. The last test builds
 * a FormFieldTextarea straight from an attribute set, with no screen flow.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldTextarea;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.SurveyActivity;
import ph.raltafen.raltaFen.Controllers.Services.SurveyQuestionnaireActivity;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        CommunitySteps.shortcut(host, "Surveys and Polls");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAnsweredPollShowsItsResults() {
        host.tap("Where should the next National Convention be held?");
        assertEquals(host.screen(), SurveyActivity.class, host.activity.getClass());
        // Choosing an option alone does not send the vote; it goes out only after the menu's
        // Submit and the Yes confirmation.
        host.tap("Cebu");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Thank you for voting.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        // After Ok the poll shows results, and the test requires a 100% share somewhere on screen.
        assertTrue(host.screen(), host.texts().contains("100%"));
    }

    @Test
    public void aQuestionnaireIsAnsweredPageByPageFollowingItsBranches() {
        host.tap("Member services survey");
        host.tap("PROCEED TO SURVEY");
        assertEquals(host.screen(), SurveyQuestionnaireActivity.class, host.activity.getClass());
        // The page counter shows three pages, which the Yes and No branches below step through
        // differently.
        assertTrue(host.screen(), host.texts().contains("1 out of 3"));
        // "Yes" leads to the rating
        host.tap("Yes");
        host.tap(host.activity.getString(R.string.TITLE_NEXT));
        assertTrue(host.screen(), host.texts().contains("2 out of 3"));
        host.tap("4");
        host.tap(host.activity.getString(R.string.TITLE_NEXT));
        assertTrue(host.screen(), host.texts().contains("3 out of 3"));
        ((TextView) ((FormField<?, ?>) host.activity.findViewById(R.id.freeText)).vValue).setText("Send a reminder before the dues deadline.");
        host.settle();
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Thank you for your feedback.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), SurveyActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("VIEW MY RESPONSES"));
        String answers = host.server.records("survey_response");
        // Answers are stored under their question numbers. The Yes choice is saved as option "1"
        // with an empty value, and the rating is saved as value "4" with no options. The match is
        // exact, so key order and spacing matter.
        assertTrue(answers, answers.contains("\"1\":{\"options\":[{\"value\":\"\",\"option\":\"1\"}]"));
        assertTrue(answers, answers.contains("\"2\":{\"options\":[],\"comment\":\"\",\"value\":\"4\"}"));
        assertTrue(answers, answers.contains("\"value\":\"Send a reminder before the dues deadline.\""));
    }

    @Test
    public void aRequiredAnswerGatesNextNoSkipsTheRatingAndAnExpiredSurveyTakesNoAnswers() {
        host.tap("Member services survey");
        host.tap("PROCEED TO SURVEY");
        // Next starts disabled because the first question is required and has no answer yet.
        assertFalse(host.activity.findViewById(R.id.next).isEnabled());
        host.tap("No");
        host.tap(host.activity.getString(R.string.TITLE_NEXT));
        // Answering No goes from page 1 straight to page 3, skipping the rating on page 2.
        assertTrue(host.screen(), host.texts().contains("3 out of 3"));
        // Two back presses leave the questionnaire and then the survey screen, returning to Main.
        host.activity.onBackPressed();
        host.follow();
        host.activity.onBackPressed();
        host.follow();
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());

        RecyclerView list = host.activity.findViewById(R.id.listView);
        // The expired survey sits at the end of the list, so the last row is scrolled into view
        // before it can be tapped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        host.tap("Bar examination reforms survey");
        host.tap("VIEW QUESTIONS");
        assertTrue(host.screen(), host.texts().contains("Should the bar examinations be held in more cities?"));
        // No Submit text is shown, so the expired survey can be viewed but takes no answers.
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_SUBMIT)));
    }

    @Test
    public void aSurveyWithSubjectsIsAnsweredForTheChosenSubject() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        host.tap("Trial court judges evaluation");
        // Start stays disabled until a subject is picked from the Judge input.
        assertFalse(host.activity.findViewById(R.id.start).isEnabled());
        host.pick("Judge", "Hon. Liza M. Santos, MTC Branch 3");
        host.tap("PROCEED TO SURVEY");
        assertEquals(host.screen(), SurveyQuestionnaireActivity.class, host.activity.getClass());
        host.tap("Always");
        host.tapMenu(host.activity.getString(R.string.TITLE_SUBMIT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals("Thank you for your evaluation.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String answers = host.server.records("survey_response");
        // The chosen judge is sent with the response as subject_id "2".
        assertTrue(answers, answers.contains("\"subject_id\":\"2\""));
    }

    @Test
    public void aGoogleFormSurveyOpensItsPage() {
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(2);
        host.settle();
        host.tap("Chapter feedback form");
        // A Google Form survey opens in the viewer WebView. The expected URL is the app's host
        // string followed by /app/about.
        assertEquals(host.activity.getString(R.string.host) + "/app/about", shadowOf((WebView) host.activity.findViewById(R.id.viewer)).getLastLoadedUrl());
    }

    @Test
    public void aTextAnswersBoxTakesItsDescriptionAndLineCountsFromItsOwnAttributes() {
        // The attributes are built in code, as an inflated layout would supply them. The line
        // counts are given as text and parsed by the view.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.String_Description_value, "In a few words")
                .addAttribute(R.attr.Integer_MinLines_value, "2")
                .addAttribute(R.attr.Integer_MaxLines_value, "4")
                .build();
        FormFieldTextarea box = new FormFieldTextarea(host.activity, attrs);
        assertEquals("In a few words", box.getDescription());
        assertEquals(2, box.vValue.getMinLines());
        assertEquals(4, box.vValue.getMaxLines());
    }
}
