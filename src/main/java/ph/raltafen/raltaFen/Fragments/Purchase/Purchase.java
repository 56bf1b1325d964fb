/*
 * Data model for one purchase record, read from a HAL-style JSON document by a Gson instance set
 * up with the halarious serializer, deserializer and exclusion strategy. Embedded "transaction"
 * resources fill _items, which getItems hands to the list framework, and embedded "order" entries
 * land untyped in order.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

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

public class Purchase extends ListItem {

    public String request_id,
            payment_type,
            status,
            payment_reference_number,
            payment_date,
            official_receipt,
            payment_request,
            update_time,
            insert_time,
            valid_until,
            items,
            user_id;

    @HalEmbedded(name = "transaction")
    public List<Purchase> _items = new ArrayList<>();

    public int user_request_type;

    public boolean is_expired;
    public float amount;
    public double total;

    @HalEmbedded(name = "order")
    public List<Object> order = new ArrayList<>();


    /**
     * Same as the two-argument form with view type 0.
     */
    public static Purchase initWithJson(String json) {
        return initWithJson(json, 0);
    }

    public static Purchase initWithJson(String json, int viewType) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // The deserializer is given Purchase.class as its target; the cast below depends on it
        // producing Purchase instances.
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Purchase.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        Purchase purchase = (Purchase) gson.fromJson(json, HalResource.class);

        // Set after parsing so the caller decides how the item is drawn.
        purchase.setViewType(viewType);

        return purchase;
    }

    @Override
    public List<Purchase> getItems() {
        return this._items;
    }
}
