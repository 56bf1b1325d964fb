/*
 * Models a phone entry read from a HAL JSON resource: display fields plus an embedded list of
 * further Phone entries, which the list-item accessors expose.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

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

public class Phone extends ListItem<Phone> {
    public String type;
    public String number;
    public String background_color;
    public String color;
    public String text;
    public String icon;
    public String url;

    /**
     * Filled by the HAL deserializer from the embedded "phone" resources; it starts empty, so
     * getItems returns an empty list, not null, until setItems is called.
     */
    @HalEmbedded(name = "phone")
    public List<Phone> items = new ArrayList<>();

    @Override
    public List<Phone> getItems() {
        return items;
    }

    @Override
    public void setItems(List<?> items) {
        this.items = (List<Phone>) items;
    }

    /**
     * Registers HAL serialization and deserialization for HalResource, with Phone as the target
     * type, then casts the parsed result to Phone.
     */
    public static Phone initWithJson(String json){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Phone.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (Phone) gson.fromJson(json, HalResource.class);
    }
}
