/*
 * Shows a horizontal strip of user thumbnails, each with a remove button, and no empty view. A
 * remove click travels from a holder's button to the adapter's listener, which initialize sets: it
 * removes the user from the adapter by id and then calls the listener given to the fragment
 * through setOnRemoveClickListener. Plain row clicks are forwarded to the base class's
 * onModelClickListener. Nothing in this class fetches data.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Recycler.ListRecyclerFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataAdapter;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataView;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ListChannelUserActiveFragment extends ListRecyclerFragment<User, ListChannelUserActiveFragment.ChannelUserDataAdapter, RecyclerDataView> {

    /**
     * Outside listener told after a user has been removed; it may stay null, and removal still
     * happens.
     */
    private RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener;

    @Override
    public void initialize() {
        super.initialize();

        // onModelClickListener is read at click time, so a listener set after initialize still
        // receives clicks.
        mDataAdapter.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<User>() {
            @Override
            public void onModelClick(User user, int position) {
                if (onModelClickListener != null) {
                    onModelClickListener.onModelClick(user, position);
                }
            }
        });

        mDataAdapter.setOnRemoveClickListener(new RecyclerViewHolder.OnModelViewClickListener<User>() {
            @Override
            public void onModelViewClick(View view, User user, int position) {
                // The row is removed by user id rather than by position, so the right user goes
                // even if rows have shifted since binding; the outside listener then gets the
                // position captured at bind time.
                mDataAdapter.removeItemById(user.getId());
                if (onRemoveClickListener != null) {
                    onRemoveClickListener.onModelViewClick(view, user, position);
                }
            }
        });
    }

    @Override
    public RecyclerDataView createRecyclerView() {
        return new RecyclerDataView(getContext(), LinearLayout.HORIZONTAL);
    }

    @Override
    public ChannelUserDataAdapter createDataAdapter() {
        return new ChannelUserDataAdapter(getContext());
    }

    /**
     * Overrides the base hook with an empty body, so the base class's empty-view setup never runs
     * for this strip.
     */
    @Override
    protected void applyEmptyView(LayoutInflater inflater, ViewGroup viewGroup, LinearLayout linearLayout) {
        // do nothing
    }

    public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener) {
        this.onRemoveClickListener = onRemoveClickListener;
    }

    public class ChannelUserDataAdapter extends RecyclerDataAdapter<User, ChannelUserRecyclerViewHolder> {

        private RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener;

        private ChannelUserDataAdapter(Context context) {
            super(context);
        }

        @Override
        public ChannelUserRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_user_thumbnail_item, parent, false);
            return new ChannelUserRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelUserRecyclerViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Each thumbnail is as wide as its content and as tall as the strip; the params are
            // set on every bind and override the ones the row was inflated with.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is pushed into the holder on every bind, so a recycled holder picks up
            // the adapter's current listener.
            holder.setOnRemoveClickListener(onRemoveClickListener);
        }

        public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener) {
            this.onRemoveClickListener = onRemoveClickListener;
        }
    }

    public class ChannelUserRecyclerViewHolder extends RecyclerViewHolder<User> {

        private RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener;

        public ChannelUserRecyclerViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(final User data, final int position) {

            // Views are looked up on each bind instead of being cached in the constructor.
            Avatar avatar = (Avatar) itemView.findViewById(R.id.avatar);
            TextView presence = (TextView) itemView.findViewById(R.id.presence);
            TextView btnRemove = (TextView) itemView.findViewById(R.id.btnRemove);

            avatar.setUser(data);
            // The presence dot shows only when the KEY_PRESENCE attribute is present and true; a
            // missing value hides it.
            presence.setVisibility(data.attrs.get(getString(R.string.KEY_PRESENCE)) != null && (Boolean) data.attrs.get(getString(R.string.KEY_PRESENCE)) ? View.VISIBLE : View.GONE);
            // The click handler reads the listener through this reference when clicked, not when
            // bound, so it uses whatever listener the holder holds at that moment.
            final ChannelUserRecyclerViewHolder self = this;
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onRemoveClickListener != null) {
                        self.onRemoveClickListener.onModelViewClick(view, data, position);
                    }
                }
            });

            // Padding is in pixels: 15 left and right, 30 top and bottom.
            itemView.setPadding(15, 30, 15, 30);
        }

        public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<User> onRemoveClickListener) {
            this.onRemoveClickListener = onRemoveClickListener;
        }
    }
}
