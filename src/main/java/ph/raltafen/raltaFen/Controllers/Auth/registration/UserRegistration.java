/*
 * Registration record returned by the server, with personal, address, professional and document
 * fields read from HAL JSON. initWithJson builds it through Gson with the HAL adapters, and
 * embedded application_request resources fill items. getErrors turns the raw errors list into
 * ListItems keyed by zero-based step, getErrorByStep looks one up, and getStatusText maps the
 * status code to a label.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UserRegistration extends ListItem<UserRegistration> {
    /**
     * Status codes from the server; only the first three have text in getStatusText.
     */
    static final public int STATUS_SUBMITTED = 0;
    static final public int STATUS_VERIFIED = 1;
    static final public int STATUS_REJECTED = 2;
    static final public int STATUS_ACTIVE = 3;
    static final public int STATUS_LOGGED = 4;
    static final public int STATUS_LRC = 5;

    /**
     * Action names sent with requests; SelfieFormFragment sends the register action with each
     * submission.
     */
    static final public String USER_REGISTRATION_ACTION_REGISTER = "register";
    static final public String USER_REGISTRATION_ACTION_VERIFY = "verify";
    static final public String USER_REGISTRATION_ACTION_CHECK = "check";
    static final public String USER_REGISTRATION_ACTION_ACTIVATE = "activate";
    static final public String USER_ACTION_REGISTRATION_STATUS_LOGGED_IN = "user-registration-logged-in";
    static final public String USER_ACTION_REGISTRATION_STATUS_SUBMIT_LRC = "user-registration-submit-lrc";
    static final public String USER_ACTION_UPLOAD_VALID_IDENTIFICATION = "upload-valid-identification";


    public String reference_code;
    public String given_name;
    public String last_name;
    public String middle_name;
    public String suffix;
    public String mobile;
    public String phone;
    public String insert_time;
    public String submit_time;
    public String review_time;
    public int status;
    public String gender;
    public String civil_status;
    public String place_birth;
    public String birth_date;
    public String photo;
    public String contact_number;
    public String current_address_street;
    public String current_address_province;
    public String current_address_city;
    public String current_address_barangay;
    public String current_address_zip_code;
    public String same_current_address;
    public String permanent_address_street;
    public String permanent_address_province;
    public String permanent_address_city;
    public String permanent_address_barangay;
    public String permanent_address_zip_code;
    public String email;
    public String valid_identification_type;
    public String valid_identification_number;
    public String valid_identification_issue_date;
    public String valid_identification_expiration_date;
    public String valid_identification_file;
    public String valid_gov_id;
    public String chapter_id;
    public String law_school_id;
    public String field_specialization_id;
    public String roll_number;
    public String year_graduated;
    public String employment;
    public String firm;
    public String business_address_street;
    public String business_address_province;
    public String business_address_city;
    public String business_address_barangay;
    public String business_address_zip_code;
    public String lrc_file;
    public String business_email;
    public String business_phone;
    public String business_website;
    public String certificate_membership_id;
    public String certificate_membership_file;
    public String selfie_id;
    /**
     * Raw error entries as Gson leaves them; getErrors reads only the map-typed ones.
     */
    public List<Object> errors = new ArrayList<>();
    public int reject;
    public String reject_title;
    public String reject_description;
    /**
     * Filled from the embedded application_request resources when the JSON is parsed.
     */
    @HalEmbedded(name = "application_request")
    public List<UserRegistration> items = new ArrayList<>();
    @Override
    public List<UserRegistration> getItems() {
        return this.items;
    }

    public static UserRegistration initWithJson(String data){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // HalDeserializer is given UserRegistration.class, which the cast on the result relies on.
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserRegistration.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        HalResource result = gson.fromJson(data, HalResource.class);
        return (UserRegistration) result;
    }

    public List<ListItem> getErrors()  {
        // One item is returned per error entry, in order; an entry that is not one of the two map
        // types still yields an empty item.
        List<ListItem> errors = new ArrayList<>();
        try {

            if(this.errors != null) {
                for(int i = 0; i < this.errors.size(); i++) {
                    ListItem item = new ListItem();
                    Integer step = null;
                    if(this.errors.get(i) instanceof LinkedTreeMap) {
                        LinkedTreeMap obj = (LinkedTreeMap) this.errors.get(i);
                        // The step may be a numeric string or a JSON number (a Double from Gson).
                        // If it is missing, the item has no id. Non-numeric text throws, and the
                        // catch below ends the loop and returns the items built so far.
                        step = Utilities.parseStep(obj.get("step"));
                        if (step != null) {
                            // Steps are stored zero-based: a server step of 7 becomes id and step
                            // "6".
                            item.setId(String.valueOf(step - 1));
                            item.setAttr("step", String.valueOf(step - 1));
                        }
                        item.setAttr("reason", (String) obj.get("reason"));
                        item.setAttr("notes", (String) obj.get("notes"));
                    } else if(this.errors.get(i) instanceof LinkedHashMap) {
                        LinkedHashMap obj = (LinkedHashMap) this.errors.get(i);
                        step = Utilities.parseStep(obj.get("step"));
                        if (step != null) {
                            item.setId(String.valueOf(step - 1));
                            item.setAttr("step", String.valueOf(step - 1));
                        }
                        item.setAttr("reason", (String) obj.get("reason"));
                        item.setAttr("notes", (String) obj.get("notes"));
                    }
                    errors.add(item);
                }
            }
        } catch (Exception x) {
            // On any exception the items built so far are returned instead of an error.
            Log.e("UserRegistration", "" + x.getMessage());
        }
        return errors;
    }

    public ListItem getErrorByStep(String step)
    {
        ListItem error = null;
        // Rebuilds the error list on each call and returns the first item whose id equals step;
        // items without a step never match, and null means no error for that step.
        List<ListItem> errors = this.getErrors();
        for (int i = 0; i < errors.size(); i++) {
            error = errors.get(i);
            if (error.getId() != null && error.getId().equals(step)) {
                return error;
            }
        }
        return null;
    }

    public String getStatusText() {
        switch(this.status) {
            case STATUS_SUBMITTED:
                return "Submitted";
            case STATUS_VERIFIED:
                return "Verified";
            case STATUS_REJECTED:
                return "Rejected";
            // Active, logged and LRC statuses, and any unknown code, have no label and return
            // null.
            default:
                return null;
        }
    }
}
