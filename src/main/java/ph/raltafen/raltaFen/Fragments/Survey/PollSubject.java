package ph.raltafen.raltaFen.Fragments.Survey;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;

/**
 * A subject of a TYPE_SURVEY_PLUS survey, answered separately from the other subjects. Each one
 * carries its own respondent flag and respondent count.
 */
public class PollSubject extends ListItem {

    public String subject;

    public boolean is_respondent;
    public int respondents;

    /**
     * Parses a HAL JSON string with PollSubject as the resource type.
     */
    public static PollSubject initWithJson(String response) {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(HalResource.class, new HalSerializer());
        gson.registerTypeAdapter(HalResource.class, new HalDeserializer(PollSubject.class));
        gson.setExclusionStrategies(new HalExclusionStrategy());

        return (PollSubject) gson.create().fromJson(response, (HalResource.class));

    }
}
