/*
 * Generic subclass of the chat library's message list adapter that forwards both constructor forms
 * (sender id, optional message holders, image loader) to the parent unchanged.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

public class CustomMessagesListAdapter<M extends IMessage> extends MessagesListAdapter<M> {
    public CustomMessagesListAdapter(String senderId, ImageLoader imageLoader) {
        super(senderId, imageLoader);
    }

    public CustomMessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        super(senderId, holders, imageLoader);
    }
}
