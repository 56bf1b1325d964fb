/*
 * Maps a ticket offered for an event: titles, terms, current and regular price, sale flag, stock
 * counts, validity window and the linked event's id and title. It also holds order_id,
 * order_quantity and expired for responses that carry them. List responses embed tickets under
 * "ticket", returned by getItems; initWithJson parses with the HAL deserializer bound to Ticket
 * and casts the result.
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

public class Ticket extends Model {
    
    @HalEmbedded(name = "ticket")
    public List<Ticket> items = new ArrayList<Ticket>();
	
	public String title;

	public String subtitle;

	public String terms;

	public String description;

	public float price;

	public float regular_price;

	public String promotion_text;

	public boolean sale;

	/**
	 * quantity and available are separate counts taken as they come from the response; nothing
	 * here derives one from the other.
	 */
	public int quantity;

	public int available;

	public String start;

	public String end;

	public String insert_time;

	public String update_time;

    public String order_id;

    public int order_quantity;

    public String event_id;

    public String event_title;

    public boolean expired;

	@Override
	public List<Ticket> getItems()
	{
		return this.items;
	}

	public static Ticket initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Ticket.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Ticket) gson.fromJson(json, HalResource.class);

    }

}
