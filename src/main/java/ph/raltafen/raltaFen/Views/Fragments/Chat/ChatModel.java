/*
 * Wraps one chat list row around an untyped item with a fixed message type. The item is a
 * ChannelMessage for messages, a Date for day headers, or a JsonObject for typing rows. getId,
 * getMessage and getCreatedAt each branch on these cases in the same order and return null for
 * anything else.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import com.google.gson.JsonObject;

import java.util.Date;

import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class ChatModel extends Model {

    public Object item;
    private final int messageType;
    protected boolean selected = false;
    public boolean samePreviousAuthor = false;
    public boolean firstMessageOfAuthor = false;

    public ChatModel(Object item, int messageType) {
        this.item = item;
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    @Override
    public String getId() {
        // A header's id is its date formatted with MYSQL_DATE_FORMAT. Every header from
        // generateDateHeaders is built from a message time, so headers share an id only when those
        // times format the same.
        if (item instanceof ChannelMessage) {
            return ((ChannelMessage) item).getId();
        } else if (item instanceof Date) {
            Date date = (Date) item;
            return Utilities.dateToString(date, Constants.MYSQL_DATE_FORMAT);
        } else if (messageType == Constants.CHAT_MESSAGE_TYPE_TYPING) {
            // A typing row must hold a JsonObject with string fields "id" and "date". Otherwise
            // the cast or the lookup fails.
            JsonObject object = (JsonObject) item;
            return object.get("id").getAsString();
        }
        return null;
    }

    public ChannelMessage getChannelMessage() {
        return item instanceof ChannelMessage ? (ChannelMessage) item : null;
    }

    public String getMessage() {
        if (item instanceof ChannelMessage) {
            return ((ChannelMessage) item).message;
        } else if (item instanceof Date) {
            Date date = (Date) item;
            // Header rows show their date in SHORT_DATE_FORMAT, and typing rows show a fixed
            // placeholder.
            return Utilities.dateToString(date, Constants.SHORT_DATE_FORMAT);
        } else if (messageType == Constants.CHAT_MESSAGE_TYPE_TYPING) {
            return "...typing...";
        }
        return null;
    }

    public Date getCreatedAt() {
        if (item instanceof ChannelMessage) {
            return ((ChannelMessage) item).getCreatedAt();
        } else if (item instanceof Date) {
            return (Date) item;
        } else if (messageType == Constants.CHAT_MESSAGE_TYPE_TYPING) {
            JsonObject object = (JsonObject) item;
            // A typing row's time is parsed from its "date" field with SHORT_DATE_FORMAT, the same
            // format getMessage uses to show header dates.
            return Utilities.stringToDate(object.get("date").getAsString(), Constants.SHORT_DATE_FORMAT);
        }
        return null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
