/*
 * Renders forum topics. Each row shows an author header (initials, full name, relative update time
 * and photo), an optional thumbnail, and the title with a two-line description. It also shows a
 * comment count and comment and share actions. The action taps pass the topic and its position to
 * listeners set through the two setters, and taps do nothing while a listener is unset.
 * queryCondition returns true for every item.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Topic;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ResourceDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class TopicDataAdapter extends ResourceDataAdapter<Topic> {
    /**
     * Both listeners are null until set. They are read when a tap happens, so a listener set after
     * rows are bound still receives taps on those rows.
     */
    protected RecyclerViewHolder.OnModelViewClickListener<Topic> onCommentClickListener;
    protected RecyclerViewHolder.OnModelViewClickListener<Topic> onShareClickListener;

    public TopicDataAdapter(Context context, List<Topic> objects) {
        super(context, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forum_topic_item, parent, false);
        }

        final Topic topic = data.get(position);
        final DisplayUserHeader user = (DisplayUserHeader) convertView.findViewById(R.id.user);
        DisplayDefault detail = (DisplayDefault) convertView.findViewById(R.id.detail);
        TextView comments = (TextView) convertView.findViewById(R.id.comments);
        LinearLayout actions = (LinearLayout) convertView.findViewById(R.id.actions);
        final ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

        // Initials come from the given and last names and are set before the photo.
        user.setPhotoInitials(Utilities.initials(topic.given_name, topic.last_name));
        user.setValue(topic.given_name + " " + topic.last_name);
        user.setDescription(Utilities.timeAgo(context, topic.update_time));
        user.setPhoto(topic.photo);

        // A null thumbnail hides the ImageView with GONE. Otherwise it is made VISIBLE again,
        // because a recycled row may have been hidden earlier.
        if (topic.thumbnail != null) {
            thumbnail.setVisibility(View.VISIBLE);
            Utilities.loadImage(
                    getContext(),
                    thumbnail,
                    topic.thumbnail,
                    R.drawable.image_placeholder,
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }
            );
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        detail.setValue(topic.title);
        detail.setDescription(topic.description);
        detail.displayDescription.setMaxLines(2);
        detail.displayDescription.setEllipsize(TextUtils.TruncateAt.END);

        // The count is pluralized unless it is exactly 1, e.g. 1 gives "1 comment", while 0 gives
        // "0 comments" and 3 gives "3 comments".
        comments.setText(topic.total_comments + " comment" + ((topic.total_comments != 1) ? "s" : ""));

        // The same PAGE_MARGIN and DIMEN_5DP padding is applied to each of the four sections
        // separately.
        applyPadding(user);
        applyPadding(detail);
        applyPadding(comments);
        applyPadding(actions);

        LinearLayout comment = (LinearLayout) actions.findViewById(R.id.comment);
        LinearLayout share = (LinearLayout) actions.findViewById(R.id.share);

        // New listeners are attached on every bind and replace the old ones. Each captures the
        // topic and position from this bind.
        comment.setOnClickListener(v -> {
            if (onCommentClickListener != null) {
                onCommentClickListener.onModelViewClick(v, topic, position);
            }
        });

        share.setOnClickListener(v -> {
            if (onShareClickListener != null) {
                onShareClickListener.onModelViewClick(v, topic, position);
            }
        });

        return convertView;
    }

    protected void applyPadding(View view) {
        int hc = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        int vc = getContext().getResources().getDimensionPixelOffset(R.dimen.DIMEN_5DP);
        view.setPadding(hc, vc, hc, vc);
    }

    @Override
    protected boolean queryCondition(Topic item, CharSequence query) {
        return true;
    }

    public void setOnCommentClickListener(RecyclerViewHolder.OnModelViewClickListener<Topic> onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    public void setOnShareClickListener(RecyclerViewHolder.OnModelViewClickListener<Topic> onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }
}
