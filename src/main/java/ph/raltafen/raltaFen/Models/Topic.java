/*
 * Maps a discussion topic: its title and description, the posting user's names and pictures, a
 * comment count and timestamps. List responses embed topics under "topic", and image entries are
 * read into a plain list of strings. initWithJson parses with the HAL deserializer bound to Topic
 * and returns it cast, with no further processing.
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

public class Topic extends Model {
    
    @HalEmbedded(name = "topic")
    public List<Topic> items = new ArrayList<Topic>();

	public String title;
    public String user_id;
    public String given_name;
    public String last_name;
    public String first_name;
    public String thumbnail;
    public String photo;
    public String description;
    public int total_comments;
    public String insert_time;
    public String update_time;

    @HalEmbedded
    public List<String> images = new ArrayList<String>();

	/**
	 * Overridden so callers get the embedded topic list rather than Model's private one.
	 */
	@Override
	public List<Topic> getItems()
	{
		return this.items;
	}

    public static Topic initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Topic.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Topic) gson.fromJson(json, HalResource.class);

    }
	
}
