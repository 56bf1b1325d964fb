/*
 * Shows the channel list. The fragment fetches channel pages through HttpClientApi and hands
 * either the raw response or the Volley error to the given ResultInterface, and createModel builds
 * Channel models from JSON. ChannelDataAdapter holds the channels, inflates one chat_channel_item
 * row per channel and can reorder them in place with sortByLastMessageDate. Each
 * ChannelRecyclerViewHolder keeps the bound channel in a field and fills the avatar, name,
 * last-message line, relative time and mute icon from it through a fixed series of render helpers.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Recycler.ListModelRecyclerFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataAdapter;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataView;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ListChannelFragment extends ListModelRecyclerFragment<Channel, ListChannelFragment.ChannelDataAdapter, RecyclerDataView>{

    @Override
    public RecyclerDataView createRecyclerView() {
        return new RecyclerDataView(getContext());
    }

    @Override
    public ChannelDataAdapter createDataAdapter() {
        return new ChannelDataAdapter(getContext());
    }

    @Override
    public Channel createModel(String json) {
        return (Channel) Channel.initWithJson(json, Channel.class);
    }

    @Override
    public void fetchData(HashMap<String, Object> params, final ResultInterface resultInterface) {
        // Success passes the response string with a null error, and failure passes a null result
        // with the error, so a callback tells them apart by which argument is null; a null
        // resultInterface drops the outcome.
        HttpClientApi.loadChannels(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    /**
     * Reorders the adapter's current items in place; nothing is fetched.
     */
    public void sortByLastMessageDate() {
        mDataAdapter.sortByLastMessageDate();
    }

    public class ChannelDataAdapter extends RecyclerDataAdapter<Channel, ChannelRecyclerViewHolder> {

        public ChannelDataAdapter(Context context) {
            super(context);
        }

        @Override
        public ChannelRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_item, parent, false);
            // Padding is in raw pixels (left 30, top 10, right 10, bottom 30) and is set on every
            // newly inflated row.
            view.setPadding(30, 10, 10, 30);
            return new ChannelRecyclerViewHolder(view);
        }

        public void sortByLastMessageDate() {
            // Orders by createdAt, newest first; channels whose date is null are placed ahead of
            // those with a date.
            Collections.sort(items, new Comparator<Channel>() {
                @Override
                public int compare(Channel o1, Channel o2) {
                    if (o1.getCreatedAt() == null || o2.getCreatedAt() == null) {
                        // Example: o1 without a date and o2 with one gives -1, so o1 sorts first;
                        // two undated channels give 0 and keep their relative order, since
                        // Collections.sort is stable.
                        return o1.getCreatedAt() == null ? (o2.getCreatedAt() == null ? 0 : -1) : 1;
                    }
                    // Between two dated channels the later one gets -1, so a channel from today
                    // sorts ahead of one from yesterday; equal dates give 0.
                    if (o1.getCreatedAt().after(o2.getCreatedAt())) {
                        return -1;
                    } else if (o1.getCreatedAt().before(o2.getCreatedAt())) {
                        return 1;
                    }

                    return 0;
                }
            });

            // Sorting changes the backing list directly, so the whole list must be redrawn or rows
            // would keep showing their old channels.
            notifyDataSetChanged();
        }
    }

    public class ChannelRecyclerViewHolder extends RecyclerViewHolder<Channel> {

        /**
         * Set on each bind and read by every render helper, so a recycled holder draws the channel
         * it was last bound to.
         */
        protected Channel data;

        protected Avatar avatar;
        protected ImageView indicator;
        protected TextView channelName;
        protected TextView channelMessage;
        protected TextView channelTime;
        protected TextView channelMute;

        public ChannelRecyclerViewHolder(View view) {
            super(view);

            this.avatar = (Avatar) view.findViewById(R.id.avatar);
            this.indicator = (ImageView) view.findViewById(R.id.indicator);
            this.channelName = (TextView) view.findViewById(R.id.channelName);
            this.channelMessage = (TextView) view.findViewById(R.id.channelMessage);
            this.channelTime = (TextView) view.findViewById(R.id.channelTime);
            this.channelMute = (TextView) view.findViewById(R.id.channelMute);
        }

        @Override
        public void onBind(Channel data, int position) {
            // Must be assigned before the helpers run, since each of them reads this field rather
            // than a parameter.
            this.data = data;

            _renderAvatar();
            _renderName();
            _renderMessage();
            _renderTime();
            _renderMute();
        }

        private void _renderAvatar() {
            User user = data.getUser();
            avatar.setUser(user);
            // The indicator is hidden for every channel row, whatever the user's state.
            indicator.setVisibility(View.GONE);
        }

        private void _renderName() {
            channelName.setText(data.name);
        }

        /**
         * Builds "First Last: message". For first "A", last "B" and message "hi", the text is
         * "A B: hi" with chars 0–3 in black. Only the name gets the span; the message text is
         * shown as it is. With no user there is no name and no span. A missing message shows "...".
         */
        private void _renderMessage() {
            String message = "";
            User user = data.getUser();
            if (user != null) {
                if (user.getFirstName() != null) {
                    message += user.getFirstName();
                }

                if (!message.isEmpty()) {
                    // The space is added only after a first name, so a lone first name "A" becomes
                    // "A :|" here and later "A : hi".
                    message += " ";
                }

                if (user.getLastName() != null) {
                    message += user.getLastName();
                }

                if (!message.isEmpty()) {
                    // ":|" marks that a name was written; it is swapped for ": " below, and its
                    // position gives where the black span ends.
                    message += ":|";
                }

            }

            // For "A B:|" the length is 5, so nameEnd is 3; with no user or no names the string is
            // empty, nameEnd is -1, and no prefix or span is made.
            int nameEnd = message.endsWith(":|") ? message.length() - 2 : -1;
            if (nameEnd >= 0) {
                message = message.substring(0, nameEnd) + ": ";
            }
            message += data.message != null ? data.message : "...";
            SpannableString message_format = new SpannableString(message);
            // The black span ends where the name ends.
            if (nameEnd >= 0) {
                message_format.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, nameEnd, 0);
            }

            channelMessage.setText(message_format);
        }

        private void _renderTime() {
            if (data.insert_time != null) {
                // timeAgo gets the fragment's context rather than the holder's, so the fragment
                // must be attached while rows are bound.
                channelTime.setText(Utilities.timeAgo(ListChannelFragment.this.getContext(), data.insert_time));
            } else {
                channelTime.setText(null);
            }

            // Rows without insert_time hide the time view; its text is also cleared so that a
            // recycled row does not keep the previous channel's time.
            channelTime.setVisibility(data.insert_time != null ? View.VISIBLE : View.GONE);
        }

        private void _renderMute() {
            // parseBoolean returns true only for the string "true" in any case, so a missing
            // option or any other value counts as not muted.
            boolean isMuted = Boolean.parseBoolean(data.getOption("mute"));
            // Unmuted channels show FA_BELL_O in white; muted ones show FA_BELL_SLASH_O in
            // colorPrimary.
            channelMute.setText(getString(!isMuted ? R.string.FA_BELL_O : R.string.FA_BELL_SLASH_O));
            channelMute.setTextColor(ListChannelFragment.this.getResources().getColor(isMuted ? R.color.colorPrimary : R.color.white));
        }
    }
}
