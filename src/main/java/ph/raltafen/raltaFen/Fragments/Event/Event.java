/*
 * An event record that is also a list row: JSON fields map onto the public fields, an embedded
 * "event" collection fills items, and tickets are parsed separately. initWithJson deserializes
 * through the halarious Gson adapters bound to Event, then replaces tickets with the array from
 * getTicketsFromJson. getAddress copies the venue and location fields onto an Address.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.util.Log;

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

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Ticket;

public class Event extends ListItem {
    public int available;
    public String banner;
    public String city;
    public String description;
    public String district;
    public String end;
    public String insert_time;
    public double latitude;
    public double longitude;
    public String postcode;
    public float price;
    public int programs;
    public String promotion_text;
    public float regular_price;
    public String seats_left;
    public String start;
    public String static_map;
    public int status;
    public String street;
    public String thumbnail;
    @HalEmbedded
    public Ticket[] tickets;
    public String title;
    public String update_time;
    public String venue;

    @HalEmbedded(name = "event")
    public List<Event> items = new ArrayList<Event>();

    public static Event initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Event.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();
        // The cast to Event relies on the deserializer having been created for Event.class above.
        Event event = (Event) gson.fromJson(json, HalResource.class);
        // Whatever the HAL pass put in tickets is overwritten, so tickets ends up null whenever
        // getTicketsFromJson fails.
        event.tickets = getTicketsFromJson(json);
        return event;
    }


    @Override
    public List<Event> getItems() {
        return items;
    }

    public Address getAddress() {
        return getAddress(true);
    }

    public Address getAddress(boolean includeName) {
        Address address = new Address();
        // With includeName false the venue is left out; district is stored as the address's
        // baranggay.
        address.name = (includeName == true ? venue : null);
        address.street = street;
        address.baranggay = district;
        address.city = city;
        address.zip_code = postcode;
        return address;
    }

    /**
     * A missing or non-array "tickets" key makes getJSONArray throw, which is caught and yields
     * null; if any single ticket fails to parse, the whole result is null rather than a partial
     * array. An empty JSON array gives a zero-length array, not null.
     */
    public static Ticket[] getTicketsFromJson(String json) {
        Ticket[] tickets = null;
        try {
            JSONObject object = new JSONObject(json);
            JSONArray arrayTickets = object.getJSONArray("tickets");
            if(arrayTickets != null) {
                List<Ticket> temp = new ArrayList<>();
                for(int i = 0; i < arrayTickets.length(); i++) {
                    Ticket ticket = Ticket.initWithJson(arrayTickets.get(i).toString());
                    temp.add(ticket);
                }
                tickets = temp.toArray(new Ticket[temp.size()]);
                Log.e(Constants.TAG, arrayTickets.toString());
            }
        } catch(Exception exception) {
            Log.e(Constants.TAG, exception.getMessage());
        }
        return tickets;
    }
}
