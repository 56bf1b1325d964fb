/*
 * Holds one image record parsed from a HAL-formatted JSON payload, with any resources embedded
 * under "images" collected into items. initWithJson builds a Gson instance that routes HalResource
 * through the halarious serializer and deserializer bound to Image, applies the HAL exclusion
 * strategy, and casts the result back to Image.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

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

public class Image extends ListItem {

    public String data_collection_id, filename, file_type, title, type, url, update_time, insert_time;
    public long file_size;

    @HalEmbedded(name="images")
    public List<Image> items = new ArrayList<Image>();


    public static Image initWithJson(String _json) {

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonb.registerTypeAdapter(HalResource.class, new HalDeserializer(Image.class));
        gsonb.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonb.create();

        return (Image) gson.fromJson(_json, HalResource.class);

    }
}
