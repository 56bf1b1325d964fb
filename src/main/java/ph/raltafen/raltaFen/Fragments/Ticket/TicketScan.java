/*
 * A scan-log record read from HAL-formatted JSON. initWithJson builds a Gson instance with the HAL
 * serializer, deserializer and exclusion strategy, parses the JSON as a TicketScan and sets its
 * list view type. Entries embedded under "event_log" fill _items, which getItems returns to the
 * list code.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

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

public class TicketScan extends ListItem {

    public String user_ticket_id;

    public String timestamp;

    public String event_title;

    public String event_id;

    public String program_id;

    public String admin_id;

    public String device_name;

    /**
     * TicketScanDataAdapter shows 0 as "TIME IN" and any other value as "TIME OUT" for MCLE items.
     */
    public int time_in;

    public String title;

    public String item_name;

    public String price;

    public String ticket_number;

    public String user_id;

    public String last_name;

    public String middle_initial;

    public String given_name;

    public String suffix;

    public String name;

    public String by_admin;

    public String program_title;

    public String program_start;

    public String program_end;

    public String event_start;

    public String event_end;

    public String program_description;

    @HalEmbedded(name = "event_log")
    public List<TicketScan> _items = new ArrayList<>();

    public static TicketScan initWithJson(String json) {
        // Uses view type 0, the only type for which TicketScanDataAdapter inflates its own row
        // layout.
        return initWithJson(json, 0);
    }

    public static TicketScan initWithJson(String json, int viewType) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(TicketScan.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson customGson = gsonBuilder.create();
        // The deserializer is built for TicketScan.class, so the HalResource result is cast back
        // to TicketScan.
        TicketScan item = (TicketScan) customGson.fromJson(json, HalResource.class);
        item.setViewType(viewType);

        return item;
    }

    @Override
    public List<TicketScan> getItems() {
        return _items;
    }
}
