/*
 * Holds a member record read from HAL JSON through Gson with the halarious adapters. Its embedded
 * parts are a list of "user" items, two addresses and an employment record. initWithJson first
 * deserializes the whole record and then reads the raw JSON again by key to fill in the addresses
 * and the employment. Those static helpers return null when a key is missing or cannot be parsed.
 * settings and public_fields stay as untyped arrays. They become maps by turning each element back
 * into JSON text with Gson and reading it with org.json. The integer constants are the codes
 * compared against membership_type, status and valid_identification_status.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Employment;
import ph.raltafen.raltaFen.Models.Model;

public class Member extends ListItem {
    /**
     * Codes for membership_type. isLifetimeMember compares the field with the lifetime code.
     */
    public static final int USER_MEMBERSHIP_TYPE_ANNUAL = 0;
    public static final int USER_MEMBERSHIP_TYPE_LIFETIME = 1;
    /**
     * Codes for the status field.
     */
    public static final int USER_STATUS_NOT_REGISTERED = 0;
    public static final int USER_STATUS_NEW = 1;
    public static final int USER_STATUS_ACTIVE = 2;
    public static final int USER_STATUS_INACTIVE = 3;
    public static final int USER_STATUS_DEACTIVATED = 4;
    /**
     * Codes for valid_identification_status. The field starts at 0, the "none" code.
     */
    public static final int VALID_IDENTIFICATION_STATUS_NONE = 0;
    public static final int VALID_IDENTIFICATION_STATUS_VALID = 1;
    public static final int VALID_IDENTIFICATION_STATUS_SUBMITTED = 2;
    public static final int VALID_IDENTIFICATION_STATUS_INVALID = 3;
    public static final int VALID_IDENTIFICATION_STATUS_EXPIRED = 4;

    /**
     * A single member field record with its own HAL parser.
     */
    public static class Field extends Model {
        public String id;
        public String user_id;
        public String field;
        public String insert_time;
        public String update_time;

        /**
         * A new Gson is built on each call. Serializer and deserializer are both registered for
         * HalResource, so fromJson with HalResource.class runs through HalDeserializer. That
         * deserializer is given Field as its concrete class, which is why the cast below holds.
         */
        public static Field initWithJson(String response) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(HalResource.class, new HalSerializer());
            builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Member.Field.class));
            builder.setExclusionStrategies(new HalExclusionStrategy());
            Gson gson = builder.create();
            return (Member.Field) gson.fromJson(response, HalResource.class);
        }
    }

    public String user_id;
    public String name;
    public String given_name;
    public String middle_name;
    public String middle_initial;
    public String last_name;
    public String suffix;
    public String married_name;
    public String username;
    public String email;
    public String password;
    public String display_name;
    public String display_name_public;
    public String roll_number;
    public String lifetime_roll_number;
    public int chapter_id;
    public String chapter;
    public String date_admitted_bar;
    public String disbarred_date;
    public int membership_type;
    public String lifetime_membership_date;
    public String membership_status;
    public String position;
    public String gender;
    public String birth_date;
    public String death_date;
    public String admitted_date;
    public String phone;
    public String mobile;
    public String photo;
    public String photo_public;
    public int status;
    public int type;
    public int preferred_mail_correspondence;
    public String civil_status;
    public String place_birth;
    public String description;
    public String channel;
    public String timestamp;
    public String user_timestamp;
    public String emergency_contact_person;
    public String emergency_contact_number;
    /**
     * Raw elements, each expected to carry "field" and "public". getPublicFields reads them.
     */
    public Object[] public_fields;
    /**
     * Raw elements, each expected to carry "key" and "value". getSettings reads them.
     */
    public Object[] settings;
    public boolean allow_payment;
    public boolean allow_certificate_life_membership;
    public boolean is_profile_picture_required;
    public boolean has_pending_case;
    public boolean is_membership_dues_required;
    public String notify_payment;
    public int valid_identification_type = -1;
    public String valid_identification_number;
    public String valid_identification_file;
    public String valid_identification_issue_date;
    public String valid_identification_expiration_date;
    public int valid_identification_status = 0;
    public String valid_identification_submit_date;
    public String valid_identification_reason_rejection;
    public String valid_identification_status_description;
    public String year_admitted_bar;

    /**
     * The embedded "user" list that getItems returns to the list framework.
     */
    @HalEmbedded(name = "user")
    public List<Member> items = new ArrayList<>();

    /**
     * Whatever the HAL deserializer puts here is replaced by initWithJson.
     */
    @HalEmbedded
    public Address current_address;

    @HalEmbedded
    public Employment employment;

    @HalEmbedded
    public Address emergency_contact_address;

    public static Member initWithJson(String response) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // The deserializer is bound to Member.class, so the HalResource it returns can be cast to
        // Member.
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(Member.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        Member result = (Member) gson.fromJson(response, HalResource.class);

        // Extract extra fields
        result.current_address = getAddress(response, "current_address");
        // As with current_address just above, these fields are overwritten by reading the raw
        // response again. Each becomes null when its key is missing or fails to parse, even if the
        // HAL step had set it.
        result.emergency_contact_address = getAddress(response, "emergency_contact_address");
        result.employment = getEmployment(response);
        return result;
    }

    @Override
    public List<Member> getItems() {
        // Returns the embedded list itself, not a copy.
        return items;
    }

    /**
     * Returns the name field exactly as the server sent it. It is not built from the name parts.
     */
    public String getFullname() {
        return name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getFirstName() {
        return given_name;
    }

    public String getMiddleInitial() {
        return middle_initial;
    }

    /**
     * Takes the first character of the first name, then of the last name, skipping either when
     * null or empty. For example, "Juan" and "Cruz" give "JC", and a null last name gives "J".
     */
    public String getInitials() {
        String initials = "";

        // First name
        String firstName = this.getFirstName();
        // The substring calls are reached only for non-empty strings, so taking the first
        // character cannot go out of range.
        if (firstName != null && !firstName.isEmpty()) {
            initials += this.getFirstName().substring(0, 1);
        }

        // Last name
        String lastName;
        if ((lastName = this.getLastName()) != null && !lastName.isEmpty()) {
            initials += lastName.substring(0, 1);
        }

        return initials;
    }

    /**
     * A new map is built on every call. Each element is turned into JSON text by Gson and read by
     * org.json as a "key"/"value" string pair. An element missing either entry is logged and
     * skipped. When a key appears twice, the later element's value wins.
     */
    public Map<String, Object> getSettings() {
        Map<String, Object> list = new HashMap<>();
        for ( Object obj: this.settings ) {
            try {
                JSONObject data = new JSONObject((new Gson().toJson(obj)));
                list.put(data.getString("key"), data.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Rebuilds the whole settings map for each lookup. An unknown key gives null.
     */
    public Object getSettingByKey(String key) {
        return this.getSettings().get(key);
    }

    /**
     * Reads the value stored under key in the raw response and parses it as an Address. A missing
     * key makes JSONObject.get throw, and that exception, like any other, is swallowed, so the
     * result is null.
     */
    public static Address getAddress(String response, String key) {
        Address address = null;
        try {
            JSONObject obj = new JSONObject(response);
            Object json = obj.get(key);
            if (json != null) {
                address = (Address) Address.initWithJson(json.toString(), Address.class);
            }
        } catch (Exception err) {
        }

        return address;
    }

    /**
     * Works the same way as getAddress, for the "chapter" key.
     */
    static Chapter getChapter(String response) {
        Chapter chapter = null;
        try {
            JSONObject obj = new JSONObject(response);
            Object json = obj.get("chapter");
            if (json != null) {
                chapter = (Chapter) Chapter.initWithJson(json.toString(), Chapter.class);
            }
        } catch (Exception err) {
        }

        return chapter;
    }

    /**
     * Parses the "employment" object and then fills its business_address from that same object's
     * "business_address" key.
     */
    public static Employment getEmployment(String response) {
        Employment employment = null;
        try {
            JSONObject obj = new JSONObject(response);
            Object json = obj.get("employment");
            if (json != null) {
                employment = (Employment) Employment.initWithJson(json.toString(), Employment.class);
                // This has its own try, so a business address that cannot be read leaves the
                // employment set, with business_address unfilled.
                try {
                    employment.business_address = getAddress(json.toString(), "business_address");
                } catch (Exception err) {
                }
            }
        } catch (Exception err) {
        }
        return employment;
    }

    /**
     * Maps each "field" name to true only when "public" equals 1. For example,
     * {"field":"email","public":1} gives email→true, and a "public" of 0 or 2 gives false.
     */
    public Map<String, Boolean> getPublicFields() {
        Map<String, Boolean> fields = new HashMap<>();
        for ( Object obj: this.public_fields ) {
            try {
                JSONObject data = new JSONObject((new Gson().toJson(obj)));
                fields.put(data.getString("field"), data.getInt("public") == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Returns false both when the field is missing and when it is not public. The scan has the
     * same effect as a map lookup that defaults to false.
     */
    public boolean isPublicFieldVisible(String key) {
        Map<String, Boolean> fields = this.getPublicFields();
        if (fields.size() > 0) {
            for ( Map.Entry<String, Boolean> field: fields.entrySet() ) {
                if (field.getKey().equals(key)) {
                    return field.getValue();
                }
            }
        }
        return false;
    }

    public boolean isLifetimeMember() {
        return membership_type == USER_MEMBERSHIP_TYPE_LIFETIME;
    }
}
