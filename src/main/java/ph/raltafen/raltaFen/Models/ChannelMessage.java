/*
 * Chat message model read from a HAL response, with file details and the sender's name and photo
 * carried alongside. getUser builds a User from the sender fields and getCreatedAt parses
 * insert_time.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalEmbedded;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class ChannelMessage extends Model {
    public String channel_id;
    public String user_id;
    public String message_type;
    public String message;
    public String file_id;
    public String insert_time;
    public String update_time;

    public String type;
    public String preview;
    public String filename;
    public String url;
    public String size;
    public String given_name;
    public String last_name;
    public String photo;
    public String text;

    /**
     * Extra key-value data for the message; nothing here fills it.
     */
    public HashMap<String, Object> params = new HashMap<>();
    /**
     * Holds the messages embedded under "message" when the response is a collection.
     */
    @HalEmbedded(name="message")
    public List<ChannelMessage> items = new ArrayList<>();

    @Override
    public List<ChannelMessage> getItems() {
        return items;
    }

    public User getUser(){
        User user = new User();
        // The user id is set, but the result is still null when name and photo are all null, even
        // if user_id has a value.
        user.id = this.user_id;
        user.given_name = this.given_name;
        user.last_name = this.last_name;
        user.photo = this.photo;
        if(user.given_name == null && user.last_name == null && user.photo == null){
            return null;
        }
        return user;
    }

    public Date getCreatedAt(){
        return Utilities.stringToDate(insert_time, Constants.MYSQL_DATE_FORMAT);
    }
}
