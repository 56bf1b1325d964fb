/*
 * Model for a file attached to an event program, with its title and times, read from a HAL
 * response. initWithJson builds a Gson with the HAL serializer and a deserializer bound to
 * EventMaterial and casts the parsed resource; collections arrive in items under
 * "event_materials".
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class EventMaterial extends Model {

    public String file;
    public String insert_time;
    public String update_time;
    public String event_program_id;
    public String title;

    @HalEmbedded(name = "event_materials")
    public List<EventMaterial> items = new ArrayList<>();

    @Override
    public List<EventMaterial> getItems() {
        return items;
    }

    public static EventMaterial initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(EventMaterial.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (EventMaterial) gson.fromJson(content, HalResource.class);
    }
}
