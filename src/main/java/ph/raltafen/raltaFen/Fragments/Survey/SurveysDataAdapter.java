/*
 * Adapts a list of Survey records to cards. onCreateViewHolder gives view type 0 a
 * SurveyViewHolder and leaves other view types to the base adapter. On bind, the holder fills the
 * title, the description, the banner, a time line, the respondent count, a voted note and a
 * colored type tag. The note and the tag depend on the survey's type, whether it has expired,
 * whether it is complete and whether resubmitting is allowed.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class SurveysDataAdapter extends BaseListDataAdapter<Survey, BaseListViewHolder> {
    public static final int LIST_ITEM_SURVEY = 10;
    public static final int LIST_ITEM_POLL = 11;

    public SurveysDataAdapter(Context context) {
        super(context);
    }

    @Override public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if(viewType == 0)
            holder = new SurveyViewHolder(SurveyViewHolder.getLayout(getContext(), parent));
        return holder;
    }

    public static class SurveyViewHolder extends BaseListViewHolder<Survey> {
        protected ImageView banner;
        protected TextView
                title,
                timestamp,
                description,
                respondents,
                voteDescription;
        protected ImageButton pin;
        protected LinearLayout
                vote;
        protected MaterialButton tags;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.survey_layout_item, parent, false);
        }

        public SurveyViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
            title = view.findViewById(R.id.title);
            timestamp = view.findViewById(R.id.timestamp);
            description = view.findViewById(R.id.description);
            respondents = view.findViewById(R.id.respondents);
            voteDescription = view.findViewById(R.id.voteDescription);
            pin = view.findViewById(R.id.pin);
            vote = view.findViewById(R.id.vote);
            tags = view.findViewById(R.id.tags);
        }

        /**
         * Calls data.apply() before reading the survey, then hides the banner, the description and
         * the timestamp when they have no content.
         */
        @Override public void onBind(Survey data, int position) {
            this.data = data;
            data.apply();
            itemView.setOnClickListener(onClickListener);
            List<Image> imgs = data.getImages();
            // The banner uses only the first image's url.
            String img = imgs != null && imgs.size() > 0 ? imgs.get(0).url : null;
            String timestampv = _getDurationValue();
            String
                    description_v = data.description,
                    vote_v = null,
                    vote_desc_v = "Thank you for responding.";
            boolean
                    is_completed = false,
                    resubmit = data.getResubmit();
            title.setText(data.title);
            description.setText(description_v);
            description.setVisibility(description_v != null && !description_v.isEmpty() ? View.VISIBLE : View.GONE);
            // The voted note is shown only when the current user is a respondent.
            vote.setVisibility(data.isRespondent() ? View.VISIBLE : View.GONE);
            // Enabled surveys of TYPE_SURVEY invite editing; the switch below overrides this for
            // types 0 and 3.
            vote_desc_v = data.isEnabled() && data.type == Survey.TYPE_SURVEY ? "Thank you for responding. Open this survey if you wish to edit your responses." : vote_desc_v;
            switch(data.type) {
                // For a running poll, the note offers editing when resubmitting is allowed.
                // Otherwise it invites responding again while incomplete, and says "You've voted!"
                // once complete. An expired poll always says "You've voted!".
                case 0:
                    // Poll
                    if(!data.has_expired) {
                        is_completed = data.haveCompleted();
                        vote_v = !is_completed ? (resubmit ? "You’ve voted! Open this survey if you wish to edit your responses." : "You’ve voted. Open this survey to respond again.") : (resubmit ? "You’ve voted! Open this survey if you wish to edit your responses." : "You've voted!");
                    }
                    else
                        vote_v = "You've voted!";
                    vote_desc_v = vote_v;
                    break;
                case 3:
                    // Type 3 picks its note the same way while running; once expired it keeps the
                    // note chosen above.
                    if(!data.has_expired) {
                        is_completed = data.haveCompleted();
                        vote_v = !is_completed ? (resubmit ? "Thank you for responding. Open this survey if you wish to edit your responses." : "Thank you for responding. Open this survey to respond again.") : (resubmit ? "Thank you for responding. Open this survey if you wish to edit your responses." : "Thank you for responding.");
                        vote_desc_v = vote_v;
                    }
                    break;
            }
            timestamp.setText(timestampv);
            timestamp.setVisibility(timestampv != null ? View.VISIBLE : View.GONE);
            // Google Form surveys show no respondent count.
            respondents.setText(data.type != Survey.TYPE_GOOGLE_FORM ? "Total Respondents: " + Utilities.formatShortNumber(data.respondents, null) : "");
            banner.setVisibility(img != null && !img.isEmpty() ? View.VISIBLE : View.GONE);
            Utilities.loadImage(context, banner, img);
            voteDescription.setText(vote_desc_v);
            _renderTags();
        }

        /**
         * Sets the tag's icon, color and text by type: 0 is "Poll", 2 is "Google Form", and 1 and
         * 3 show the question count, e.g. "1 question" or "3 questions". Any other type gets a
         * null label, which hides the tag.
         */
        public void _renderTags() {
            String value;
            Drawable icon = null;
            int color = R.color.colorPrimary;
            switch(data.type) {
                default:
                    value = null;
                    break;
                case 0:
                    icon = ContextCompat.getDrawable(context, R.drawable.icon_list_box);
                    color = R.color.colorSurveyPoll;
                    value = "Poll";
                    break;
                case 2:
                    icon = ContextCompat.getDrawable(context, R.drawable.icon_google);
                    color = R.color.colorSurveyGoogle;
                    value = "Google Form";
                    break;
                case 3:
                case 1:
                    color = R.color.colorSurveySurvey;
                    icon = ContextCompat.getDrawable(context, R.drawable.icon_question_box);
                    List<PollQuestion> pg = data.getQuestionnaires();
                    // With no questionnaires the label is an empty string, so the tag stays
                    // visible with no text.
                    value = data.questionnaires == null || pg.size() <= 0 ? "" : pg.size() + " question" + (pg.size() != 1 ? "s" : "");
                    break;
            }

            tags.setIcon(icon);
            tags.setIconTint(ContextCompat.getColorStateList(context, R.color.white));
            tags.setBackgroundColor(context.getResources().getColor(color));
            tags.setText(value);
            tags.setVisibility(value != null ? View.VISIBLE : View.GONE);
        }

        /**
         * Parses the start and end dates with Constants.MYSQL_DATE_FORMAT. It returns null before
         * the start, which hides the timestamp, "Ends now" at exactly the end, "Ends …" before the
         * end and "Ended …" after it, with the relative time from Utilities.timeAgo.
         */
        public String _getDurationValue() {
            Calendar now = Calendar.getInstance();
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(Utilities.stringToDate(data.start_date, Constants.MYSQL_DATE_FORMAT));
            end.setTime(Utilities.stringToDate(data.end_date, Constants.MYSQL_DATE_FORMAT));
            return (!now.equals(start) && !now.after(start)) ? null : now.equals(end) ? "Ends now" : now.before(end) ? "Ends " + Utilities.timeAgo(data.end_date, Constants.MYSQL_DATE_FORMAT) : "Ended " + Utilities.timeAgo(data.end_date, Constants.MYSQL_DATE_FORMAT);
        }
    }
}
