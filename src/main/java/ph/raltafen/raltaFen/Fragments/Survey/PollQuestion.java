/*
 * Models one survey question parsed from HAL JSON through Gson, with codes for how comments are
 * asked and how options are shown. Options stay as raw objects until getOptions re-serializes each
 * one and parses it into a PollOption, so every lookup builds new objects. The responses object
 * keyed by subject id is parsed the same way on request. The settings text is turned into a
 * JSONObject only when asked for.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PollQuestion extends ListItem {
    /**
     * Allowed values of comment_option: no comment, an optional comment, or a required comment.
     */
    public static final int QUESTIONNAIRE_COMMENT_OPTION_NONE = 0;
    public static final int QUESTIONNAIRE_COMMENT_OPTION_OPTIONAL = 1;
    public static final int QUESTIONNAIRE_COMMENT_OPTION_REQUIRED = 2;

    /**
     * Allowed values of option_type, which picks how the question's options are presented.
     */
    public static final int QUESTIONNAIRE_OPTION_TYPE_MULTIPLE_CHOICE = 0;
    public static final int QUESTIONNAIRE_OPTION_TYPE_CHECKBOXES = 1;
    public static final int QUESTIONNAIRE_OPTION_TYPE_DROPDOWN = 2;
    public static final int QUESTIONNAIRE_OPTION_TYPE_FREE_TEXT = 3;
    public static final int QUESTIONNAIRE_OPTION_TYPE_LINEAR_SCALE = 4;
    public static final int QUESTIONNAIRE_OPTION_TYPE_DATE = 5;

    public String question;
    public String description;
    /**
     * Starts as an empty array, so a question built without options gives an empty list from
     * getOptions.
     */
    public Object[] options = new Object[0];
    public int comment_option;
    public int option_type;
    public String settings;
    public int is_required;
    public String comment;
    public String value;

    public String next;

    public JsonObject responses;

    public int sequence;

    public static PollQuestion initWithJson(String response) {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(HalResource.class, new HalSerializer());
        gson.registerTypeAdapter(HalResource.class, new HalDeserializer(PollQuestion.class));
        gson.setExclusionStrategies(new HalExclusionStrategy());

        return (PollQuestion) gson.create().fromJson(response, (HalResource.class));

    }

    public PollQuestion getResponseBySubjectID(String id) {
        if (this.responses != null) {

            // An id with no entry becomes the text "null" before parsing, the same as in
            // PollOption.
            String response = String.valueOf(this.responses.get(id));

            return initWithJson(response);
        }

        return null;
    }

    public List<PollOption> getOptions() {

        List<PollOption> options = new ArrayList<>();

        for (int i = 0; i < this.options.length; i++) {
            // Each raw option is written back to JSON and parsed again, so changes made to a
            // returned PollOption are not stored back into options.
            options.add(PollOption.initWithJson(new Gson().toJson(this.options[i])));
        }

        return options;
    }

    public PollOption getOptionById(String id) {

        List<PollOption> options = this.getOptions();

        for (int i = 0; i < options.size(); i++) {
            // Options without an id are skipped. The first option whose id matches wins, and null
            // is returned when none matches.
            if (options.get(i).getId() != null && options.get(i).getId().equals(id)) {
                return options.get(i);
            }
        }

        return null;

    }

    public JSONObject getSettings() {

        if (this.settings != null) {
            try {
                // Malformed settings text is logged and treated like absent settings, returning
                // null.
                return new JSONObject(this.settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
