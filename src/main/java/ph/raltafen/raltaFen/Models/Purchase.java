/*
 * Maps a payment transaction: request id, amount, payment date and type, receipt and status. The
 * embedded list of a list response is read from "transaction" into _items, which getItems returns,
 * and the entries under "order" go into order as untyped objects. initWithJson parses with the HAL
 * deserializer bound to Purchase and casts the result.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Purchase extends Model {
    
    @HalEmbedded(name = "transaction")
    public List<Purchase> _items = new ArrayList<Purchase>();

    @HalEmbedded(name = "order")
    public List<Object> order = new ArrayList<Object>();
	
    public String request_id;

    /**
     * A plain string read from the JSON "items" key; it is separate from the embedded list that
     * getItems returns.
     */
    public String items;

    public float amount;

    public String payment_date;

    public String payment_type;

    public String official_receipt;

    public String status;

    public String user_id;

    public String insert_time;

    public String update_time;

    public List<Purchase> getItems()
    {
        return this._items;
    }	

    public static Purchase initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Purchase.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Purchase) gson.fromJson(json, HalResource.class);

    }
	
}
