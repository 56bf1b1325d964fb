/*
 * Employment and education details of a user, read from a HAL response. initWithJson builds a Gson
 * with the HAL adapters bound to Employment, casts the parsed resource, then replaces the business
 * address with one read by User.getAddress from the same JSON under "business_address". A
 * collection response fills items under "employment".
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

public class Employment extends Model {
    public String user_id;
    public String employment;
    public String occupation;
    public String firm;
    @HalEmbedded
    public Address business_address;
    public String business_phone;
    public String business_mobile;
    public String business_email;
    public String business_website;
    public String tin;
    public int law_school_id;
    public String law_school;
    public String date_graduation;
    public String year_graduated;
    public int field_specialization_id;
    public String field_specialization;
    @HalEmbedded(name = "employment")
    public List<Employment> items = new ArrayList<>();

    public static Employment initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Employment.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        Employment employment = (Employment) gson.fromJson(content, HalResource.class);
        // Reads the address from the raw JSON by key, so it comes out as an Address whatever the
        // HAL parse produced.
        employment.business_address = User.getAddress(content, "business_address");
        return employment;
    }

    @Override
    public List<Employment> getItems() {
        return items;
    }
}
