/*
 * Models a ticket material parsed from a HAL response. Plain string fields describe the file and
 * its program, and materials embedded under the "material" key become the list's items.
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

public class TicketMaterial extends ListItem {
    public String insert_time, update_time, title, file, event_program_id, program_title, program_description;

    @HalEmbedded(name="material")
    public List<TicketMaterial> _items = new ArrayList<>();

    public static TicketMaterial initWithJson(String result){
        return initWithJson(result, 0);
    }

    /**
     * Gson is given the HAL serializer, a HAL deserializer that builds TicketMaterial, and the HAL
     * exclusion strategy, and the parsed root is cast to TicketMaterial. The one-argument form
     * passes view type 0, the type TicketMaterialsDataAdapter turns into a material row.
     */
    public static TicketMaterial initWithJson(String result, int viewType) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(TicketMaterial.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        TicketMaterial resource = (TicketMaterial) gson.fromJson(result, HalResource.class);
        resource.setViewType(viewType);
        return resource;
    }

    @Override
    public List<TicketMaterial> getItems() {
        return _items;
    }
}
