/*
 * Models one issued certificate from a HAL response, with its request and issue dates, type,
 * status, receipt and file fields. Parsing a list response yields a UserCertificate whose items
 * hold one entry for each embedded user_certificate.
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

public class UserCertificate extends ListItem {
    public String date_requested;
    public String date_issued;

    public int    type;
    public String purpose;
    public String tags;
    public int    issue_date_preference;

    public int    status;
    public String insert_time;
    public String update_time;
    public String user_request_insert_time;
    public String user_request_update_time;

    public String user_request_id;
    public String url;
    public String preview;
    public String filename;
    public String file_type;
    public String size;
    public String number;
    public String official_receipt;


    /**
     * Embedded entries named user_certificate fill this list when a list response is parsed.
     */
    @HalEmbedded(name = "user_certificate")
    public List<UserCertificate> items = new ArrayList<>();


    @Override
    public List<UserCertificate> getItems() { return items; }


    /**
     * Builds a new Gson on each call, with the HAL serializer and a deserializer bound to this
     * class registered for HalResource and the HAL exclusion strategy applied, then casts the
     * parsed root to UserCertificate.
     */
    public static UserCertificate initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserCertificate.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();

        return (UserCertificate) gson.fromJson(json, HalResource.class);
    }
}
