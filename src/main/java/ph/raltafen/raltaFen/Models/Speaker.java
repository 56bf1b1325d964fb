/*
 * Maps an event speaker profile with name, title, position, about text and photo; list responses
 * embed entries under "event_speakers", which getItems returns. initWithJson deserializes through
 * a HAL deserializer bound to Speaker and casts the result.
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

public class Speaker extends Model {

	@HalEmbedded(name = "event_speakers")
    public List<Speaker> items = new ArrayList<Speaker>();
	
	public String title;

	public String name;

	public String position;

	public String insert_time;

	public String update_time;

	public String about;

	public String photo;

	@Override
	public List<Speaker> getItems()
	{
		return this.items;
	}

	/**
	 * Unlike User.initWithJson, nothing is re-parsed afterwards: every field keeps what the HAL
	 * deserializer produced.
	 */
	public static Speaker initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Speaker.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Speaker) gson.fromJson(json, HalResource.class);

    }



}
