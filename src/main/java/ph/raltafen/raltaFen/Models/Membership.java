/*
 * Maps a membership record from a HAL JSON response, linking a user to a chapter with type and
 * status codes. initWithJson deserializes the record as a Membership, then fills chapter
 * separately by re-reading the raw JSON's top-level "chapter" object through User.getChapter.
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

public class Membership extends Model {

    @HalEmbedded(name="membership")
    public List<Membership> items = new ArrayList<Membership>();

    public String insert_time;
    public String update_time;
    public int chapter_id;
    public int user_id;
    public int type;
    public int status;

    @HalEmbedded
    public Chapter chapter;

    @Override
    public List<Membership> getItems()
    {
        return this.items;
    }

    public static Membership initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // Binding the deserializer to Membership is what lets the HalResource result be cast to
        // Membership below.
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Membership.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        HalResource resource = gson.fromJson(json, HalResource.class);

        Membership membership = (Membership) resource;


        // Replaces whatever the generic pass put in chapter; it becomes null when the JSON has no
        // "chapter" key or that object fails to parse.
        membership.chapter = User.getChapter(json);

        return membership;

    }


}
