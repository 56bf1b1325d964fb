/*
 * Channel model read from a HAL response that also carries the latest message and its sender.
 * getUser builds a User from the sender fields, getOption reads one key from the options JSON
 * string, setChannelMessage copies a ChannelMessage's content and sender into those fields, and
 * getCreatedAt parses insert_time.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalEmbedded;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class Channel extends Model {

    public String name;
    public String type;
    public String options;
    public String file_id;
    public String display_name_public;
    public String photo_public;

    public String message;
    public String filename;
    public String insert_time;

    public String given_name;
    public String last_name;
    public String photo;
    public String already_exists;
    public String user_ids;

    /**
     * Holds the channels embedded under "channel" when the response is a collection.
     */
    @HalEmbedded(name="channel")
    public List<Channel> items = new ArrayList<>();

    @Override
    public List<Channel> getItems() {
        return items;
    }

    public User getUser(){
        User user = new User();
        user.given_name = this.given_name;
        user.last_name = this.last_name;
        user.photo = this.photo;
        // Null only when all three sender fields are null; empty strings still give a User.
        if(user.given_name == null && user.last_name == null && user.photo == null){
            return null;
        }
        return user;
    }

    public String getOption(String key){
        Gson gson = new Gson();
        // A null options string is parsed as "", for which Gson returns null, so getOption returns
        // null.
        JsonObject jsonOptions = gson.fromJson(this.options != null ? this.options : "", JsonObject.class);
        if(jsonOptions != null && jsonOptions.get(key) != null){
            // The value is written back as JSON, so a string option keeps its quotes: options
            // {"a":"b"} and key a give "\"b\"".
            return new Gson().toJson(jsonOptions.get(key));
        }
        return null;
    }

    /**
     * Overwrites only message, file, time, type and sender fields; the channel's id, name and
     * options are left as they were.
     */
    public void setChannelMessage(ChannelMessage message){
        this.message = message.message;
        this.file_id = message.file_id;
        this.insert_time = message.insert_time;
        this.filename = message.filename;
        this.type = message.type;
        this.given_name = message.given_name;
        this.last_name = message.last_name;
        this.photo = message.photo;
    }

    public Date getCreatedAt(){
        // insert_time is read in the MYSQL_DATE_FORMAT pattern.
        return Utilities.stringToDate(insert_time, Constants.MYSQL_DATE_FORMAT);
    }
}
