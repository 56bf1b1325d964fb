/*
 * Shows one survey question as a form list with a header row, an options row of view type 11 and,
 * when the question allows it, a comment textarea, and checks whether the answer is complete.
 * newInstance puts the survey, question and response into the arguments, and initialize reads them
 * back, building a response from the question's defaults when none was passed. onLoadData creates
 * or updates rows by fixed ids. Each row listener writes into the shared response field and passes
 * it to onChange. validate runs the form's own validation and then the static completeness check.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;
import android.util.Log;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class SurveyQuestionnaireFragment extends BaseFormListFragment<ListItem, SurveyQuestionnaireDataAdapter> {
    ValueChangeListener onChange;
    protected boolean changed = false;
    /**
     * The answer being edited. The options row replaces it whole on each change, while comment
     * edits change its comment field in place.
     */
    PollResponse response = null;
    protected PollQuestion question = null;
    protected Survey survey = null;
    /**
     * Set through setSubject. While it is null, isEnabled and the completeness check pass a null
     * subject id to survey.isEnabled.
     */
    protected PollSubject subject = null;

    public static SurveyQuestionnaireFragment newInstance(Survey survey, PollQuestion question, PollResponse response) {
        SurveyQuestionnaireFragment fragment = new SurveyQuestionnaireFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        args.putSerializable("question", question);
        args.putSerializable("response", response);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void initialize(){
        super.initialize();
        Bundle arguments = getArguments();
        if(arguments != null){
            survey = (Survey) arguments.get("survey");
            question = (PollQuestion) arguments.get("question");
            response = (PollResponse) arguments.get("response");

            // With no saved response, the answer starts from the question's own comment and value.
            // Selected options are copied only for multiple choice, checkbox and dropdown
            // questions. This branch reads question, so a question argument is required whenever
            // the response is null.
            if(response == null){
                response = new PollResponse();
                response.comment = question.comment;
                response.value = question.value;
                response.options = new ArrayList<>();

                if(question.option_type == PollQuestion.QUESTIONNAIRE_OPTION_TYPE_MULTIPLE_CHOICE || question.option_type == PollQuestion.QUESTIONNAIRE_OPTION_TYPE_CHECKBOXES || question.option_type == PollQuestion.QUESTIONNAIRE_OPTION_TYPE_DROPDOWN) {
                    for (int i = 0; i < question.getOptions().size(); i++) {
                        PollOption option = question.getOptions().get(i);
                        if (option.selected) {
                            PollResponseOption o = new PollResponseOption();
                            o.option = option.getId();
                            o.value = option.value;
                            o.comment = option.comment;
                            response.options.add(o);
                        }
                    }
                }
            }

        }
        applyBack();
        invalidateOptionsMenu();
    }

    public void setOnChange(ValueChangeListener onChange) {
        this.onChange = onChange;
    }

    @Override
    public void requestData(ResultInterface ri) {
        // Completes at once with an empty string and fetches nothing, because onLoadData builds
        // every row from the fields set in initialize.
        ri.onComplete("", null);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        ListItem item;

        // Reusing the row found under a fixed id lets repeated onLoadData calls update rows in
        // place instead of appending duplicates.
        if(adapter.hasId("header")) item = adapter.getItemById("header");
        else item = new ListItem();

        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", question.question);
        item.setAttr("description", question.description);
        // The header is tagged only when is_required equals 1.
        item.setAttr("tags", (question.is_required == 1));
        if(adapter.hasId("header")) adapter.updateItem(getPositionById("header"), item);
        else adapter.addItem(item);

        ListItem optionsItem;
        if(adapter.hasId("poll_options")) optionsItem = adapter.getItemById("poll_options");
        else optionsItem = new ListItem();

        optionsItem.setId("poll_options");
        optionsItem.setViewType(11);
        optionsItem.setAttr("survey", survey);
        optionsItem.setAttr("question", question);
        optionsItem.setAttr("enabled", isEnabled());
        optionsItem.setAttr("value", response);
        optionsItem.setAttr("change", new ValueChangeListener() {
            @Override
            public void onValueChange(String key, Object value) {
                // onChange is called here without a null check, so setOnChange has to run before
                // the user can edit an option.
                response = (PollResponse)value;

                onChange.onValueChange(question.getId(), response);

                // Text edits don't need the list to be rebuilt
                switch (key){
                    case "comment":
                    case "freetext":
                        break;
                    default:
                        // Option changes rebuild the rows from the same captured data. Because
                        // rows are matched by id, the rebuild refreshes them rather than adding
                        // new ones.
                        onLoadData(data);
                        break;
                }



            }
        });

        if(adapter.hasId("poll_options")) adapter.updateItem(getPositionById("poll_options"), optionsItem);
        else adapter.addItem(optionsItem);

        // comment_option 0 hides the comment row, 2 makes it required, and any other nonzero value
        // makes it optional. For example, with 2 the placeholder reads "Required. State your
        // reason to support your answer".
        if(question.comment_option != 0) {
            ListItem commentItem;
            if (adapter.hasId("comment")) commentItem = adapter.getItemById("comment");
            else commentItem = new ListItem();

            commentItem.setId("comment");
            commentItem.setAttr("enabled", isEnabled());
            commentItem.setAttr(getString(R.string.required), (question.comment_option == 2));
            commentItem.setAttr(getString(R.string.label), "Please explain your answer");
            commentItem.setAttr(getString(R.string.placeholder), (question.comment_option == 2 ? "Required. " : "Optional. ") + "State your reason to support your answer");
            commentItem.setAttr(getString(R.string.disabled_placeholder), "No response");
            commentItem.setAttr(getString(R.string.value),response != null ? response.comment : null);
            commentItem.setAttr("change_listener", new ValueChangeListener() {
                @Override
                public void onValueChange(String key, Object value) {
                    // Only the comment field of the current response changes, and the list is not
                    // rebuilt, so the text field keeps its state while typing.
                    response.comment = (String) value;

                    onChange.onValueChange(question.getId(), response);
                }
            });

            commentItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
            if (adapter.hasId("comment"))
                adapter.updateItem(getPositionById("comment"), commentItem);
            else
                adapter.addItem(commentItem);
        }else{
            // Removes any comment row left from an earlier load, so none shows when comment_option
            // is 0.
            adapter.removeItemById("comment");
        }

    }

    /**
     * With endSurveyFlag false this reports success at once and skips every check. Otherwise the
     * inherited validation runs first. If it passes but a required question is incomplete, an
     * error dialog is shown and false is reported only from the dialog's callback.
     */
    public void validate(ResultInterface ri, boolean endSurveyFlag) {
        if(!endSurveyFlag) {
            ri.onComplete(true, null);
            return;
        }

        validate((s, e) -> {
            if((boolean)s){
                boolean hasCompletedResponse = checkQuestionHasCompletedResponse(survey, subject, question, response);
                if(question.is_required == 1 && !hasCompletedResponse){
                    // Option types 0, 2 and 1 get the "select an option" message, and all other
                    // types get the generic one.
                    UIManager.showError(Arrays.asList(0, 2, 1).contains(question.option_type) ? "You must select an option to proceed." : "This question is required.", dialog->{
                       ri.onComplete(false, null);
                    });
                    return;
                }
            }
            ri.onComplete(s, null);
        });
    }

    /**
     * For types 0 and 2 with at least one chosen option, the first chosen option's next decides
     * the result, falling back to question.next when it is null or empty. For any other case with
     * a question, question.next alone decides. The result is true only when that value equals
     * "end". Example: option next "" and question next "end" gives true.
     */
    public static boolean checkQuestionHasAnEndResponse(PollQuestion question, PollResponse response){
        if(question!=null && response != null && response.options.size() > 0 && Arrays.asList(0, 2).contains(question.option_type)){
            PollOption firstOption = question.getOptionById(response.options.get(0).option);
            String next = firstOption != null ? firstOption.next : null;
            if(next == null || next.isEmpty()) next = question.next;

            if(next != null && next.equals("end")) return true;

        }else if(question != null){
            String next = question.next;
            if(next != null && next.equals("end")) return true;
        }
        return false;
    }

    public static boolean checkQuestionHasCompletedResponse(Survey survey, PollSubject subject, PollQuestion question, PollResponse response){
        boolean hasCompletedResponse = false;
        // Types 0, 1 and 2 are answered by chosen options. Every other type is answered by
        // response.value.
        boolean hasValidOptionType = Arrays.asList(0, 1, 2).contains(question.option_type);

        boolean enabled = survey.isEnabled(subject != null ? subject.getId() : null);
        // Both flags stay false while the survey is disabled for the subject, so a disabled survey
        // never fails here on a missing answer or comment. Example: an enabled, required text
        // question with value "" sets noResponse to true, and the method returns false.
        boolean noResponse = enabled && question.is_required == 1 && (hasValidOptionType ? response.options.size() == 0 : (response.value == null || response.value.isEmpty()));
        boolean noComment = enabled && question.comment_option == 2 && (response.comment == null || response.comment.isEmpty());

        // A non-required option question with nothing chosen still counts as complete, because
        // processed stays true.
        if(hasValidOptionType && !noResponse) {
            boolean processed = true;
            if(noComment){
                processed = false;
            }else if (response.options.size() > 0) {
                for (int i = 0; i < response.options.size(); i++) {
                    PollResponseOption selectedOption = response.options.get(i);
                    PollOption option = selectedOption != null && selectedOption.option != null ? question.getOptionById(selectedOption.option) : null;
                    JSONObject settings = option != null ? option.getSettings() : null;

                    // A chosen option missing from the question fails only when the survey is
                    // enabled and the question is required.
                    boolean failFlag = enabled && question.is_required == 1 && option == null;
                    if (!failFlag) {
                        // A JSON error from getBoolean is logged, and failFlag stays false, so
                        // that option passes.
                        try {
                            boolean expectsFollowup = settings != null
                                    ? settings.has("has_follow_up") && question.is_required == 1 && settings.getBoolean("has_follow_up") : false;
                            // Example: an option whose settings have has_follow_up true, on a
                            // required question, fails when its follow-up value is null or "".
                            failFlag = expectsFollowup ? selectedOption.value == null ? true : selectedOption.value.isEmpty() :
                                    false;

                        } catch (Exception e) {
                            // The log tag joins the class name with a line number read from the
                            // current stack trace.
                            Log.e(SurveyQuestionnaireFragment.class.getSimpleName() + ":" + Thread.currentThread().getStackTrace()[1].getLineNumber(), e.getMessage() + "");
                        }
                    }
                    if (failFlag) {
                        processed = false;
                        break;
                    }
                }
            }
            hasCompletedResponse = processed;
        }else if(!noResponse && !noComment) hasCompletedResponse = true;

        return hasCompletedResponse;
    }

    @Override
    public ListItem newResource(String chunk) {
        // Each chunk is parsed from JSON into a ListItem.
        return (ListItem) ListItem.initWithJson(chunk, ListItem.class);
    }

    @Override
    public SurveyQuestionnaireDataAdapter newAdapter() {
        return new SurveyQuestionnaireDataAdapter(getContext());
    }

    public void setSubject(PollSubject subject) {
        this.subject = subject;
    }

    public boolean isEnabled() {
        // A subject without an id is treated the same as no subject.
        return survey.isEnabled(subject != null && subject.getId() != null ? subject.getId() : null);
    }
}
