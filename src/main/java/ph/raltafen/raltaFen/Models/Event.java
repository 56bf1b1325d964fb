/*
 * Event model read from a HAL response, with its tickets parsed separately and its location turned
 * into an Address. initWithJson builds a Gson with the HAL adapters bound to Event, then replaces
 * tickets with getTicketsFromJson's parse of the same content. getAddress maps the venue and
 * location fields onto an Address so its getText can show them.
 */
package ph.raltafen.raltaFen.Models;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event extends Model {

    public String title;
    public String banner;
    public String description;
    public int status;
    public float price;
    public String venue;
    public int available;
    public String seats_left;
    public float regular_price;
    public String promotion_text;
    public String start;
    public String end;
    public String street;
    public String district;
    public String city;
    public String postcode;
    public String static_map;
    public double latitude;
    public double longitude;
    public int programs;
    public String insert_time;
    public String update_time;
    public String thumbnail;
    @HalEmbedded
    public Ticket[] tickets;

    @HalEmbedded(name = "event")
    public List<Event> items = new ArrayList<>();

    public static Event initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Event.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        Event event = (Event) gson.fromJson(content, HalResource.class);
        event.tickets = getTicketsFromJson(content);
        return event;
    }

    @Override
    public List<Event> getItems() {
        return items;
    }

    public Address getAddress(){
        // Includes the venue name by default.
        return getAddress(true);
    }

    public Address getAddress(boolean showVenue){
        Address address = new Address();
        // With showVenue false the name line is left out of getText; province is never set, so no
        // province line appears either.
        address.name = showVenue ? venue : null;
        address.street = street;
        address.baranggay = district;
        address.city = city;
        address.zip_code = postcode;
        return address;
    }

    public static Ticket[] getTicketsFromJson(String jsonStr){
        // Stays null, not empty, when the key is missing or any ticket fails; getJSONArray throws
        // for a missing key and the catch returns null.
        Ticket tickets[] = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray jsonArr = json.getJSONArray("tickets");
            if(jsonArr != null){
                List<Ticket> ticketList = new ArrayList<>();
                for(int i=0; i<jsonArr.length(); i++){
                    // Each element is turned back into a string and parsed alone by
                    // Ticket.initWithJson.
                    ticketList.add(Ticket.initWithJson(jsonArr.get(i).toString()));
                }
                tickets = ticketList.toArray(new Ticket[0]);
            }
        }catch(Exception e){
            Log.e("Event", e.getMessage());
        }
        return tickets;
    }
}
