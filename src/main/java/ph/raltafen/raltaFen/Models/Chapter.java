/*
 * Chapter model read from a HAL response, with its officers parsed separately into typed objects.
 * initWithJson builds a Gson with the HAL adapters bound to Chapter. getOfficersFromJson reads the
 * "officers" value from the raw JSON into Officer objects, and each Officer fills its user list
 * through getUsers from the same content it was built from. Parse failures are logged and give
 * empty arrays, not exceptions.
 */
package ph.raltafen.raltaFen.Models;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Chapter extends Model {

    public String name;
    public String address;
    public String email;
    public String app_email;
    public String phone;
    public String mobile;
    public String region;
    public String website;
    public String members;
    public double latitude;
    public double longitude;
    public String insert_time;
    public String update_time;
    /**
     * Officers as Gson leaves them, untyped; getOfficersFromJson gives the typed form.
     */
    public Object officers[];

    @HalEmbedded(name = "chapter")
    public List<Chapter> items = new ArrayList<>();

    public static Chapter initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Chapter.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (Chapter) gson.fromJson(content, HalResource.class);
    }

    public static Officer[] getOfficersFromJson(String content) {
        // Starts empty and is returned as is when parsing fails; a missing "officers" key makes
        // json.get throw, which is caught, so the result is an empty array.
        Officer officers[] = new Officer[0];
        try {
            JSONObject json = new JSONObject(content);
            Object obj = json.get("officers");
            if(obj != null) {
                // Uses the two-argument initWithJson with an array class, whose result is cast to
                // Officer[].
                officers = (Officer[]) Officer.initWithJson(obj.toString(), Officer[].class);
            }
        }catch(Exception e){
            Log.e("Chapter", e.getMessage());
        }
        return officers;
    }

    @Override
    public List<Chapter> getItems() {
        return items;
    }

    /**
     * One officer title with the users who hold it.
     */
    public static class Officer extends Model{

        public String title;
        public User data[];

        public static Officer initWithJson(String content){
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(HalResource.class, new HalSerializer());
            builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Officer.class));
            builder.setExclusionStrategies(new HalExclusionStrategy());
            Gson gson = builder.create();
            Officer officer = (Officer) gson.fromJson(content, HalResource.class);
            // data is always replaced by getUsers' parse of the same content.
            officer.data = getUsers(content);
            return officer;
        }

        public static User[] getUsers(String content) {
            // Empty unless "data" parses; a missing key or bad JSON is logged and leaves zero
            // users.
            User data[] = new User[0];
            try {
                JSONObject json = new JSONObject(content);
                Object obj = json.get("data");
                if(obj != null) {
                    // The "data" value is parsed as a User collection and its embedded items are
                    // copied into an array.
                    data = ((User)User.initWithJson(obj.toString(), User.class)).getItems().toArray(new User[0]);
                }
            }catch(Exception e){
                Log.e("Chapter", e.getMessage());
            }
            return data;
        }
    }

}
