/*
 * Holds one comment on a forum topic, parsed from HAL JSON the same way as Forum: initWithJson
 * registers HAL adapters that target ForumComment and casts the parsed resource. Nested comments
 * embedded under "comment" are what getItems returns, and ForumCommentDataAdapter reads the
 * author, photo, time and message fields when binding a row.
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

public class ForumComment extends ListItem {

    @HalEmbedded(name = "comment")
    public List<ForumComment> items = new ArrayList<ForumComment>();

    public String user_id;
    public String name;
    public String given_name;
    public String last_name;
    public String photo;
    public String insert_time;
    public String message;

    public ForumComment() {
        super();
    }

    @Override
    public List<ForumComment> getItems() {
        return items;
    }
    public static ForumComment initWithJson(String json) {
        // initialize the GSON converter
        GsonBuilder mGsonBuilder = new GsonBuilder();
        // add a type adapter to be able to initialize HalResource items
        mGsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        mGsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(ForumComment.class));
        mGsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        return (ForumComment) mGsonBuilder.create().fromJson(json, HalResource.class);
    }
}
