/*
 * Builds one survey question page for each pager position. Each page pairs the question at that
 * index with the saved response stored under the question's id, and receives the adapter's current
 * subject and change listener. The setters only reach pages created after they are called, so set
 * them before the pager first asks for items.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count comes from the caller, not from the question list, so it must not exceed the
     * number of questions.
     */
    int totalCount = 0;

    Survey survey;

    protected HashMap<String, PollResponse> responses = new HashMap<>();

    protected PollSubject subject = null;

    ValueChangeListener onChange;

    public PagerAdapter(FragmentManager fm, Survey survey, int totalCount, HashMap<String, PollResponse> responses) {
        super(fm);

        this.survey = survey;
        this.totalCount = totalCount;
        this.responses = responses;

    }

    @Override
    public Fragment getItem(int position) {

        PollQuestion question = this.survey.getQuestionnaires().get(position);

        // A question with no saved response gives null here, and that null is handed to the page
        // as is.
        PollResponse response = this.responses.get(question.getId());

        SurveyQuestionnaireFragment fragment = SurveyQuestionnaireFragment.newInstance(this.survey, question, response);

        fragment.setSubject(this.subject);

        fragment.setOnChange(this.onChange);

        return fragment;
    }

    @Override
    public int getCount() {
        return this.totalCount;
    }

    public void setOnChange(ValueChangeListener listener) {
        this.onChange = listener;
    }

    public void setResponses(HashMap<String, PollResponse> responses) {
        this.responses = responses;
    }

    public void setSubject(PollSubject subject) {
        this.subject = subject;
    }

}
