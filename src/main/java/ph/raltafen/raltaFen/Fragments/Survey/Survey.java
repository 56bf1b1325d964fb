/*
 * A survey or poll parsed from HAL JSON through Gson, with its questions, subjects, images and a
 * JSON settings string. Questions and subjects arrive as raw object arrays. applyQuestions and
 * applySubject turn them into cached PollQuestion and PollSubject lists. initWithJson runs both
 * steps; a Survey made any other way needs apply() before getQuestionnaires returns anything.
 * Other getters parse the raw arrays again on every call. Answer state comes from is_respondent,
 * and for TYPE_SURVEY_PLUS from the is_respondent flag of each subject, combined with the expiry
 * flag and the resubmit setting.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends ListItem {

    public String title;
    public String description;
    public String start_date;
    public String end_date;

    public String url;

    public String insert_time;
    public String update_time;

    /**
     * Filled from the embedded HAL resource named data_collection and returned by getItems.
     */
    @HalEmbedded(name = "data_collection")
    public transient List<Survey> items = new ArrayList<>();

    public int type;
    public String settings;

    public String fine_print;

    public String vote;

    public boolean is_respondent;
    public int respondents;
    public boolean has_expired;

    public int comments;

    /**
     * Raw question objects as parsed. _questions is the typed cache that applyQuestions rebuilds
     * from them.
     */
    public Object[] questionnaires;
    protected transient List<PollQuestion> _questions = new ArrayList<>();

    /**
     * Raw subject objects as parsed. _subjects is the typed cache that applySubject rebuilds from
     * them.
     */
    public Object[] subjects;
    protected transient List<PollSubject> _subjects = new ArrayList<>();

    public Object[] images;
    public String tags;

    /**
     * Of these codes, only TYPE_SURVEY_PLUS changes behaviour in this class, in isRespondent and
     * haveCompleted.
     */
    public static final int TYPE_POLL = 0;
    public static final int TYPE_SURVEY = 1;
    public static final int TYPE_GOOGLE_FORM = 2;
    public static final int TYPE_SURVEY_PLUS = 3;
    public static final int TYPE_JBC_SURVEY = 5;

    public static Survey initWithJson(String response) {

        GsonBuilder gson = new GsonBuilder();

        gson.registerTypeAdapter(HalResource.class, new HalSerializer());
        gson.registerTypeAdapter(HalResource.class, new HalDeserializer(Survey.class));
        gson.setExclusionStrategies(new HalExclusionStrategy());

        Survey survey = (Survey) gson.create().fromJson(response, (HalResource.class));

        // Builds both caches at once, so a survey from initWithJson is ready to use.
        Survey.applyQuestions(survey);
        Survey.applySubject(survey);

        return survey;

    }

    public void apply() {
        this.applyQuestions();
        this.applySubject();
    }

    public void applyQuestions() {
        applyQuestions(this);
    }

    public static void applyQuestions(Survey survey) {

        // The cache is replaced, not added to, so calling apply again does not duplicate
        // questions.
        survey._questions = new ArrayList<PollQuestion>();

        if (survey.questionnaires != null) {
            for (int i = 0; i < survey.questionnaires.length; i++) {
                survey._questions.add(PollQuestion.initWithJson(new Gson().toJson(survey.questionnaires[i])));
            }
        }

    }

    public void applySubject() {
        applySubject(this);
    }

    public static void applySubject(Survey survey) {

        survey._subjects = new ArrayList<PollSubject>();

        if (survey.subjects != null) {

            for (int i = 0; i < survey.subjects.length; i++) {

                PollSubject subject = PollSubject.initWithJson(new Gson().toJson(survey.subjects[i]));

                // The subject text is copied into the "value" attribute, which list rows show as
                // the label.
                subject.setAttr("value", subject.subject);

                survey._subjects.add(subject);
            }

        }

    }

    @Override
    public List<Survey> getItems() {
        return this.items;
    }

    public List<String> getTags() {
        // Splits on commas without trimming, so "a, b" gives "a" and " b".
        return Arrays.asList(this.tags != null ? this.tags.split(",") : new String[0]); // If null, return empty array
    }

    public List<PollQuestion> getQuestionnaires() {
        // _questions can be null, for example on an object whose transient fields were left unset.
        // An empty list is put in its place.
        if (this._questions == null) { // If questions is null
            this._questions = new ArrayList<PollQuestion>(); // Create a empty array for questions
        }

        return this._questions;
    }

    public PollQuestion getQuestionByID(String id) {
        List<PollQuestion> questions = this.getQuestionnaires();

        for (int i = 0; i < questions.size(); i++) {

            if (questions.get(i).getId().equals(id)) {
                return questions.get(i);
            }

        }

        return null;

    }

    /**
     * Returns the position of the question with the given id, or -1 when there is none. For
     * example, the id of the second question gives 1.
     */
    public Integer getQuestionByNextId(String id) {

        Integer index = -1;

        PollQuestion question = this.getQuestionByID(id);

        if (question != null) {

            List<String> ids = new ArrayList<>();

            for (int i = 0; i < this.getQuestionnaires().size(); i++) {
                PollQuestion data = this.getQuestionnaires().get(i);

                ids.add(data.getId());

                if (data.getId().equals(question.getId())) {
                    index = i;
                    break;
                }
            }
        }

        return index;

    }

    /**
     * Builds new PollSubject objects from the raw array on every call rather than using _subjects.
     * Each one carries the "survey" and "subject" attributes that SubjectSelectField rows read.
     */
    public List<ListItem> getSubjects() {

        List<ListItem> subjects = new ArrayList<>();

        for (int i = 0; i < this.subjects.length; i++) {
            PollSubject subject = PollSubject.initWithJson(new Gson().toJson(this.subjects[i]));

            subject.setAttr("value", subject.subject);
            subject.setAttr("survey", this);
            subject.setAttr("subject", subject);

            subjects.add(subject);
        }


        return subjects;
    }

    /**
     * Parses raw subjects one at a time until the ids match, and returns a new instance or null.
     */
    public PollSubject getSubjectByID(String id) {

        for (int i = 0; i < this.subjects.length; i++) {
            PollSubject subject = PollSubject.initWithJson(new Gson().toJson(this.subjects[i]));

            if (subject.getId().equals(id)) {
                return subject;
            }
        }

        return null;
    }

    /**
     * Each raw image is written back to JSON and parsed into a new Image.
     */
    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();

        for (int i = 0; i < this.images.length; i++) {
            images.add(Image.initWithJson(new Gson().toJson(this.images[i])));
        }

        return images;
    }

    public JSONObject getSettings() {

        if (this.settings == null) {
            return null;
        }

        try {
            return new JSONObject(this.settings);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads settings.messages.successful. A missing object or key is logged and gives null, and an
     * empty message also gives null.
     */
    public String getSuccessfulMessage() {

        String successful = null;

        JSONObject settings = this.getSettings();

        if (settings != null) {
            try {
                successful = this.getSettings().getJSONObject("messages").getString("successful");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return successful != null && !successful.isEmpty() ? successful : null;
    }

    /**
     * Looks up the key inside settings.subject_list. A missing entry or an empty string gives
     * null.
     */
    public String getSubjectByKey(String key) {
        String subject = null;

        JSONObject settings = this.getSettings();

        if (settings != null) {
            try {
                subject = this.getSettings().getJSONObject("subject_list").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return subject != null && !subject.isEmpty() ? subject : null;
    }

    /**
     * Resubmission is off unless settings hold a readable boolean "resubmit"; a missing or
     * unreadable value is logged and gives false.
     */
    public boolean getResubmit() {
        if (this.getSettings() != null) {
            try {
                return this.getSettings().getBoolean("resubmit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public List<String> getImagesAsString() {
        List<String> images = new ArrayList<>();

        for (int i = 0; i < this.images.length; i++) {
            Image image = Image.initWithJson(new Gson().toJson(this.images[i]));

            images.add(image.url);

        }

        return images;
    }

    public boolean isEnabled() {
        return this.isEnabled((String) null);
    }

    /**
     * A null subject, or a subject with a null id, falls back to the check with a null id.
     */
    public boolean isEnabled(PollSubject subject) {
        return this.isEnabled(subject != null && subject.getId() != null ? subject.getId() : null);
    }

    /**
     * Enabled when the survey has not expired and either there is no response yet or resubmission
     * is allowed. For example, not expired, already answered and resubmit false gives false.
     */
    public boolean isEnabled(String id) {
        return !this.has_expired && !(this.isRespondent(id) && !this.getResubmit());
    }

    public boolean isRespondent() {
        return this.isRespondent(null);
    }

    /**
     * Other types return the single is_respondent flag and ignore the id. For TYPE_SURVEY_PLUS
     * with an id, only the first subject with that id counts, and an unknown id gives false.
     * Without an id, one answered subject is enough.
     */
    public boolean isRespondent(String id) {

        if (this.type != Survey.TYPE_SURVEY_PLUS) {
            return this.is_respondent;
        }


        List<Boolean> respondedFlags = new ArrayList<>();

        List<ListItem> subjects = this.getSubjects();

        for (int i = 0; i < subjects.size(); i++) {
            PollSubject subject = (PollSubject) subjects.get(i);

            if (id != null) {
                if (subject.getId().equals(id)) {
                    respondedFlags.add(subject.is_respondent);
                    break;
                }

                continue;
            }

            respondedFlags.add(subject.is_respondent);

        }

        return respondedFlags.contains(true);
    }

    /**
     * Other types use is_respondent. For TYPE_SURVEY_PLUS, the result is true only when no subject
     * is unanswered, so a survey with no subjects counts as completed.
     */
    public boolean haveCompleted() {

        if (this.type != Survey.TYPE_SURVEY_PLUS) {
            return this.is_respondent;
        }

        List<Boolean> respondedFlags = new ArrayList<>();

        List<ListItem> subjects = this.getSubjects();

        for (int i = 0; i < subjects.size(); i++) {
            PollSubject subject = (PollSubject) subjects.get(i);

            respondedFlags.add(subject.is_respondent);

        }

        return !respondedFlags.contains(false);
    }
}
