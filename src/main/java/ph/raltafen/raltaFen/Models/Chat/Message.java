/*
 * Holds one text message as ChatKit's IMessage: id, sender, text and creation date, all fixed at
 * construction and returned unchanged by the getters.
 */
package ph.raltafen.raltaFen.Models.Chat;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A text message in a chat list, with its sender and creation date.
 */
public class Message implements IMessage {

    private String id;
    private String text;
    private Date createdAt;
    private User user;

    /**
     * Arguments come in id, user, text, date order, not in the order of the fields.
     */
    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
