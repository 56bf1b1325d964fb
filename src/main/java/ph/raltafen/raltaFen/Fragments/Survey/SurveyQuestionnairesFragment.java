/*
 * Runs a survey as a paged questionnaire and submits the answers. On startup it pre-fills one
 * PollResponse per question and wires a NoSwipeViewPager whose PagerAdapter shows one child page
 * per question. The child pages report edits through the adapter's change callback. After each
 * change or page switch, _renderPage recomputes the branching path of questions, the progress bar,
 * the action bar title, the Next and Prev buttons and the Submit menu item. Navigation follows
 * branch targets from _getNextPage and a back stack in previousPages. submit() posts only
 * non-empty answers to questions on the current path.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelvalin.core.Components.NoSwipeViewPager;
import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

/**
 * Holds the page state, the answers keyed by question id, and the path of questions the current
 * answers lead through.
 */
public class SurveyQuestionnairesFragment extends BasePageFragment {
    /**
     * Index of the question page now shown; it is changed only by the pager's page-selected
     * listener and the Next and Prev handlers.
     */
    protected int page = 0;
    protected int total = 0;
    HashMap<String, PollResponse> responses = new HashMap<>();
    Survey survey;
    PollSubject subject;
    /**
     * Back stack of the pages reached with Next, used by Prev to return along the branch actually
     * taken instead of to page - 1.
     */
    List<Integer> previousPages = new ArrayList<>();
    /**
     * Questions on the current branching path, rebuilt by _applyQuestionPath on every render; the
     * submit filter and the completeness check read this list, not the full questionnaire.
     */
    List<PollQuestion> questions = new ArrayList<>();

    NoSwipeViewPager pager;
    PagerAdapter adapter;
    MaterialButton
            next,
            prev;
    ProgressBar
            progress;

    @Override protected int getLayoutId() {
        return R.layout.survey_questionnaires_layout;
    }

    @Override public void initialize() {
        this.setHasOptionsMenu(true);
        super.initialize();
        this.next = rootView.findViewById(R.id.next);
        this.prev = rootView.findViewById(R.id.prev);
        this.progress = rootView.findViewById(R.id.progress);
        this.pager = rootView.findViewById(R.id.pager);
        // Without arguments, survey stays null and responses stays the empty map created in the
        // field initializer.
        Bundle args = getArguments();
        if(args != null) {
            survey = (Survey) args.get("survey");
            subject = (PollSubject) args.get("subject");
            responses = new HashMap<>();
            survey.apply();
            if(survey != null)
                for(int i = 0; i < survey.getQuestionnaires().size(); ++i) {
                    PollQuestion q = survey.getQuestionnaires().get(i);
                    // Seeds each question's response from stored answers so the pages and the path
                    // open with earlier choices in place.
                    responses.put(q.getId(), _loadResponseByQuestion(q));
                }

            total = survey.getQuestionnaires().size();
        }
        adapter = new PagerAdapter(getChildFragmentManager(), survey, survey.getQuestionnaires().size(), responses);
        adapter.setResponses(responses);
        adapter.setSubject(subject);
        // A child page reports an edited answer under its question id; the adapter gets the
        // updated map, and re-rendering lets a new answer change the path and the button states.
        adapter.setOnChange((key, object) -> {
            responses.put(key, (PollResponse)object);
            adapter.setResponses(responses);
            _renderPage(page);
        });

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {

            }

            @Override public void onPageSelected(int i) {
                page = i;
                _renderPage(page);
            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });
        // Next moves only when the current page validates forward, and it jumps to the branch
        // target from _getNextPage, not always to page + 1.
        next.setOnClickListener(v -> {
            if(page < total - 1) {
                validate((success, error) -> {
                    if((boolean)success) {
                        page = _getNextPage(page);
                        previousPages.add(page);
                        pager.setCurrentItem(page, true);
                    }
                }, true);
            }
        });
        // Prev pops the current page off the back stack and returns to the new top, or to page 0
        // when the stack is empty; e.g. after 0→2→5 the stack is [2,5], and Prev gives 2, then 0.
        prev.setOnClickListener(v -> {
            if(page > 0) {
                validate((success, error) -> {
                    if((boolean)success) {
                        if(previousPages.size() > 0) previousPages.remove(previousPages.size() - 1);
                        page = _getPrevPage();
                        pager.setCurrentItem(page, true);
                    }
                }, false);
            }
        });
        _renderPage(page);
        this.applyBack();
    }

    /**
     * Re-renders after data loads so the buttons, the title and the Submit item reflect the new
     * state.
     */
    @Override public void onLoadData(Object data) {
        super.onLoadData(data);
        _renderPage(page);
        invalidateOptionsMenu();
    }

    public boolean isEnabled() {
        return survey.isEnabled(subject != null && subject.getId() != null ? subject.getId() : null);
    }

    /**
     * Submit appears only when the survey is enabled for this subject, or with a null subject id
     * when there is none, and it is enabled only when every question on the path is complete and
     * nothing is loading.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(
            survey != null &&
            survey.isEnabled(subject != null ? subject.getId() : null)
        )
            menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setEnabled(hasCompleteParams() && !loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Item id 0 is the Submit item added in onCreateOptionsMenu.
     */
    @Override public boolean onOptionsItemSelected(MenuItem option) {
        switch(option.getItemId()) {
            case 0:
                submit();
                break;
        }
        return super.onOptionsItemSelected(option);
    }

    /**
     * Builds a request body with user_id, data_collection_id, an optional subject_id and a
     * responses map keyed by question id, then confirms with the user before posting.
     */
    public void submit() {
        HashMap<String, Object> body = new HashMap<>();
        HashMap<String, Object> answers = new HashMap<>();
        // 1. Apply the user id
        body.put("user_id", SessionManager.auth().getId());
        // 2. Apply the data collection id
        body.put("data_collection_id", survey.getId());
        if(subject != null)
            body.put("subject_id", subject.getId());
        // 3. Apply the answers per question
        for(Map.Entry<String, PollResponse> val : responses.entrySet()) {
            String key = val.getKey();
            PollQuestion q = _getQuestionById(key);
            PollResponse r = val.getValue();
            // Skips empty responses and any response whose question is not on the current path, so
            // answers left on an abandoned branch are not sent.
            if(q != null && !r.isEmpty()) {
                HashMap<String, Object> data = new HashMap<>();
                // Null value, comment and option values are sent as empty strings, so each sent
                // answer always carries the keys value, comment and options.
                data.put("value", r.value == null ? "" : r.value);
                data.put("comment", r.comment == null ? "" : r.comment);
                List<HashMap<String, Object>> options = new ArrayList<>();
                for(int i = 0; i < r.options.size(); ++i) {
                    PollResponseOption option = r.options.get(i);
                    HashMap<String, Object> _option = new HashMap<>();
                    _option.put("option", option.option);
                    _option.put("value", option.value == null ? "" : option.value);
                    options.add(_option);
                }
                data.put("options", options);
                answers.put(key, data);
            }
        }
        body.put("responses", answers);
        // When nothing is left to send, the user sees an error and no request is made.
        if(answers.size() > 0) {
            UIManager.showYesNo("You are about to submit your responses. Continue?", "Survey", dialog -> {
                UIManager.showProgress();
                // Surveys of TYPE_JBC_SURVEY post to postJBCSurvey and all others to
                // postDataCollection; both paths show the survey's own success message or a
                // default one, then close the activity with RESULT_OK.
                if(survey.type == Survey.TYPE_JBC_SURVEY) {
                    HttpClientApi.postJBCSurvey(body, response -> {
                        UIManager.hideProgress();
                        UIManager.showSuccess(survey.getSuccessfulMessage() != null ? survey.getSuccessfulMessage() : getString(R.string.MESSAGE_SURVEY_POST_SUBMIT), _dialog -> {
                            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                        });
                    }, UIManager::showError);
                }
                else {
                    HttpClientApi.postDataCollection(body, response -> {
                        UIManager.hideProgress();
                        UIManager.showSuccess(survey.getSuccessfulMessage() != null ? survey.getSuccessfulMessage() : getString(R.string.MESSAGE_SURVEY_POST_SUBMIT), _dialog -> {
                            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                        });
                    }, UIManager::showError);
                }
            }, null);
        }
        else
            UIManager.showError("Please answer at least 1 question.");
    }

    /**
     * An expired survey passes without checks; otherwise the child fragment for the current page
     * decides, told whether the move is forward.
     */
    protected void validate(ResultInterface callback, boolean forward) {
        if(survey.has_expired)
            callback.onComplete(true, null);
        else {
            SurveyQuestionnaireFragment child = (SurveyQuestionnaireFragment) adapter.instantiateItem(pager, page);
            child.validate(callback, forward);
        }
    }

    /**
     * An expired survey never counts as complete, which keeps Submit disabled; otherwise every
     * question on the current path must have a completed response.
     */
    boolean hasCompleteParams() {
        if(survey.has_expired) return false;

        for(int i = 0; i < questions.size(); ++i) {
            PollQuestion q = questions.get(i);
            PollResponse r = responses.get(q.getId());
            if (!SurveyQuestionnaireFragment.checkQuestionHasCompletedResponse(survey, subject, q, r)) return false;
        }

        return true;
    }

    /**
     * Option types 0 to 2 restore the comment, the value and the selected options; types 3 to 5
     * restore only the comment and the value; any other type returns a new PollResponse with
     * nothing set.
     */
    private PollResponse _loadResponseByQuestion(PollQuestion question) {
        PollResponse output = new PollResponse();
        switch (question.option_type) {
            case 0:
            case 1:
            case 2:
                List<PollOption> options = question.getOptions();
                // With a subject, answers come from that subject's stored response, and a missing
                // one is treated as an empty PollQuestion; without one, they come from the
                // question's own fields. Empty strings become null in both cases.
                if (subject != null) {
                    PollQuestion responseByQuestion = question.getResponseBySubjectID(subject.getId());
                    if (responseByQuestion == null) responseByQuestion = new PollQuestion();
                    output.comment = responseByQuestion.comment == null || responseByQuestion.comment.isEmpty() ? null : responseByQuestion.comment;
                    output.value = responseByQuestion.value == null || responseByQuestion.value.isEmpty() ? null : responseByQuestion.value;
                    output.options = new ArrayList<>();
                } else {
                    output.comment = question.comment == null || question.comment.isEmpty() ? null : question.comment;
                    output.value = question.value == null || question.value.isEmpty() ? null : question.value;
                    output.options = new ArrayList<>();
                }
                for (int i = 0; i < options.size(); ++i) {
                    PollOption option = options.get(i);
                    PollResponseOption responseOption = new PollResponseOption();
                    if (subject != null) {
                        PollOption responseByOption = option.getResponseBySubjectID(subject.getId());
                        if (responseByOption != null && responseByOption.selected) {
                            PollResponseOption o = new PollResponseOption();
                            o.option = option.getId();
                            o.value = responseByOption.value == null || responseByOption.value.isEmpty() ? null : responseByOption.value;
                            output.options.add(o);
                            // Only the first selected option is kept unless the question is the
                            // checkbox type, which keeps every selected option.
                            if (question.option_type != PollQuestion.QUESTIONNAIRE_OPTION_TYPE_CHECKBOXES) break;
                        }
                    } else if (option.selected) {
                        responseOption.option = option.getId();
                        responseOption.value = option.value == null || option.value.isEmpty() ? null : option.value;
                        output.options.add(responseOption);
                        if (question.option_type != PollQuestion.QUESTIONNAIRE_OPTION_TYPE_CHECKBOXES) break;
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                if (subject != null) {
                    PollQuestion responseByQuestion = question.getResponseBySubjectID(subject.getId());
                    if (responseByQuestion == null) responseByQuestion = new PollQuestion();
                    output.comment = responseByQuestion.comment == null || responseByQuestion.comment.isEmpty() ? null : responseByQuestion.comment;
                    output.value = responseByQuestion.value == null || responseByQuestion.value.isEmpty() ? null : responseByQuestion.value;
                    output.options = new ArrayList<>();
                } else {
                    output.comment = question.comment == null || question.comment.isEmpty() ? null : question.comment;
                    output.value = question.value == null || question.value.isEmpty() ? null : question.value;
                    output.options = new ArrayList<>();
                }
                break;
        }
        return output;
    }

    /**
     * Searches only the current path, so ids of questions off the path return null.
     */
    private PollQuestion _getQuestionById(String id) {
        for(int i = 0; i < questions.size(); ++i) {
            PollQuestion question = questions.get(i);
            if (question.getId() != null && question.getId().equals(id))
                return question;
        }
        return null;
    }

    /**
     * Next is disabled on the last page, while the current answer is incomplete, and when the
     * answer ends the survey by checkQuestionHasAnEndResponse.
     */
    private boolean _isNextEnabled() {
        boolean hasNext = page < total - 1;
        PollQuestion question = hasNext ? survey.getQuestionnaires().get(page) : null;
        PollResponse response = question != null ? responses.get(question.getId()) : null;
        if(hasNext) {
            hasNext &= SurveyQuestionnaireFragment.checkQuestionHasCompletedResponse(survey, subject, question, response);
            return hasNext && !SurveyQuestionnaireFragment.checkQuestionHasAnEndResponse(question, response);
        }
        return false;
    }

    private void _renderPage(int page) {
        _applyQuestionPath();
        // Percent of pages reached, counting the current one; e.g. page 2 of 8 gives
        // round(3/8*100) = 38, and the title reads "3 out of 8".
        progress.setProgress(Math.round(((float)(page + 1)/(float)total) * 100));
        if(getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle((page + 1) + " out of " + total);
        }
        _renderNavigator(page);
        invalidateOptionsMenu();
    }

    /**
     * Resolves the ids collected by the recursive walk from question 0 into PollQuestion objects
     * and replaces the questions list with them.
     */
    private void _applyQuestionPath() {
        List<String> ids = new ArrayList<>();
        _applyQuestionPath(0, ids);
        List<PollQuestion> output = new ArrayList<>();
        for(int i = 0; i < ids.size(); ++i)
            output.add(survey.getQuestionByID(ids.get(i)));

        questions = output;
    }

    // Walks the question chain from the given index, collecting each visited question id once
    private void _applyQuestionPath(int index, List<String> ids) {
        PollQuestion question = index > -1 && index < survey.getQuestionnaires().size() ? survey.getQuestionnaires().get(index) : null;
        int _index = _getNextPage(index);
        // The walk stops at an already-collected id, which ends loops in the branch links, or at
        // an index with no question.
        if((question != null && ids.contains(question.getId())) || question == null) return;
        ids.add(question.getId());
        // It also stops when the next index is the same index or out of range.
        if(_index == index || _index < 0 || _index >= survey.getQuestionnaires().size()) return;
        _applyQuestionPath(_index, ids);
    }

    private void _renderNavigator(int page) {
        // 1. Check if this page is answered. If not, disable next
        boolean hasNext = _isNextEnabled();
        // 2. Check if this page is page #1. If #1, disable previous, else enable it
        boolean hasPrev = page > 0;
        prev.setEnabled(hasPrev);
        next.setEnabled(hasNext);
        next.setTextColor(ContextCompat.getColor(getContext(), hasNext ? R.color.colorPrimary : R.color.description));
        prev.setTextColor(ContextCompat.getColor(getContext(), hasPrev ? R.color.colorPrimary : R.color.description));
    }

    /**
     * Target of the question at page: its own next id when set, else page + 1. Unresolved ids (-1)
     * fall back to page itself.
     */
    private int _getNextPage(int page) {
        PollQuestion q = survey.getQuestionnaires().size() > 0 ? survey.getQuestionnaires().get(page) : null;
        PollResponse r = q != null ? responses.get(q.getId()) : null;
        String next = q != null ? q.next : null;
        Integer index = next != null && !next.isEmpty() ? survey.getQuestionByNextId(next) : page + 1;
        index = index > -1 ? index : page;
        if(q != null && r != null) {
            switch(q.option_type) {
                // For option types 0 and 2, the first chosen option's next id overrides the
                // question's. E.g. if the option points to an id that getQuestionByNextId finds at
                // 6, the result is 6. If neither the option nor the question has a next id, the
                // result is page + 1.
                case 0:
                case 2:
                    if(r.options.size() > 0) {
                        PollResponseOption option = r.options.get(0);
                        PollOption ref = q.getOptionById(option.option);
                        next = ref != null && ref.next != null && !ref.next.isEmpty() ? ref.next : next;
                        if(next != null && !next.isEmpty()) {
                            Integer found = survey.getQuestionByNextId(next);
                            if(found > -1) index = found;
                        }
                        else
                            index = page + 1;
                    }
                    break;
            }
        }
        return index;
    }

    /**
     * Top of the back stack, or 0 when it is empty; the Prev handler pops the stack before calling
     * this.
     */
    public int _getPrevPage() {
        return previousPages.size() > 0 ? previousPages.get(previousPages.size() - 1) : 0;
    }
}
