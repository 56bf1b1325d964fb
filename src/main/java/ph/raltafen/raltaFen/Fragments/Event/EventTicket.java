/*
 * A ticket model for an event, filled from HAL JSON. initWithJson builds a Gson that reads a HAL
 * resource into an EventTicket, with nested tickets collected from the embedded "ticket" list.
 * getRequirement reads one entry of the raw requirements JSON object into an
 * EventTicketRequirement.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EventTicket extends ListItem {

    public String start;
    public String end;
    public float price;
    public float regular_price;
    public String title;
    public String description;
    public String subtitle;
    public String terms;
    public String order_id;
    public String event_id;
    public String update_time;
    public String insert_time;
    public boolean sale;
    public int quantity;
    public int max_purchase_quantity; // How many max user can purchase
    public int order_quantity; // How many user purchased already
    public String promotion_text;
    public String event_title;
    public JsonObject requirements;
    public boolean expired;
    public int available;

    /**
     * Embedded resources named "ticket" land here, and getItems returns this list.
     */
    @HalEmbedded(name = "ticket")
    public List<EventTicket> items = new ArrayList<EventTicket>();

    @Override
    public List<EventTicket> getItems() {
        return items;
    }

    public static EventTicket initWithJson(String jsonString){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(EventTicket.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();

        // The cast expects the registered deserializer to yield an EventTicket for the top-level
        // resource.
        return (EventTicket) gson.fromJson(jsonString, HalResource.class);
    }

    /**
     * Returns null when requirements is null (caught by the outer catch) or lacks the id. For
     * {"age":{"passed":true,"message":"OK"}}, getRequirement("age") gives passed true and message
     * "OK". If the entry lacks or mistypes a field, the inner catch keeps the requirement with its
     * id and any fields set before the failure.
     */
    public EventTicketRequirement getRequirement(String requirementId) {
        EventTicketRequirement requirement = null;

        // Check if has data
        try {
            JsonObject requirementObject = this.requirements;

            // Conditional
            if (!requirementObject.has(requirementId)) {
                return requirement;
            }

            // Initialize
            requirement = new EventTicketRequirement();

            try {
                requirement.setId(requirementId);
                requirement.passed = requirementObject.getAsJsonObject(requirementId).get("passed").getAsBoolean();
                requirement.message = requirementObject.getAsJsonObject(requirementId).get("message").getAsString();
            } catch (Exception e) {}
        } catch (Exception e) {

        }

        // Return requirement
        return requirement;
    }
}
