/*
 * Models a JBC survey entry for one applicant, parsed from HAL JSON, with embedded "jbc_survey"
 * resources held in items. initWithJson deserializes through halarious and then runs
 * applyQuestions and applySubject on the result, so callers get an object already prepared. getIds
 * turns the comma-separated ids string into a list.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class JBCSurvey extends Survey {

    public String applicant_user_id;
    public String applicant;
    public String applicant_photo;
    public String jbc_survey_id;
    public String court;
    public String ids;

    /**
     * Transient, so Java serialization of a survey, as when one is passed as a Serializable
     * argument, leaves this list out.
     */
    @HalEmbedded(name="jbc_survey")
    public transient List<JBCSurvey> items = new ArrayList<JBCSurvey>();

    public JBCSurvey() {}

    public static JBCSurvey initWithJson(String _json) {

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonb.registerTypeAdapter(HalResource.class, new HalDeserializer(JBCSurvey.class));
        gsonb.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonb.create();

        JBCSurvey data = (JBCSurvey) gson.fromJson(_json, HalResource.class);

        applyQuestions(data);
        applySubject(data);

        return data;

    }

    /**
     * Splits ids on commas and drops empty pieces, so "7,,9" gives [7, 9]; a null or empty string
     * yields an empty list, never null.
     */
    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        if(this.ids!=null && !this.ids.isEmpty()) {
            String[] words = this.ids.split(",");
            for(int i=0; i<words.length; i++) {
                if(words[i]!=null && words[i].length() > 0)
                    ids.add(words[i]);
            }
        }
        return ids;
    }

    public List<JBCSurvey> getJBCItems() {
        return items;
    }
}
