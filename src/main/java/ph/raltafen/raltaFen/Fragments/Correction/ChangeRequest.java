/*
 * Models a change request decoded from a HAL JSON response. It carries type and status codes,
 * notes, review fields and a list of field/value detail entries. initWithJson builds the object,
 * and getValue looks up one detail by field name so the correction forms can prefill their inputs.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import android.util.Log;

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

import org.json.JSONObject;

public class ChangeRequest extends ListItem {
    public static final int CHANGE_REQUEST_TYPE_CHAPTER = 0;
    public static final int CHANGE_REQUEST_TYPE_MEMBER_ANNUAL_TO_LIFETIME = 1;
    public static final int CHANGE_REQUEST_TYPE_MEMBER_LIFETIME_TO_ANNUAL = 2;
    public static final int CHANGE_REQUEST_TYPE_NAME = 3;

    public static final int CHANGE_REQUEST_STATUS_SUBMITTED = 0;
    public static final int CHANGE_REQUEST_STATUS_UPDATED = 1;
    public static final int CHANGE_REQUEST_STATUS_REJECTED = 2;
    public static final int CHANGE_REQUEST_STATUS_CLOSED = 3;

    public String notes;
    public int type;
    /**
     * getValue reads each entry as an object carrying a "field" key and a "value" key.
     */
    public List<Object> details = new ArrayList<>();
    public String submit_time;
    public String review_time;
    public String supporting_document;
    public String reason_rejection;
    public String reviewer_notes;
    public int status;

    /**
     * Filled from the embedded "change_request" collection when the response holds a list of
     * requests.
     */
    @HalEmbedded(name="change_request")
    public List<ChangeRequest> items = new ArrayList<>();

    public List<ChangeRequest> getItems() {
        return items;
    }

    public static ChangeRequest initWithJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // The deserializer is bound to ChangeRequest, so the HalResource it builds can be cast
        // back to this class below.
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(ChangeRequest.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (ChangeRequest) gson.fromJson(json, HalResource.class);
    }

    /**
     * Returns the value of the first detail whose field equals the given name. For example,
     * details [{field: chapter_id, value: 5}] with "chapter_id" gives "5". A null or empty name,
     * or no match, gives null.
     */
    String getValue(String value) {
        String found = null;
        if (value==null || value.isEmpty()) {
            return found;
        }

        try {
            for (int i = 0; i < details.size(); i++)
            {
                // Each entry is round-tripped through Gson into a JSONObject so its keys can be
                // read whatever the entry's Java type. A missing field key or a non-string value
                // throws; the catch logs it, the scan ends and null is returned.
                JSONObject detail = new JSONObject(new Gson().toJson(details.get(i)));
                Log.e("Change Request details", new Gson().toJson(details.get(i)));
                if (detail.getString("field")!=null && detail.getString("field").equals(value)) {
                    return (String) detail.get("value");
                }
            }
        }
        catch (Exception e) {
            Log.e("Change Request Detail", ""+e.getMessage());
        }
        return found;
    }
}
