/*
 * Comment model read from a HAL response, holding the text, time and the author's id, name and
 * photo. initWithJson builds a Gson with the HAL serializer and a deserializer bound to Comment,
 * and casts the parsed resource; comments in a collection arrive in items under "comment".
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

public class Comment extends Model {

    public String message;
    public String user_id;
    public String insert_time;

    public String given_name;
    public String last_name;
    public String photo;
    @HalEmbedded(name = "comment")
    public List<Comment> items = new ArrayList<>();

    @Override
    public List<Comment> getItems() {
        return items;
    }

    public static Comment initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Comment.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (Comment) gson.fromJson(content, HalResource.class);
    }
}
