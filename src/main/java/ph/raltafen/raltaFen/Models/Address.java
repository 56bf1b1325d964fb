/*
 * Postal address model read from a HAL JSON response and used as a form field's default value.
 * initWithJson builds a Gson with the HAL adapters bound to Address and casts the parsed resource.
 * getText joins the filled parts one per line for display, getJson writes six fields as a JSON
 * object, and getValue gives null when all six are empty and getJson otherwise.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Components.Form.FormFieldDefaultValueInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Services.Constants;

public class Address extends Model implements FormFieldDefaultValueInterface {
    public int user_id;
    public String name;
    public String insert_time;
    public String update_time;
    public int type;
    public String street;
    public String baranggay;
    public String city;
    public String province;
    public String zip_code;
    /**
     * Holds the addresses embedded under "address" when the response is a collection.
     */
    @HalEmbedded(name="address")
    public List<Address> items = new ArrayList<>();

    public static Address initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // The deserializer is bound to Address so the HalResource it returns can be cast to
        // Address below.
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Address.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (Address) gson.fromJson(content, HalResource.class);
    }

    @Override
    public List<Address> getItems() {
        return items;
    }

    @Override
    public String getText() {
        // Each non-empty part is followed by a newline except the zip code; name "Hall", city
        // "Manila", zip "1000" gives "Hall\nManila\n1000", and without a zip the text ends in a
        // newline.
        String address = Constants.BLANK;
        if(name != null && !name.isEmpty()){
            address += name+"\n";
        }
        if(street != null && !street.isEmpty()){
            address += street+"\n";
        }
        if(baranggay != null && !baranggay.isEmpty()){
            address += baranggay+"\n";
        }
        if(city != null && !city.isEmpty()){
            address += city+"\n";
        }
        if(province != null && !province.isEmpty()){
            address += province+"\n";
        }
        if(zip_code != null && !zip_code.isEmpty()){
            address += zip_code;
        }
        return address;
    }

    @Override
    public String getJson(){
        // Only these six fields are written; user_id, type and the times are left out.
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("street", street);
        data.put("baranggay", baranggay);
        data.put("city", city);
        data.put("province", province);
        data.put("zip_code", zip_code);
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    @Override
    public String getValue() {
        // A value of null marks a blank address: all six fields null or empty. One filled field is
        // enough to return the JSON.
        if((name == null || name.isEmpty()) && (street == null || street.isEmpty()) &&
           (baranggay == null || baranggay.isEmpty()) && (city == null || city.isEmpty()) &&
           (province == null || province.isEmpty()) && (zip_code == null || zip_code.isEmpty())){
            return null;
        }
        return getJson();
    }
}
