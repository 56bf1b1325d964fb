/*
 * Models a notification as a list item and parses HAL JSON into it. initWithJson builds a Gson
 * instance with the HAL adapters and the HAL exclusion strategy and deserializes the text as a
 * Notification. The entries embedded under "notification" fill items, which getItems hands to the
 * list.
 */
package ph.raltafen.raltaFen.Fragments.Notification;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Notification extends ListItem {
    public String uid;
    public String message;
    public int message_type;
    public String title;
    public String user_id;
    public int type;
    public int posted_by;
    public String insert_time;
    public String update_time;

    /**
     * Embedded resources named "notification" are mapped into this list, which starts empty rather
     * than null.
     */
    @HalEmbedded(name = "notification")
    public List<Notification> items = new ArrayList<>();

    public static Notification initWithJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Notification.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = builder.create();
        return (Notification) gson.fromJson(json, HalResource.class);
    }

    @Override
    public List<Notification> getItems () {
        return items;
    }
}
