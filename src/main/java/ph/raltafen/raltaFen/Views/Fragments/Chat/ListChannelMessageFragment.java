/*
 * Shows the messages of one channel as chat rows. Fetched ChannelMessage pages are wrapped as
 * message-type ChatModels and appended to ChatDataAdapter, while messages passed to addToStart and
 * a single typing row are put at the start. setChannel must be called before any fetch, because
 * fetchData reads the channel id from that field, and setSender passes the sender on to the
 * adapter. setResource overrides the base handling so that ChatRecyclerView's pagination is
 * updated from each loaded page.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Recycler.ListModelRecyclerFragment;

public class ListChannelMessageFragment extends ListModelRecyclerFragment<ChannelMessage, ChatDataAdapter, ChatRecyclerView> {

    protected Channel channel;
    protected User sender;

    @Override
    public ChatRecyclerView createRecyclerView() {
        return new ChatRecyclerView(getContext());
    }

    @Override
    public ChatDataAdapter createDataAdapter() {
        return new ChatDataAdapter(getContext());
    }

    @Override
    public ChannelMessage createModel(String json) {
        return (ChannelMessage) ChannelMessage.initWithJson(json, ChannelMessage.class);
    }

    @Override
    public void fetchData(HashMap<String, Object> params, final ResultInterface resultInterface) {
        // A null channel makes this throw, so setChannel has to come first; the id is written into
        // the passed params map, so page loads that reuse that map carry it too.
        params.put(getString(R.string.KEY_CHANNEL_ID), channel.id);
        HttpClientApi.loadChannelMessages(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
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

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setSender(User sender) {
        this.sender = sender;
        // The sender goes to the adapter as well as the field; this class never reads the field
        // after setting it.
        mDataAdapter.setSender(sender);
    }

    public void setTyping(boolean isTyping) {
        // The typing row is found by its id "typing", and -1 means there is none, so repeated
        // calls never add a second one.
        int position = mDataAdapter.getPositionById("typing");

        boolean exists = position > -1;
        if (exists) {
            if (!isTyping) {
                // When the header lookup returns exactly two items, the typing row and its date
                // header are both removed.
                if (mDataAdapter.getHeaderItemsFromPosition(position).size() == 2) {
                    mDataAdapter.removeItem(position);
                    mDataAdapter.removeItem(position);
                } else {
                    mDataAdapter.removeItem(position);
                }
            }
        } else if (isTyping) {
            JsonObject typing = new JsonObject();
            typing.addProperty("id", "typing");
            typing.addProperty("typing", isTyping);
            typing.addProperty("date", Utilities.dateToString(new Date(), Constants.SHORT_DATE_FORMAT));
            ChatModel chatModel = new ChatModel(typing, Constants.CHAT_MESSAGE_TYPE_TYPING);
            mDataAdapter.addToStart(chatModel, true);
            // Scrolls to position 0, where addToStart just placed the row, so the indicator is in
            // view.
            mRecyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    @Override
    public void loadMore(int page) {
        // The page number goes into the params field before fetchData adds the channel id. On
        // success the string result goes to setResource with clear false, so the page is appended;
        // on failure only the requesting flag is reset.
        setRequesting(true);
        params.put(getString(R.string.KEY_PAGE), page);
        fetchData(params, new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception e) {
                if (result != null) {
                    setResource((String) result, false);
                } else {
                    setRequesting(false);
                }

            }
        });
    }

    @Override
    public void setResource(ChannelMessage resource, boolean clear) {
        // The base implementation is not called. The resource is stored and optionally cleared,
        // its items are appended after the existing rows, and the page, page count and item total
        // are handed to the recycler view.
        this.resource = resource;
        if (clear) {
            mDataAdapter.clear();
        }

        mDataAdapter.addToEnd(convertResourceToChatModel(resource.getItems()), false);

        mRecyclerView.updatePagination(resource.page, resource.page_count, resource.total_items);
    }

    public void addToStart(ChannelMessage channelMessage, boolean isSender) {
        // Removing the typing row first keeps it from staying above the new message; isSender is
        // passed straight to the adapter.
        setTyping(false);
        ChatModel chatModel = new ChatModel(channelMessage, Constants.CHAT_MESSAGE_TYPE_MESSAGE);
        mDataAdapter.addToStart(chatModel, isSender);
        mRecyclerView.getLayoutManager().scrollToPosition(0);
    }

    protected List<ChatModel> convertResourceToChatModel(List<ChannelMessage> resource) {
        List<ChatModel> chatModels = new ArrayList<>();
        // A null item list gives an empty list, so setResource appends nothing instead of failing.
        if (resource != null) {
            for (ChannelMessage item : resource) {
                chatModels.add(new ChatModel(item, Constants.CHAT_MESSAGE_TYPE_MESSAGE));
            }
        }

        return chatModels;
    }
}
