/*
 * Models a program entry for MCLE credits, parsed from a HAL JSON response. Nested program entries
 * embedded under "program" are collected into _items and returned by getItems. The credits and
 * extra data are kept as raw Gson trees. getTotalDurationMinutes derives a length in minutes from
 * the start and end strings.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class TicketMCLE extends ListItem {
    public String event_id;
    public String title;
    public String credits_summary;
    public JsonObject data = new JsonObject();
    public JsonArray credits = new JsonArray();
    public JsonArray event_speakers;
    public List<Object> event_materials;
    public double user_credits;
    public String user_credits_summary;
    public String description;
    public String notes;
    /**
     * Filled from the JSON and separate from getTotalDurationMinutes, which computes its value
     * from start and end instead.
     */
    public long total_minutes;
    public String start;
    public String end;
    public String insert_time;
    public String update_time;
    @HalEmbedded(name = "program")
    public List<TicketMCLE> _items = new ArrayList<>();

    public static TicketMCLE initWithJson(String json) {
        return initWithJson(json, 0);
    }

    /**
     * The HAL deserializer is given TicketMCLE.class so the root object parses into this type,
     * which the cast below relies on. The exclusion strategy is registered alongside the HAL
     * serializer and deserializer.
     */
    public static TicketMCLE initWithJson(String json, int viewType) {
        GsonBuilder json_builder = new GsonBuilder();

        json_builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        json_builder.registerTypeAdapter(HalResource.class, new HalDeserializer(TicketMCLE.class));
        json_builder.setExclusionStrategies(new HalExclusionStrategy());

        TicketMCLE response = (TicketMCLE) json_builder.create().fromJson(json, HalResource.class);

        // The single-argument overload passes view type 0.
        response.setViewType(viewType);

        return response;
    }

    @Override
    public List<TicketMCLE> getItems() {
        return this._items;
    }

    public long getTotalDurationMinutes(){
        Date date1 = Utilities.stringToDate(this.start, Constants.MYSQL_DATE_FORMAT);
        Date date2 = Utilities.stringToDate(this.end, Constants.MYSQL_DATE_FORMAT);

        // Both strings are parsed with the MySQL date format. The difference in milliseconds is
        // divided by 60,000, so an end 90 minutes after the start gives 5,400,000 / 60,000 = 90.
        // Partial minutes are truncated, and an end before the start gives a negative value.
        return ((date2.getTime() - date1.getTime()) / (1000 * 60));
    }
}
