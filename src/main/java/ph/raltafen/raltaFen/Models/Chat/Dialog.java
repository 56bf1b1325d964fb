/*
 * Holds one conversation for ChatKit's dialog list as an IDialog of Message. All fields are set by
 * the constructor, and only the last message can be replaced afterwards, so the unread count stays
 * as given.
 */
package ph.raltafen.raltaFen.Models.Chat;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

/**
 * A conversation row: name, photo, participants, the last message and the unread count.
 */
public class Dialog implements IDialog<Message> {

    private String id;
    private String dialogPhoto;
    private String dialogName;
    private ArrayList<User> users;
    private Message lastMessage;

    private int unreadCount;

    /**
     * users and lastMessage are stored as passed, not copied, so later changes to that list show
     * through getUsers.
     */
    public Dialog(String id, String name, String photo,
                  ArrayList<User> users, Message lastMessage, int unreadCount) {

        this.id = id;
        this.dialogName = name;
        this.dialogPhoto = photo;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    /**
     * Lets the list show a newer message on this row; unreadCount is left unchanged.
     */
    @Override
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
