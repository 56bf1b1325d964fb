/*
 * Lets the user pick a current employment from a server-provided list, with an "Others" choice
 * that takes free text, and returns the answer to the calling screen. The arguments supply a
 * standalone flag, a key and the current value. requestData fetches the option names, and
 * onLoadData builds one tappable row per option. Each tap updates the shared value field, after
 * which renderSelected and renderComment redraw the rows and the text field. Submit checks value
 * and comment against the loaded options, then either posts the answer and refreshes the session
 * user (standalone) or returns it straight to the previous activity.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormFieldTextarea;
import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class RequireEmploymentFormFragment extends BasePageFragment {

    /**
     * Option text that shows the free-text field, and the value that a stored employment missing
     * from the option list is mapped to.
     */
    public static final String OTHERS = "Others";

    protected FormFieldTextarea vComment;
    protected MaterialButton vSubmit;
    protected LinearLayout vChoices;

    /**
     * key is only echoed back in the result intent; value holds the selected option text, or null
     * when nothing is selected.
     */
    String key;
    String value;

    /**
     * Text typed in the comment field; it is sent as the employment when value is OTHERS.
     */
    String comment;
    boolean standAlone = false;

    @Override
    protected int getLayoutId() {
        // getArguments() is used here without a null check, so the fragment must be created with
        // arguments; true picks the standalone layout.
        standAlone = getArguments().getBoolean("standalone", false);
        return (!standAlone ? R.layout.require_employment_form_fragment : R.layout.require_employment_standalone_form_fragment);
    }

    @Override
    public void initialize() {

        // Arguments are read before super.initialize() so standAlone, key and value are set before
        // the base setup runs.
        Bundle args = getArguments();

        if (args != null) {
            standAlone = args.getBoolean("standalone", false);
            key = args.getString("key", null);
            value = args.getString("value", null);
        }

        super.initialize();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // Inside another flow the screen gets a back action and a title; standalone, the action
        // bar is hidden.
        if(!standAlone) {
            applyBack();
            actionBar.setTitle("Employment");
        } else {
            actionBar.hide();
        }

        vSubmit = rootView.findViewById(R.id.submit);
        vChoices = rootView.findViewById(R.id.choices);
        vComment = rootView.findViewById(R.id.comment);
        vComment.setPlaceholder("Please specify");
        vComment.setLabel(null);

        // The lambda's value parameter shadows the field of the same name; only comment is updated
        // here.
        vComment.setOnChangeListener((name, value) -> {
            comment = value != null ? (String)value: null;
        });

        // this.data is the option list from requestData. Submitting needs value to be one of those
        // options, and "Others" also needs a non-empty comment; every other case falls through to
        // an error message.
        vSubmit.setOnClickListener(view -> {
            List<String> data = (List<String>)this.data;

            boolean selected = value != null && data != null && data.contains(value);

            if (selected) {
                if(value.equals("Others")) {
                    if(comment != null && !comment.isEmpty()) {
                        submit();
                        return;
                    }
                } else {
                    submit();
                    return;
                }
            }

            // Example: value null gives "Please select one."; value "Others" with an empty comment
            // gives "Please specify your current employment.".
            String message = "Please select one.";

            if(value != null && value.equals("Others")) {
                if(comment == null || comment.isEmpty()) {
                    message = "Please specify your current employment.";
                }
            }


            UIManager.showError(message);
        });
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if(loading) {
            UIManager.showProgress();
        } else {
            UIManager.hideProgress();
        }
    }


    @Override
    public void requestData(ResultInterface ri) {
        // Each property of the response object must be an object with an "employment" string, e.g.
        // {"a":{"employment":"Employed"}} yields ["Employed"]; the list order follows keys()
        // iteration.
        HttpClientApi.requestEmployments(new HashMap<>(), (response, error) -> {

            List<String> items = new ArrayList<>();

            if(response != null && error == null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);

                    Iterator<String> keys = jsonObject.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();

                        JSONObject item = jsonObject.getJSONObject(key);

                        items.add(item.getString("employment"));
                    }

                } catch (JSONException e) {
                    // A parse failure stops the loop but keeps the names already added; the list,
                    // possibly empty, is still passed on with the request's error.
                    e.printStackTrace();
                }
            }

            ri.onComplete(items, error);
        });
    }

    @Override
    public void onLoadData(Object responseData) {
        super.onLoadData(responseData);

        List<String> options = (List<String>)responseData;

        // A stored employment that is not one of the options is shown as a custom "Others" entry
        if(options != null) {
            // Example: a stored "Freelance" that is not among the options becomes comment
            // "Freelance" with value "Others".
            if(value != null && !options.contains(value)) {
                comment = value;
                value = OTHERS;
            }
        }

        // Rows are rebuilt from scratch so a reload does not duplicate them.
        vChoices.removeAllViews();

        for(int i = 0; i < options.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.survey_question_option_multiple_choice, vChoices, false);

            TextView tvTitle = view.findViewById(R.id.title);
            TextView tvLetter = view.findViewById(R.id.letter);
            LinearLayout container = view.findViewById(R.id.container);

            tvLetter.setText(Utilities.toAlphabetic(i));
            tvTitle.setText(options.get(i));

            int index = i;
            view.setOnClickListener(vView -> {
                // Tapping the selected row clears the selection; tapping any other row selects it.
                if(value != null && value.equals(options.get(index))) {
                    value = null;
                } else {
                    value = options.get(index);
                }

                renderSelected();

                renderComment();
            });

            // The tag holds the option text so renderSelected can match rows to value.
            view.setTag(options.get(i));

            vChoices.addView(view);
        }

        renderSelected();
        renderComment();
    }

    /**
     * Only the row whose tag equals value gets the selected background and a white title; all
     * other rows get the bordered background and the primary colour.
     */
    private void renderSelected() {

        for (int i = 0; i < vChoices.getChildCount(); ++i) {
            View view = vChoices.getChildAt(i);
            boolean selected = value != null && value.equals(view.getTag());

            LinearLayout container = view.findViewById(R.id.container);
            TextView tvTitle = view.findViewById(R.id.title);

            tvTitle.setTextColor(ContextCompat.getColor(getContext(), !selected ? R.color.colorPrimary : R.color.white));
            container.setBackground(ContextCompat.getDrawable(getContext(), selected ? R.drawable.poll_option_selected : R.drawable.poll_option_rounded_border));
        }
    }

    private void renderComment() {
        List<String> data = (List<String>)this.data;

        // Shown for "Others" or for a value outside the loaded options, and hidden when no options
        // are loaded or nothing is selected; the field text is reset to comment on each call.
        boolean showComment = data != null && value != null && (!data.contains(value) || value.equals(OTHERS));
        vComment.setVisibility(showComment ? View.VISIBLE : View.GONE);
        vComment.setValue(comment);
    }

    private void submit() {

        // This local map shadows the option-list field data.
        HashMap<String, String> data = new HashMap<>();

        // For "Others" the typed comment is sent instead of the word "Others".
        data.put("employment", (value != null && value.equals(OTHERS)) ? comment : value);

        // Standalone: the request is posted with the session user's id, the session user is
        // refreshed, and when the dialog closes key and employment go back via dismissActivity. An
        // error from either call goes to onError and the screen stays open.
        if(standAlone) {
            data.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
            UIManager.showProgress();
            HttpClientApi.postEmployment(new HashMap<>(data), (response, error) -> {
                if(error != null ) {
                    onError(error);
                } else {
                    SessionManager.updateUser((response1, error1) -> {

                        if(error1 != null) {
                            onError(error1);
                        } else {
                            UIManager.showOk("You have successfully updated your current employment.", "Success", dialog -> {
                                Intent intent = new Intent();
                                intent.putExtra(getString(R.string.KEY_KEY), key);
                                intent.putExtra(getString(R.string.KEY_VALUE), data.get("employment"));
                                NavigationManager.dismissActivity(Activity.RESULT_OK, intent);
                            });
                        }
                    });
                }
            });
        } else {
            // Embedded: nothing is posted here; after 1000 ms the previous activity receives key
            // and employment with RESULT_OK.
            Utilities.setTimeout(() -> {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.KEY_KEY), key);
                intent.putExtra(getString(R.string.KEY_VALUE), data.get("employment"));
                NavigationManager.popActivity(Activity.RESULT_OK, intent);
            }, 1000);
        }
    }

}
