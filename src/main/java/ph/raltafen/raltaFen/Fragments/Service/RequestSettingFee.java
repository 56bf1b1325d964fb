/*
 * Models request fee values read from a HAL JSON response. Each item carries processing,
 * transaction and courier fees plus a request type. The root resource exposes its items from the
 * "request_setting_fee" embedded collection through getItems. initWithJson builds a Gson with the
 * HAL serializer, a deserializer bound to this class and the HAL exclusion strategy, then returns
 * the parsed root.
 */
package ph.raltafen.raltaFen.Fragments.Service;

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

public class RequestSettingFee extends ListItem {

    public float processing_fee, transaction_fee, courier_fee;
    public int type;

    @HalEmbedded(name = "request_setting_fee")
    public List<RequestSettingFee> items = new ArrayList<>();

    @Override
    public List<RequestSettingFee> getItems() {
        return items;
    }

    public static RequestSettingFee initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(RequestSettingFee.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();
        // The cast holds because the registered deserializer is built for RequestSettingFee; a new
        // Gson is configured on every call.
        return (RequestSettingFee) gson.fromJson(json, HalResource.class);
    }

}
