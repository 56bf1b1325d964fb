/*
 * Models one file attached to a service request: who the file concerns, its certificate dates and
 * numbers, and where the file can be fetched, through its url, preview, name, type and size.
 * UserRequest.getFilesFromJson parses each element of a request's "files" array with initWithJson.
 * A list response instead fills items from the embedded user_request_file entries.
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

public class UserRequestFile extends ListItem {
    public String user_request_id;
    public String file_id;
    public String user_id;
    public String chapter;
    public int    type;
    public String purpose;
    public String tags;
    public String insert_time;
    public String update_time;
    public String name;
    public String last_name;
    public String middle_initial;
    public String given_name;
    public String number;
    public String roll_number;
    public String display_name;
    public String date_requested;
    public String date_issued;
    public String url;
    public String preview;
    public String filename;
    public String file_type;
    public String size;
    public String photo;
    public String official_receipt;
    public String last_given;


    /**
     * Embedded entries named user_request_file fill this list when a list response is parsed.
     */
    @HalEmbedded(name = "user_request_file")
    public List<UserRequestFile> items = new ArrayList<>();


    @Override
    public List<UserRequestFile> getItems() { return items; }


    /**
     * Builds a new Gson on each call, with the HAL serializer and a deserializer bound to this
     * class registered for HalResource, then casts the parsed root to UserRequestFile.
     */
    public static UserRequestFile initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserRequestFile.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();

        return (UserRequestFile) gson.fromJson(json, HalResource.class);
    }
}
