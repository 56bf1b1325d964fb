/*
 * Models a chapter record parsed from a HAL JSON document, with its contact details, coordinates,
 * timestamps and an embedded list of child chapters. initWithJson builds a Gson instance wired
 * with the HAL adapters and exclusion strategy, and returns the parsed root chapter. Callers then
 * read the nested chapters through getItems.
 */
package ph.raltafen.raltaFen.Fragments.Chapter;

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

public class Chapter extends ListItem {
    public String name;
    public String region;
    public String address;
    public String email;
    public String app_email;
    public String mobile;
    public String phone;
    public double latitude;
    public double longitude;
    public String insert_time;
    public String update_time;
    public String members;

    @Override
    public List<Chapter> getItems() {
        // Returns the live list filled from the embedded "chapter" entries, not a copy.
        return items;
    }

    /**
     * The HAL deserializer fills this list from the embedded resources named "chapter"; it starts
     * empty, so a document without them yields an empty list rather than null.
     */
    @HalEmbedded(name = "chapter")
    public List<Chapter> items = new ArrayList<>();

    public static Chapter initWithJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // The deserializer is given Chapter.class, so the HAL resources it builds are Chapter
        // instances, which the cast below relies on.
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Chapter.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        // Asking Gson for HalResource routes parsing through the registered HAL adapters instead
        // of plain field mapping.
        return (Chapter) gson.fromJson(json, HalResource.class);
    }
}
