/*
 * A select form field that lets the user pick a poll subject from a single-choice dialog. Each
 * subject is shown as a radio row with a respondent marker and a thank-you line. onClick builds
 * the adapter and dialog. Tapping a row only moves the adapter's highlight. Select commits the
 * checked row's id through setValue and tells the listener. Clear unchecks every row but keeps the
 * dialog open, and Close drops the choice. Rows read the "value", "survey" and "subject"
 * attributes that Survey.getSubjects puts on each option.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvalin.core.Components.Form.FormFieldSelect;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import ph.raltafen.raltaFen.R;

public class SubjectSelectField extends FormFieldSelect {

    protected MaterialButton vTag;

    public SubjectSelectField(Context context) {
        super(context);
    }

    public SubjectSelectField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectSelectField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubjectSelectField(Context context, AttributeSet attrs, int defStyleAttr, int netAttributeName) {
        super(context, attrs, defStyleAttr, netAttributeName);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The tag button from the layout is hidden for this field.
        vTag = findViewById(R.id.tag);

        vTag.setVisibility(GONE);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

    }

    @Override
    public void onClick(final View v) {
        // The adapter shares the field's options list, so a row position is also the position in
        // options.
        final MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getContext(), this.options, getOptionsAsArray(), this.value);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle(this.placeholder)
                .setSingleChoiceItems(adapter,
                        getIndexOfValue(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("Clear", null)
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();

                        // -1 means no row is checked, for example after Clear. Select then sets
                        // the value to null and reports null to the listener.
                        int position = lw.getCheckedItemPosition();

                        String selectedVal = null;
                        ListItem item = null;

                        if (position > -1) {
                            item = options.get(position);
                        }

                        if (item != null) {
                            selectedVal = item.getId();
                        }

                        setValue(selectedVal);

                        if (listener != null) {
                            listener.onValueChange(getKey(), selectedVal);
                        }

                        dialog.dismiss();
                    }
                })
                .show();

        // Set after show(). The ListView has already moved its checked position to the tapped row
        // when this runs, so reading it gives the new choice.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String selectedVal = null;

                int position = dialog.getListView().getCheckedItemPosition();

                ListItem item = null;

                if (position > -1) {
                    item = options.get(position);
                }

                if (item != null) {
                    selectedVal = item.getId();
                }

                // Only the adapter's highlight changes here; the field's own value waits until
                // Select.
                adapter.setValue(selectedVal);

            }
        });

        // Taking the button after show() and giving it its own click listener replaces the default
        // handler that would dismiss the dialog, so Clear leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                for (int i = 0; i < dialog.getListView().getCount(); ++i) {
                    dialog.getListView().setItemChecked(i, false);
                }
            }

        });

    }

    /**
     * Draws each subject row from the options list by position, tracking which id is highlighted
     * on its own, apart from the field.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> implements ListAdapter {
        private final Context context;
        private final List<ListItem> options;
        private String value;

        public MySimpleArrayAdapter(Context context, List<ListItem> options, String[] values, String value) {
            // The values array only gives the row count to the base adapter. Rows are drawn from
            // options, so both must have the same length and order.
            super(context, R.layout.jbc_survey_court_option_layout_item, values);

            this.context = context;

            this.options = options;

            this.value = value;
        }

        public void setValue(String value) {
            this.value = value;
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.jbc_survey_court_option_layout_item, parent, false);

            RadioButton vTitle = rowView.findViewById(R.id.title);
            MaterialButton vTag = rowView.findViewById(R.id.tag);

            ListItem option = this.options.get(position);

            vTitle.setText((String) option.getAttr("value", null));

            vTag.setVisibility(GONE);

            // The radio state comes from comparing the option id with the adapter's value, not
            // from the ListView's checked state.
            vTitle.setChecked(option.getId().equals(this.value));

            _renderVote(rowView.findViewById(R.id.vote), rowView.findViewById(R.id.voteDescription), (Survey) option.getAttr("survey"), (PollSubject) option.getAttr("subject"));

            return rowView;
        }

        @SuppressLint("SetTextI18n")
        private void _renderVote(View vVote, TextView vVoteDescription, Survey survey, PollSubject subject) {
            // The marker is shown when the survey reports a response for this subject's id. A null
            // subject is checked with a null id.
            vVote.setVisibility(survey.isRespondent(subject != null ? subject.getId() : null) ? View.VISIBLE : View.GONE);
            // An expired survey, or one that does not allow resubmission, shows the short message.
            // Otherwise the text invites the user to edit.
            vVoteDescription.setText(survey.has_expired || !survey.getResubmit() ? "Thank you for responding." : "Thank you for responding. Open this survey if you wish to edit your responses.");
        }
    }

    /**
     * Returns the "tag" attribute (default "") of the option whose id equals the current value. It
     * returns null when the value is null or empty, or when no option matches.
     */
    public String getTagFromValue() {
        String tag;
        String id = this.value;
        if (this.value != null && !this.value.isEmpty()) {
            for (int i = 0; i < this.options.size(); i++) {
                ListItem option = this.options.get(i);
                if (id.equals(option.getId())) {
                    tag = (String) option.getAttr("tag", "");
                    return tag;
                }
            }
        }
        tag = null;
        return tag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.survey_subject_layout_item;
    }
}
