/*
 * Binds a topic's discussion list: rows of view type 0 become comment rows built from
 * ForumComment, and LIST_ITEM_FORUM_HEADER rows become a header that shows the topic held in the
 * row's "forum" attribute. The header owns a horizontal, snapping image gallery whose counter,
 * previous/next buttons and dot indicators are rebuilt on every bind and kept in step with
 * scrolling. Both holders link the author area to the member screen only for a usable user id and
 * clear the listener otherwise, because holders are recycled across rows.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalin.core.Components.ImageDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class ForumCommentDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * Kept apart from 0 so the header can share the list with comment rows.
     */
    public static final int LIST_ITEM_FORUM_HEADER = 10;

    public ForumCommentDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The base holder is kept for any type the switch does not replace.
        BaseListViewHolder vHolder = super.onCreateViewHolder(viewGroup, type);
        switch (type) {
            case 0:
                vHolder = new ForumCommentItemViewHolder(ForumCommentItemViewHolder.getLayout(context, viewGroup));
                break;
            case LIST_ITEM_FORUM_HEADER:
                vHolder = new ForumCommentHeaderViewHolder(ForumCommentHeaderViewHolder.getLayout(context, viewGroup));
                break;
        }
        return vHolder;
    }

    public static class ForumCommentItemViewHolder extends BaseListViewHolder<ListItem> {

        protected Avatar avatar;
        protected TextView user;
        protected TextView timestamp;
        protected TextView comment;

        protected LinearLayout userContainer;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.forum_comment_item_layout, parent, false);
        }

        public ForumCommentItemViewHolder(View layout) {
            super(layout);

            avatar = (Avatar) layout.findViewById(R.id.avatar);
            user = (TextView) layout.findViewById(R.id.user);
            timestamp = (TextView) layout.findViewById(R.id.timestamp);
            comment = (TextView) layout.findViewById(R.id.comment);

            userContainer = (LinearLayout) layout.findViewById(R.id.userContainer);
        }

        @Override
        public void onBind(ListItem position, int i) {
            // Rows bound here must carry a ForumComment; any other ListItem fails this cast.
            final ForumComment comment = (ForumComment) position;
            String initials = Utilities.initials(comment.given_name, comment.last_name);
            String name = comment.name;

            this.user.setText(name);
            this.avatar.setInitials(initials);
            this.avatar.setPhoto(comment.photo);
            this.comment.setText(comment.message);
            this.timestamp.setText(Utilities.timeAgo(context, comment.insert_time));

            // A null or empty id, or "0", means there is no member to open, so the listener is
            // removed. Without the else branch, a recycled holder would keep opening the member
            // from the row it showed before.
            if (comment.user_id != null && !comment.user_id.isEmpty() && !comment.user_id.equals("0")) {
                this.userContainer.setOnClickListener(v -> {
                    HashMap<String, Serializable> bundle = new HashMap<>();
                    bundle.put("id", comment.user_id);
                    // The chapter-link flag travels with the id in the arguments passed to the
                    // member fragment.
                    bundle.put(getString(R.string.KEY_CHAPTER_LINK), true);
                    NavigationManager.navigateFragment(v, R.id.memberFragment, bundle);
                });
            } else {
                this.userContainer.setOnClickListener(null);
            }
        }
    }
    public static class ForumCommentHeaderViewHolder extends BaseListViewHolder<ListItem> {

        protected Avatar avatar;
        protected TextView user;
        protected TextView timestamp;
        protected TextView title;
        protected TextView description;
        protected MaterialButton comments;
        protected MaterialButton likes;
        protected RecyclerView banners;
        protected ImageButton pin;

        protected LinearLayout userContainer;
        protected TextView userTimestamp;

        protected LinearLayout vBannerContainer;
        protected TextView vCounter;
        protected TextView vPrev;
        protected TextView vNext;
        protected LinearLayout vIndicators;

        protected ImageDataAdapter imageAdapter;

        /**
         * Kept so the listener from an earlier bind can be removed before a new one is attached.
         */
        private RecyclerView.OnScrollListener bannerScrollListener;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.forum_comment_header_item_layout, parent, false);
        }

        public ForumCommentHeaderViewHolder(View layout) {
            super(layout);

            title = (TextView) layout.findViewById(R.id.title);
            avatar = (Avatar) layout.findViewById(R.id.avatar);
            description = (TextView) layout.findViewById(R.id.description);
            user = (TextView) layout.findViewById(R.id.user);
            userTimestamp = (TextView) layout.findViewById(R.id.userTimestamp);
            timestamp = (TextView) layout.findViewById(R.id.timestamp);
            comments = (MaterialButton) layout.findViewById(R.id.comments);
            likes = (MaterialButton) layout.findViewById(R.id.likes);
            banners = (RecyclerView) layout.findViewById(R.id.banners);
            pin = (ImageButton) layout.findViewById(R.id.pin);

            userContainer = (LinearLayout) layout.findViewById(R.id.userContainer);
            vBannerContainer = (LinearLayout) layout.findViewById(R.id.bannerContainer);

            vCounter = (TextView) layout.findViewById(R.id.counter);
            vPrev = (TextView) layout.findViewById(R.id.prev);
            vNext = (TextView) layout.findViewById(R.id.next);
            vIndicators = (LinearLayout) layout.findViewById(R.id.indicators);

            // Lets links inside the description text respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            initializeGallery();
        }

        protected void initializeGallery() {
            // improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            banners.setHasFixedSize(true);
            // A horizontal manager plus a LinearSnapHelper makes the gallery settle on one image
            // at a time, so the first completely visible position tracks the image in view.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            banners.setLayoutManager(layoutManager);

            banners.setItemAnimator(new DefaultItemAnimator());
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(banners);

            ArrayList<String> items = new ArrayList<>();
            // Starts empty; renderBanners swaps in each topic's images.
            imageAdapter = new ImageDataAdapter(items, false);
            imageAdapter.setScaledImage(true);

            banners.setAdapter(imageAdapter);
        }

        @Override
        public void onBind(ListItem position, int i) {
            // The header row is not a Forum itself; it stores one in its "forum" attribute.
            final Forum forum = (Forum) position.getAttr("forum");
            // Pluralises by count: 1 gives "1 Comment", while 0 and 5 give "0 Comments" and "5
            // Comments".
            String comments = forum.total_comments + " Comment" +(forum.total_comments == 1 ? "":"s");

            String initials = null;
            String name = null;
            boolean isUser = false;

            // The assignment inside the condition sets isUser. For other topic types, name and
            // initials stay null, the author block is hidden and the plain "Posted" timestamp
            // shows instead.
            if (isUser = (forum.type == Constants.FORUM_TYPE_COMMUNITY)) {
                initials = Utilities.initials(forum.given_name, forum.last_name);
                name = forum.name;
            }

            this.user.setText(name);
            this.avatar.setInitials(initials);
            this.avatar.setPhoto(forum.photo);
            this.renderBanners(forum);
            this.userContainer.setVisibility(isUser ? View.VISIBLE : View.GONE);
            this.timestamp.setVisibility(isUser ? View.GONE : View.VISIBLE);
            this.title.setText(forum.title);
            this.description.setText(forum.description);
            // Both timestamps are set from update_time on every bind; isUser above decides which
            // container is shown.
            this.userTimestamp.setText(Utilities.formatDate(forum.update_time, Constants.SHORT_DATETIME_FORMAT));
            this.timestamp.setText("Posted "+Utilities.formatDate(forum.update_time, Constants.SHORT_DATETIME_FORMAT));
            this.comments.setText(comments);

            // Same id rule as comment rows: the author block opens the member screen only for a
            // non-empty id other than "0". Otherwise the listener is cleared, because holders are
            // recycled.
            if (forum.user_id != null && !forum.user_id.isEmpty() && !forum.user_id.equals("0")) {
                userContainer.setOnClickListener(v -> {
                    HashMap<String, Serializable> bundle = new HashMap<String, Serializable>();
                    bundle.put("id", forum.user_id);
                    bundle.put(getString(R.string.KEY_CHAPTER_LINK), true);
                    NavigationManager.navigateFragment(v, R.id.memberFragment, bundle);
                });
            } else {
                userContainer.setOnClickListener(null);
            }
        }

        protected void renderBanners(final Forum result) {
            final int size = result.images.size();
            // Read before the images are replaced so a rebind keeps the counter on the current
            // image. The lookup returns -1 when no image is fully visible, so the value is clamped
            // to 0.
            int index = Math.max(0, ((LinearLayoutManager)banners.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

            imageAdapter.setItems(result.images);

            // With no images the whole gallery is hidden; the counter shows only for two or more.
            this.vBannerContainer.setVisibility((size > 0) ? View.VISIBLE : View.GONE);
            this.vCounter.setVisibility((size > 1) ? View.VISIBLE : View.GONE);

            vPrev.setOnClickListener((view) -> {
                int position = ((LinearLayoutManager) banners.getLayoutManager()).findFirstCompletelyVisibleItemPosition() - 1;
                // At the first image the target is -1, so the tap is ignored.
                if (position > -1) {
                    banners.smoothScrollToPosition(position);
                }
            });

            vNext.setOnClickListener((view) -> {
                int position = ((LinearLayoutManager) banners.getLayoutManager()).findFirstCompletelyVisibleItemPosition() + 1;
                // With 3 images and index 2 in view, the target is 3, which is not below size, so
                // nothing scrolls.
                if (position < size) {
                    banners.smoothScrollToPosition(position);
                }
            });

            // Holders are reused, so the previous topic's listener is detached first; otherwise
            // several listeners would redraw the navigation with stale sizes.
            if (bannerScrollListener != null) {
                banners.removeOnScrollListener(bannerScrollListener);
                bannerScrollListener = null;
            }
            if (size > 1) {
                bannerScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Uses the first partly visible position, so during a swipe the counter
                        // follows the leftmost image on screen.
                        int position = ((LinearLayoutManager) banners.getLayoutManager()).findFirstVisibleItemPosition();
                        renderBannerNavigation(size, position);
                    }
                };
                banners.addOnScrollListener(bannerScrollListener);
            }

            vIndicators.setVisibility((size > 1) ? View.VISIBLE : View.GONE);
            // Dots are rebuilt from scratch so their count matches this topic's images.
            vIndicators.removeAllViews();
            if (size > 1) {
                for(int i=0; i<size; i++) {
                    View indicator = LayoutInflater.from(context).inflate(R.layout.banner_indicator, vIndicators, false);
                    // The tag stores the index each dot scrolls to when tapped;
                    // renderBannerNavigation highlights dots by the same child order.
                    indicator.setTag(i);
                    indicator.setOnClickListener((view) -> {
                        int position = (int) view.getTag();
                        banners.smoothScrollToPosition(position);
                    });
                    vIndicators.addView(indicator);
                }
            }
            // Draws the starting state: with 3 images and index 0 the counter reads "1 / 3",
            // previous is disabled and next is enabled.
            renderBannerNavigation(size, index);
        }

        /**
         * Applies one position to every navigation widget: counter text, visibility for
         * multi-image galleries, enabled state at either end, text colour from that state, and the
         * selected dot.
         */
        protected void renderBannerNavigation(final int size, final int position){
            vCounter.setText((position+1)+" / "+size);

            vCounter.setVisibility((size > 1) ? View.VISIBLE : View.GONE);
            vNext.setVisibility((size > 1) ? View.VISIBLE : View.GONE);
            vPrev.setVisibility((size > 1) ? View.VISIBLE : View.GONE);
            vPrev.setEnabled(position > 0);
            vNext.setEnabled((position < size - 1));
            // The colour follows the enabled flag set just above, so these lines must stay after
            // it.
            vPrev.setTextColor(ContextCompat.getColor(context, (vPrev.isEnabled()) ? R.color.colorPrimary : R.color.warm_grey));
            vNext.setTextColor(ContextCompat.getColor(context, (vNext.isEnabled()) ? R.color.colorPrimary : R.color.warm_grey));

            // Only the dot whose index equals position gets the primary drawable; with no dots the
            // loop does nothing.
            for(int i=0; i<vIndicators.getChildCount(); i++) {
                View cIndicator = vIndicators.getChildAt(i);
                cIndicator.setBackgroundResource((position == i) ? R.drawable.banner_indicator_primary : R.drawable.banner_indicator_unselected);
            }
        }
    }
}
