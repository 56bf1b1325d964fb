/*
 * Keeps a chat list in which date headers sit among the messages. Each header follows the messages
 * of its day. addToStart puts one new message at the front and adds a header only when the day
 * changes. addToEnd appends a page of older messages. It first drops the trailing header when the
 * page continues that same day, then rebuilds headers with generateDateHeaders. Binding asks
 * ChatRecyclerHolders for the view type, using the sender's id, and tells message holders whether
 * their neighbours came from another author.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataAdapter;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ChatDataAdapter extends RecyclerDataAdapter<ChatModel, RecyclerViewHolder<ChatModel>> {

    private final ChatRecyclerHolders holders;
    private User sender;
    private RecyclerView.LayoutManager layoutManager;

    public ChatDataAdapter(Context context) {
        super(context);
        holders = new ChatRecyclerHolders();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int messageType) {
        return holders.getHolder(parent, messageType);
    }

    @Override
    public int getItemViewType(int position) {
        // setSender must be called before the list is laid out, because the sender's id is read
        // here for every row and a null sender fails.
        return holders.getViewType(items.get(position), sender.getId());
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder<ChatModel> holder, int i) {
        super.onBindViewHolder(holder, i);

        ChatModel item = items.get(i);
        ChatModel prevItem = null;
        ChatModel nextItem = null;

        // Neighbours exist only inside the list bounds, so the first and last rows keep a null on
        // the missing side.
        if (items.size() > i + 1)
            nextItem = items.get(i + 1);

        if (items.size() > i - 1 && i - 1 > -1)
            prevItem = items.get(i - 1);

        // Each flag is true unless the neighbour is a type-0 row whose user_id equals this row's
        // user_id. A missing neighbour, another row type, or a row with no channel message all
        // give true.
        boolean pSameAuthor = prevItem != null ? prevItem.getMessageType() == 0 && item.getChannelMessage() != null ? !prevItem.getChannelMessage().user_id.equals(item.getChannelMessage().user_id) : true : true;
        boolean nSameAuthor = nextItem != null ? nextItem.getMessageType() == 0 && item.getChannelMessage() != null ? !nextItem.getChannelMessage().user_id.equals(item.getChannelMessage().user_id) : true : true;

        // Only message holders use the author flags, so header and other holders are bound by the
        // base class alone.
        if (holder instanceof ChatRecyclerHolders.ChatMessageRecyclerHolder)
            ((ChatRecyclerHolders.ChatMessageRecyclerHolder) holder).renderAuthor(pSameAuthor, nSameAuthor);
    }

    @Override
    protected void applyListItemStyle(RecyclerViewHolder<ChatModel> itemHolder) {

    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void addToStart(ChatModel chatModel, boolean isSameDate) {
        // On an empty list this check is false, so the first message always gets a header.
        boolean expectingHeader = !isPreviousSameDate(0, chatModel.getCreatedAt());
        if (expectingHeader) {
            ChatModel dateHeader = new ChatModel(chatModel.getCreatedAt(), Constants.CHAT_MESSAGE_TYPE_HEADER);
            items.add(0, dateHeader);
        }
        // The header is inserted first and the message is then put in front of it. The result is
        // the message at index 0 and its header at index 1.
        items.add(0, chatModel);
        notifyItemRangeInserted(0, expectingHeader ? 2 : 1);
    }

    public void addToEnd(List<ChatModel> chatModels, boolean reverse) {
        if (chatModels.isEmpty()) return;
        if (reverse) {
            // Collections.reverse reorders the caller's list in place.
            Collections.reverse(chatModels);
        }

        // Remove last date header before adding new content of the same day
        if (!items.isEmpty()) {
            int index = items.size() - 1;
            // This cast relies on the last item being a header. generateDateHeaders ends each
            // batch with one, and addToStart only inserts at the front.
            Date lastDate = (Date) items.get(index).item;
            if (DateFormatter.isSameDay(chatModels.get(0).getCreatedAt(), lastDate)) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
        // The size is taken after any header removal, so the inserted range starts right after the
        // kept items.
        int oldSize = items.size();
        generateDateHeaders(chatModels);
        notifyItemRangeInserted(oldSize, items.size() - oldSize);
    }

    /**
     * Example: A and B from day 1, then C from day 2, give A, B, header(day 1), C, header(day 2).
     * A header is added when the next message falls on another day, and always after the final
     * message.
     */
    private void generateDateHeaders(List<ChatModel> chatModels) {
        for (int i = 0; i < chatModels.size(); i++) {
            ChatModel chatModel = chatModels.get(i);
            ChatModel lastChatModel = null;
            if (chatModels.size() > i + 1) {
                lastChatModel = chatModels.get(i + 1);
            }
            items.add(chatModel);
            if (lastChatModel == null) {
                items.add(new ChatModel(chatModel.getCreatedAt(), Constants.CHAT_MESSAGE_TYPE_HEADER));
                continue;
            }
            if (!DateFormatter.isSameDay(chatModel.getCreatedAt(), lastChatModel.getCreatedAt())) {
                items.add(new ChatModel(chatModel.getCreatedAt(), Constants.CHAT_MESSAGE_TYPE_HEADER));
            }
        }
    }

    public List<ChatModel> getHeaderItemsFromPosition(int position) {
        return getHeaderItems(items.get(position));
    }

    /**
     * The result is every item on the header's day, and that includes the header itself, since it
     * carries that same date. A null header gives an empty list.
     */
    public List<ChatModel> getHeaderItems(ChatModel dateHeader) {
        List<ChatModel> items = new ArrayList<>();
        if (dateHeader == null) return items;
        for (ChatModel chatModel : this.items) {
            if (DateFormatter.isSameDay(dateHeader.getCreatedAt(), chatModel.getCreatedAt()))
                items.add(chatModel);
        }
        return items;
    }

    private boolean isNextSameAuthor(String id, int position) {
        if (position >= items.size()) return false;
        ChatModel item = items.get(position);
        // This is true only when the row at position is a channel message whose user_id matches
        // id. An index past the end gives false.
        return item.getChannelMessage() == null || !item.getChannelMessage().user_id.contentEquals(id) ? false : true;
    }

    private boolean isPreviousSameAuthor(String id, int position) {
        if (items.size() <= position + 1)
            return false;
        // This checks the row one past position and compares the id of the message's user. It is
        // false when that row is out of range or is not a ChannelMessage.
        return !(items.get(position + 1).item instanceof ChannelMessage) || !((ChannelMessage) items.get(position + 1).item).getUser().getId().contentEquals(id) ? false : true;
    }

    private boolean isPreviousSameDate(int index, Date item) {
        // An index past the end counts as a different date.
        if (items.size() <= index)
            return false;
        return DateFormatter.isSameDay(item, items.get(index).getCreatedAt());
    }
}
