/*
 * Maps a notification record, with title, message, poster and type codes, from a HAL JSON
 * response; a list response yields its entries embedded under "notification" through getItems.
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

public class Notification extends Model {
    
    @HalEmbedded(name = "notification")
    public List<Notification> items = new ArrayList<Notification>();

	public String uid;
	public String insert_time;
	public String update_time;
	public String user_id;
	public String title;
	public String message;
	public int posted_by;
	public int type;
	public int message_type;

	@Override
	public List<Notification> getItems()
	{
		return this.items;
	}

    /**
     * Builds a new Gson on every call, with a HAL deserializer targeting Notification so the
     * parsed HalResource can be cast directly; nothing is post-processed after the parse.
     */
    public static Notification initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Notification.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Notification) gson.fromJson(json, HalResource.class);

    }


}
