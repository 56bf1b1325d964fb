/*
 * Holds one announcement and, as a top-level resource, the announcements embedded under the HAL
 * key "announcement". initWithJson builds a Gson with Halarious HAL adapters bound to
 * Announcement, so the root object and each embedded entry are created as Announcement instances.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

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

public class Announcement extends ListItem {

    @HalEmbedded(name = "announcement")
    public List<Announcement> items = new ArrayList<>();
    public String user_id;
    public String title;
    public String message;
    public String posted_by;
    public String insert_time;
    public String update_time;
    public String start_date;

    @Override
    public List<Announcement> getItems(){
        return items;
    }

    public static Announcement initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Announcement.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();

        // The cast relies on the HAL deserializer creating an Announcement for the root, and
        // malformed JSON makes Gson throw to the caller.
        return (Announcement) gson.fromJson(json, HalResource.class);
    }

}
