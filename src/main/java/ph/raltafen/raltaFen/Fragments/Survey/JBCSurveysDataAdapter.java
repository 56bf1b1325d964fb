/*
 * Adapter for the survey list. Each row shows the applicant's photo and name, the court tag, the
 * survey title, a count of further ids and a line about the user's response. Type 0 rows use
 * JBCSurveyViewHolder, other types come from the base adapter, and clicks go through the holder's
 * onClickListener.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class JBCSurveysDataAdapter extends BaseListDataAdapter<JBCSurvey, BaseListViewHolder> {

    public JBCSurveysDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is built first and replaced only for type 0.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 0:
                View itemView = JBCSurveyViewHolder.getLayout(getContext(), parent);
                holder = new JBCSurveyViewHolder(itemView);
                break;
        }
        return holder;
    }

    public static class JBCSurveyViewHolder extends BaseListViewHolder<JBCSurvey> {

        protected Avatar vAvatar;
        protected TextView vUsername;
        protected TextView vDescription;
        protected TextView vIDs;
        protected MaterialButton vTag;

        protected LinearLayout vVote;
        protected TextView vVoteDescription;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.jbc_survey_layout_item, parent, false);
        }

        public JBCSurveyViewHolder(View itemView) {
            super(itemView);

            vAvatar = itemView.findViewById(R.id.avatar);
            vUsername = itemView.findViewById(R.id.username);
            vDescription = itemView.findViewById(R.id.description);
            vIDs = itemView.findViewById(R.id.ids);
            vTag = itemView.findViewById(R.id.tag);

            vVote = itemView.findViewById(R.id.vote);
            vVoteDescription = itemView.findViewById(R.id.voteDescription);



        }

        @Override
        public void onBind(JBCSurvey data, int position) {

            // The survey is stored, and apply() is run on it before any field is read for display.
            this.data = data;

            this.data.apply();

            itemView.setOnClickListener(onClickListener);

            vAvatar.setPhoto(data.applicant_photo);
            vUsername.setText(data.applicant);
            vTag.setText(data.court);
            vDescription.setText(data.title);

            // The first id counts as shown, so only the rest are counted: ids "a,b,c" give 2, and
            // the text is formatShortNumber(2) followed by "+ more". With one id or none the count
            // is at most 0, which hides the label.
            int moreCount = data.getIds().size()-1;
            String moreText = moreCount > 0 ? Utilities.formatShortNumber(moreCount) + "+ more" : null;

            vIDs.setText(moreText);
            vIDs.setVisibility(moreText!=null && !moreText.isEmpty() ? View.VISIBLE : View.GONE);

            _renderVote();

        }

        /**
         * The vote line shows only if the user responded. For JBC surveys, an unexpired survey
         * that allows resubmitting invites editing, while an expired one only thanks; other types
         * add the invitation only when the survey is enabled.
         */
        private void _renderVote() {

            boolean hasParticipated = data.isRespondent();
            boolean enabled = data.isEnabled();

            vVote.setVisibility(hasParticipated ? View.VISIBLE : View.GONE);

            String voteDescription = "Thank you for responding.";

            if(enabled && data.type == Survey.TYPE_JBC_SURVEY)
                voteDescription+= " Open this survey if you wish to edit your responses.";

            if(data.type == Survey.TYPE_JBC_SURVEY) {
                if(!data.has_expired) {
                    if(data.haveCompleted()) {
                        voteDescription = !data.getResubmit() ? "Thank you for responding." : "Thank you for responding. Open this survey if you wish to edit your responses.";
                    } else {
                        voteDescription = !data.getResubmit() ? "Thank you for responding." : "Thank you for responding. Open this survey if you wish to edit your responses.";
                    }
                } else {
                    voteDescription = "Thank you for responding.";
                }
            }

            vVoteDescription.setText(voteDescription);

        }
    }

}
