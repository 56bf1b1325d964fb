/*
 * Holds one forum topic parsed from a HAL JSON response: author and post fields, an embedded image
 * list, and embedded "topic" children, which getItems returns as the list items. initWithJson
 * builds a Gson converter whose HalResource adapters deserialize into Forum, then casts the parsed
 * resource.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Forum extends ListItem {

    @HalEmbedded public List<String> images = new ArrayList<String>();
    /**
     * Children embedded under the "topic" key; getItems returns this list.
     */
    @HalEmbedded(name="topic") public List<Forum> items = new ArrayList<Forum>();

    public String first_name;
    public String given_name;
    public String last_name;
    public String thumbnail;
    public String photo;
    public String title;
    public String description;
    public String insert_time;
    public String update_time;
    public int total_comments;

    public String name;
    public String user_id;
    /**
     * The comment header compares this with Constants.FORUM_TYPE_COMMUNITY to decide whether the
     * author block shows; 0 is also the type the form submits.
     */
    public int type = 0;

    public Forum() {
        super();
    }

    @Override
    public List<Forum> getItems() {
        return items;
    }
    public static Forum initWithJson(String json) {
        // initialize the GSON converter
        GsonBuilder mGsonBuilder = new GsonBuilder();
        // add a type adapter to be able to initialize HalResource items
        mGsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        mGsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Forum.class));
        mGsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        // Gson returns null for null input, and the cast passes that null through;
        // ForumFormFragment relies on this in create mode.
        return (Forum) mGsonBuilder.create().fromJson(json, HalResource.class);
    }
}
