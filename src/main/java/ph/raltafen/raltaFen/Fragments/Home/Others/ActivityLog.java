/*
 * Models one activity log entry and also the HAL page that wraps them: the same class holds the
 * entry fields and the embedded list. initWithJson builds a Gson set up for HAL and returns the
 * parsed resource, whose getItems gives the list rows.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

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

public class ActivityLog extends ListItem {
    public String user_id;
    public String activity;
    public String description;
    public String insert_time;

    /**
     * Filled from the embedded "user_activity" collection of a HAL response; starts empty so
     * getItems never returns null for a freshly created object.
     */
    @HalEmbedded(name = "user_activity")
    public List<ActivityLog> items = new ArrayList<>();

    @Override
    public List<ActivityLog> getItems() {
        return items;
    }

    public static ActivityLog initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Both a serializer and a deserializer are registered for HalResource; the deserializer is
        // told to build ActivityLog, which is what makes the final cast hold.
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(ActivityLog.class));
        // Applies the HAL library's exclusion strategy to the Gson instance.
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();
        return (ActivityLog) gson.fromJson(json, HalResource.class);
    }
}
