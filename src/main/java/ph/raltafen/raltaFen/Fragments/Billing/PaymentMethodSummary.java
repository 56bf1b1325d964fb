/*
 * Holds one node of a payment summary read from a HAL document, with a type, name, quantity and
 * amount; the nodes embedded under "payment_item" are parsed into nested instances of this same
 * class. initWithJson builds a Gson with the HAL serializer, deserializer and exclusion strategy
 * and casts the parsed resource to this class.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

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

public class PaymentMethodSummary extends ListItem {
    /**
     * Starts as an empty list, so a node with no embedded entries still gives an empty list to
     * iterate.
     */
    @HalEmbedded(name = "payment_item")
    public List<PaymentMethodSummary> items = new ArrayList<>();

    public String type;

    public String name;

    public Integer quantity;

    public Double amount;

    @Override
    public List<PaymentMethodSummary> getItems() {
        return items;
    }

    public static PaymentMethodSummary initWithJson(String json) {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(PaymentMethodSummary.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        final Gson gson = builder.create();
        return (PaymentMethodSummary) gson.fromJson(json, HalResource.class);
    }

}
