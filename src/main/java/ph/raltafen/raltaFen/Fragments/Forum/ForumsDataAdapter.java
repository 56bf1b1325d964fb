/*
 * Binds forum topics to list rows. View type 0 gets a ForumViewHolder built from the forum item
 * layout, and every other type falls back to the base adapter's holder. The holder fills a row
 * from a Forum: community topics show the author's name, avatar and timestamp, and other topics
 * show a "Posted" timestamp instead. It also wires the comments button to open the topic with the
 * comment box focused.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class ForumsDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {
    public ForumsDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is always created. For type 0 it is discarded in favour of a
        // ForumViewHolder.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case 0:
                return new ForumViewHolder(ForumViewHolder.getLayout(context, parent));
            default:
                return holder;
        }
    }

    /**
     * Holds the row's views, looked up once per created view and reused across binds.
     */
    public static class ForumViewHolder extends BaseListViewHolder<ListItem> {

        protected TextView title;
        protected Avatar avatar;
        protected TextView description;
        protected TextView user;
        protected TextView userTimestamp;
        protected TextView timestamp;
        protected MaterialButton comments;
        protected MaterialButton likes;
        protected ImageView banner;
        protected ImageButton pin;
        protected LinearLayout userContainer;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.forum_item_layout, parent, false);
        }

        public ForumViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            avatar = view.findViewById(R.id.avatar);
            description = view.findViewById(R.id.description);
            user = view.findViewById(R.id.user);
            userTimestamp = view.findViewById(R.id.userTimestamp);
            timestamp = view.findViewById(R.id.timestamp);
            comments = view.findViewById(R.id.comments);
            likes = view.findViewById(R.id.likes);
            banner = view.findViewById(R.id.banner);
            pin = view.findViewById(R.id.pin);
            userContainer = view.findViewById(R.id.userContainer);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Row taps are forwarded to the click listener inherited from the base holder, which
            // the list fragment can use to open the topic.
            itemView.setOnClickListener(onClickListener);

            // Assumes every item bound with view type 0 is a Forum.
            Forum forum = (Forum) item;

            // Pluralised count: 0 gives "0 Comments", 1 gives "1 Comment" and 5 gives "5
            // Comments".
            String commentCount = forum.total_comments + " Comment" + (forum.total_comments == 1 ? "" : "s");

            // Topics of type 0 are posted by members and show their author
            boolean isUserPost = forum.type == Constants.FORUM_TYPE_COMMUNITY;

            String userName = null;
            String initials = null;

            // For other topic types, the name and initials stay null, and the author row holding
            // them is hidden below.
            if (isUserPost) {
                initials = Utilities.initials(forum.given_name, forum.last_name);
                userName = forum.name;
            }

            user.setText(userName);

            avatar.setInitials(initials);
            // The photo is set for every topic type, even when the author row is hidden.
            avatar.setPhoto(forum.photo);

            // Exactly one timestamp shows: the author row's userTimestamp for community posts, or
            // the standalone "Posted ..." line otherwise.
            userContainer.setVisibility(isUserPost ? View.VISIBLE : View.GONE);
            timestamp.setVisibility(isUserPost ? View.GONE : View.VISIBLE);

            // The banner is hidden for a null or empty thumbnail, but loadImage is still called
            // with that value.
            banner.setVisibility(forum.thumbnail == null || forum.thumbnail.isEmpty() ? View.GONE : View.VISIBLE);

            Utilities.loadImage(context, banner, forum.thumbnail);

            title.setText(forum.title);
            description.setText(forum.description);
            userTimestamp.setText(Utilities.formatDate(forum.update_time, Constants.SHORT_DATETIME_FORMAT));
            timestamp.setText("Posted " + Utilities.formatDate(forum.update_time, Constants.SHORT_DATETIME_FORMAT));
            comments.setText(commentCount);

            // Opens the topic with the focus flag set so the comment field starts focused. It uses
            // request code 1098, the code the list screen reloads on.
            comments.setOnClickListener((v) -> {
                HashMap<String, Serializable> data = new HashMap<>();

                data.put(getString(R.string.KEY_ID), forum.getId());
                data.put(getString(R.string.KEY_FOCUS), true);

                NavigationManager.pushActivity(ForumActivity.class, data, 1098);
            });
        }
    }
}
