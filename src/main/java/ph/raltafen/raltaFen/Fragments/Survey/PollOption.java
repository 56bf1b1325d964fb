/*
 * Holds one answer choice parsed from HAL JSON with Gson. It also has helpers that parse the
 * per-subject response stored under an id and turn the settings text into a JSONObject on demand.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PollOption extends ListItem {

    public String option;
    public String value;
    public String comment;
    public int votes;
    public float percentage;
    public String settings;
    public boolean selected;

    public JsonObject responses;

    public String next;

    @SuppressWarnings("unchecked")
    public static <T> T initWithJson(String response) {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(HalResource.class, new HalSerializer());
        gson.registerTypeAdapter(HalResource.class, new HalDeserializer(PollOption.class));
        gson.setExclusionStrategies(new HalExclusionStrategy());

        return (T) gson.create().fromJson(response, (HalResource.class));

    }

    public PollOption getResponseBySubjectID(String id) {
        if (this.responses != null) {

            // String.valueOf turns an absent key into the text "null", and that text is then
            // parsed rather than returned as null.
            String response = String.valueOf(this.responses.get(id));

            return initWithJson(response);
        }

        return null;
    }

    public JSONObject getSettings() {

        // Malformed settings text is logged and yields null, the same as absent settings.
        if (this.settings != null) {
            try {
                return new JSONObject(this.settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
