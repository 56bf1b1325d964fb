/*
 * Extends the survey adapter with two row types for the JBC detail screen: a header showing the
 * applicant, and a position picker for switching between an applicant's surveys. The picker row
 * reads its label, hint, options, current value and an onChange callback from the bound ListItem.
 * It shows the chosen option's label and tag, and opens a single-choice dialog whose rows come
 * from MySimpleArrayAdapter. Confirming a choice updates the row and reports the option id to the
 * callback, which the fragment uses to rebuild the list.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class JBCSurveyDataAdapter extends SurveyDataAdapter {

    public static final int LIST_ITEM_JBC_HEADER = 14;
    public static final int LIST_ITEM_JBC_POSITION = 15;

    public JBCSurveyDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        // The base adapter builds its holder first; for the two JBC types that holder is replaced,
        // and every other type keeps the base result.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case LIST_ITEM_JBC_HEADER:
                holder = new JBCSurveyHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.jbc_survey_header_item, parent, false));
                break;
            case LIST_ITEM_JBC_POSITION:
                holder = new JBCSurveyPositionViewHolder(LayoutInflater.from(context).inflate(R.layout.jbc_survey_position_layout_item, parent, false));
                break;
        }

        return holder;

    }

    public void onBindViewHolder(BaseListViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // Form input rows are marked not recyclable, so RecyclerView does not reuse their views
        // for other positions.
        if(holder instanceof FormInputViewHolder)
            holder.setIsRecyclable(false);

    }

    /**
     * Header row: expects the bound item's "value" attribute to be a JBCSurvey and shows its
     * applicant photo and name; any other type there fails the cast.
     */
    public static class JBCSurveyHeaderViewHolder extends BaseListViewHolder<ListItem> {

        protected Avatar vAvatar;
        protected TextView vUser;

        public JBCSurveyHeaderViewHolder(View itemView) {
            super(itemView);

            vAvatar = itemView.findViewById(R.id.avatar);
            vUser = itemView.findViewById(R.id.user);

        }

        public void onBind(ListItem item, int position) {

            JBCSurvey jbcSurvey = (JBCSurvey) item.getAttr("value");

            vAvatar.setPhoto(jbcSurvey.applicant_photo);
            vUser.setText(jbcSurvey.applicant);

        }

    }

    /**
     * Non-static so the dialog can reach the outer adapter's context. Keeps the options and the
     * current value between bind and click, and each lookup matches value against option ids.
     */
    public class JBCSurveyPositionViewHolder extends BaseListViewHolder<ListItem> implements View.OnClickListener {

        protected TextView vLabel;
        protected TextView vValue;
        protected TextView vDescription;
        protected MaterialButton vTag;

        protected String label;
        protected String description;
        protected String placeholder;
        protected String value;
        protected List<ListItem> options = new ArrayList<>();
        protected ValueChangeListener listener;

        public JBCSurveyPositionViewHolder(View itemView) {
            super(itemView);
            vLabel = itemView.findViewById(R.id.label);
            vValue = itemView.findViewById(R.id.value);
            vDescription = itemView.findViewById(R.id.description);
            vTag = itemView.findViewById(R.id.tag);
        }

        @Override
        public void onBind(ListItem data, int position) {

            itemView.setOnClickListener(this);

            // Attribute keys come from string resources. A missing attribute leaves the field
            // null, and missing options fall back to an empty list, so the lookups find nothing.
            label = (String) data.getAttr(getString(R.string.label), null);
            description = (String) data.getAttr(getString(R.string.description), null);
            placeholder = (String) data.getAttr(getString(R.string.placeholder), null);
            value = (String) data.getAttr(getString(R.string.value), null);
            options = (List<ListItem>) data.getAttr(getString(R.string.KEY_OPTIONS), new ArrayList<>());
            // Without a listener, a confirmed choice still updates the row but is reported
            // nowhere.
            listener = (ValueChangeListener) data.getAttr("onChange", null);

            vLabel.setText(label);
            vDescription.setText(description);
            vValue.setHint(placeholder);

            setValue(value);

        }

        /**
         * The text becomes the matching option's label, and the tag button shows only when that
         * option has a non-empty tag. A null or unmatched value clears the text, so the hint
         * shows, and hides the tag.
         */
        public void setValue(String value) {

            this.value = value;

            vValue.setText(getTextFromValue());

            final String tag = getTagFromValue();

            vTag.setText(tag);

            vTag.setVisibility(tag!=null && !tag.isEmpty() ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onClick(View view) {

            // A new adapter is built on each click and seeded with the current value, so the
            // matching radio starts checked.
            final MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(JBCSurveyDataAdapter.this.getContext(), options, getOptionsAsArray(), value);

            // getIndexOfValue gives -1 when value matches no option, which leaves no row
            // pre-checked.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(placeholder)
                    .setSingleChoiceItems(adapter, getIndexOfValue(),
                            (dialog1, which) -> {
                                adapter.notifyDataSetChanged();
                            })
                    .setNegativeButton("Close", (dialog1, which) -> {
                        dialog1.dismiss();
                    })
                    .setNeutralButton("Clear", null)
                    .setPositiveButton("Select", (dialog1, which) -> {

                        // The list tracks the checked position itself. A result of -1 means
                        // nothing is checked, for example after Clear, and then null is stored and
                        // reported.
                        int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();

                        ListItem option = selectedPosition > -1 ? options.get(selectedPosition) : null;

                        // This local shadows the field; setValue copies it into the field.
                        String value = option!=null ? option.getId() : null;

                        setValue(value);

                        // The row's own ListItem id, such as "position", is passed as the name.
                        if(listener!=null)
                            listener.onValueChange(data.getId(), value);

                        dialog1.dismiss();

                    })
                    .show();

            // Installed after show(), once the list exists; it pushes the checked option's id into
            // the adapter, whose setValue redraws the radios.
            dialog.getListView().setOnItemClickListener((dialog1, view1, i, l) -> {
                int selectedPosition = dialog.getListView().getCheckedItemPosition();
                ListItem option = selectedPosition > -1 ? options.get(selectedPosition) : null;
                adapter.setValue(option!=null ? option.getId() : null);
            });

            // clears every checked option
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                // Attached to the button view after show(), with null given to the builder, so
                // Clear unchecks rows without closing the dialog. The stored value changes only
                // when Select is pressed.
                for(int i=0; i<dialog.getListView().getCount(); i++) {
                    dialog.getListView().setItemChecked(i, false);
                }
            });

        }

        /**
         * Returns the option labels in order, read from each option's "value" attribute, with ""
         * when it is absent.
         */
        public List<String> getOptionsAsList() {

            List<String> values = new ArrayList<>();

            for(int i=0; i<options.size(); i++) {
                ListItem option = options.get(i);
                values.add((String) option.getAttr("value",""));
            }

            return values;

        }

        /**
         * Same labels as an array, index-aligned with options; it sets the dialog adapter's row
         * count, while the rows themselves are drawn from options.
         */
        public String[] getOptionsAsArray() {

            String[] values = new String[options.size()];

            for(int i=0; i<options.size(); i++) {
                ListItem option = options.get(i);
                values[i] = (String) option.getAttr("value","");
            }

            return values;

        }

        /**
         * Linear search by id. With value "12" and option ids ["10","12"] it returns the second
         * option's label; a null, empty or unmatched value gives null.
         */
        public String getTextFromValue() {

            if(value!=null && !value.isEmpty()) {
                for(int i=0; i<options.size(); i++) {
                    ListItem option = options.get(i);
                    if(value.equals(option.getId())) {
                        return (String) option.getAttr("value","");
                    }
                }
            }

            return null;

        }

        /**
         * Same search, but returns the option's "tag" attribute, or "" when the option has none.
         */
        public String getTagFromValue() {

            if(value!=null && !value.isEmpty()) {
                for(int i=0; i<options.size(); i++) {
                    ListItem option = options.get(i);
                    if(value.equals(option.getId())) {
                        return (String) option.getAttr("tag","");
                    }
                }
            }

            return null;

        }

        /**
         * Returns the position of the first option whose id equals value, or -1 when there is no
         * match; the dialog uses it as the initially checked row.
         */
        public int getIndexOfValue() {

            if(value!=null && !value.isEmpty()) {
                for(int i=0; i<options.size(); i++) {
                    ListItem option = options.get(i);
                    if(value.equals(option.getId()))
                        return i;
                }
            }

            return -1;

        }

    }

    /**
     * The label array fixes the row count, while each row is drawn from the option at the same
     * position. value is the id whose radio shows as checked.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> implements ListAdapter {

        private final Context context;
        private final List<ListItem> options;
        private String value;

        public MySimpleArrayAdapter(Context context, List<ListItem> options, String[] values, String value) {

            super(context, R.layout.jbc_survey_court_option_layout_item, values);

            this.context = context;
            this.options = options;
            this.value = value;
        }

        /**
         * Refreshes the visible rows so only the radio matching the new id stays checked.
         */
        public void setValue(String value) {
            this.value = value;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.jbc_survey_court_option_layout_item, parent, false);

            RadioButton vTitle = rowView.findViewById(R.id.title);
            MaterialButton vTag = rowView.findViewById(R.id.tag);

            ListItem option = options.get(position);

            String label = (String) option.getAttr("value", null);
            String tag = (String) option.getAttr("tag", null);

            vTitle.setText(label);
            vTag.setText(tag);

            // Checked only when this option's id equals value, so a null value leaves every radio
            // unchecked.
            vTitle.setChecked(option.getId().equals(value));

            View vVote = rowView.findViewById(R.id.vote);
            TextView vVoteDescription = rowView.findViewById(R.id.voteDescription);

            // Each option must carry its survey under "survey"; the fragment sets this when it
            // builds the options.
            Survey survey = (Survey) option.getAttr("survey");

            _renderVote(vVote, vVoteDescription, survey);

            return rowView;

        }

        /**
         * The vote badge shows only if the user has responded. For JBC surveys, an unexpired
         * survey whose getResubmit is true adds the edit hint, and any other case gets plain
         * thanks. For other types, the hint is added only when the survey is enabled.
         */
        private void _renderVote(View vVote, TextView vVoteDescription, Survey survey) {

            boolean hasParticipated = survey.isRespondent();
            boolean enabled = survey.isEnabled();

            vVote.setVisibility(hasParticipated ? View.VISIBLE : View.GONE);

            String voteDescription = "Thank you for responding.";

            if(enabled && survey.type == Survey.TYPE_JBC_SURVEY)
                voteDescription += " Open this survey if you wish to edit your responses.";

            if(survey.type == Survey.TYPE_JBC_SURVEY) {
                if(!survey.has_expired) {
                    if(survey.haveCompleted()) {
                        voteDescription = !survey.getResubmit() ? "Thank you for responding." : "Thank you for responding. Open this survey if you wish to edit your responses.";
                    } else {
                        voteDescription = !survey.getResubmit() ? "Thank you for responding." : "Thank you for responding. Open this survey if you wish to edit your responses.";
                    }
                } else {
                    voteDescription = "Thank you for responding.";
                }
            }

            vVoteDescription.setText(voteDescription);


        }

    }

}
